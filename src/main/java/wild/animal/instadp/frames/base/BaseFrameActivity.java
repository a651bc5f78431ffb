/*
 * Gives the editor screens a full-screen window with no title, runtime permission requests for
 * each action whose outcome is reduced to one granted flag, a blocking progress dialog, and
 * toasts. A subclass calls prepareWindow before setContentView and calls checkPermission before
 * camera or save work. When a request was needed, the subclass resumes in onPermissionResult and
 * reads permissionRequestCode to know which action to continue. Work running off the UI thread
 * reports back through hideProgress and showMessage.
 */
package wild.animal.instadp.frames.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Window set-up, runtime permissions, progress and messages for the editor. Request codes: 52 is
 * camera, 55 is save. hideProgress and showMessage may be called from any thread.
 */
public abstract class BaseFrameActivity extends AppCompatActivity {
    /**
     * The code of the action that asked for permissions last, so onPermissionResult can resume it.
     */
    protected int permissionRequestCode;
    /**
     * Set by showProgress and cleared by hideProgress, so calling hideProgress when no dialog is
     * showing does nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * Must run before setContentView, because the platform rejects window features requested
     * afterwards.
     */
    protected void prepareWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns true when the action's permissions are granted. Otherwise keeps code in
     * permissionRequestCode, requests them and returns false.
     */
    protected boolean checkPermission(int code) {
        // Code 52 needs both camera and storage; every other code, 55 included, asks only for
        // storage.
        String[] permissions = code == 52
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // The first missing permission triggers a request for the whole set, so the user sees
            // them together. The false result tells the caller to stop and wait for
            // onPermissionResult instead of going on.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionRequestCode = code;
                ActivityCompat.requestPermissions(this, permissions, code);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform gives when the request is interrupted, counts
        // as denied. Otherwise every entry must be granted, so one denial of camera or storage
        // makes the whole result false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The request code is not passed on, so the subclass relies on permissionRequestCode,
        // which checkPermission set just before asking.
        onPermissionResult(granted);
    }

    public abstract void onPermissionResult(boolean granted);

    /**
     * Builds and shows the dialog directly, so it must be called on the UI thread. The dialog
     * can't be cancelled, so the user waits until hideProgress closes it.
     */
    protected void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideProgress() {
        // Posted to the UI thread so that work running in the background can close the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseFrameActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
