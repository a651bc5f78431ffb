/*
 * Displays a drawable through an image matrix that the user can pan with one finger and scale and
 * rotate with two; while unzoomed, the drawable is fitted and centered whenever the view's
 * measured size changes. Every touch goes first to a ScaleGestureDetector, whose ScaleListener
 * scales the matrix and sets touchMode to 2. The event then goes to a switch on the action, which
 * pans from the touch-down state or rescales and rotates from the pinch-start state. imageMatrix,
 * savedMatrix, currentScale, touchMode and the fitted content size are shared by the touch
 * listener, the detector callbacks, onMeasure, fixTrans and resetZoom.
 */
package wild.animal.instadp.frames;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class TouchImageView extends AppCompatImageView
{
    /**
     * True from the detector's onScaleBegin until its onScaleEnd.
     */
    boolean scaling;

    /**
     * Size from the latest onMeasure; fixTrans bounds the translation against it, and onScale may
     * pivot on its center.
     */
    int viewHeight;
    int viewWidth;
    //Buffer for reading the image matrix values
    float[] matrixValues;
    Context context;
    Matrix imageMatrix;
    private Matrix savedMatrix; //Store values before switching modes
    /**
     * Pointer coordinates at the second finger's touch, stored as x0, x1, y0, y1; a non-null value
     * enables rotation in ACTION_MOVE, and down, up and outside events clear it.
     */
    float[] startPoints;
    /**
     * 用于旋转
     */
    PointF startPoint;
    //起始角度
    float startAngle;
    //当前角度
    float currentAngle;
    //图片上次位移
    PointF lastTouch;
    //触摸模式
    private int touchMode;
    //两点中心点
    private PointF midPoint;
    /**
     * 用于缩放
     */
    //开始两点距离
    float startDistance;
    //最小缩放
    float minScale;
    //最大缩放
    float maxScale;
    //当前缩放
    float currentScale;
    //Scale when the pinch started
    float savedScale;
    /**
     * Drawable size after the fit in onMeasure, before any pinch; bounds checks multiply it by
     * currentScale.
     */
    protected float contentHeight;
    protected float contentWidth;
    //ImageView的上一次高度
    int lastHeight;
    //ImageView的上一次宽度
    int lastWidth;
    private ScaleGestureDetector scaleDetector;
    /**
     * Set by ACTION_OUTSIDE so that the move handling it falls into does nothing; the next
     * ACTION_DOWN clears it.
     */
    private boolean touchOutside;


    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.savedMatrix = new Matrix();
        this.startPoints = null;
        this.startAngle = 0.0F;
        this.currentAngle = 0.0F;
        this.lastTouch = new PointF();
        this.touchMode = 0;
        this.midPoint = new PointF();
        this.startDistance = 1.0F;
        this.startPoint = new PointF();
        this.minScale = 1.0F;
        this.maxScale = 3.0F;
        this.currentScale = 1.0F;
        init(context);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, from -180 to 180: pointer 0 level
     * and to the right gives 0, and directly below gives 90, since y grows downward.
     */
    private float angleBetween(MotionEvent event)
    {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void init(Context context)
    {
        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.imageMatrix = new Matrix();
        this.matrixValues = new float[9];
        setImageMatrix(this.imageMatrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Coordinates stay in the view's space, the space of the image matrix. The detector
                // sees every event, so onScaleBegin can switch touchMode to 2 on its own.
                scaleDetector.onTouchEvent(motionEvent);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("my_debug", "onTouch: ACTION_DOWN");
                        // Pans are measured from this state: each move resets to savedMatrix and
                        // translates by the total offset from lastTouch.
                        savedMatrix.set(imageMatrix);
                        lastTouch.set(motionEvent.getX(), motionEvent.getY());
                        touchMode = 1;
                        touchOutside = false;
                        startPoints = null;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d("my_debug", "onTouch: ACTION_POINTER_DOWN");
                        startDistance = distanceBetween(motionEvent);
                        // Fingers 10 px or less apart leave touchMode unchanged and skip saving
                        // the pinch-start state, but startPoints and startAngle are still
                        // recorded.
                        if (startDistance > 10.0F)
                        {
                            savedMatrix.set(imageMatrix);
                            savedScale = currentScale;
                            setMidPoint(midPoint, motionEvent);
                            touchMode = 2;
                        }
                        startPoints = new float[4];
                        startPoints[0] = motionEvent.getX(0);
                        startPoints[1] = motionEvent.getX(1);
                        startPoints[2] = motionEvent.getY(0);
                        startPoints[3] = motionEvent.getY(1);
                        startAngle = angleBetween(motionEvent);
                        break;
                    // ACTION_UP falls through, so it also logs the pointer-up line and clears the
                    // mode and startPoints.
                    case MotionEvent.ACTION_UP:
                        Log.d("my_debug", "onTouch: ACTION_UP");
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.d("my_debug", "onTouch: ACTION_POINTER_UP");
                        // Lifting one of two fingers ends the gesture; the finger left down does
                        // not pan until a new ACTION_DOWN.
                        touchMode = 0;
                        startPoints = null;
                        break;
                    // Falls through into the ACTION_MOVE case, which breaks out at once because
                    // touchOutside is now set.
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d("my_debug", "onTouch: ACTION_OUTSIDE");
                        touchOutside = true;
                        touchMode = 0;
                        startPoints = null;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("my_debug", "onTouch: ACTION_MOVE");
                        if (touchOutside)
                        {
                            break;
                        }
                        if (touchMode == 1)
                        {
                            imageMatrix.set(savedMatrix);
                            float dx = motionEvent.getX() - lastTouch.x;
                            float dy = motionEvent.getY() - lastTouch.y;
                            imageMatrix.postTranslate(dx, dy);
                        }
                        else if (touchMode == 2 && motionEvent.getPointerCount() == 2)
                        {
                            // Two-finger branch: scale from the pinch-start state, then rotate if
                            // startPoints were recorded.
                            float newDistance = distanceBetween(motionEvent);
                            if (newDistance > 10.0F)
                            {
                                // The detector ran first in this event and may already have
                                // changed imageMatrix and currentScale in onScale; this set and
                                // the assignment below replace both.
                                imageMatrix.set(savedMatrix);
                                // The ratio is relative to the pinch start: 200 px at start and
                                // 300 px now scale by 1.5 about the saved midpoint, as far as
                                // minScale..maxScale allow.
                                currentScale = Math.max(minScale, Math.min(maxScale, savedScale * newDistance / startDistance));
                                float scale = currentScale / savedScale;
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                            if (startPoints != null)
                            {
                                currentAngle = angleBetween(motionEvent);
                                // The angle is the total turn since the second finger went down:
                                // 30 degrees at the start and 45 now posts a 15 degree rotation.
                                float degrees = currentAngle - startAngle;
                                float[] values = new float[9];
                                imageMatrix.getValues(values);
                                float tx = values[Matrix.MTRANS_X];
                                float ty = values[Matrix.MTRANS_Y];
                                float scale = values[Matrix.MSCALE_X];
                                // The pivot is the matrix translation plus half the view size
                                // times the x scale: translation (100, 50), a 400x300 view and
                                // scale 2 give a pivot of (500, 350).
                                float centerX = (view.getWidth() / 2) * scale;
                                float centerY = (view.getHeight() / 2) * scale;
                                imageMatrix.postRotate(degrees, tx + centerX, ty + centerY);
                            }
                        }
                        break;
                }
                // Every event, including unhandled ones, reapplies the matrix, redraws and is
                // consumed by returning true.
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });
    }

    private void setMidPoint(PointF point, MotionEvent event)
    {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1))/2.0F);
    }

    private float distanceBetween(MotionEvent motionEvent)
    {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        // The result is truncated to whole pixels: offsets of 3 and 4 give 5, and offsets of 3.5
        // and 0 give 3.
        return (int) Math.sqrt(x * x + y * y);
    }

    //Returns the translation needed to keep the content inside the view bounds
    float getBoundedOffset(float trans, float viewSize, float contentSize)
    {
        float maxTrans;
        float minTrans;
        // Returns the shift that moves trans back into range: content smaller than the view must
        // lie within it, and larger content must cover it. View 1000 and content 500 allow 0..500,
        // so trans 600 gives -100; view 1000 and content 1500 allow -500..0, so trans -700 gives
        // 200.
        if (contentSize <= viewSize)
        {
            maxTrans = viewSize - contentSize;
            minTrans = 0.0F;
        }
        else
        {
            minTrans = viewSize - contentSize;
            maxTrans = 0.0F;
        }
        if (trans < minTrans) return -trans + minTrans;
        if (trans > maxTrans) return -trans + maxTrans;
        return 0.0F;
    }

    /**
     * Drops pan, pinch and rotation, sets currentScale back to 1 and forgets the last size, so the
     * next onMeasure fits the image again.
     */
    public void resetZoom()
    {
        imageMatrix = new Matrix();
        currentScale = 1.0F;
        // A zero height makes the next onMeasure with a nonzero height see a size change; together
        // with currentScale 1, that refits the drawable.
        lastHeight = 0;
        requestLayout();
        imageMatrix.setScale(1.0F, 1.0F);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /**
     * Shifts imageMatrix so the scaled content stays inside or covers the view on each axis,
     * reading only the translation entries and comparing against contentWidth and contentHeight
     * times currentScale.
     */
    void fixTrans()
    {
        imageMatrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = getBoundedOffset(transX, viewWidth, contentWidth * currentScale);
        float fixTransY = getBoundedOffset(transY, viewHeight, contentHeight * currentScale);
        if ((fixTransX != 0.0F) || (fixTransY != 0.0F)) imageMatrix.postTranslate(fixTransX, fixTransY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes come from the parent's measure specs, not from the measured size set by
        // super.onMeasure.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Refits only on a real change to a nonzero size, so repeated measure passes leave a pan
        // or pinch alone.
        if (((lastWidth != viewWidth) || (lastHeight != viewHeight)) && (viewWidth != 0) && (viewHeight != 0))
        {
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            // A zoomed image keeps its matrix on resize and is only re-bounded by fixTrans below.
            if (currentScale == 1.0F)
            {
                Drawable drawable = getDrawable();
                // Without an image, or with no intrinsic size, this returns before fixTrans with
                // lastWidth and lastHeight already updated, so the fit is not retried until the
                // size changes again.
                if ((drawable == null) || (drawable.getIntrinsicWidth() == 0) || (drawable.getIntrinsicHeight() == 0)) return;
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                float scaleWidth = (float) viewWidth / (float) drawableWidth;
                float scaleHeight = (float) viewHeight / (float) drawableHeight;
                float fitScale = Math.min(scaleWidth, scaleHeight);
                imageMatrix.setScale(fitScale, fitScale);
                // Centers the fitted image: a 1000x500 view and a 2000x2000 drawable give scale
                // 0.25, translation (250, 0) and content 500x500.
                float dy = (viewHeight - drawableHeight * fitScale) / 2.0F;
                float dx = (viewWidth - drawableWidth * fitScale) / 2.0F;
                imageMatrix.postTranslate(dx, dy);
                // Equals drawableWidth times fitScale, 500 in the example above.
                contentWidth = (viewWidth - 2 * dx);
                contentHeight = (viewHeight - 2 * dy);
                setImageMatrix(imageMatrix);
            }
            fixTrans();
        }
    }

    /**
     * Handles pinches found by the detector: scales imageMatrix step by step by each event's
     * factor, keeps currentScale within minScale..maxScale, then re-bounds the translation.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float scaleFactor = detector.getScaleFactor();
            float previousScale = TouchImageView.this.currentScale;
            TouchImageView.this.currentScale *= scaleFactor;
            // When clamped, the factor becomes the one that reaches the limit exactly: scale 2.8
            // times 1.2 would be 3.36, so the scale becomes 3 and the factor 3/2.8, about 1.07.
            if (TouchImageView.this.currentScale > TouchImageView.this.maxScale)
            {
                TouchImageView.this.currentScale = TouchImageView.this.maxScale;
                scaleFactor = TouchImageView.this.maxScale / previousScale;
            }
            else if (TouchImageView.this.currentScale < TouchImageView.this.minScale)
            {
                TouchImageView.this.currentScale = TouchImageView.this.minScale;
                scaleFactor = TouchImageView.this.minScale / previousScale;
            }
            // While the scaled content fits the view on either axis, scaling pivots on the view
            // center; once it exceeds both, it pivots on the fingers' focus point.
            if ((TouchImageView.this.contentWidth * TouchImageView.this.currentScale <= TouchImageView.this.viewWidth) || (TouchImageView.this.contentHeight * TouchImageView.this.currentScale <= TouchImageView.this.viewHeight))
            {
                TouchImageView.this.imageMatrix.postScale(scaleFactor, scaleFactor, TouchImageView.this.viewWidth / 2, TouchImageView.this.viewHeight / 2);
            }
            else
            {
                TouchImageView.this.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            TouchImageView.this.fixTrans();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
        {
            TouchImageView.this.scaling = true;
            // A pinch found by the detector sets touchMode 2 even when the 10 px check in
            // ACTION_POINTER_DOWN did not, and then takes the start state that check skipped.
            if (TouchImageView.this.touchMode != 2)
            {
                TouchImageView.this.savedMatrix.set(TouchImageView.this.imageMatrix);
                TouchImageView.this.savedScale = TouchImageView.this.currentScale;
                TouchImageView.this.startDistance = scaleGestureDetector.getCurrentSpan();
                TouchImageView.this.midPoint.set(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            }
            // Set after the check, so later ACTION_MOVE events take the two-finger branch.
            TouchImageView.this.touchMode = 2;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
        {
            // Leaves touchMode and the matrix as they are; the pointer-up handling resets the
            // mode.
            TouchImageView.this.scaling = false;
            super.onScaleEnd(scaleGestureDetector);
        }
    }
}
