/*
 * Shows the cut-out held in the shared DALNOVIA_Utils.saveBit and offers two ways on. Back
 * finishes this screen without setting a result. Next starts DALNOVIA_CropActivity with a file Uri
 * for the cropped JPEG in the app's temp folder. saveBit is read once in onCreate, so a later
 * change to it shows only when the screen is created again.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import java.io.File;

/**
 * Shows the automatic cut-out in DALNOVIA_Utils.saveBit. Back returns to the cropper; next opens
 * the manual cut-out screen with the cropped file's Uri in the "imageUri" extra.
 */
public class DALNOVIA_ChoiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalnovia_activity_choice);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(DALNOVIA_Utils.saveBit);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DALNOVIA_ChoiceActivity.this, DALNOVIA_CropActivity.class);
                // The path is rebuilt from external storage, the app_name string and
                // temp/cropped.jpg. It must match the file the cropper writes, and CutOutTest
                // checks that the two agree.
                intent.putExtra("imageUri", Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name) + "/temp", "cropped.jpg")));
                startActivity(intent);
            }
        });
    }
}
