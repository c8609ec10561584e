/*
 * Supplies the pages of a swipeable full-screen image viewer. Each page inflates its layout, makes
 * the image view zoomable with PhotoViewAttacher, and loads the item's image URL through the
 * shared Universal Image Loader singleton. The display options show a logo drawable while loading,
 * on failure and for an empty URI, and they cache results in memory and on disk. A listener fades
 * a bitmap in only on the first load of each URI, so paging back to an image shows it at once.
 * Pages are added to the container when created and removed when destroyed.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenSliderAdapter extends PagerAdapter {

    Context context;
    /**
     * Kept by reference, and getCount reads its size on every call, so the pager must be notified
     * whenever the caller changes this list.
     */
    ArrayList<ListData> images;

    /**
     * Each instantiateItem call overwrites this, so it holds the page built last, which may be an
     * off-screen neighbour rather than the visible page.
     */
    ImageView currentImageView;

    ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions displayOptions;
    private ImageLoadingListener imageListener;

    String defaultImageUrl = "http://example.com/image001.jpg";


    public FullScreenSliderAdapter(Context context, ArrayList<ListData> images) {
        this.context = context;
        this.images = images;
        displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.o3logo1)
                .showStubImage(R.drawable.o3logo1).showImageForEmptyUri(R.drawable.o3logo1)
                .cacheInMemory().cacheOnDisc().build();

        imageListener = new ImageDisplayListener();
    }

    // Fades in each image only the first time its URI is displayed
    private static class ImageDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record is shared by all adapter instances. Each contains and add call is
         * synchronized, and nothing shown ever removes an entry.
         */
        static final List<String> displayedUris = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A null bitmap skips both the fade and the record, so a later successful load of the
            // same URI still fades in.
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * The page view is inflated without being attached, added to the container by hand, and
     * returned as the key object that isViewFromObject compares by identity.
     */
    @Override
    public View instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.fullscreen_vp_image, container, false);

        currentImageView = (ImageView) view.findViewById(R.id.image_FS_display);

        PhotoViewAttacher attacher = new PhotoViewAttacher(currentImageView);
        attacher.update();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        imageLoader.init(config);

        // The position indexes the same list that getCount sizes, so it stays in range while the
        // list is unchanged.
        imageLoader.displayImage(images.get(position).getImageUrl(), currentImageView, displayOptions, imageListener);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

}
