/*
 * Robolectric tests of the launcher screen. They cover the frame grid, taps that open the editor
 * or a store page, and the favorites mode that MainActivity enters from its own drawer intent.
 * They also cover the drawer's items and back handling with the rate prompt. Helpers start the app
 * through its manifest launcher entry, advance the main looper's clock so posted work runs, drive
 * the drawer's slide by hand and fetch bound grid rows.
 */
package wild.animal.instadp.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's launcher entry names, as a user's tap does. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the class the launcher entry names and casting the result to MainActivity makes
        // every test fail if the manifest names a different activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    static void idle() {
        // Advances the main looper's clock by one second and runs everything due in that time,
        // such as binding and posted clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the drawer's slide to its end, as drawn frames would. */
    static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The drawer's slide advances in computeScroll, which normally runs as frames are
            // drawn; 20 steps of 50 ms give it one second.
            drawer.computeScroll();
        }
    }

    /** Scrolls the grid to position and returns the bound thumbnail there. */
    static ImageView thumbnail(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets the row be laid out and bound before its holder is requested; the cast
        // relies on each grid row being an ImageView.
        idle();
        return (ImageView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void launcherShowsEveryFrameInTwoColumns() throws Exception {
        MainActivity activity = launch();
        // The manifest installs App as the application class, so its startup runs before each
        // test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        RecyclerView list = activity.findViewById(R.id.listCategory);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(16, list.getAdapter().getItemCount());
        for (int i = 0; i < 16; i++) {
            // Every one of the 16 thumbnails must hold a decoded bitmap, not just exist.
            assertTrue(thumbnail(list, i).getDrawable() instanceof BitmapDrawable);
        }
        assertNotNull(activity.findViewById(R.id.toolbar));
        // The banner container must hold exactly one child view.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.main_banner_container)).getChildCount());
    }

    @Test
    public void tapOpensFrameOrStorePage() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.listCategory);
        thumbnail(list, 1).performClick();
        Intent frame = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), frame.getComponent().getClassName());
        // From the full list the editor gets the frame's resource in frameId, and indexId is -1.
        assertEquals(App.frames.get(1).intValue(), frame.getIntExtra("frameId", 0));
        assertEquals(-1, frame.getIntExtra("indexId", 0));
        // Positions 3 and 6 are store entries that each open their own store page instead of the
        // editor; the click's work is posted, hence the idle.
        thumbnail(list, 3).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=lovely.flower.photo.frame",
                shadowOf(activity).getNextStartedActivity().getDataString());
        thumbnail(list, 6).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=bollywood.photo.frame",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void favoriteItemOpensFavoritesGrid() throws Exception {
        // Favorites are set before launch, so the favorites screen has two entries.
        App.favorites.add(R.drawable.frame5);
        App.favorites.add(R.drawable.rose_main);
        MainActivity main = launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The drawer's Favorite item relaunches MainActivity with index 0, and launching with that
        // intent opens the favorites screen.
        assertEquals(0, intent.getIntExtra("index", -1));

        MainActivity favorites = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Favorite", favorites.getSupportActionBar().getTitle());
        RecyclerView list = favorites.findViewById(R.id.listCategory);
        assertEquals(2, list.getAdapter().getItemCount());
        // Outside the full list, position 1 opens its frame, store frame or not.
        thumbnail(list, 1).performClick();
        Intent frame = shadowOf(favorites).getNextStartedActivity();
        assertEquals(R.drawable.rose_main, frame.getIntExtra("frameId", 0));
        // In favorites mode indexId is 0, against -1 from the full list.
        assertEquals(0, frame.getIntExtra("indexId", -1));
    }

    @Test
    public void drawerItemsSendTheirIntentsAndCloseTheDrawer() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_share, R.id.nav_rate, R.id.nav_gallery, R.id.nav_more, R.id.nav_policy};
        String[] actions = {Intent.ACTION_SEND, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        // The "file:" entry only checks that the gallery item sends a file URI; the other entries
        // are full prefixes.
        String[] data = {null, "market://details?id=wild.animal.instadp.frames", "file:",
                "market://search?q=pub:Example+Publisher", "https://policy.example/privacy_policy"};
        for (int i = 0; i < items.length; i++) {
            // Each item starts from an open drawer and must leave it closed, so every action both
            // sends its intent and closes the drawer.
            drawer.openDrawer(Gravity.START);
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            nav.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], intent.getAction());
            if (data[i] != null) {
                assertTrue(intent.getDataString(), intent.getDataString().startsWith(data[i]));
            }
            if (i == 0) {
                // The share text is the message, a newline, then the app link, both taken from
                // string resources.
                assertEquals(activity.getString(R.string.msg) + "\n" + activity.getString(R.string.appLink),
                        intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void backClosesDrawerFirstThenRatePromptOnceDue() throws Exception {
        MainActivity first = launch();
        DrawerLayout drawer = first.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        // Back with the drawer open only closes the drawer and keeps the activity.
        first.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(first.isFinishing());
        // First counted launch: not due yet, so back leaves at once.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        // No alert dialog was built at all.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // This second launch makes two counted launches, so back shows the prompt.
        MainActivity second = launch();
        second.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=wild.animal.instadp.frames",
                shadowOf(second).getNextStartedActivity().getDataString());
        assertTrue(second.isFinishing());
        SharedPreferences prefs = second.getSharedPreferences("save_fav_pref", 0);
        // Accepting stores 5 days in milliseconds (432,000,000) and 15 extra launches, pushing the
        // prompt further away than declining does.
        assertEquals(5L * 24 * 60 * 60 * 1000, prefs.getLong("extra_days", 0));
        assertEquals(15L, prefs.getLong("extra_launches", 0));
    }

    @Test
    public void decliningTheRatePromptAddsADayAndFiveLaunches() throws Exception {
        // This call counts one launch, so the launch below is the second and the prompt is due.
        App.isRatePromptDue();
        MainActivity activity = launch();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("save_fav_pref", 0);
        // Declining stores one day, 86,400,000 ms, and 5 extra launches.
        assertEquals(24L * 60 * 60 * 1000, prefs.getLong("extra_days", 0));
        assertEquals(5L, prefs.getLong("extra_launches", 0));
    }
}
