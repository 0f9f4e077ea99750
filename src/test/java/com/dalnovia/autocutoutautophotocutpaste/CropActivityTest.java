/*
 * Robolectric tests of DALNOVIA_CropActivity and its DALNOVIA_CropImageView, driven through
 * buttons and synthetic touches. They cover erase, undo, feathering and done handing the result to
 * the editor, view-mode panning with a refit on back, and the crop step keeping only lassoed
 * pixels. Each test seeds the cut-out through DALNOVIA_Utils.saveBit before building the activity.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Opens the screen on a 100 x 100 cut-out: color from 20 to 79, transparent around it. */
    private DALNOVIA_CropActivity open(int color) {
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The coloured square covers 20 to 79 inclusive, so x = 18 is in the transparent margin
        // and x = 22 is inside the square.
        for (int x = 20; x < 80; x++) for (int y = 20; y < 80; y++) cut.setPixel(x, y, color);
        DALNOVIA_Utils.saveBit = cut;
        // The same imageUri extra that DALNOVIA_ChoiceActivity sends.
        Intent intent = new Intent().putExtra("imageUri", Uri.parse("file:///cropped.jpg"));
        return Robolectric.buildActivity(DALNOVIA_CropActivity.class, intent).setup().get();
    }

    /** Sends one touch at a point given in bitmap coordinates. */
    private void touch(DALNOVIA_CropImageView view, int action, float x, float y) {
        float[] p = {x, y};
        // Maps the bitmap point forward to the screen, so the view's inverse mapping lands back on
        // (x, y) whatever the fit scale is.
        view.getImageMatrix().mapPoints(p);
        MotionEvent e = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eraseUndoFeatherAndDoneHandTheCutOutToTheEditor() {
        DALNOVIA_CropActivity activity = open(Color.RED);
        DALNOVIA_CropImageView view = activity.imageView;
        activity.findViewById(R.id.img_btn_wipe).performClick();
        // A vertical stroke at x = 50 from y = 30 to y = 70. Pixel (50,50) lies on it, and (22,50)
        // is far enough left to be outside it.
        touch(view, MotionEvent.ACTION_DOWN, 50, 30);
        assertEquals(View.VISIBLE, activity.previewTray.getVisibility());
        touch(view, MotionEvent.ACTION_MOVE, 50, 70);
        touch(view, MotionEvent.ACTION_UP, 50, 70);
        assertEquals(View.INVISIBLE, activity.previewTray.getVisibility());
        assertEquals(0, Color.alpha(view.cropped.getPixel(50, 50)));
        assertEquals(Color.RED, view.cropped.getPixel(22, 50));

        // Undo removes the only stroke, so the erased pixel comes back from the snapshot.
        activity.findViewById(R.id.btn_undo).performClick();
        assertEquals(Color.RED, view.cropped.getPixel(50, 50));

        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feather_tray).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.after_edit).getVisibility());
        // Runs AsyncTask background work inline. Idling the main looper then delivers the results
        // it posted, so each feather change is finished before its assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((SeekBar) activity.findViewById(R.id.feather_seek_bar)).setProgress(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Feathering 10 spreads some alpha into x = 18, two pixels outside the square's edge.
        // Setting it back to 0 restores the hard edge.
        assertTrue(Color.alpha(view.cropped.getPixel(18, 50)) > 0);
        ((SeekBar) activity.findViewById(R.id.feather_seek_bar)).setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Color.alpha(view.cropped.getPixel(18, 50)));

        activity.findViewById(R.id.btn_done_final).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DALNOVIA_EditorActivity.class.getName(), editor.getComponent().getClassName());
        Bitmap shadow = DALNOVIA_Utils.saveBit1;
        // The bitmap handed over is wider than the 100 px cut-out and opaque at its centre.
        assertTrue(shadow.getWidth() > 100 && Color.alpha(shadow.getPixel(shadow.getWidth() / 2, shadow.getHeight() / 2)) == 255);
        // The editor gets a matrix equal to the view's current one.
        assertEquals(view.getImageMatrix(), DALNOVIA_CropActivity.matrix);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewModeDragPansAndBackFitsAgain() {
        DALNOVIA_CropActivity activity = open(Color.RED);
        DALNOVIA_CropImageView view = activity.imageView;
        Matrix fitted = new Matrix(view.getImageMatrix());
        activity.findViewById(R.id.img_view).performClick();
        // Each row holds an action and an x value. The finger drags at y = 100 from x = 100 to x =
        // 200, which is 100 px to the right.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            MotionEvent e = MotionEvent.obtain(0, 10, move[0], move[1], 100, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        Matrix panned = new Matrix(fitted);
        panned.postTranslate(100, 0);
        assertEquals(panned, view.getImageMatrix());
        // Back from view mode refits the image to the same matrix it started with.
        activity.onBackPressed();
        assertEquals(fitted, view.getImageMatrix());
    }

    @Test
    public void cropStepKeepsExactlyTheLassoedPixels() {
        DALNOVIA_CropActivity activity = open(Color.BLUE);
        DALNOVIA_CropImageView view = activity.imageView;
        // Back here brings the buttons bar into view, where crop is chosen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons).getVisibility());
        activity.findViewById(R.id.btn_crop).performClick();
        // Crop with no lasso yet only shows this toast.
        assertEquals("Please select an area", ShadowToast.getTextOfLatestToast());

        // Draws a square lasso from 30 to 60 in bitmap coordinates.
        touch(view, MotionEvent.ACTION_DOWN, 30, 30);
        touch(view, MotionEvent.ACTION_MOVE, 60, 30);
        touch(view, MotionEvent.ACTION_MOVE, 60, 60);
        touch(view, MotionEvent.ACTION_MOVE, 30, 60);
        touch(view, MotionEvent.ACTION_UP, 30, 60);
        activity.findViewById(R.id.btn_crop).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.after_edit).getVisibility());
        // Samples every third pixel and skips a 2 px band on each side of the lasso edges, where
        // antialiasing may leave pixels partly covered.
        for (int x = 0; x < 100; x += 3) {
            for (int y = 0; y < 100; y += 3) {
                boolean inside = x > 31 && x < 59 && y > 31 && y < 59;
                boolean outside = x < 29 || x > 61 || y < 29 || y > 61;
                if (inside) assertEquals(Color.BLUE, view.cropped.getPixel(x, y));
                if (outside) assertEquals(0, view.cropped.getPixel(x, y));
            }
        }
    }
}
