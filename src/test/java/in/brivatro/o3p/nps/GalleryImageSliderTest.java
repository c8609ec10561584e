/*
 * Tests of the full-screen gallery slider. open() starts GalleryImageSlider with an album id in
 * the GCID extra and returns its pager. photo() inserts gallery rows with an album and a status.
 * The tests cover which photos become pages, the dot indicator that follows the current page, the
 * image addresses loaded, the slideshow timing after a drag, and the toast for an empty album.
 */
package in.brivatro.o3p.nps;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.brivatro.o3p.nps.Activity.GalleryImageSlider;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryImageSliderTest extends AppTest {

    private static ViewPager open(int album) {
        Intent intent = new Intent(context(), GalleryImageSlider.class).putExtra("GCID", album);
        GalleryImageSlider slider = Robolectric.buildActivity(GalleryImageSlider.class, intent).setup().get();
        idle();
        return (ViewPager) slider.findViewById(R.id.view_pager_fullpage);
    }

    private static void photo(int id, String path, int album, int status) {
        sql("INSERT INTO Android_Gallery (GLID, GalleryPath, GCID, Status) VALUES (?, ?, ?, ?)", id, path, album, status);
    }

    @Test
    public void theAlbumsPhotosArePagesWithADotEachTheCurrentOneMarked() {
        photo(1, "~/Gallery/a.jpg", 7, 1);
        photo(2, "~/Gallery/b.jpg", 7, 1);
        // A photo with status 0 and a photo from album 8 are both left out, so album 7 has two
        // pages.
        photo(3, "~/Gallery/hidden.jpg", 7, 0);
        photo(4, "~/Gallery/other.jpg", 8, 1);

        ViewPager pager = open(7);

        ViewGroup dots = (ViewGroup) pager.getRootView().findViewById(R.id.indicator_fullPage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(i).findViewById(R.id.image_FS_display));
            // Everything from the last underscore is dropped from the loading key, so only the
            // image address is compared.
            shown.add(uri.substring(0, uri.lastIndexOf('_')));
        }
        // The stored "~" prefix must be replaced by the school URL.
        String school = context().getString(R.string.schoolURL) + "/Gallery/";
        assertEquals("[" + school + "a.jpg, " + school + "b.jpg]", shown.toString());
    }

    @Test
    public void aDragHoldsTheSlideshowForTenSecondsThenItMovesOnePageEveryFive() {
        photo(1, "~/Gallery/a.jpg", 7, 1);
        photo(2, "~/Gallery/b.jpg", 7, 1);
        photo(3, "~/Gallery/c.jpg", 7, 1);
        ViewPager pager = open(7);

        // A slow, short drag: the zoomable page lets the pager take it, and the pager settles back on the first page.
        long t = SystemClock.uptimeMillis();
        // The drag moves 10 pixels every 500 ms, 40 pixels over 2.5 seconds in all.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 200 - 10 * i, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 160, 100, 0));
        // Nine seconds after the drag, the pager is still on page 0. At ten seconds it moves to
        // page 1, and five seconds later to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void anEmptyAlbumSaysNoProductsFound() {
        // Only album 8 has a photo, so opening album 7 finds nothing.
        photo(5, "~/Gallery/other.jpg", 8, 1);

        open(7);

        assertEquals("No Products Found", ShadowToast.getTextOfLatestToast());
    }
}
