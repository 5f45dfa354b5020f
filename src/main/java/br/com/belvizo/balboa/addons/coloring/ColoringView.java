package br.com.belvizo.balboa.addons.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger painting canvas: each stroke is drawn with the current colour and brush size into a
 * bitmap the size of the view, so earlier strokes stay when those change.
 */
public class ColoringView extends View {

    private Paint mPaint;
    /**
     * Holds only the stroke in progress; finished strokes are in mBitmap.
     */
    private Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Round caps and joins make a tap a round dot and keep bends smooth.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        setBrushSize(10f);
    }

    public void setColor(String color) {
        // Takes strings such as "#F6EB61". Color.parseColor throws IllegalArgumentException on an
        // unknown colour.
        mPaint.setColor(Color.parseColor(color));
    }

    // Sizes are in dp
    public void setBrushSize(float size) {
        // Converts dp to pixels: 10 dp at density 2 gives a 20 px stroke.
        mPaint.setStrokeWidth(size * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The painting so far is kept when the view is resized
        Bitmap painting = mBitmap;
        // The old painting is kept at the top left, so a smaller view crops it.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (painting != null) {
            mCanvas.drawBitmap(painting, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change there is no bitmap yet.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        // Drawn over the bitmap because the stroke is saved into it only on ACTION_UP.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(event.getX(), event.getY());
                // A dot for a tap without moving
                mPath.lineTo(event.getX() + 0.1f, event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(event.getX(), event.getY());
                // Without a canvas, the stroke is dropped.
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
            default:
                // ACTION_CANCEL lands here. The stroke stays in mPath until the next ACTION_DOWN
                // resets it.
                return false;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
