/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Every intercepted
 * event is passed to a GestureDetector. A completed single tap on a child calls onClick, and a
 * long press on a child calls onLongClick. Both callbacks get the child view and its adapter
 * position. Touches outside any child are ignored.
 */
package in.brivatro.o3p.nps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report the up event of a
                // single tap, which is what triggers onClick below.
                return true;

            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && clickListener != null) {

                    clickListener.onLongClick(child, recyclerView.getChildPosition(child));

                }
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());


        // The detector only sees events when a child lies under the touch, because the null check
        // comes first and the condition short-circuits.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(motionEvent)) {

            clickListener.onClick(child, recyclerView.getChildPosition(child));

        }
        // Returning false means the listener never takes over the gesture, so scrolling and the
        // child views still receive every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
