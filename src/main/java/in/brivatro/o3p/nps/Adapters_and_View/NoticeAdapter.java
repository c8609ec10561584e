/*
 * Fills a ListView with notices. Each row shows the date, title and description, then either the
 * notice image loaded by Glide or, when the image URL is null, a circle holding the title's first
 * letter and tinted with the notice's color. The image and text layouts are exclusive, and both
 * visibilities are set on every bind, so a recycled row takes the right form. Rows are recycled
 * through a holder stored in the view tag.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

    // LayoutInflater
    LayoutInflater inflater;

    // holder
    MyViewHolder holder = null;

    /**
     * Replaced by the constructor, so this initial empty list is only what the clear call below
     * acts on.
     */
    ArrayList<ListData> items = new ArrayList<ListData>();
    // activity reference
    private Context mContext;

    public NoticeAdapter(Context context, ArrayList<ListData> noticeData) {

        this.mContext = context;

        this.items.clear();
        // The caller's list is kept by reference. Changes to it show up on the next getCount and
        // getView calls after a notify.
        this.items = noticeData;

        // Create Layout Inflator
        inflater = LayoutInflater.from(this.mContext);
    }


    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {

        // Layout for every row
        if (convertView == null) {
            // The holder's lookups run only for new views; recycled views return theirs through
            // the tag.
            convertView = inflater.inflate(R.layout.notice_list_item, null);

            // Holder pattern
            holder = new MyViewHolder();

            holder.circular = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Circular);
            holder.title = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Title);
            holder.date = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Date);
            holder.description = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Description);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.imgView_NoticeListItem_Circular);
            holder.imageLayout = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout_img);
            holder.textLayout = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout_text);

            // Put the holder with the view
            convertView.setTag(holder);

        } else {
            // Get holder back...much faster than inflate
            holder = (MyViewHolder) convertView.getTag();

        }

        // Set data from data
        holder.date.setText(items.get(position).getNoticeDate());
        holder.description.setText(items.get(position).getDescription());
        holder.title.setText(items.get(position).getTitle());

        // Only a null URL selects the text form. An empty string still shows the image layout and
        // relies on Glide's error drawable.
        if(items.get(position).getImageUrl() == null) {

            // The text layout is shown explicitly because a recycled row may have had it hidden by
            // the image branch.
            holder.imageLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.VISIBLE);

            // For example, "Sports Day" gives "S". An empty title throws in substring, and the
            // circle's background must be a GradientDrawable for the cast below.
            holder.circular.setText(items.get(position).getTitle().substring(0, 1));
            (((GradientDrawable) holder.circular.getBackground()))
                    .setColor(items.get(position).getColor());

        } else {

            // a recycled row may still have the image hidden
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);

            // A failed load shows the logo drawable in place of the notice image.
            Glide.with(mContext).load(items.get(position).getImageUrl())
                    .error(R.drawable.o3logo)
                    .into(holder.image);

        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private static class MyViewHolder {

        TextView date;
        TextView description;
        TextView title;
        TextView circular;
        ImageView image;
        /**
         * Only one of these two layouts is visible at a time.
         */
        LinearLayout imageLayout, textLayout;
    }
}
