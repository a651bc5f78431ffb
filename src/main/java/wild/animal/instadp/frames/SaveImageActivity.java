/*
 * Displays the finished image whose file path arrives as the "imagePath" extra, and offers ways to
 * share it, rate this app or open other store listings. onCreate decodes and shows the file, fills
 * a horizontal list from createShareItems, and registers this activity as the click listener on
 * five icons. For three of those icons, onClick sends a file: Uri of the same path to one specific
 * app when that package has a launch intent. When it has none, the user is offered that app's
 * store page through startStoreIntent. The general share icon uses the system chooser with no
 * target package, and the banner ad lives from onCreate to onDestroy.
 */
package wild.animal.instadp.frames;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class SaveImageActivity extends AppCompatActivity
        implements View.OnClickListener, AdToolsAdapter.OnAppClickListener {
    AdView adView;
    RecyclerView recyclerView;
    ImageView imageView;

    /**
     * Built once in onCreate and handed to the adapter. onItemClick indexes it by list position,
     * so the adapter's positions must follow this array's order.
     */
    ShareItem[] items;

    private ShareItem[] createShareItems() {
        // Declaration order here is the display order, from position 0 to position 3. Each entry
        // carries a label, a drawable and the store address opened on tap.
        ShareItem bollywood = new ShareItem("Bollywood", R.drawable.bollywood,
                "https://play.google.com/store/apps/details?id=bollywood.photo.frame");

        ShareItem cricket = new ShareItem("Cricket", R.drawable.cricket,
                "https://play.google.com/store/apps/details?id=indian.cricket.photo.frame.editor");

        ShareItem all = new ShareItem("All Frame", R.drawable.all_photo,
                "https://play.google.com/store/apps/details?id=com.example.photoframes");

        ShareItem rose = new ShareItem("Rose", R.drawable.rose,
                "https://play.google.com/store/apps/details?id=lovely.flower.photo.frame");

        return new ShareItem[]{
                bollywood, cricket, all, rose
        };
    }

    private void loadBanner() {
        // Looks up save_banner_container, so this must run after setContentView has inflated
        // activity_image.
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.save_banner_container);
        adContainer.setMinimumHeight(AdSize.BANNER_HEIGHT_50.getHeight());
        adContainer.addView(adView);

        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image);
        // The Up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBanner();

        imageView = findViewById(R.id.ivFinalImage);
        String path = getIntent().getStringExtra("imagePath");

        // decodeFile returns null when the path cannot be decoded, and setImageBitmap then leaves
        // the view without an image.
        Bitmap image = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(image);

        recyclerView = findViewById(R.id.rvAd);
        recyclerView.setHasFixedSize(true);

        // Horizontal, not reversed, so the list runs left to right in array order.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        items = createShareItems();
        AdToolsAdapter adapter = new AdToolsAdapter(this, items);
        recyclerView.setAdapter(adapter);

        ImageView whatsapp = findViewById(R.id.ivWhatsapp);
        whatsapp.setOnClickListener(this);
        ImageView facebook = findViewById(R.id.ivFacebook);
        facebook.setOnClickListener(this);
        ImageView instagram = findViewById(R.id.ivInstagram);
        instagram.setOnClickListener(this);
        ImageView more = findViewById(R.id.ivShare);
        more.setOnClickListener(this);
        ImageView rate = findViewById(R.id.ivRate);
        rate.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // position comes from AdToolsAdapter; for example, position 3 opens the fourth entry's
        // address. A position outside 0..3 would exceed the array.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items[position].getUrl())));
    }

    /**
     * First tries the market: address and falls back to the web page on ActivityNotFoundException;
     * createStoreIntent builds both addresses from this app's package.
     */
    public void rateApp() {
        try {
            startActivity(createStoreIntent("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(createStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Opens a market:// page, or the same page on the web when no store app takes it.
     */
    private void startStoreIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + intent.getData().getQuery()));
            startActivity(intent);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is consumed; returning false leaves any other item unhandled here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivWhatsapp:
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, which selects the install prompt branch.
                if (this.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setPackage limits the send to that single app, and createChooser below wraps
                    // it with a title.
                    intent.setPackage("com.whatsapp");

                    // The receiving app gets a file: Uri built directly from the path extra, not a
                    // content Uri.
                    Uri uri = Uri.parse("file://" + getIntent().getStringExtra("imagePath"));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The message and the app link, joined by a newline, go as EXTRA_TEXT
                    // alongside the image; only this branch and the general share add text.
                    String msg = getString(R.string.msg) + "\n" + getString(R.string.appLink);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_TEXT, msg);

                    String title = "Share on Whatsapp";
                    startActivity(Intent.createChooser(intent, title));
                } else {
                    // Install prompt: Yes opens the app's store page, and No only dismisses the
                    // dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaveImageActivity.this);
                    alertDialog.setMessage("Whatsapp is not installed in this device. Choose other option to share. Do you want to install Whatsapp?");

                    alertDialog.setPositiveButton(getString(R.string.yesMsg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gotoPlaystore = new Intent(Intent.ACTION_VIEW);
                            gotoPlaystore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gotoPlaystore.setData(Uri.parse("market://details?id=com.whatsapp"));
                            // startStoreIntent opens the market: address and retries with the same
                            // id on the web page when no store app handles it.
                            startStoreIntent(gotoPlaystore);
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.noMsg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.create().show();
                }
                break;
            case R.id.ivFacebook:
                // Same check-then-share pattern as the first branch, but only the image stream is
                // attached, with no message text.
                if (this.getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
                    Intent intentShare = new Intent();

                    intentShare.setAction(Intent.ACTION_SEND);
                    intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentShare.setPackage("com.facebook.katana");

                    Uri uri = Uri.parse("file://" + getIntent().getStringExtra("imagePath"));
                    intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShare.setType("image/png");

                    String title = "Share on Facebook";
                    startActivity(Intent.createChooser(intentShare, title));
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaveImageActivity.this);
                    alertDialog.setMessage("Facebook is not installed in this device. Choose other option to share. Do you want to install Facebook?");

                    alertDialog.setPositiveButton(getString(R.string.yesMsg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gotoPlaystore = new Intent(Intent.ACTION_VIEW);
                            gotoPlaystore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gotoPlaystore.setData(Uri.parse("market://details?id=com.facebook.katana"));
                            // Same market-then-web fallback as the first prompt, using this
                            // package's id.
                            startStoreIntent(gotoPlaystore);
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.noMsg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.create().show();
                }
                break;
            case R.id.ivInstagram:
                // Same check-then-share pattern; again only the image is attached.
                if (this.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                    Intent intentShare = new Intent();

                    intentShare.setAction(Intent.ACTION_SEND);
                    intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentShare.setPackage("com.instagram.android");

                    Uri uri = Uri.parse("file://" + getIntent().getStringExtra("imagePath"));
                    intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intentShare.setType("image/png");

                    String title = "Share on Instagram";
                    startActivity(Intent.createChooser(intentShare, title));
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaveImageActivity.this);
                    alertDialog.setMessage("Instagram is not installed in this device. Choose other option to share. Do you want to install Instagram?");

                    alertDialog.setPositiveButton(getString(R.string.yesMsg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent gotoPlaystore = new Intent(Intent.ACTION_VIEW);
                            gotoPlaystore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            gotoPlaystore.setData(Uri.parse("market://details?id=com.instagram.android"));
                            // Same market-then-web fallback, using this package's id.
                            startStoreIntent(gotoPlaystore);
                        }
                    });

                    alertDialog.setNegativeButton(getString(R.string.noMsg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.create().show();
                }
                break;
            case R.id.ivShare:
                // No setPackage call, so the chooser lists every app that accepts an image/png
                // send, and the message and link are attached.
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("file://" + getIntent().getStringExtra("imagePath"));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/png");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                String msg = getString(R.string.msg) + "\n" + getString(R.string.appLink);
                intent.putExtra(Intent.EXTRA_TEXT, msg);

                String title = "Share with";
                startActivity(Intent.createChooser(intent, title));
                break;
            case R.id.ivRate:
                // Opens this app's own listing, with the web fallback when no store app is
                // present.
                rateApp();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Checked because adView is only assigned once loadBanner has run.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
