/*
 * Drives SaveImageActivity under Robolectric: each test starts it through start with an image
 * path, then checks what it shows or which intents its buttons fire. The helpers are shared by all
 * tests. start passes the path in the "imagePath" extra and runs the full setup lifecycle,
 * writePng writes a real PNG file to disk, and startedTarget reads a share chooser from the
 * activity's queue of started intents. getNextStartedActivity removes the intent it returns, so
 * each click has to be checked in the order it happened.
 */
package wild.animal.instadp.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SaveImageActivityTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views and menu exist as soon as this returns.
     */
    static SaveImageActivity start(String imagePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveImageActivity.class);
        intent.putExtra("imagePath", imagePath);
        return Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
    }

    /**
     * Delegates to FrameActivityTest.writePng; the width check in
     * showsSavedImageAndUpArrowGoesBack relies on the image it writes being 40 pixels wide.
     */
    static String writePng() throws Exception {
        return FrameActivityTest.writePng().getAbsolutePath();
    }

    /**
     * The share buttons wrap their real intent in a chooser; this asserts the wrapper's action and
     * returns the inner intent from EXTRA_INTENT, so callers can check its package and extras.
     */
    static Intent startedTarget(SaveImageActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsSavedImageAndUpArrowGoesBack() throws Exception {
        SaveImageActivity activity = start(writePng());
        ImageView image = activity.findViewById(R.id.ivFinalImage);
        // A width of 40 shows that the bitmap was decoded from the file written at the given path.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Choosing the home (up) item must call finish, which isFinishing then reports.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Native graphics mode makes bitmap decoding read the actual file, so a path that does not
     * exist decodes to null; the activity still sets a BitmapDrawable, only one holding no bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void missingImagePathLeavesTheViewEmpty() {
        SaveImageActivity activity = start("/no/such/image.png");
        ImageView image = activity.findViewById(R.id.ivFinalImage);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void storeTileOpensItsUrl() throws Exception {
        SaveImageActivity activity = start(writePng());
        RecyclerView strip = activity.findViewById(R.id.rvAd);
        // Lets queued main-thread work run so the strip is bound and laid out before its adapter
        // and holders are read; findViewHolderForAdapterPosition gives null for a position that
        // has not been laid out.
        MainActivityTest.idle();
        assertEquals(4, strip.getAdapter().getItemCount());
        RecyclerView.ViewHolder cricket = strip.findViewHolderForAdapterPosition(1);
        assertEquals("Cricket", ((TextView) cricket.itemView.findViewById(R.id.tvAppName)).getText().toString());
        // Tapping the icon must start an intent whose data is the Cricket tile's store page
        // address.
        cricket.itemView.findViewById(R.id.ivAppIcon).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=indian.cricket.photo.frame.editor",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareButtonsSendTheImageOrOfferTheStore() throws Exception {
        String path = writePng();
        // The app can treat com.whatsapp as installed only if the package manager resolves a
        // launchable activity for it, so an activity with a MAIN/LAUNCHER filter is registered for
        // that package before the activity starts.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(whatsapp, launcher);
        SaveImageActivity activity = start(path);

        activity.findViewById(R.id.ivWhatsapp).performClick();
        // The WhatsApp intent is aimed at package com.whatsapp and carries the image as a file URI
        // built from the same path.
        Intent sent = startedTarget(activity);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("file://" + path, sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Facebook is not installed: its store page is offered instead.
        activity.findViewById(R.id.ivFacebook).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog's positive button before the started intent is read.
        MainActivityTest.idle();
        assertEquals("market://details?id=com.facebook.katana", shadowOf(activity).getNextStartedActivity().getDataString());

        // The general share button leaves the package unset, so any app can take it, and sends the
        // msg and appLink strings joined by a newline as its text.
        activity.findViewById(R.id.ivShare).performClick();
        sent = startedTarget(activity);
        assertNull(sent.getPackage());
        assertEquals(activity.getString(R.string.msg) + "\n" + activity.getString(R.string.appLink),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // Rate opens the store page of this app's own package through a market URI.
        activity.findViewById(R.id.ivRate).performClick();
        assertEquals("market://details?id=wild.animal.instadp.frames", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
