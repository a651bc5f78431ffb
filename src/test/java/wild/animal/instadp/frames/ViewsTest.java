/*
 * Checks the app's custom views and one fragment under Robolectric. CustomTextView and
 * FrameImageView are built directly with a null attribute set, while FramePictureFrag needs a host
 * activity from MainActivityTest.launch. The exactly helper turns a size into an EXACTLY measure
 * spec, so the measurement test can feed fixed bounds.
 */
package wild.animal.instadp.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void customTextViewUsesTheBoldFont() {
        CustomTextView text = new CustomTextView(RuntimeEnvironment.getApplication(), null);
        // The shadow typeface records the asset path it was loaded from, so this checks that the
        // constructor loads fonts/bold.ttf.
        assertEquals("fonts/bold.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void frameImageViewFitsTheDrawableAspectRatio() {
        Context context = RuntimeEnvironment.getApplication();
        FrameImageView frame = new FrameImageView(context, null);
        // With no drawable there is no aspect ratio to fit, and the view measures 0 wide even
        // within a 300 by 300 bound.
        frame.measure(exactly(300), exactly(300));
        assertEquals(0, frame.getMeasuredWidth());
        frame.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // A 200 by 100 drawable has a 2:1 ratio, so in a 300 by 300 bound the width fills and the
        // result is 300 by 150.
        frame.measure(exactly(300), exactly(300));
        assertEquals(300, frame.getMeasuredWidth());
        assertEquals(150, frame.getMeasuredHeight());
        // In a 600 by 100 bound the height is the limit, so the width becomes 100 × 200 / 100 =
        // 200.
        frame.measure(exactly(600), exactly(100));
        assertEquals(200, frame.getMeasuredWidth());
        assertEquals(100, frame.getMeasuredHeight());
    }

    @Test
    public void framePictureFragInflatesItsLayout() throws Exception {
        MainActivity host = MainActivityTest.launch();
        FramePictureFrag fragment = new FramePictureFrag();
        // commitNow attaches the fragment synchronously, so its view exists as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView());
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
