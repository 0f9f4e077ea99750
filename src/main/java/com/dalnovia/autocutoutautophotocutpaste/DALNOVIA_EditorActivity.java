/*
 * Composes the final picture. fg shows saveBit1 placed by the cropper's matrix, and bg shows an
 * image picked from the gallery, which arrives through onActivityResult with the SELECT_BACKGROUND
 * code. Save draws the whole frame view into a new bitmap and writes it as a PNG named by the
 * current time in milliseconds. A toast then shows either the saved path or a failure.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the cut-out in DALNOVIA_Utils.saveBit1, placed by DALNOVIA_CropActivity.matrix, over a
 * background picked from the gallery, and saves the picture as shown into the app's folder,
 * where My creation finds it.
 */
public class DALNOVIA_EditorActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that tells the background pick's result apart from any other.
     */
    final int SELECT_BACKGROUND = 1;
    View frame;
    ImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalnovia_activity_editor);
        frame = findViewById(R.id.frame);
        bg = findViewById(R.id.bg);
        ImageView fg = findViewById(R.id.fg);
        fg.setImageBitmap(DALNOVIA_Utils.saveBit1);
        // Without a stored matrix, fg keeps the matrix it already has. EditorTest opens the screen
        // with both shared values null.
        if (DALNOVIA_CropActivity.matrix != null) fg.setImageMatrix(DALNOVIA_CropActivity.matrix);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.background).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.background:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Background"), SELECT_BACKGROUND);
                break;
            case R.id.save:
                // The picture has the frame's on-screen size, not the cut-out's size. The frame
                // must be laid out, because createBitmap rejects a width or height of zero.
                Bitmap picture = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                frame.draw(new Canvas(picture));
                File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
                // The result of mkdirs is ignored. A folder that can't be made shows up as the
                // IOException from FileOutputStream.
                dir.mkdirs();
                File file = new File(dir, System.currentTimeMillis() + ".png");
                // try-with-resources closes the stream whether or not the write succeeds.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null result is ignored. A decode failure is only logged, and bg
        // keeps its previous image.
        if (requestCode == SELECT_BACKGROUND && resultCode == RESULT_OK && data != null) {
            try {
                bg.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
