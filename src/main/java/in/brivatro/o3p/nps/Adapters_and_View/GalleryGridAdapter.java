/*
 * Binds album records to a RecyclerView grid of cards. Each card shows the record's category
 * description as its title and a thumbnail that Glide loads from the record's last image path,
 * with a missing-image drawable if the load fails. On every bind, the thumbnail's height is set to
 * one fifth of the display height.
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

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.List;

public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.MyViewHolder> {

    private Context mContext;
    private List<ListData> albumList;
    /**
     * Both fields are overwritten by every onBindViewHolder call, so they describe the row bound
     * last, not any particular visible card.
     */
    ListData currentAlbum;
    int position;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }


    public GalleryGridAdapter(Context mContext, List<ListData> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        currentAlbum = albumList.get(position);
        this.position = position;
        holder.title.setText(currentAlbum.getCategoryDescription());

        // The display height in pixels drives the thumbnail size; for example, 1920 px gives
        // thumbnails 384 px tall.
        Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // The layout params are changed in place before the Glide request, so the image is fitted
        // to the new height.
        holder.thumbnail.getLayoutParams().height = height / 5;

        Glide.with(mContext)
                .load(currentAlbum.getLastImagePath())
                .error(R.drawable.missingimage_404)
                .into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
