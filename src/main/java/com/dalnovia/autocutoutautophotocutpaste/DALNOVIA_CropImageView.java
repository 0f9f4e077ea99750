/*
 * Touches are mapped through the inverse of the image matrix into the drawable's own pixel
 * coordinates. Lasso points and strokes are therefore stored in those coordinates, and zooming or
 * panning doesn't move what was already cut. source, cropped, realCanvas, prView and previewTray
 * are never assigned here, so the owner must set them before any crop or edit touch. initUndo must
 * run before undo.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The manual cut-out view. In crop mode a finger draws a lasso (path on screen, realPath in bitmap
 * coordinates); in edit mode a stroke erases from cropped, or restores it from source, through
 * realCanvas; in view mode a pinch zooms and a drag pans the image matrix. While a finger draws,
 * the preview tray shows the bitmap under it.
 */
public class DALNOVIA_CropImageView extends ImageView {
    public ImageView prView, fakePointer;
    public RelativeLayout previewTray;
    public DisplayMetrics metrics;
    public Bitmap fakeCircle, source, cropped, undoBitmap;
    public Paint circlePaint;
    public Path path, realPath;
    /**
     * Every lasso point in drawable coordinates, in the order it was drawn.
     */
    public ArrayList<PointF> allPath;
    public PointF startCrop;
    /**
     * Bounding box of the lasso in drawable coordinates, widened with each point.
     */
    public float xMin, xMax, yMin, yMax;
    /**
     * crop and edit pick the touch mode. When both are false, touches only zoom and pan, and only
     * if enableZoom is set.
     */
    public boolean crop, edit, draw, enableZoom;
    public Canvas realCanvas;
    /**
     * Finished strokes, each a copy with its own paint, which undo replays over undoBitmap.
     */
    public Vector<DALNOVIA_MyPath> vector = new Vector<>();
    public DALNOVIA_MyPath myPath;
    public int brushSize = 40, featherValue;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public DALNOVIA_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch focus stays fixed on screen while the image scales by the factor. With
                // focus (200,300) and factor 2, a point at (300,300) moves to (400,300).
                Matrix m = new Matrix(getImageMatrix());
                m.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(m);
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                Matrix m = new Matrix(getImageMatrix());
                // dx and dy are the scroll distance since the last event and run opposite to the
                // finger, hence the negation. A drag 100 px to the right gives dx = -100 and a
                // translate of +100, as viewModeDragPansAndBackFitsAgain checks.
                m.postTranslate(-dx, -dy);
                setImageMatrix(m);
                return true;
            }
        });
        // At construction draw is false, so changeShader uses CLEAR and doesn't touch the
        // still-unset source. The view has no width yet, so fitScreen returns early and
        // onSizeChanged fits later.
        init(context);
    }

    /** Starts a new selection and an empty stroke history, and fits the image to the view. */
    public void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        setScaleType(ScaleType.MATRIX);
        path = new Path();
        realPath = new Path();
        allPath = new ArrayList<>();
        // A null startCrop makes the next crop touch begin a new lasso with moveTo.
        startCrop = null;
        vector.clear();
        myPath = new DALNOVIA_MyPath();
        changeShader();
        fitScreen();
    }

    public void initUndo() {
        // This snapshot is the base that undo redraws, so strokes made before this call can't be
        // undone. Clearing vector keeps only later strokes for replay.
        undoBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
        vector.clear();
    }

    public void undo() {
        // Drops the newest stroke, wipes realCanvas and rebuilds it from the snapshot plus the
        // remaining strokes. With no strokes left, only the snapshot is restored.
        if (!vector.isEmpty()) vector.remove(vector.size() - 1);
        realCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        realCanvas.drawBitmap(undoBitmap, 0, 0, null);
        for (DALNOVIA_MyPath p : vector) realCanvas.drawPath(p.path, p.paint);
        invalidate();
        prView.invalidate();
    }

    /** The stroke paint: restores from source when draw is set, else erases. */
    public void changeShader() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(brushSize);
        // The shader is unscaled, so each restored pixel is the source pixel at the same
        // coordinates. CLEAR instead sets every covered pixel to transparent.
        if (draw) p.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        else p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Only the live stroke gets the new paint. Strokes already in vector keep theirs, so undo
        // replays each one in the mode it had.
        myPath.paint = p;
    }

    public void updateBrush() {
        myPath.paint.setStrokeWidth(brushSize);
    }

    public void fitScreen() {
        Drawable d = getDrawable();
        // With no drawable or no size there is nothing to fit. onSizeChanged calls this again once
        // the view is laid out.
        if (d == null || getWidth() == 0) return;
        Matrix m = new Matrix();
        // CENTER keeps the aspect ratio and centres the image. A 100 x 100 image in a 1000 x 500
        // view scales by 5 and shifts 250 px right.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitScreen();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lasso is drawn in screen coordinates, so it doesn't follow a later zoom or pan.
        if (crop) canvas.drawPath(path, circlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The event is consumed even when zoom is off, so view mode never passes touches on.
        if (!crop && !edit) {
            if (enableZoom) {
                scaleDetector.onTouchEvent(e);
                panDetector.onTouchEvent(e);
            }
            return true;
        }
        // UP adds no point. In edit mode the stroke is copied into vector and the live path is
        // reset, so the next DOWN starts a separate stroke.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            previewTray.setVisibility(INVISIBLE);
            if (edit) {
                vector.add(new DALNOVIA_MyPath(myPath));
                myPath.path.reset();
            }
            return true;
        }
        float[] p = {e.getX(), e.getY()};
        Matrix inverse = new Matrix();
        // If the matrix can't be inverted, invert returns false and leaves inverse as the
        // identity.
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        if (crop) {
            // startCrop is reset only by init, so a second drag continues the same lasso with
            // lineTo from the last point.
            if (startCrop == null) {
                startCrop = new PointF(e.getX(), e.getY());
                path.moveTo(e.getX(), e.getY());
                realPath.moveTo(p[0], p[1]);
                xMin = xMax = p[0];
                yMin = yMax = p[1];
            } else {
                path.lineTo(e.getX(), e.getY());
                realPath.lineTo(p[0], p[1]);
                xMin = Math.min(xMin, p[0]);
                xMax = Math.max(xMax, p[0]);
                yMin = Math.min(yMin, p[1]);
                yMax = Math.max(yMax, p[1]);
            }
            allPath.add(new PointF(p[0], p[1]));
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) prView.setImageBitmap(source);
        } else {
            // Every event redraws the whole stroke so far onto realCanvas, which is harmless
            // because both CLEAR and the source shader give the same pixels when repeated.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) myPath.path.moveTo(p[0], p[1]);
            else myPath.path.lineTo(p[0], p[1]);
            realCanvas.drawPath(myPath.path, myPath.paint);
        }
        previewTray.setVisibility(VISIBLE);
        Matrix m = new Matrix();
        // Puts the touched pixel at the centre of the preview. With a 200 px wide preview and x =
        // 50, the translate is 50 and the pixel lands at 100.
        m.setTranslate(prView.getWidth() / 2f - p[0], prView.getHeight() / 2f - p[1]);
        prView.setImageMatrix(m);
        prView.invalidate();
        invalidate();
        return true;
    }
}
