/*
 * Fills a ListView with teacher messages, reusing the notice row layout. Each row shows a name as
 * its title, the description, the date, the teacher's name and a photo. The photo URL is the
 * schoolURL resource plus the image path with every "~" removed, loaded by Glide through the
 * application context with a girl drawable if the load fails. Rows are recycled through a holder
 * stored in the view tag.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;

public class TeacherMessage_listAdapter extends BaseAdapter{
    // LayoutInflater
    LayoutInflater inflater;

    // holder
    MyViewHolder holder = null;
    /**
     * Scratch values overwritten on every getView call; they are only meaningful within that call.
     */
    String imageUrl,cleanImageUrl;

    ArrayList<ListData> items = new ArrayList<ListData>();
    // activity reference
    private Context mContext;

    public TeacherMessage_listAdapter(Context context, ArrayList<ListData> teacherMessageData) {

        this.mContext = context;

        this.items.clear();
        // The caller's list is kept by reference rather than copied, and the clear above only
        // empties the field's initial list.
        this.items = teacherMessageData;

        // Create Layout Inflator
        inflater = LayoutInflater.from(this.mContext);
    }


    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {

        // Layout for every row
        if (convertView == null) {
            // This reuses the notice layout, so the ids below, including the teacher name view,
            // must exist in notice_list_item.
            convertView = inflater.inflate(R.layout.notice_list_item, null);

            // Holder pattern
            holder = new MyViewHolder();

            holder.title = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Title);
            holder.date = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Date);
            holder.description = (TextView) convertView
                    .findViewById(R.id.textView_NoticeListItem_Description);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.imgView_NoticeListItem_Circular);
            holder.teacherName = (TextView) convertView
                    .findViewById(R.id.tv_teacher_name);

            // Put the holder with the view
            convertView.setTag(holder);

        } else {
            // Get holder back...much faster than inflate
            holder = (MyViewHolder) convertView.getTag();

        }

        // Set data from data
        holder.title.setText(items.get(position).getName());
        holder.description.setText(items.get(position).getDescription());
        Log.d("getDescription", items.get(position).getDescription());
        holder.date.setText(items.get(position).getDate());
        holder.teacherName.setText(items.get(position).getEmpName());

        // A null image URL throws below, so every message needs one.
        imageUrl= items.get(position).getImageUrl();
        // replaceAll takes a regex, and the escaped tilde matches a literal "~" wherever it
        // occurs. For example, "~/Images/a.jpg" becomes "/Images/a.jpg", which is then appended to
        // schoolURL.
        cleanImageUrl = imageUrl.replaceAll("\\~", "");

        // Using the application context ties the request to the application's lifecycle rather
        // than to the hosting screen.
        Glide.with(mContext.getApplicationContext())
                .load(mContext.getString(R.string.schoolURL).concat(cleanImageUrl))
                .error(R.drawable.girl)
                .into(holder.image);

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
        TextView teacherName;
        ImageView image;
    }
}
