/*
 * Lists the files directly inside the app's folder on external storage, sorted by last-modified
 * time with the newest first. Each appears in a grid of square cells a third of the screen wide.
 * The list is built once in onCreate, so pictures saved later appear only when the screen is
 * created again. Every getView call decodes its file again at reduced size.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A grid of the pictures saved in the app's folder, newest first. Only files count, so the temp
 * folder is left out.
 */
public class DALNOVIA_Mycreation extends Activity {
    final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalnovia_activity_mycreation);
        // listFiles returns null when the folder is missing or can't be read, which leaves the
        // grid empty.
        File[] all = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        if (all != null) {
            for (File f : all) if (f.isFile()) files.add(f);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a sorts in descending order, and Collections.sort keeps files
                // with equal times in their listed order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Side of each square cell in pixels, a third of the screen width.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        ((GridView) findViewById(R.id.grid)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, and their size and scale type are set again each
                // time.
                ImageView image = convertView == null ? new ImageView(DALNOVIA_Mycreation.this) : (ImageView) convertView;
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 keeps every fourth pixel in each direction, so a 1200 x 800
                // picture decodes as 300 x 200. A file that isn't an image decodes to null and
                // leaves the cell blank.
                options.inSampleSize = 4;
                image.setImageBitmap(BitmapFactory.decodeFile(files.get(position).getPath(), options));
                return image;
            }
        });
    }
}
