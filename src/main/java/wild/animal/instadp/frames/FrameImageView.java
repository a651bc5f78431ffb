/*
 * Image view that sizes itself to its drawable's aspect ratio within the bounds it is offered.
 * With no drawable it measures 0 by 0, and if measuring throws it falls back to the default
 * measurement.
 */
package wild.animal.instadp.frames;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class FrameImageView extends AppCompatImageView {
    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fits the view to the drawable's aspect ratio within the given bounds
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                float IMAGE_WH_RATIO = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
                float VIEW_WH_RATIO = View.MeasureSpec.getSize(widthMeasureSpec) / (float) View.MeasureSpec.getSize(heightMeasureSpec);
                // Drawable 1000×500 gives ratio 2.0. A 1080×1920 bound has ratio 0.5625, so the
                // else branch keeps width 1080 and sets height 540. Drawable 500×1000 (0.5) in
                // 1080×1080 (1.0) keeps height 1080 and sets width 540.
                if (IMAGE_WH_RATIO < VIEW_WH_RATIO) {
                    int height = View.MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension((int) (height * IMAGE_WH_RATIO), height);
                } else {
                    int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(width, (int) (width / IMAGE_WH_RATIO));
                }
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
