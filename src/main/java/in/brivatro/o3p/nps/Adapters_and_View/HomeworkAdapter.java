/*
 * Fills a ListView with homework entries. Each row shows the subject's first letter in a circle
 * tinted with the entry's color, the subject name, the description and, when the entry has an
 * image URL, that image loaded by Glide. The circle's background must be a GradientDrawable, or
 * the cast that tints it throws. Rows are recycled through a holder kept in the view tag. The
 * image container is shown or hidden on every bind, so a reused row does not keep the previous
 * row's visibility.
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

public class HomeworkAdapter extends BaseAdapter {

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

    public HomeworkAdapter(Context context, ArrayList<ListData> homeworkData) {

        this.mContext = context;

        // The clear acts on the field's own empty list, not on the caller's list, which the
        // adapter then keeps and reads directly.
        this.items.clear();
        this.items = homeworkData;

        // Create Layout Inflator
        inflater = LayoutInflater.from(this.mContext);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {

        // Layout for every row
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.homework_list_item, null);

            // Holder pattern
            holder = new MyViewHolder();

            holder.subjectCircular = (TextView) convertView
                    .findViewById(R.id.textView_HomeworkListItem_subjectCircular);
            holder.subjectName = (TextView) convertView
                    .findViewById(R.id.textView_HomeworkListItem_SubjectName);
            holder.description = (TextView) convertView
                    .findViewById(R.id.textView_HomeworkListItem_Description);
            holder.imageAvailableLayout = (LinearLayout) convertView
                    .findViewById(R.id.linearLayout_HomeworkListItem_ImageAvailable);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.imageView_HomeworkListItem_Image);

            // Put the holder with the view
            convertView.setTag(holder);

        } else {
            // Get holder back...much faster than inflate
            holder = (MyViewHolder) convertView.getTag();
        }

        // For example, "Maths" gives "M". An empty subject throws in substring, and a null subject
        // throws before that.
        String initial = items.get(position).getSubject().substring(0, 1);
        // Set data from data
        holder.subjectCircular.setText(initial);
        holder.subjectName.setText(items.get(position).getSubject());
        holder.description.setText(items.get(position).gethWDesc());

        // Only a null URL hides the image area. An empty string still takes the visible branch and
        // leaves the result to Glide's error drawable.
        if (items.get(position).getImageUrl() == null) {
            holder.imageAvailableLayout.setVisibility(View.GONE);
        } else {

            holder.imageAvailableLayout.setVisibility(View.VISIBLE);

            // The error drawable covers a failed load, so a row with a bad URL still shows a
            // placeholder.
            Glide.with(mContext).load(items.get(position).getImageUrl())
                    .error(R.drawable.missingimage_404)
                    .into(holder.image);

        }

        (((GradientDrawable) holder.subjectCircular.getBackground())).setColor(items.get(position).getColor());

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

        TextView subjectCircular;
        TextView subjectName;
        TextView description;
        LinearLayout imageAvailableLayout;
        ImageView image;
    }
}
