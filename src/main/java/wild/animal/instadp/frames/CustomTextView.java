/*
 * Text view drawn in the bold font asset. The first instance creates the Typeface from assets and
 * keeps it in a static field, and every later instance reuses it.
 */
package wild.animal.instadp.frames;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {
    private static Typeface typeface;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    private void setTypeFace(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
        }
        setTypeface(typeface);
    }
}
