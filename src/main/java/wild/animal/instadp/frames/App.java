/*
 * Application subclass that, on creation, opens a private SharedPreferences file, loads the saved
 * favorites list from JSON and fills a static list of sixteen frame drawable ids. The static
 * methods read or write through prefs or prefsEditor without a null check, so none of them may run
 * before onCreate. The remaining helpers keep rating-prompt counters: isRatePromptDue records each
 * launch and the first-launch time, while addExtraLaunches and addExtraDays push the prompt
 * further out.
 */
package wild.animal.instadp.frames;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class App extends Application {

    /**
     * Frame ids the user marked. FrameActivity changes this list in place and then calls
     * saveFavorites.
     */
    public static ArrayList<Integer> favorites;
    public static ArrayList<Integer> frames;

    /**
     * Left at its default of 0 in this class, so the time test in isRatePromptDue depends only on
     * extraDaysMs.
     */
    private static int daysBeforeRate;
    private static int launchesBeforeRate = 2;

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    private String prefName = "save_fav_pref";
    private static long extraDaysMs;
    private static long extraLaunches;

    /**
     * Starts from an empty list and replaces it with the parsed value. If prefs is null or Gson
     * throws, the empty list is returned. A missing key hands the parser the JSON object {} rather
     * than an array.
     */
    private ArrayList<Integer> loadList(String listName) {
        ArrayList<Integer> listRet = new ArrayList<>();
        try {
            if (prefs != null) {
                String json = prefs.getString(listName, new JSONObject().toString());
                Type type = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                listRet = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listRet;
    }

    private static String favoritesKey = "save_fav_key";

    /**
     * Writes the whole list as a JSON array under the same key onCreate loads from. Call it after
     * every in-place change to favorites.
     */
    public static void saveFavorites() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(favoritesKey, new Gson().toJson(favorites));
        edit.commit();
    }


    /**
     * Adds to the stored total rather than replacing it, so calls accumulate. isRatePromptDue adds
     * this total to launchesBeforeRate.
     */
    public static void addExtraLaunches(int val) {
        long extraLaunches = prefs.getLong("extra_launches", 0) + val;
        App.prefsEditor.putLong("extra_launches", extraLaunches);
        App.prefsEditor.commit();
    }

    /**
     * val is in days and is stored in milliseconds: 2 days add 2 × 86,400,000 = 172,800,000. The
     * 1000L makes the product a long.
     */
    public static void addExtraDays(int val) {
        Long extraDays = prefs.getLong("extra_days", 0) + val * 1000L * 60 * 60 * 24;
        App.prefsEditor.putLong("extra_days", extraDays);
        App.prefsEditor.commit();
    }


    /**
     * Each call counts as one launch and stores the new count, so call it once per launch. Example
     * with no extras: the first call stores 1 and returns false. The second stores 2, which
     * reaches launchesBeforeRate, and returns true once extraDaysMs has passed since the first
     * launch.
     */
    public static boolean isRatePromptDue() {

        extraDaysMs = prefs.getLong("extra_days", 0);
        extraLaunches = prefs.getLong("extra_launches", 0);

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        prefsEditor.putLong("launch_count", launch_count);

        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // On the first call ever, now is stored as the first-launch time and later calls measure
        // from it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            prefsEditor.putLong("date_firstlaunch", date_firstLaunch);
        }
        prefsEditor.commit();
        if (launch_count >= (launchesBeforeRate + extraLaunches) &&
                System.currentTimeMillis() >= date_firstLaunch +
                        (daysBeforeRate * 24 * 60 * 60 * 1000 + extraDaysMs)) {
            return true;
        }
        return false;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getApplicationContext().getSharedPreferences(prefName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        favorites = loadList(favoritesKey);
        // The strip in FrameActivity shows these ids in this order. It treats rose_main and
        // bollywood_main as store links rather than frames.
        frames = new ArrayList<>(16);
        frames.add(R.drawable.frame1);
        frames.add(R.drawable.frame2);
        frames.add(R.drawable.frame3);
        frames.add(R.drawable.rose_main);
        frames.add(R.drawable.frame4);
        frames.add(R.drawable.frame5);
        frames.add(R.drawable.bollywood_main);
        frames.add(R.drawable.frame6);
        frames.add(R.drawable.frame7);
        frames.add(R.drawable.frame8);
        frames.add(R.drawable.frame9);
        frames.add(R.drawable.frame10);
        frames.add(R.drawable.frame11);
        frames.add(R.drawable.frame12);
        frames.add(R.drawable.frame13);
        frames.add(R.drawable.frame14);
    }
}
