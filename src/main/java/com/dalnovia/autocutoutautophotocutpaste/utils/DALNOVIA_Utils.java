package com.dalnovia.autocutoutautophotocutpaste.utils;

import android.graphics.Bitmap;

/**
 * Bitmaps handed from one screen to the next: bit is the picked photo for the cropper, saveBit
 * the crop and then its cut-out, saveBit1 the final cut-out for the editor.
 */
public class DALNOVIA_Utils {
    public static Bitmap bit, saveBit, saveBit1;
}
