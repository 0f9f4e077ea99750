package com.dalnovia.autocutoutautophotocutpaste;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Brush size preview: a circle of radius circleRad drawn with paint in the view's centre.
 */
public class DALNOVIA_BrushImageView extends ImageView {
    public float circleRad;
    public Paint paint;

    public DALNOVIA_BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRad, paint);
    }
}
