/*
 * An image view that fits its drawable inside its bounds, then lets the user pinch-zoom between
 * minZoom and maxZoom and drag the zoomed image. Every change goes through one Matrix: onMeasure
 * sets the fit scale and centering and records the fitted size, the touch listener translates the
 * matrix on drags, and ScaleListener scales it on pinches. After each change fixTrans pulls the
 * translation back so the content stays within the view's edges, sized as the fitted size times
 * currentZoom. touchMode keeps a drag from moving the image while a pinch is under way.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	/**
	 * Last measured size; prevWidth and prevHeight let onMeasure refit only when the size changes.
	 */
	int viewWidth, viewHeight;
	int prevHeight,prevWidth;
	/**
	 * Size of the drawable after the fit scale at zoom 1; the zoomed size is this value times
	 * currentZoom.
	 */
	protected float contentWidth;
	protected float contentHeight;
	float[] matrixValues;
	Context context;
	Matrix matrix;
	ScaleGestureDetector scaleDetector;
	/**
	 * 0 is idle, 1 is a one-finger drag and 2 is zooming; only mode 1 lets ACTION_MOVE translate
	 * the image.
	 */
	int touchMode = 0;
	PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minZoom = 1f;
    float maxZoom = 3f;
    float currentZoom = 1f;
    public TouchImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    private void sharedConstructing(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type is what makes the view draw through the matrix set by
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Let the ScaleGestureDetector inspect all events.
                scaleDetector.onTouchEvent(event);

                PointF curTouch = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(curTouch);
                    startTouch.set(lastTouch);
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once a pinch sets mode 2, later moves are ignored until a new ACTION_DOWN,
                    // because ACTION_POINTER_UP sets mode 0 rather than 1.
                    if (touchMode == 1) {
                        float deltaX = curTouch.x - lastTouch.x;
                        float deltaY = curTouch.y - lastTouch.y;
                        // On an axis where the zoomed content fits inside the view the drag is
                        // zeroed, so an image smaller than the view only moves along the other
                        // axis.
                        float dragX = getDragTranslation(deltaX, viewWidth, contentWidth*currentZoom);
                        float dragY = getDragTranslation(deltaY, viewHeight, contentHeight*currentZoom);
                        matrix.postTranslate(dragX, dragY);
                        fixTrans();
                        // the next move is measured from here
                        lastTouch.set(curTouch.x, curTouch.y);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    // A release within 3 pixels of the press on both axes counts as a tap and
                    // fires the click listener.
                    int xDiff = (int)Math.abs(curTouch.x - startTouch.x);
                    int yDiff = (int)Math.abs(curTouch.y - startTouch.y);
                    if (xDiff < 3 && yDiff < 3)
                        performClick();
                    break;
                }

                setImageMatrix(matrix);
                invalidate();
                return true;                // indicate event was handled
            }
        });
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2; // zooming
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float scaleFactor = detector.getScaleFactor();

            final float previousZoom = currentZoom;
            // Clamp example: at currentZoom 2.8 a factor of 1.2 gives 3.36, so currentZoom becomes
            // 3 and the factor becomes 3/2.8, about 1.071, so the matrix lands exactly on maxZoom.
            currentZoom *= scaleFactor;

            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / previousZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / previousZoom;
            }
            // zoom around the gesture focus only when the image overflows the view in both directions
            if ((contentWidth*currentZoom > viewWidth) && (contentHeight*currentZoom > viewHeight)) {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            else {//Bring image to center and apply zoom
                matrix.postScale(scaleFactor, scaleFactor, viewWidth/2, viewHeight/2);
            }
            fixTrans();
            return true;
        }
    }


    /**
     * Returns the shift that brings trans into the allowed range, or 0 if it is already inside.
     * Content smaller than the view may sit anywhere between the near and far edges; larger
     * content must cover the view. Example: view 1000 and content 1500 give the range -500 to 0,
     * so trans 100 returns -100 and trans -600 returns 100.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
                minTrans = 0;
                maxTrans = viewSize - contentSize;
        } else {
                minTrans = viewSize - contentSize;
                maxTrans = 0;
        }

        if (trans < minTrans)
                return -trans + minTrans;
        if (trans > maxTrans)
                return -trans + maxTrans;
        return 0;
}
    /**
     * Reads the current translation from the matrix and applies the correction on each axis; it
     * runs after every drag, every scale and every measure.
     */
    void fixTrans() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, contentWidth * currentZoom);
        float fixTransY = getFixTrans(transY, viewHeight, contentHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    float getDragTranslation(float delta, float viewSize, float contentSize) {
        if(contentSize <= viewSize) {
            delta = 0;
        }
        return delta;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if ((prevWidth != viewWidth || prevHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            prevHeight = viewHeight;
            prevWidth = viewWidth;
            // The fit is only redone at zoom 1, so a resize while zoomed keeps the current matrix.
            if(currentZoom == 1f){Drawable d=getDrawable();
            if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0)
            	{
            	// Without a drawable that has an intrinsic size there is nothing to fit, and
            	// fixTrans is skipped. The size is forgotten, so the measure after the drawable
            	// comes fits it.
            	prevWidth = 0;
            	return;
            	}
            else
            {
            	int bmWidth = d.getIntrinsicWidth();
                int bmHeight = d.getIntrinsicHeight();
                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
                // Fit example: a 1080x1920 view and a 500x1000 drawable give scaleX 2.16 and
                // scaleY 1.92. The smaller value, 1.92, shows the whole image at 960x1920, and the
                // 120 spare pixels in width give translateX 60 and contentWidth 960.
                float scaleX = (float) viewWidth / (float) bmWidth;
                float scaleY = (float) viewHeight / (float) bmHeight;
                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);

                // Center the image
                float redundantYSpace = viewHeight - scale * bmHeight;
                float redundantXSpace = viewWidth - scale * bmWidth;
                float translateY = redundantYSpace / 2;
                float translateX = redundantXSpace / 2;
                matrix.postTranslate(translateX, translateY);
                contentWidth = viewWidth - 2 * translateX;
                contentHeight = viewHeight - 2 * translateY;
                setImageMatrix(matrix);
            }
        }
        fixTrans();
        }}
    /**
     * Only later pinches use the new limit; currentZoom is not clamped here.
     */
    public void setMaxZoom(float max) {
        this.maxZoom = max;
    }
}
