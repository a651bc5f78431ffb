/*
 * Shows a two-column grid of frames with a navigation drawer, and sends each tap to the frame
 * editor, a store page, a share sheet or the saved-image gallery. onCreate picks the list from the
 * "index" extra. A value of 0 selects App.favorites and titles the bar Favorite, and any other
 * value uses App.frames. That same list and categoryIndex then drive onCategoryClick, which passes
 * the chosen frame id and the category on to FrameActivity. A banner ad is created in onCreate and
 * released in onDestroy, and back closes an open drawer before it may show a rating prompt.
 */
package wild.animal.instadp.frames;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements CategoryAdapter.OnCategoryClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Value of the "index" extra: 0 for the favorites screen, or -1 when the launching intent
     * carries none. onCategoryClick compares it and forwards it as "indexId".
     */
    private int categoryIndex;

    RecyclerView recyclerView;
    CategoryAdapter frameAdapter;
    /**
     * Holds a reference to one of the App lists, not a copy, so the adapter and onCategoryClick
     * read the same entries.
     */
    ArrayList<Integer> frameIds;
    RecyclerView.LayoutManager layoutManager;
    AdView adView;

    private void loadBanner() {
        // Must run after setContentView, because the container is looked up in the inflated
        // layout. The minimum height reserves the 50dp banner slot in that container.
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.main_banner_container);
        adContainer.setMinimumHeight(AdSize.BANNER_HEIGHT_50.getHeight());
        adContainer.addView(adView);

        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Checked because adView is only assigned once loadBanner has run.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to precede setContentView; the platform rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        loadBanner();

        // Installs a VM policy with no detections enabled, replacing any earlier one. As a result,
        // handing out a file: Uri, as openGallery does, is not treated as a policy violation.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);

        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        frameIds = App.frames;
        // The default of -1 applies when the extra is missing and behaves like any non-favorites
        // category.
        categoryIndex = getIntent().getIntExtra("index", -1);

        // Example: the drawer's Favorite item starts this activity with index 0, so the grid lists
        // App.favorites instead of App.frames.
        if (categoryIndex == 0) {
            frameIds = App.favorites;
            getSupportActionBar().setTitle("Favorite");
        }

        recyclerView = findViewById(R.id.listCategory);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        frameAdapter = new CategoryAdapter(this, frameIds);
        recyclerView.setAdapter(frameAdapter);
    }

    @Override
    public void onCategoryClick(int index) {
        // Outside favorites, grid positions 3 and 6 open store pages instead of a frame; tapping
        // position 3, for example, returns without starting FrameActivity. In favorites mode those
        // positions are ordinary frames.
        if (categoryIndex != 0) {
            if (index == 3) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=lovely.flower.photo.frame"));
                startActivity(intent);
                return;
            } else if (index == 6) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=bollywood.photo.frame"));
                startActivity(intent);
                return;
            }
        }

        Intent intent = new Intent(getApplicationContext(), FrameActivity.class);
        // index is an adapter position and must lie within frameIds; FrameActivity receives the
        // frame id stored there, not the position.
        intent.putExtra("frameId", frameIds.get(index));
        intent.putExtra("indexId", categoryIndex);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_favorite:
                // Starts a new MainActivity on top of this one rather than swapping the list in
                // place, so back returns to the full list.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_rate:
                rateApp();
                break;
            case R.id.nav_gallery:
                openGallery();
                break;
            case R.id.nav_more:
                // Tries the store app's market: scheme first. ActivityNotFoundException means
                // nothing handles that scheme, so the web address is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Example+Publisher")));
                } catch (ActivityNotFoundException e) {
                    Intent moreIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=Example+Publisher"));
                    startActivity(moreIntent);
                }
                break;
            case R.id.nav_policy:
                Intent policyIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://policy.example/privacy_policy"));
                startActivity(policyIntent);
                break;
        }
        // Every item closes the drawer and reports the selection as handled, including an id that
        // matches no case.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    private void openGallery() {
        // Public external-storage directory named by the gallery_name string. It is opened as a
        // file: Uri, which relies on the VM policy set in onCreate.
        File directory = Environment.getExternalStoragePublicDirectory(getString(R.string.gallery_name));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(directory), "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void shareApp() {
        String msg = getString(R.string.msg);
        String url = getString(R.string.appLink);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + url);
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void rateApp() {
        try {
            startActivity(createStoreIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(createStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Intent createStoreIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uri, getPackageName())));
        int intentFlags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        intentFlags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(intentFlags);
        return intent;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Order matters here: when the drawer is open, that press only closes it.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (App.isRatePromptDue()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back cannot dismiss the dialog and one of the two buttons must be
            // chosen.
            builder.setMessage(R.string.rate_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.rate_yes_msg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes opens this app's store page, adds 5 days and 15 launches through
                            // App, then finishes this activity.
                            rateApp();
                            App.addExtraDays(5);
                            App.addExtraLaunches(15);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.rate_no_msg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No adds smaller amounts, 1 day and 5 launches, then runs the default
                            // back handling through the outer class's super call.
                            App.addExtraDays(1);
                            App.addExtraLaunches(5);
                            MainActivity.super.onBackPressed();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }
}
