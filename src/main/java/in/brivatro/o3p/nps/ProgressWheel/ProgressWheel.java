/*
 * Draws a quarter-circle arc that spins by redrawing itself. startSpinning sets the flag and asks
 * for a redraw. Each onDraw paints the arc, advances its angle and schedules the next frame.
 * stopSpinning clears the flag, so the next onDraw draws nothing and schedules no further frames.
 */
package in.brivatro.o3p.nps.ProgressWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small spinning arc shown while a screen loads.
 */
public class ProgressWheel extends View {
    private static final long FRAME_DELAY = 16;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean spinning;
    private int startAngle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Converts six density-independent pixels to pixels, so at density 2.0 the stroke is 12 px
        // wide.
        arcPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        arcPaint.setColor(0xFF00BBCE);
    }

    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    public void stopSpinning() {
        spinning = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) {
            return;
        }
        // Moving the bounds in by half the stroke keeps the whole thick stroke inside the view
        // instead of clipping it at the edges.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcBounds, startAngle, 90, false, arcPaint);
        // Each frame turns the arc by 10 degrees, so a full turn takes 36 frames, about 0.6 s at
        // the 16 ms delay plus drawing time.
        startAngle = (startAngle + 10) % 360;
        postInvalidateDelayed(FRAME_DELAY);
    }
}
