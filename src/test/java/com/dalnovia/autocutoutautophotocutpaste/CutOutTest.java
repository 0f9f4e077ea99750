/*
 * Robolectric tests of the automatic cut-out. The service runs on real bitmaps and the tests wait
 * for its PotraitFinished broadcast. They also follow the path from DALNOVIA_CropperActivity
 * through DALNOVIA_ChoiceActivity to DALNOVIA_CropActivity. Inputs are written as lossless PNGs so
 * the service sees their exact colours.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnovia.autocutoutautophotocutpaste.service.DALNOVIA_PortraitBlurService;
import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class CutOutTest {

    /** White, with a black square from 6 to 13 on a 20 x 20 picture. */
    static Bitmap subject() {
        // The border is all white, so the border's median colour is white.
        Bitmap bm = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.WHITE);
        for (int x = 6; x < 14; x++) for (int y = 6; y < 14; y++) bm.setPixel(x, y, Color.BLACK);
        return bm;
    }

    /** Runs the service as the system would and waits until its broadcast is delivered. */
    static void runService(Intent intent) throws Exception {
        // An array so the anonymous receiver can set the flag.
        final boolean[] done = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                done[0] = true;
            }
        }, new IntentFilter("PotraitFinished"));
        // startCommand hands the intent to the IntentService, which handles it on its own worker
        // thread, so the test has to poll.
        Robolectric.buildService(DALNOVIA_PortraitBlurService.class, intent).create().startCommand(0, 1);
        // Polls up to 1000 times at 10 ms each, about 10 s. Idling the main looper delivers the
        // queued local broadcast.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    static Bitmap cutOut(Bitmap picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        runService(new Intent().putExtra("path", file.getPath()));
        // The service leaves its result in the shared DALNOVIA_Utils.saveBit.
        return DALNOVIA_Utils.saveBit;
    }

    @Test
    public void cropperDoneCutsOutAndOpensChoiceThenManualCutOut() throws Exception {
        DALNOVIA_Utils.bit = subject();
        // A first cropper is created and destroyed before the one under test, so the flow below
        // runs on a second instance built from the same DALNOVIA_Utils.bit.
        Robolectric.buildActivity(DALNOVIA_CropperActivity.class).setup().destroy();
        ActivityController<DALNOVIA_CropperActivity> controller = Robolectric.buildActivity(DALNOVIA_CropperActivity.class).setup();
        DALNOVIA_CropperActivity cropper = controller.get();
        cropper.findViewById(R.id.done).performClick();
        assertEquals(View.VISIBLE, cropper.findViewById(R.id.rl_load).getVisibility());
        // Done must write the cropped JPEG to the temp folder and pass that file's path to the
        // service.
        File file = new File(Environment.getExternalStorageDirectory(), cropper.getString(R.string.app_name) + "/temp/cropped.jpg");
        assertTrue(file.exists());
        Intent service = shadowOf(cropper).getNextStartedService();
        assertEquals(file.getAbsolutePath(), service.getStringExtra("path"));

        runService(service);
        Bitmap cut = DALNOVIA_Utils.saveBit;
        assertTrue(cut.isMutable() && cut.getConfig() == Bitmap.Config.ARGB_8888);
        // The white corner is cleared, while the black subject stays opaque. The red channel is
        // allowed to reach 40 to leave room for JPEG noise.
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
        assertTrue(Color.red(cut.getPixel(10, 10)) < 40 && Color.alpha(cut.getPixel(10, 10)) == 255);
        assertEquals(View.GONE, cropper.findViewById(R.id.rl_load).getVisibility());
        Intent choice = shadowOf(cropper).getNextStartedActivity();
        assertEquals(DALNOVIA_ChoiceActivity.class.getName(), choice.getComponent().getClassName());
        // The broadcast hides the loading overlay and starts exactly one screen.
        assertNull(shadowOf(cropper).getNextStartedActivity());

        DALNOVIA_ChoiceActivity screen = Robolectric.buildActivity(DALNOVIA_ChoiceActivity.class, choice).setup().get();
        screen.findViewById(R.id.next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DALNOVIA_CropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), next.getParcelableExtra("imageUri"));
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        // After a pause and resume, done cuts out and opens the choice screen again.
        controller.pause().resume();
        cropper.findViewById(R.id.done).performClick();
        runService(shadowOf(cropper).getNextStartedService());
        assertEquals(DALNOVIA_ChoiceActivity.class.getName(), shadowOf(cropper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainBackgroundBecomesTransparentAndSubjectStays() throws Exception {
        Bitmap cut = cutOut(subject());
        assertEquals(0, cut.getPixel(0, 0));
        // (5,10) is just left of the black square, and (6,10) is its first column.
        assertEquals(0, cut.getPixel(5, 10));
        assertEquals(Color.BLACK, cut.getPixel(6, 10));
        assertEquals(Color.BLACK, cut.getPixel(13, 13));
    }

    @Test
    public void onlyBorderColourConnectedToTheBorderIsCut() throws Exception {
        Bitmap picture = subject();
        // The white hole is enclosed by black, so it isn't connected to the border and stays.
        // 0xE0E0E0 differs from white by 31 per channel, within 40, so it is cut. 0x909090 differs
        // by 111, so it stays even though it touches the cleared background.
        for (int x = 8; x < 12; x++) for (int y = 8; y < 12; y++) picture.setPixel(x, y, Color.WHITE);
        picture.setPixel(5, 10, 0xFFE0E0E0);
        picture.setPixel(5, 5, 0xFF909090);
        Bitmap cut = cutOut(picture);
        assertEquals(Color.WHITE, cut.getPixel(10, 10));
        assertEquals(0, cut.getPixel(5, 10));
        assertEquals(0xFF909090, cut.getPixel(5, 5));
    }
}
