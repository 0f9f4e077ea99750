/*
 * Drives the main activity under Robolectric and checks what it shows and starts: consent for EEA
 * locales, the offline toast, a gallery or camera photo reaching the cropper, the more, rate,
 * share and privacy links, and the editor opening when a cut-out finishes. Each test sets the
 * activity up and idles the main looper so work posted during the lifecycle has run before
 * asserting. Started activities are read from the shadow's queue in order, and results are fed
 * back with receiveResult, which calls onActivityResult. The photo that reached the cropper is
 * checked through the static DALNOVIA_Utils.bit by the colour of one pixel.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Replacing MediaStore.Images.Media lets the photo tests read back the colour they wrote instead
 * of a blank bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class MainActivityTest {

    /**
     * Runs the activity through create, start and resume, then drains the main looper so anything
     * posted in those callbacks has run.
     */
    private DALNOVIA_MainActivity start() {
        DALNOVIA_MainActivity activity = Robolectric.buildActivity(DALNOVIA_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A 40x30 bitmap filled with one colour, so any pixel such as (5, 5) reads back that colour
     * and tells which photo reached the cropper.
     */
    static Bitmap photo(int color) {
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        return bm;
    }

    /** Clicks Start, closes the interstitial, and returns the choose dialog. */
    private Dialog chooseDialog(DALNOVIA_MainActivity activity) {
        // With the InterstitialAd used here, show() clears the loaded flag and calls onAdClosed at
        // once, so the flip from loaded to not loaded proves Start showed the ad.
        assertTrue(activity.interstitialAd.isLoaded());
        activity.findViewById(R.id.click).performClick();
        assertFalse(activity.interstitialAd.isLoaded());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The de-rDE qualifier makes the locale country DE, which the consent check counts as EEA.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void eeaUserAnswersConsentOnceThenAdsLoad() {
        DALNOVIA_MainActivity activity = start();
        // A BitmapDrawable background marks the online path; the offline test expects the
        // opposite.
        assertTrue(activity.findViewById(R.id.rrr).getBackground() instanceof BitmapDrawable);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable() == false && dialog.isShowing());
        // Until consent is answered the activity is expected to have no interstitial at all.
        assertNull(activity.interstitialAd);
        // Start still works before consent: a second dialog opens while the consent dialog stays
        // up.
        activity.findViewById(R.id.click).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // Agreeing answers the consent callback; idling runs whatever the activity posts from it
        // before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isConsentDone());
        assertTrue(activity.interstitialAd.isLoaded());
        // Clearing the dialog record and starting a fresh activity checks that the stored answer
        // stops the dialog from being asked again.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Without a qualifier the locale is Robolectric's default en-US, and US is outside the EEA
     * list, so ads load at once and nothing is stored.
     */
    @Test
    public void outsideEeaNoConsentIsAskedNorStored() {
        DALNOVIA_MainActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isConsentDone());
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void noNetworkShowsToast() {
        ActivityController<DALNOVIA_MainActivity> controller = Robolectric.buildActivity(DALNOVIA_MainActivity.class);
        // The connectivity shadow is emptied before setup, so the network check the activity makes
        // during setup sees no active network.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setActiveNetworkInfo(null);
        DALNOVIA_MainActivity activity = controller.setup().get();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, the background is expected not to be set to a bitmap.
        assertFalse(activity.findViewById(R.id.rrr).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void galleryPickOpensCropperWithThePhoto() throws Exception {
        DALNOVIA_MainActivity activity = start();
        Dialog dialog = chooseDialog(activity);
        dialog.findViewById(R.id.gallery).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent carries the actual pick request as its EXTRA_INTENT, as a chooser
        // does.
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        // A blue PNG in the cache dir is returned as the picked file's Uri in the result data.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            photo(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(DALNOVIA_CropperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pixel (5, 5) being blue ties the static bitmap the activity decoded to this exact file.
        assertEquals(Color.BLUE, DALNOVIA_Utils.bit.getPixel(5, 5));
    }

    @Test
    public void cancelledPickOpensNothing() {
        DALNOVIA_MainActivity activity = start();
        chooseDialog(activity).findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the static first means the final null check fails only if the cancelled result
        // wrote a bitmap.
        DALNOVIA_Utils.bit = null;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Implicit intents are allowed; any explicit activity start, such as the cropper, fails
        // the test.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        assertNull(DALNOVIA_Utils.bit);
    }

    @Test
    public void cameraShotOpensCropperThroughFileProvider() throws Exception {
        DALNOVIA_MainActivity activity = start();
        chooseDialog(activity).findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from a FileProvider whose authority is the package name plus
        // .provider.
        assertEquals(activity.getPackageName() + ".provider", out.getAuthority());
        // Writing through the content resolver must land in app_name/temp/MyPhoto.jpg on external
        // storage, which shows how the provider maps the Uri.
        try (OutputStream o = activity.getContentResolver().openOutputStream(out)) {
            photo(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name) + "/temp/MyPhoto.jpg").exists());
        // The camera returns no data intent, so the activity has to read the photo back from the
        // file it named.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(DALNOVIA_CropperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Color.GREEN, DALNOVIA_Utils.bit.getPixel(5, 5));
    }

    @Test
    public void moreRateAndShareSendTheirIntents() {
        DALNOVIA_MainActivity activity = start();
        activity.findViewById(R.id.more_app).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.more_app), more.getDataString());
        activity.findViewById(R.id.rate_app).performClick();
        ShadowActivity.IntentForResult rate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=" + activity.getPackageName(), rate.intent.getDataString());
        // Rate is started for a result with request code 132; share goes through a chooser whose
        // EXTRA_INTENT holds the ACTION_SEND.
        assertEquals(132, rate.requestCode);
        activity.findViewById(R.id.share_app).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void cutOutFinishedOpensTheEditorOncePerPhoto() {
        // A first activity is set up and destroyed, so the counts below also check that a
        // destroyed activity no longer reacts to PotraitFinished.
        Robolectric.buildActivity(DALNOVIA_MainActivity.class).setup().destroy();
        ActivityController<DALNOVIA_MainActivity> controller = Robolectric.buildActivity(DALNOVIA_MainActivity.class).setup();
        DALNOVIA_MainActivity activity = controller.get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PotraitFinished"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PotraitFinished"));
        // Two broadcasts in a row start only one editor.
        assertEquals(1, editorsStarted(activity));
        controller.pause().resume();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PotraitFinished"));
        // The first count drained the queue, so this 1 is a new start: after pause and resume the
        // activity opens the editor again.
        assertEquals(1, editorsStarted(activity));
    }

    /**
     * Idles the looper so queued local broadcasts are delivered, then drains the started-activity
     * queue, counting explicit starts and requiring each to be the editor; implicit intents are
     * skipped, and draining makes each call count only starts since the previous one.
     */
    private int editorsStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        int editors = 0;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                assertEquals(DALNOVIA_EditorActivity.class.getName(), next.getComponent().getClassName());
                editors++;
            }
        }
        return editors;
    }

    @Test
    public void privacyOpensThePolicy() throws Exception {
        DALNOVIA_MainActivity activity = start();
        activity.findViewById(R.id.privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent the main activity started is used to build the policy screen itself.
        DALNOVIA_Priv_policyActivity policy = Robolectric.buildActivity(DALNOVIA_Priv_policyActivity.class, intent).setup().get();
        String link = policy.getString(R.string.privacy_link);
        assertEquals(link, shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        policy.getAssets().open(link.substring("file:///android_asset/".length())).close();
    }
}
