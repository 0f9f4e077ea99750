/*
 * Stand-in for the crop view library (not served here): shows the bitmap rotated and flipped, and
 * getCroppedImage() returns it so.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private int degrees;
    private boolean flipped;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(getCroppedImage());
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        if (flipped) m.postScale(1, -1);
        // This stub returns the whole bitmap, whereas the library cuts it to the crop window.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public void setRotatedDegrees(int degrees) {
        this.degrees = degrees;
        setImageBitmap(bitmap);
    }

    public boolean isFlippedVertically() {
        return flipped;
    }

    public void setFlippedVertically(boolean flipped) {
        this.flipped = flipped;
        setImageBitmap(bitmap);
    }
}
