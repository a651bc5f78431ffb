/*
 * Robolectric tests that drive the editor the way a user would. Each test opens the editor from
 * the first thumbnail of the launcher grid, picks or captures a photo, and taps tools by their
 * ToolType position. It then checks the intents, toasts, dialogs, preferences and image matrix
 * that result. Shared helpers open the editor, idle the main looper before finding rows, feed
 * activity and permission results back in, and build touch events. Two tests call TouchImageView
 * directly to check the scale limits and the pan bounds.
 */
package wild.animal.instadp.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wild.animal.instadp.frames.tools.ToolType;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    /** Opens the editor as MainActivity does when the first frame is tapped. */
    static FrameActivity open() throws Exception {
        // Goes through the real launcher activity and thumbnail click, so the editor receives
        // exactly the extras MainActivity puts on its intent.
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.thumbnail((RecyclerView) main.findViewById(R.id.listCategory), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FrameActivity editor = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        // Runs posted work, such as list binding, before the test looks for rows.
        MainActivityTest.idle();
        return editor;
    }

    static View row(Activity activity, int list, int position) {
        // Idling first lets the RecyclerView lay out and bind its rows; an unbound position has no
        // holder, and the chain below would then fail.
        MainActivityTest.idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(FrameActivity editor, ToolType tool) {
        // Works because ToolAdapter lists ToolType.values() in order, so a tool's ordinal is its
        // row position.
        row(editor, R.id.rvConstraintTools, tool.ordinal()).performClick();
    }

    static int resourceOf(ImageView view) {
        // Compares drawables by the resource id the shadow recorded when each was loaded, not by
        // pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Where the photo on show was decoded from. */
    static String photoSource(FrameActivity editor) {
        // Robolectric bitmaps carry a text naming their source; for a bitmap decoded from a URI it
        // reads "Bitmap for " followed by that URI, as pickPhoto checks.
        return shadowOf(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap()).getDescription();
    }

    static File writePng() throws Exception {
        // The fixed name means each call overwrites the same 40 x 20 file, so every picked photo
        // has the same size.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Picks a photo through the Gallery tool, as the gallery app would return it. */
    static void pickPhoto(FrameActivity editor) throws Exception {
        tap(editor, ToolType.GALLERY);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The gallery request uses code 53, next to 52 for the camera and 55 for saving.
        assertEquals(53, request.requestCode);
        // The started intent is a chooser that wraps the ACTION_PICK intent in EXTRA_INTENT.
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Clearing the queue means later getNextStartedActivity calls see only what the test
        // causes next.
        shadowOf(editor).clearNextStartedActivities();
        Uri photo = Uri.fromFile(writePng());
        // Delivers the photo's file URI as result data to the editor's result handling, as a
        // gallery app would.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("Bitmap for " + photo, photoSource(editor));
    }

    static void grant(FrameActivity editor, int requestCode, String... permissions) {
        // Granting in the shadow application makes later permission checks pass. The array from
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every entry reads as granted.
        shadowOf(editor.getApplication()).grantPermissions(permissions);
        editor.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
    }

    /**
     * The editor opened from position 0 shows frames.get(0) and labels its rows in ToolType order.
     * Share without a photo only shows a toast.
     */
    @Test
    public void showsTheChosenFrameAndTheFiveTools() throws Exception {
        FrameActivity editor = open();
        assertEquals(App.frames.get(0).intValue(), resourceOf((ImageView) editor.findViewById(R.id.ivFrame)));
        String[] names = {"Camera", "Gallery", "Frame", "Favorite", "Share"};
        for (ToolType tool : ToolType.values()) {
            TextView name = row(editor, R.id.rvConstraintTools, tool.ordinal()).findViewById(R.id.txtTool);
            assertEquals(names[tool.ordinal()], name.getText().toString());
        }
        tap(editor, ToolType.SHARE);
        assertEquals("No image selected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryResultShowsThePhoto() throws Exception {
        FrameActivity editor = open();
        pickPhoto(editor);
        // A second photo of the same size is fitted to the view as the first was.
        pickPhoto(editor);
        MainActivityTest.idle();
        // The 40 x 20 bitmap is scaled up to fit the view, so a scale above 1 shows the second
        // photo was fitted as well, not left at its natural size.
        assertTrue(matrixOf(editor)[Matrix.MSCALE_X] > 1);
    }

    @Test
    public void cameraAsksPermissionThenTakesAndShowsThePhoto() throws Exception {
        FrameActivity editor = open();
        tap(editor, ToolType.CAMERA);
        // The camera asks for permission with code 52 before anything else starts; Robolectric
        // records the request as an activity started with ACTION_REQUEST_PERMISSIONS.
        assertEquals(52, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(editor).getNextStartedActivity().getAction());
        // Nothing more is queued, so the capture waits for the grant.
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Granting resumes the camera action through onPermissionResult, with no second tap.
        grant(editor, 52, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(52, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent carries an EXTRA_OUTPUT URI where the camera is to write its photo.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo to the reserved entry.
        shadowOf(editor.getContentResolver()).registerInputStream(output, new FileInputStream(writePng()));
        // The result data is null, as cameras return it when they write to EXTRA_OUTPUT, so the
        // editor must read the photo from that URI.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals("Bitmap for " + output, photoSource(editor));
    }

    /**
     * The Frame tool slides the frame strip across the screen, hides Save and turns the close icon
     * into a back arrow. Close slides the strip out again without leaving the editor.
     */
    @Test
    public void framePanelSlidesInChangesTheFrameAndSlidesOut() throws Exception {
        FrameActivity editor = open();
        tap(editor, ToolType.FRAME);
        MainActivityTest.idle();
        ConstraintLayout.LayoutParams strip = (ConstraintLayout.LayoutParams) editor.findViewById(R.id.rvFrameView).getLayoutParams();
        // Constraints to the parent on both sides mean the strip spans the screen.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, strip.startToStart);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, strip.endToEnd);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tvSave).getVisibility());
        assertEquals(R.drawable.ic_back, resourceOf((ImageView) editor.findViewById(R.id.imgClose)));

        row(editor, R.id.rvFrameView, 1).performClick();
        assertEquals(App.frames.get(1).intValue(), resourceOf((ImageView) editor.findViewById(R.id.ivFrame)));
        // Row 3 is a store entry: it opens a store page instead of changing the frame, like
        // position 3 in the launcher grid.
        row(editor, R.id.rvFrameView, 3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=lovely.flower.photo.frame",
                shadowOf(editor).getNextStartedActivity().getDataString());

        editor.findViewById(R.id.imgClose).performClick();
        MainActivityTest.idle();
        strip = (ConstraintLayout.LayoutParams) editor.findViewById(R.id.rvFrameView).getLayoutParams();
        // Constraining the start to the parent's end puts the strip just past the right edge, off
        // screen, and endToEnd is cleared.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, strip.startToEnd);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, strip.endToEnd);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvSave).getVisibility());
        // Close in this state only hides the strip; it does not finish the editor.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void favoriteTogglesAndIsSaved() throws Exception {
        FrameActivity editor = open();
        int frame = App.frames.get(0);
        tap(editor, ToolType.FAVORITE);
        assertTrue(App.favorites.contains(frame));
        assertEquals("Added to Favorites.", ShadowToast.getTextOfLatestToast());
        // On every toggle, favorites are stored as the list's text form, "[id]" and later "[]",
        // under one preferences key.
        assertEquals("[" + frame + "]", editor.getSharedPreferences("save_fav_pref", 0).getString("save_fav_key", null));
        ImageView icon = row(editor, R.id.rvConstraintTools, ToolType.FAVORITE.ordinal()).findViewById(R.id.imgToolIcon);
        // The Favorite row's icon turns on in the same tap that adds the frame.
        assertEquals(R.drawable.ic_favorite_on, resourceOf(icon));

        tap(editor, ToolType.FAVORITE);
        assertFalse(App.favorites.contains(frame));
        assertEquals("Removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", editor.getSharedPreferences("save_fav_pref", 0).getString("save_fav_key", null));
    }

    @Test
    public void shareWritesTheImageAndSendsItThroughTheFileProvider() throws Exception {
        FrameActivity editor = open();
        pickPhoto(editor);
        tap(editor, ToolType.SHARE);
        // Share first writes the composed image to images/image.png in the cache.
        assertTrue(new File(editor.getCacheDir(), "images/image.png").length() > 0);
        // The chooser wraps an ACTION_SEND intent whose stream is a content URI from the app's
        // file provider, not a file URI.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("wild.animal.instadp.frames.fileprovider", stream.getAuthority());
    }

    @Test
    public void saveNeedsAPhotoAndPermissionThenWritesThePngAndOpensIt() throws Exception {
        FrameActivity editor = open();
        // Save with no photo only shows a toast, and its wording differs from the Share toast.
        editor.findViewById(R.id.tvSave).performClick();
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());

        pickPhoto(editor);
        editor.findViewById(R.id.tvSave).performClick();
        // Save asks only for storage, with code 55, and queues nothing else until the grant.
        assertEquals(55, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(editor).getNextStartedActivity().getAction());
        assertNull(shadowOf(editor).getNextStartedActivity());

        grant(editor, 55, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent saved = null;
        // Saving runs off the main thread, so the test polls up to 100 times at 20 ms each, about
        // 2 s. It idles the main looper each time so that results posted back can run.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            saved = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(saved);
        assertEquals(SaveImageActivity.class.getName(), saved.getComponent().getClassName());
        // SaveImageActivity receives the written file's path in the imagePath extra.
        File image = new File(saved.getStringExtra("imagePath"));
        File gallery = Environment.getExternalStoragePublicDirectory(editor.getString(R.string.gallery_name));
        assertEquals(gallery, image.getParentFile());
        byte[] header = new byte[4];
        new FileInputStream(image).read(header);
        // A PNG file starts with one non-text byte followed by the letters PNG, so bytes 1 to 3
        // confirm the format.
        assertEquals("PNG", new String(header, 1, 3));
        assertTrue(editor.isFinishing());
        // The progress dialog is closed after a successful save.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveThatCannotWriteOpensNothingAndStillAsksOnBack() throws Exception {
        FrameActivity editor = open();
        pickPhoto(editor);
        File gallery = Environment.getExternalStoragePublicDirectory(editor.getString(R.string.gallery_name));
        // delete removes an existing empty folder so that the link can take its name.
        gallery.delete();
        // A gallery folder where no file can be made, even by root, makes the write fail.
        Files.createSymbolicLink(gallery.toPath(), new File("/proc").toPath());
        // Granting directly means checkPermission passes and the save starts without a request
        // round.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.tvSave).performClick();
        // Polls until the progress dialog closes, for about 2 s at most, because the failing write
        // also runs off the main thread.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A failed write starts no screen and leaves the editor open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        // The photo still counts as unsaved, so back shows the confirm dialog again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Back with a photo asks first: the negative button keeps the editor and the positive one
     * closes it. An editor with no photo closes at once.
     */
    @Test
    public void backWithAnUnsavedPhotoAsksFirst() throws Exception {
        FrameActivity editor = open();
        pickPhoto(editor);
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MainActivityTest.idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivityTest.idle();
        assertTrue(editor.isFinishing());

        FrameActivity empty = open();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void oneFingerDragsThePhoto() throws Exception {
        FrameActivity editor = open();
        pickPhoto(editor);
        TouchImageView photo = editor.findViewById(R.id.ivPhoto);
        MainActivityTest.idle();
        float[] before = matrixOf(editor);
        // A fit scale above 1 shows the photo was fitted before the drag starts.
        assertTrue(before[Matrix.MSCALE_X] > 1);
        // Down at (100, 100) and up at (130, 90) make a drag of +30 in x and -10 in y, which the
        // translation must match.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 90, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 130, 90, 0));
        // A later layout pass at the same size keeps the drag.
        photo.requestLayout();
        MainActivityTest.idle();
        float[] after = matrixOf(editor);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(-10, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void pinchScalesAboutTheFingersUpToThree() throws Exception {
        FrameActivity editor = open();
        pickPhoto(editor);
        TouchImageView photo = editor.findViewById(R.id.ivPhoto);
        float[] before = matrixOf(editor);
        int[] at = new int[2];
        photo.getLocationOnScreen(at);
        // Fingers 100 px apart about the photo's centre spread to 400 px, as the window sees them.
        float x = at[0] + photo.getWidth() / 2, y = at[1] + photo.getHeight() / 2;
        View window = editor.getWindow().getDecorView();
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y, 0));
        // The action for a second finger carries pointer index 1 in its high bits.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 50));
        // Spread 50 put the fingers 100 px apart; spread 200 puts them 400 px apart. That is a
        // factor of 4, which is capped at 3.
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, 200));
        float[] after = matrixOf(editor);
        assertEquals(3f, photo.currentScale, 0.001);
        assertEquals(3 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001);
        // The point between the fingers stays put.
        float midY = photo.getHeight() / 2;
        // Scaling by 3 about midY moves translation ty to midY + 3(ty - midY); for ty 0 and midY
        // 500 that gives -1000.
        assertEquals(midY + 3 * (before[Matrix.MTRANS_Y] - midY), after[Matrix.MTRANS_Y], 0.01);
    }

    static float[] matrixOf(FrameActivity editor) {
        // Holds the nine entries of the 3 x 3 matrix, which the tests read with Matrix.MSCALE_X,
        // MTRANS_X and the other index constants.
        float[] values = new float[9];
        ((ImageView) editor.findViewById(R.id.ivPhoto)).getImageMatrix().getValues(values);
        return values;
    }

    /** Two fingers on a level line, each spread from (x, y); one finger for ACTION_DOWN. */
    static MotionEvent touch(int action, float x, float y, float spread) {
        // ACTION_DOWN has one pointer, at x + spread. Other actions have two: pointer 0 at x +
        // spread and pointer 1 at x - spread, so they are 2 x spread apart.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x + spread : x - spread;
            coords[i].y = y;
        }
        // The remaining zeros and ones are times, meta and button state, x and y precision,
        // device, edge flags, source and flags; only the pointers matter here.
        return MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchScaleStaysWithinOneToThree() {
        TouchImageView photo = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // A factor of 5 pushes the scale past 3, and a factor of 0.1 from 3 gives 0.3, below 1, so
        // both results land on the limits.
        photo.new ScaleListener().onScale(pinch(5f));
        assertEquals(3f, photo.currentScale, 0f);
        photo.new ScaleListener().onScale(pinch(0.1f));
        assertEquals(1f, photo.currentScale, 0f);
    }

    @Test
    public void boundedOffsetKeepsContentCoveringOrInsideTheView() {
        TouchImageView photo = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // Larger content must cover the view: trans stays in [view - content, 0].
        assertEquals(-50f, photo.getBoundedOffset(50, 500, 800), 0f);
        assertEquals(100f, photo.getBoundedOffset(-400, 500, 800), 0f);
        assertEquals(0f, photo.getBoundedOffset(-100, 500, 800), 0f);
        // Smaller content stays inside: trans in [0, view - content].
        assertEquals(10f, photo.getBoundedOffset(-10, 500, 300), 0f);
        // With content 300 wide the range is [0, 200]: -10 needs +10, and 250 needs -50.
        assertEquals(-50f, photo.getBoundedOffset(250, 500, 300), 0f);
    }

    /** A detector that reports one scale step of the given factor. */
    static ScaleGestureDetector pinch(final float factor) {
        // Overriding getScaleFactor gives onScale one fixed factor without real touch events.
        return new ScaleGestureDetector(RuntimeEnvironment.getApplication(), new ScaleGestureDetector.SimpleOnScaleGestureListener()) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        };
    }
}
