/*
 * Binds HomeAlbum tiles to a RecyclerView grid. Each card shows the album name, and Glide loads
 * the album's integer thumbnail as a drawable resource, falling back to a missing-image drawable.
 * On every bind, the thumbnail's height is set to one quarter of the display height.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.R;

import java.util.List;

public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.MyViewHolder> {

    private Context mContext;
    private List<HomeAlbum> albumList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title_home);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_home);
        }
    }


    public HomeGridAdapter(Context mContext, List<HomeAlbum> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_grid_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A local variable, so each bind reads only its own album.
        HomeAlbum currentAlbum = albumList.get(position);
        holder.title.setText(currentAlbum.getName());

        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The height comes from the default display in pixels; for example, 1920 px gives 480 px
        // thumbnails.
        int height = size.y;

        // This is set before the Glide request so the image is fitted to the new height.
        holder.thumbnail.getLayoutParams().height = height / 4;

        // loading album cover using Glide library
        Glide.with(mContext).load(currentAlbum.getThumbnail())
                .error(R.drawable.missingimage_404)
                .into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        // The size is read from the caller's list on every call, so changes need a notify call on
        // the adapter.
        return albumList.size();
    }

}
