/*
 * A Robolectric test that the editor saves the cut-out over a picked background and that My
 * creation then lists the new file first, ahead of an older file, with the temp folder left out. A
 * second test checks that the editor opens and saves with nothing handed over. ShadowImagesMedia
 * is installed for the MediaStore decode of the picked image.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class EditorTest {

    @Test
    public void editorSavesCutOutOnBackgroundAndMyCreationListsItNewestFirst() throws Exception {
        DALNOVIA_Utils.saveBit1 = MainActivityTest.photo(Color.RED);
        DALNOVIA_CropActivity.matrix = new Matrix();
        // Translating by 10 puts the red photo's top-left corner at (10,10), so (12,12) falls
        // inside it.
        DALNOVIA_CropActivity.matrix.setTranslate(10, 10);
        DALNOVIA_EditorActivity editor = Robolectric.buildActivity(DALNOVIA_EditorActivity.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // The temp folder must be skipped. old.png's modified time of 1000 ms sorts it after the
        // new save.
        new File(dir, "temp").mkdirs();
        File old = new File(dir, "old.png");
        old.createNewFile();
        old.setLastModified(1000);

        editor.findViewById(R.id.background).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        File background = new File(editor.getCacheDir(), "bg.png");
        try (OutputStream out = new FileOutputStream(background)) {
            MainActivityTest.photo(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked image as a file Uri, as the gallery pick would.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(background)));
        editor.findViewById(R.id.save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));

        DALNOVIA_Mycreation creation = Robolectric.buildActivity(DALNOVIA_Mycreation.class).setup().get();
        GridView grid = creation.findViewById(R.id.grid);
        // Exactly two entries, the new save and old.png, since the temp folder isn't counted.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(old, grid.getAdapter().getItem(1));
        Bitmap saved = BitmapFactory.decodeFile(((File) grid.getAdapter().getItem(0)).getPath());
        assertEquals(Color.RED, saved.getPixel(12, 12));
        // Five pixels in from the bottom-right corner, the blue background shows, so the red
        // cut-out doesn't reach there.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() - 5, saved.getHeight() - 5));
    }

    @Test
    public void editorOpensWithoutCutOut() {
        // With no cut-out and no matrix, the screen must still open, save and go back.
        DALNOVIA_Utils.saveBit1 = null;
        DALNOVIA_CropActivity.matrix = null;
        DALNOVIA_EditorActivity editor = Robolectric.buildActivity(DALNOVIA_EditorActivity.class).setup().get();
        editor.findViewById(R.id.save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }
}
