/*
 * Cuts the background out of the JPEG at the "path" extra, off the main thread, and broadcasts
 * "PotraitFinished". No portrait model can be had here, so the cut-out is a plain rule: pixels
 * connected to the image's border whose colour lies within TOLERANCE of the border's colour (the
 * median of the border pixels) become transparent; every other pixel keeps its colour.
 */
package com.dalnovia.autocutoutautophotocutpaste.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import java.util.Arrays;

public class DALNOVIA_PortraitBlurService extends IntentService {
    static final int TOLERANCE = 40;

    public DALNOVIA_PortraitBlurService() {
        super("DALNOVIA_PortraitBlurService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bitmap bm = BitmapFactory.decodeFile(intent.getStringExtra("path"));
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // The indexes of the border pixels, each once.
        int[] border = new int[2 * (w + h)];
        int n = 0;
        for (int i = 0; i < w * h; i++) {
            if (i % w == 0 || i % w == w - 1 || i < w || i >= (h - 1) * w) border[n++] = i;
        }
        int[] bg = new int[3];
        for (int c = 0; c < 3; c++) {
            int[] ch = new int[n];
            for (int i = 0; i < n; i++) ch[i] = (px[border[i]] >> (16 - 8 * c)) & 0xFF;
            Arrays.sort(ch);
            bg[c] = ch[n / 2];
        }
        // Flood fill from the border through the pixels near the border's colour.
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        for (int k = 0; k < n; k++) {
            if (near(px[border[k]], bg)) {
                seen[border[k]] = true;
                stack[top++] = border[k];
            }
        }
        while (top > 0) {
            int i = stack[--top];
            px[i] = 0;
            int x = i % w;
            for (int j : new int[]{x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w}) {
                if (j >= 0 && j < w * h && !seen[j] && near(px[j], bg)) {
                    seen[j] = true;
                    stack[top++] = j;
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        DALNOVIA_Utils.saveBit = out;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PotraitFinished"));
    }

    private static boolean near(int color, int[] bg) {
        for (int c = 0; c < 3; c++) {
            if (Math.abs(((color >> (16 - 8 * c)) & 0xFF) - bg[c]) > TOLERANCE) return false;
        }
        return true;
    }
}
