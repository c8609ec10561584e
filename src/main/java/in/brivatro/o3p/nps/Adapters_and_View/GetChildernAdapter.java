/*
 * Fills a ListView with a parent's children, one row per child with name, class and photo. The
 * photo depends on the prefix, compared without regard to case. For "Mr." and "Miss", a URL is
 * built from the schoolURL resource and the image path, with a boy or girl drawable if the load
 * fails. Any other prefix loads the boy drawable directly, with the girl drawable as its fallback.
 * Rows are recycled through a holder stored in the view's tag.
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

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;

public class GetChildernAdapter extends BaseAdapter {

    // LayoutInflater
    LayoutInflater inflater;

    // holder
    MyViewHolder holder = null;

    // activity reference
    private Context mContext;

    // children data
    ArrayList<ListData> children = new ArrayList<ListData>();

    public GetChildernAdapter(Context context, ArrayList<ListData> children) {
        this.mContext = context;
        this.children = children;
        // Create Layout Inflator
        inflater = LayoutInflater.from(mContext);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every branch below assigns this builder before into() starts the request.
        DrawableRequestBuilder thumbnail;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.get_children_list_item, null);

            // Holder pattern
            holder = new MyViewHolder();

            holder.name = (TextView) convertView
                    .findViewById(R.id.textView_getChildrenListItem_Name);

            holder.image = (ImageView) convertView
                    .findViewById(R.id.imageView_getChildrenListItem_Image);

            holder.classView = (TextView) convertView
                    .findViewById(R.id.textView_getChildrenListItem_class);

            // The tag carries the holder, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.name.setText(children.get(position).getName());
        holder.classView.setText(children.get(position).get_Class());

        // The prefix must not be null. "mr." also matches here, but "Mr" without the dot falls
        // through to the default branch.
        if (children.get(position).getPrefix().equalsIgnoreCase("Mr.")) {
            // The photo URL is schoolURL plus the image path without its first character, so
            // "~/a.jpg" adds "/a.jpg". Sign-in stores "null" for a child without a photo.
            Log.e("getChildListItem_Mr", mContext.getResources().getString(R.string.schoolURL)
                    .concat(children.get(position).getImageUrl().substring(1)));

            // With the stored "null", substring(1) yields "ull", so the request goes to schoolURL
            // followed by "ull". If that load fails, the boy drawable is shown. An empty path
            // would throw in substring.
            thumbnail = Glide.with(mContext)
                    .load(mContext.getResources().getString(R.string.schoolURL)
                                    .concat(children.get(position).getImageUrl().substring(1)))
                    .error(R.drawable.boy);

        } else if (children.get(position).getPrefix().equalsIgnoreCase("Miss")) {

            Log.e("getChildListItem_Miss", mContext.getResources().getString(R.string.schoolURL)
                    .concat(children.get(position).getImageUrl().substring(1)));

            thumbnail = Glide.with(mContext)
                    .load(mContext.getResources().getString(R.string.schoolURL)
                            .concat(children.get(position).getImageUrl().substring(1)))
                    .error(R.drawable.girl);

        } else {

            // This branch logs the full path with no character removed, but it loads only a local
            // drawable.
            Log.e("getChildListItem", mContext.getResources().getString(R.string.schoolURL)
                    + children.get(position).getImageUrl());

            thumbnail = Glide.with(mContext)
                    .load(R.drawable.boy)
                    .error(R.drawable.girl);
        }

        // Glide binds the request to the image view, so a recycled row's earlier request is
        // replaced by this one.
        thumbnail.into(holder.image);

        return convertView;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private static class MyViewHolder {

        TextView name, classView;
        ImageView image;
    }
}
