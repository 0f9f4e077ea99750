/*
 * Wires up the home screen. onCreate reports connectivity and runs the consent step, and each path
 * out of it reaches goToMain, which loads the interstitial and banner and asks for permissions.
 * The buttons open the picker dialog, the saved-creations screen, an external link, the store
 * page, a share sheet and the privacy screen. Gallery and camera results come back through
 * onActivityResult, which routes on SELECT_FILE or REQUEST_CAMERA and starts the cropper. The
 * camera path needs outPutfileUri, which cameraIntent sets before the result arrives. A local
 * "PotraitFinished" broadcast opens the editor, guarded by the check flag that onResume re-arms.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Home screen. It gates ads behind a one-time consent check and offers gallery or camera input.
 * The chosen bitmap goes to the cropper through DALNOVIA_Utils.bit.
 */
public class DALNOVIA_MainActivity extends FragmentActivity {
    /**
     * Set to this in onCreate; cameraIntent passes it to FileProvider, so it is null until
     * onCreate has run.
     */
    Context context;
    ImageView click,creation,more_app,rate_app,share_app,privacy;
    LinearLayout center_lay;
    private ConsentSDK consentSDK;


    /**
     * Loaded in onCreate from the asset path in R.string.font and applied to the dialog title in
     * show_dialog.
     */
    Typeface face;
    /**
     * While true, the receiver ignores every broadcast.
     */
    boolean mIsDragging = false;
    MyResponseReceiver responseReceiver = new MyResponseReceiver();
    /**
     * The action string has to equal the one the sender broadcasts, character for character, or
     * onReceive never fires.
     */
    IntentFilter statusIntentFilter = new IntentFilter("PotraitFinished");
    /**
     * Listens on LocalBroadcastManager for "PotraitFinished" and is registered in onResume, once,
     * until onDestroy. It opens the editor at most once per arming of check.
     */
    private class MyResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // check is cleared before starting the editor, so repeated broadcasts open only one
            // editor. onResume sets it back to true.
            if (!mIsDragging) {
                if (check) {
                    check=false;
                    Intent intent2 = new Intent(DALNOVIA_MainActivity.this, DALNOVIA_EditorActivity.class);
                    DALNOVIA_MainActivity.this.startActivity(intent2);
                }
            }
        }
    }
    /**
     * Storage read and write plus camera, requested under permsRequestCode each time show_dialog
     * opens on API 23 and above.
     */
    String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    final int permsRequestCode = 200;
    /**
     * onActivityResult uses these codes to tell a gallery pick (222) from a camera capture (111);
     * any other code, such as 132 from the rate button, falls through with no action.
     */
    final int REQUEST_CAMERA = 111, SELECT_FILE = 222;
    /**
     * Set by cameraIntent to the FileProvider URI of the capture file, where the camera app writes
     * the photo; onCaptureImageResult reads it back.
     */
    Uri outPutfileUri;
    /**
     * Created by loadInterstitial; it stays null until goToMain runs, which for EEA users waits
     * for the consent callback, so the click handlers test it for null.
     */
    InterstitialAd interstitialAd;
    AdView adView;
    /**
     * On API 23 and above, asks for camera and storage write under code 11111; below 23,
     * permissions are granted at install time, so it only creates the app-named folder at the
     * external storage root.
     */
    private void checkRunTimePermission() {
        String[] permissionArrays = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissionArrays, 11111);
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first means repeated resumes never leave the receiver registered twice;
        // setting check to true lets one more broadcast open the editor after the user returns
        // here.
        LocalBroadcastManager.getInstance(DALNOVIA_MainActivity.this).unregisterReceiver(responseReceiver);
        LocalBroadcastManager.getInstance(DALNOVIA_MainActivity.this).registerReceiver(responseReceiver, statusIntentFilter);
        check=true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume so that the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(DALNOVIA_MainActivity.this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalnovia_activity_main);
        RelativeLayout rrr = findViewById(R.id.rrr);
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
// check MOBILE connectivity
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The hidden background is set only when both network types are reported and at least one
        // is connected, so a device lacking either radio gets the toast even when it is online.
        if (wifiNetwork != null & mobileNetwork != null) {
            if (mobileNetwork.isConnected() | wifiNetwork.isConnected()) {
                rrr.setBackground(getResources().getDrawable(R.drawable.hidebg));
            }else {
                Toast.makeText(DALNOVIA_MainActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(DALNOVIA_MainActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        initConsentSDK(this);
        // Only the EEA callback calls setPref, so users outside the EEA or offline go through this
        // check again on every launch; ads start from the callback for EEA users and at once for
        // everyone else.
        if (!isConsentDone()) {
            if (isNetworkAvailable()) {
                if (ConsentSDK.isUserLocationWithinEea(this)) {
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            setPref();
                            // Closes the consent dialog through the library's static
                            // Builder.dialog reference before loading ads.
                            ConsentSDK.Builder.dialog.dismiss();
                            goToMain();
                        }
                    });
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }
        } else {
            goToMain();


        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set here as well as in onResume, so the first broadcast after launch can open the
        // editor.
        check=true;

        face=Typeface.createFromAsset(getAssets(),getString(R.string.font));

        context = this;
        center_lay=findViewById(R.id.center_lay);

        click=findViewById(R.id.click);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an interstitial is ready, the dialog opens from onAdClosed after the ad;
                // otherwise it opens at once. The listener is replaced on each click, so only the
                // latest action runs once the ad closes.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            show_dialog();
                        }
                    });
                    interstitialAd.show();

                } else {

                    show_dialog();

                }

            }
        });
        creation=findViewById(R.id.creation);
        creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same ad-then-continue pattern as the click button, ending at the saved-creations
                // screen.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            Intent intent = new Intent(DALNOVIA_MainActivity.this, DALNOVIA_Mycreation.class);
                            startActivity(intent);

                        }
                    });
                    interstitialAd.show();

                } else {

                    Intent intent = new Intent(DALNOVIA_MainActivity.this, DALNOVIA_Mycreation.class);
                    startActivity(intent);

                }



            }
        });
        more_app=findViewById(R.id.more_app);
        more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens whatever URI R.string.more_app holds, with ACTION_VIEW.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.more_app))
                ));

            }
        });
        rate_app=findViewById(R.id.rate_app);
        rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(goMarket, 132);
            }
        });

        share_app=findViewById(R.id.share_app);
        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text joins the app name with a store web link built from the package
                // name.
                String shareSubText = "See " + getString(R.string.app_name) + " from -" + " https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubText);
                startActivity(Intent.createChooser(shareIntent, "Share Application"));
            }

        });

        privacy=findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(DALNOVIA_MainActivity.this, DALNOVIA_Priv_policyActivity.class);
                startActivity(intent);

            }
        });
        {
            // Sizes scale from a 1080×1920 design, multiplying first and then dividing with
            // integer truncation; on a 720×1280 screen the button is 720*318/1080 = 212 by
            // 1280*87/1920 = 58 pixels.
            LinearLayout.LayoutParams click_parametr = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *318 / 1080, getResources().getDisplayMetrics().heightPixels *87 / 1920);
            click_parametr.setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels * 35 / 1920);
            click.setLayoutParams(click_parametr);

            LinearLayout.LayoutParams creation_parametr = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *318 / 1080, getResources().getDisplayMetrics().heightPixels *87 / 1920);
            creation_parametr.setMargins(0, getResources().getDisplayMetrics().heightPixels * 35 / 1920, 0, 0);
            creation.setLayoutParams(creation_parametr);

            // One LayoutParams object is shared by all four icons, so any later change to it
            // affects every one of them.
            LinearLayout.LayoutParams app_parametr=new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *228 / 1080, getResources().getDisplayMetrics().heightPixels *154 / 1920);
            more_app.setLayoutParams(app_parametr);
            rate_app.setLayoutParams(app_parametr);
            share_app.setLayoutParams(app_parametr);
            privacy.setLayoutParams(app_parametr);

            RelativeLayout.LayoutParams center_lay_parameter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            center_lay_parameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A bottom margin of 450/1920 of screen height lifts the button group off the bottom
            // edge, e.g. 2560*450/1920 = 600 px on a 2560-high screen.
            center_lay_parameter.setMargins(0,0,0,getResources().getDisplayMetrics().heightPixels * 450 / 1920);
            center_lay.setLayoutParams(center_lay_parameter);





        }

    }

    /**
     * Full-screen dialog for choosing gallery or camera. The storage and camera permissions are
     * requested again with permsRequestCode each time it opens.
     */
    public void show_dialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dalnovia_choose_dialog, null);
        final Dialog mBottomSheetDialog = new Dialog(DALNOVIA_MainActivity.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(dialogView);
        mBottomSheetDialog.setCancelable(true);
        // The window fills the screen so that main_lay can be centred at its scaled size.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();

        RelativeLayout main_lay=dialogView.findViewById(R.id.main_lay);
        // The panel is 814/1080 of width by 487/1920 of height; on 720×1280 that is 542 by 324 px
        // after truncation.
        RelativeLayout.LayoutParams main_lay_parametr = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *814/1080,getResources().getDisplayMetrics().heightPixels * 487/1920);
        main_lay_parametr.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_lay.setLayoutParams(main_lay_parametr);

        ImageView galleryBtn = dialogView.findViewById(R.id.gallery);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each choice starts its own activity for result and then closes the dialog; the
                // picked image arrives later in onActivityResult.
                galleryIntent();
                mBottomSheetDialog.dismiss();
            }
        });
        ImageView cameraBtn = dialogView.findViewById(R.id.camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cameraIntent();
                mBottomSheetDialog.dismiss();
            }
        });

        // Permissions are requested after the dialog is shown, so the system prompt appears over
        // it; on older API levels only the app folder is made.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(perms, permsRequestCode);
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        LinearLayout container = dialogView.findViewById(R.id.container);
        RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParam.addRule(RelativeLayout.BELOW, R.id.title);
        // This top margin is based on screen width, not height: 100/1080 of the width.
        containerParam.setMargins(0, getResources().getDisplayMetrics().widthPixels * 100 / 1080, 0, 0);
        container.setLayoutParams(containerParam);

        // Gallery and camera get the same size; the 90/1080 margins sit on their outer sides,
        // which mirrors the pair.
        LinearLayout.LayoutParams galleryParam = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 164 / 1080, getResources().getDisplayMetrics().heightPixels * 188 / 1920);
        galleryParam.setMargins(getResources().getDisplayMetrics().widthPixels * 90 / 1080, 0, 0, 0);
        galleryBtn.setLayoutParams(galleryParam);

        LinearLayout.LayoutParams cameraParam = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 164 / 1080, getResources().getDisplayMetrics().heightPixels * 188 / 1920);
        cameraParam.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 90 / 1080, 0);
        cameraBtn.setLayoutParams(cameraParam);

        TextView title=dialogView.findViewById(R.id.title);
        title.setTypeface(face);
        RelativeLayout.LayoutParams title_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        title_param.setMargins(0,getResources().getDisplayMetrics().heightPixels * 30 / 1920,0,0);
        title.setLayoutParams(title_param);

    }
    private void cameraIntent() {
        // mkdirs also makes the app folder under external storage, which a fresh install lacks.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/temp");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The file name is fixed, so each capture overwrites the previous MyPhoto.jpg in temp.
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/temp", "MyPhoto.jpg");
        // The authority is the package name plus ".provider". It must match a FileProvider entry
        // that covers this path, or getUriForFile throws IllegalArgumentException.
        outPutfileUri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", file);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri);
        startActivityForResult(camera_intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so nothing opens if the user backs out of the picker or
        // the camera.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult();

        }

    }

    /**
     * DALNOVIA_Utils.bit is set and the cropper opens even when data is null or loading fails, and
     * in that case bit is null.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DALNOVIA_Utils.bit = bm;
        Intent intent = new Intent(DALNOVIA_MainActivity.this, DALNOVIA_CropperActivity.class);

        DALNOVIA_MainActivity.this.startActivity(intent);

    }

    private void onCaptureImageResult() {
        Bitmap photo = null;
        try {
            // Loads the full-size photo from outPutfileUri; if this throws, the outer catch skips
            // both the saved copy and the cropper.
            photo = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), outPutfileUri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Re-encodes the photo as JPEG at quality 100 and writes a copy to the external
            // storage root, named by the current time in milliseconds, e.g. 1700000000000.jpg. A
            // failed write is only logged, and the cropper still opens with the bitmap.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File destination = new File(Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis() + ".jpg");
            FileOutputStream fo;
            try {
                destination.createNewFile();
                fo = new FileOutputStream(destination);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    // The finally block closes the stream even when write throws.
                    fo.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            DALNOVIA_Utils.bit = photo;
            Intent intent = new Intent(DALNOVIA_MainActivity.this, DALNOVIA_CropperActivity.class);

            DALNOVIA_MainActivity.this.startActivity(intent);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the CursorLoader query synchronously on the calling thread and returns the DATA column,
     * the file path, from the first row for contentUri.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }


    /**
     * Each call creates a fresh InterstitialAd with the unit id from R.string.fullscreen_id; the
     * click handlers show it only once isLoaded returns true.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }
    /**
     * Any exception from the builder is swallowed, which leaves consentSDK null.
     */
    private void initConsentSDK(Context context) {

        try {
            consentSDK = new ConsentSDK.Builder(this)
                    .addCustomLogTag("CUSTOM_TAG") //Sets the custom log tag
                    .addPrivacyPolicy(getString(R.string.privacy_link)) //Add your privacy policy url
                    .addPublisherId(getString(R.string.publisher_id)) //Add your admob publisher id
                    .build();

        } catch (Exception e) {

        }
    }


    /**
     * Every branch of the consent step in onCreate ends here: it loads both ad types and then
     * requests permissions.
     */
    private void goToMain() {
        loadInterstitial();
        loadBanner();
        checkRunTimePermission();
    }

    void setPref() {
        // The file name and key must match the ones in isConsentDone.
        SharedPreferences.Editor pref = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        pref.putBoolean("isDone", true);
        pref.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }

    /**
     * Unlike the check at the top of onCreate, this looks only at the active network, whatever its
     * type.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private void loadBanner() {
        // The banner view comes from the main layout, so this must run after setContentView.
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
    /**
     * Shared by onCreate, onResume and the receiver: true means the next "PotraitFinished"
     * broadcast may open the editor, and the receiver clears it when it does.
     */
    boolean check=true;
}
