/*
 * Editing screen that lays a frame drawable over a user photo, with tools to take or pick the
 * photo, switch frames from a sliding strip, toggle the frame as a favorite, share the result or
 * save it. The onCreate method reads the frameId and indexId extras. An indexId of 0 makes the
 * strip list App.favorites, and any other value lists App.frames. Camera and save first go through
 * checkPermission with codes 52 and 55, and onPermissionResult reruns them once access is granted.
 * Saving renders the composed view to a bitmap, writes it as a PNG on a background task, may show
 * an interstitial, and then opens SaveImageActivity. imageUri and saved decide whether save, share
 * and back are allowed to act.
 */
package wild.animal.instadp.frames;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import wild.animal.instadp.frames.base.BaseFrameActivity;
import wild.animal.instadp.frames.tools.ToolAdapter;
import wild.animal.instadp.frames.tools.ToolType;

public class FrameActivity extends BaseFrameActivity implements View.OnClickListener,
        ToolAdapter.OnToolClickListener, FrameClickListener {
    /**
     * Set by saveToGallery on the background thread and read afterwards by openSavedImage.
     */
    private File savedFile;
    /**
     * True while the frame strip is on screen. Back closes the strip before doing anything else.
     */
    private boolean panelOpen;
    private FrameImageView frameView;
    private TouchImageView photoView;
    private ImageView transparentBack;
    private RecyclerView toolsRecycler, frameRecycler;
    AdView bannerAd;
    private InterstitialAd interstitialAd;
    private PopupWindow popupWindow;
    private ConstraintLayout rootLayout;
    private FrameAdapter thumbAdapter;

    /**
     * Stays null until onActivityResult loads a photo. Save, share and the exit prompt all check
     * it.
     */
    private Uri imageUri = null;
    /**
     * MediaStore entry made before the camera starts. It is deleted if the camera does not return
     * OK.
     */
    private Uri cameraUri;
    /**
     * Whether frameId is in App.favorites. It is set in onCreate and flipped by the FAVORITE tool.
     */
    private boolean isFavorite = false;

    /**
     * frameId is the frame the screen opened with and the id the favorite toggle adds or removes.
     * indexId picks the strip's list.
     */
    private int indexId, frameId;
    /**
     * Becomes true as soon as a save starts and false again if the write fails. While true, back
     * leaves without asking.
     */
    private boolean saved = false;
    /**
     * The same list object as App.favorites or App.frames, so changes to those lists show through
     * here.
     */
    private ArrayList<Integer> frameList;
    /**
     * Reused by animatePanel, whose clone call overwrites it each time.
     */
    private ConstraintSet constraintSet = new ConstraintSet();

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout.
     */
    private void bindViews() {
        photoView = findViewById(R.id.ivPhoto);
        frameView = findViewById(R.id.ivFrame);
        toolsRecycler = findViewById(R.id.rvConstraintTools);
        frameRecycler = findViewById(R.id.rvFrameView);
        rootLayout = findViewById(R.id.rootViewFrame);
        transparentBack = findViewById(R.id.transparentBack);
        findViewById(R.id.tvSave).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
    }

    /**
     * Draws rlFrame at its current laid-out size into an ARGB_8888 bitmap: first the background
     * drawable or black, then the view. transparentBack is hidden first so it stays out of the
     * image, and it is not made visible again here. The view must already be laid out, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap captureFrame() {
        transparentBack.setVisibility(View.INVISIBLE);
        View mainView = findViewById(R.id.rlFrame);
        Bitmap bmpWithBorder = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);
        Drawable backgroundDrawable = mainView.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(getResources().getColor(R.color.black));

        }
        mainView.draw(canvas);
        return bmpWithBorder;
    }


    /**
     * Does nothing until a photo has been chosen. If permission is not yet granted, onPermissionResult
     * calls this again with code 55.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        if (imageUri != null) {
            // 55: save request code
            if (checkPermission(55)) {
                showProgress("Saving...");
                // Set before the task starts, so doInBackground can reset it on failure and
                // onPostExecute can tell the outcome.
                saved = true;
                Bitmap bitmap = captureFrame();
                SaveImageTask task = new SaveImageTask();
                task.execute(bitmap);
            }
        } else {
            showMessage("No Image Selected");
        }
    }

    /**
     * Receives the captured bitmap, writes it off the main thread, then continues on the main
     * thread in onPostExecute.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, Void> {

        /**
         * Passes the absolute path as the imagePath extra, then finishes this screen so back from
         * the viewer does not return here.
         */
        private void openSavedImage() {
            Intent intent = new Intent(getApplicationContext(), SaveImageActivity.class);
            intent.putExtra("imagePath", savedFile.getAbsolutePath());
            startActivity(intent);
            finish();
        }

        /**
         * Writes into the public directory named by the gallery_name string, creating it if
         * needed. The file is named with the current time in milliseconds plus .png, so saves in
         * different milliseconds get different names. The media scan lets gallery apps see the
         * file, and its callback does nothing.
         */
        private void saveToGallery(Bitmap bitmap) throws IOException {

            File galleryFolder = Environment.getExternalStoragePublicDirectory(getString(R.string.gallery_name));
            galleryFolder.mkdirs();
            String filename = System.currentTimeMillis() + ".png";
            savedFile = new File(galleryFolder, filename);
            FileOutputStream outputStream = new FileOutputStream(savedFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{savedFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                outputStream.close();
                throw new IOException();
            }

        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            try {
                saveToGallery(params[0]);
                hideProgress();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
                showMessage(e.getMessage());
            }
            return null;
        }

        /**
         * After a failed write, which left saved false, nothing opens. If an interstitial is
         * loaded, a dialog and the ad come first, and the saved image opens only after the ad is
         * dismissed. Otherwise it opens immediately.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            if (!saved) return;

            if (isInterstitialReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
                builder.setMessage(getString(R.string.saveMsg));
                builder.setNeutralButton(getString(R.string.okMsg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                saved = true;
                                openSavedImage();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    }
                });
                builder.create().show();

            } else {
                saved = true;
                openSavedImage();
            }
        }
    }

    /**
     * An empty MediaStore entry is created first and passed as EXTRA_OUTPUT. The camera then
     * writes the full-size photo there, and onActivityResult makes it imageUri once the camera
     * returns OK.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        // 52: camera request code
        if (checkPermission(52)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            // The inserted entry's URI is kept so onActivityResult can read the photo from it or
            // delete it.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Code 52 is also matched in onActivityResult and in onPermissionResult.
            startActivityForResult(intent, 52);
        }
    }

    /**
     * Yes shows the interstitial if one is ready and finishes after it is dismissed, or else
     * finishes at once. No only closes the dialog, so the user stays on this screen.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exitMsg));
        builder.setPositiveButton(getString(R.string.yesMsg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isInterstitialReady()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            finish();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                } else {
                    finish();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.noMsg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Sends the file saveTempImage writes to cache/images/image.png, so that method must run
     * first. The URI comes from FileProvider under this authority, and the read grant lets the
     * receiving app open it. The share text is the msg string, a newline, then appLink. If no app
     * can take the intent, a toast is shown.
     */
    private void shareImage() {
        File imagePath = new File(getApplicationContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "wild.animal.instadp.frames.fileprovider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/png");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg) + "\n" + getString(R.string.appLink));
            try {
                photoView.currentScale = 1.05f;
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No App Available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds a 50-high banner to its container and starts loading the interstitial early, so it can
     * be ready by the time a save or exit needs it. Both placement ids come from string resources.
     */
    private void loadAds() {
        bannerAd = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.frame_banner_container);
        adContainer.setMinimumHeight(AdSize.BANNER_HEIGHT_50.getHeight());
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        interstitialAd = new InterstitialAd(this, getString(R.string.inter));
        interstitialAd.loadAd();
    }

    /**
     * Ready only when the ad exists, has loaded and is not invalidated. Otherwise save and exit go
     * ahead without showing it.
     */
    private boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isAdLoaded()
                && !interstitialAd.isAdInvalidated();
    }

    @Override
    public void onToolSelected(ToolType toolType) {
        String msg = "";
        switch (toolType) {
            case CAMERA:
                openCamera();
                break;
            case GALLERY:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // 53: gallery request code
                startActivityForResult(Intent.createChooser(intent, "Select Source"), 53);
                break;
            case FRAME:
                photoView.currentScale = 1.05f;
                updateCloseIcon(true);
                animatePanel(true);
                break;
            case FAVORITE:
                if (isFavorite) {
                    // The Integer cast makes remove drop the matching value. remove(int) would
                    // treat a resource id as a list index, which is far larger than the list size.
                    App.favorites.remove((Integer) frameId);
                    App.saveFavorites();
                    isFavorite = false;
                    msg = "Removed from Favorites.";
                } else {
                    // The isFavorite check keeps this from adding a duplicate. Each toggle is
                    // written to prefs right away.
                    App.favorites.add(frameId);
                    App.saveFavorites();
                    isFavorite = true;
                    msg = "Added to Favorites.";
                }
                showMessage(msg);
                break;
            case SHARE:
                if (imageUri != null) {
                    saveTempImage();
                    shareImage();
                } else {
                    msg = "No image selected.";
                    showMessage(msg);
                }
                break;
            default:
        }
    }

    /**
     * permissionRequestCode must equal the code the blocked action passed to checkPermission.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        // resume the action that asked for the permission
        if (granted) {
            if (permissionRequestCode == 52) {
                openCamera();
            } else if (permissionRequestCode == 55) {
                saveImage();
            }
        }
    }

    /**
     * Open pins both edges to the parent so the strip spans the screen. Closed attaches its start
     * to the parent's end, which slides it off to the right.
     */
    void animatePanel(boolean up) {
        panelOpen = up;
        // Starts from the live constraints, so only the strip's start and end edges change.
        constraintSet.clone(rootLayout);
        if (up) {
            constraintSet.clear(frameRecycler.getId(), ConstraintSet.START);
            constraintSet.connect(frameRecycler.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(frameRecycler.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        } else {
            constraintSet.connect(frameRecycler.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.clear(frameRecycler.getId(), ConstraintSet.END);
        }
        // A 350 ms bounds animation with an anticipate-overshoot curve at tension 1.
        // beginDelayedTransition must come before applyTo for the change to animate.
        ChangeBounds bounds = new ChangeBounds();
        bounds.setDuration(350);
        bounds.setInterpolator(new AnticipateOvershootInterpolator(1f));
        TransitionManager.beginDelayedTransition(rootLayout, bounds);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * The two promo ids open their store pages instead of becoming the frame. Any other id only
     * replaces the displayed image: frameId, and so the favorite toggle, keeps the frame the
     * screen opened with.
     */
    @Override
    public void onFrameClick(int resId) {
        Intent playIntent;
        if (resId == R.drawable.rose_main) {
            playIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=lovely.flower.photo.frame"));
            startActivity(playIntent);
        } else if (resId == R.drawable.bollywood_main) {
            playIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=bollywood.photo.frame"));
            startActivity(playIntent);
        } else {
            frameView.setImageResource(resId);
        }
    }


    /**
     * true while the strip is open: back arrow shown and save hidden. false restores the close
     * icon and shows save.
     */
    void updateCloseIcon(boolean isBack) {
        ImageView closeImageView = findViewById(R.id.imgClose);
        if (isBack) {
            closeImageView.setImageResource(R.drawable.ic_back);
            findViewById(R.id.tvSave).setVisibility(View.INVISIBLE);
        } else {
            closeImageView.setImageResource(R.drawable.ic_close);
            findViewById(R.id.tvSave).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders on the calling thread and overwrites the same cache file on every call. A failure is
     * only logged.
     */
    public void saveTempImage() {
        Bitmap bitmap = captureFrame();
        try {
            File cachePath = new File(getApplicationContext().getCacheDir(), "images");
            cachePath.mkdirs();
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void dismissPopup() {
        // The null check and reset let this run more than once with no effect after the first
        // call.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the current photo unchanged; a cancelled camera's
        // empty entry is deleted.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote the full-size photo to cameraUri, which now becomes the current
                // image. resetZoom runs before the new bitmap is set, so the old zoom does not
                // carry over.
                case 52:
                    try {
                        imageUri = cameraUri;
                        Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        photoView.resetZoom();
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(photo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 53:
                    try {
                        // Gallery results carry the chosen image's URI in the intent data.
                        imageUri = data.getData();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        photoView.resetZoom();
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 52 && cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open strip. Next, an unsaved photo brings up the exit dialog.
        // Otherwise the screen closes. For example, with a photo chosen and no save yet, back
        // shows confirmExit.
        if (panelOpen) {
            updateCloseIcon(false);
            animatePanel(false);
        } else if (imageUri != null && !saved) {
            confirmExit();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button follows the same path as back, so it also closes the strip when
            // that is open.
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.tvSave:
                saveImage();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. bindViews needs the inflated layout, and loadAds needs the
        // banner container from it.
        prepareWindow();
        setContentView(R.layout.activity_frame);
        bindViews();
        loadAds();

        // Without the extra the id is 0. Favorite status is worked out before ToolAdapter is
        // built, so the adapter gets the starting state.
        frameId = getIntent().getIntExtra("frameId", 0);
        frameView.setImageResource(frameId);
        if (App.favorites.contains(frameId)) {
            isFavorite = true;
        }

        ToolAdapter adapter = new ToolAdapter(this, isFavorite);
        LinearLayoutManager toolsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(toolsLayoutManager);
        toolsRecycler.setAdapter(adapter);

        indexId = getIntent().getIntExtra("indexId", -1);
        // indexId 0 shows favorites. The default of -1 and every other value show all frames.
        frameList = indexId == 0 ? App.favorites : App.frames;
        thumbAdapter = new FrameAdapter(this, frameList);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
        frameRecycler.setAdapter(thumbAdapter);
    }

    @Override
    protected void onDestroy() {
        // Releases both ad objects when the screen is destroyed.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        dismissPopup();
    }
}
