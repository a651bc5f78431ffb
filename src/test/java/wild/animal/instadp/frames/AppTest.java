/*
 * Checks App's stored state across a simulated restart, and checks its rate-prompt rule. Favorites
 * saved to preferences must come back when onCreate runs again. isRatePromptDue counts one launch
 * per call and needs two counted launches plus any extra launches. It also holds off until the
 * first launch is at least the extra days old.
 */
package wild.animal.instadp.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void favoritesComeBackAfterRestartAndFirstRunHasNone() {
        // Each test gets a fresh application, so the first run starts with no favorites.
        assertTrue(App.favorites.isEmpty());
        App.favorites.add(R.drawable.frame3);
        App.saveFavorites();
        // Replacing the list drops the in-memory copy, so the assertion below passes only if
        // onCreate reloads the favorites from storage.
        App.favorites = new ArrayList<>();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(Arrays.asList(R.drawable.frame3), App.favorites);
    }

    @Test
    public void ratePromptCountsLaunchesAndDaysWithTheExtraOnes() {
        assertFalse(App.isRatePromptDue());
        assertTrue(App.isRatePromptDue());
        // Two extra launches move the threshold from 2 counted calls to 4, so call 3 is false and
        // call 4 is true.
        App.addExtraLaunches(2);
        assertFalse(App.isRatePromptDue());
        assertTrue(App.isRatePromptDue());
        // With an extra day added, enough counted launches are no longer enough on their own.
        App.addExtraDays(1);
        assertFalse(App.isRatePromptDue());
        // A day later than the first launch, the extra day has passed.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("save_fav_pref", 0);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Moving the first launch back by 24 hours replaces real waiting. commit writes
        // synchronously, so the next call reads the new value.
        prefs.edit().putLong("date_firstlaunch", firstLaunch - Duration.ofDays(1).toMillis()).commit();
        assertTrue(App.isRatePromptDue());
    }
}
