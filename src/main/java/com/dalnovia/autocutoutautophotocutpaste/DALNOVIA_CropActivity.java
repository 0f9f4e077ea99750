/*
 * Lets the user trace an area on a photo, cut it out onto a transparent bitmap, refine the cut-out
 * with draw and erase brushes, give it a feathered white edge, and pass the result on to
 * DALNOVIA_EditorActivity. The cut is made by filling the traced path with a paint whose
 * BitmapShader samples the source, so only pixels inside the path reach the blank cut-out bitmap.
 * Which button tray is visible is the screen's only record of its step; onBackPressed reads it to
 * step back from feathering to editing, from editing to tracing, or out to the main screen.
 * Bitmaps and the view matrix leave the screen through static fields rather than the Intent.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;

import java.io.File;

public class DALNOVIA_CropActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Three back buttons, one per tray, all route to onBackPressed; img_btn_draw, img_btn_wipe and
     * img_view pick the brush mode.
     */
    ImageView img_back_crop1,img_back_crop2,img_back_crop3,
    btnCrop,btnReset,btnUndo,btnDone,btnDoneFinal,img_btn_draw,img_btn_wipe,img_view;
    SeekBar brushSeekBar, featherSeekBar;
    Uri cameraImageUri, imageUri; // 照片Uri Image's Uri
    Context context;
    ProgressDialog pd;
    DALNOVIA_BrushImageView brushImageView;
    String userChoosenTask;
    LinearLayout buttons,afterEdit,buttons2,buttons3,featherTray;
    RelativeLayout previewTray;
    ImageView fakePointer;
    PowerManager powerManager; // Power manager
    /**
     * Holds the latest feather task so a newer seek-bar change can cancel it before starting its
     * own.
     */
    BlurUpdater blurUpdater;
    Paint paint;
    /**
     * Samples the source with no matrix, so pixel (x, y) of the source paints pixel (x, y) of a
     * same-sized cut-out.
     */
    BitmapShader shader;
    /**
     * Targets the cut-out bitmap; the crop button draws the traced region into it, and reset
     * points it at a fresh blank bitmap.
     */
    Canvas myCanvas;
    /**
     * Centre of the traced area's bounding box, set by the crop button.
     */
    float fx, fy;
    private int REQUEST_CAMERA = 2, SELECT_FILE = 1; // request, select file
    public static Bitmap finalCropped; // 最终图片 Final pic
    /**
     * Copy of the crop view's image matrix taken when the final result is handed to the editor.
     */
    static Matrix matrix;
    File cameraImage;
    DALNOVIA_CropImageView imageView; // 裁剪视图 Crop view
    ImageView prView; // 预览窗口 Preview window
    LinearLayout lv_adview;

    // 把大图 转成 小图
    private SimpleTarget gTarget = new SimpleTarget<Bitmap>(512,512) {
        // Glide calls this on the main thread once the picture is decoded to fit the 512 by 512
        // target, which is also where the loading dialog shown in onActivityResult is closed.
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            pd.dismiss();
            if (bitmap!=null){
                imageView.source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // A blank, fully transparent bitmap the same size as the source, so the
                // shader-filled path lands at matching coordinates.
                imageView.cropped = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                imageView.setImageBitmap(imageView.source);
                imageView.path = new Path();
                imageView.init(context);
                myCanvas = new Canvas(imageView.cropped);
                imageView.crop=true;
                // CLAMP repeats edge pixels, but the cut-out never extends past the source because
                // both share one size.
                shader = new BitmapShader(imageView.source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }
        }
    };

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalnovia_activity_crop);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context=this;
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        previewTray = findViewById(R.id.preview_tray);
        imageView = findViewById(R.id.image_view_bg);
        prView = findViewById(R.id.preview);
        fakePointer = findViewById(R.id.fake_pointer);
        imageView.prView = prView;
        imageView.previewTray = previewTray;
        imageView.fakePointer = fakePointer;
        brushImageView = findViewById(R.id.brush_image_view);
        img_back_crop1 = findViewById(R.id.img_back_crop1);
        btnCrop = findViewById(R.id.btn_crop);
        btnReset = findViewById(R.id.btn_reset);
        img_back_crop2 = findViewById(R.id.img_back_crop2);
        btnUndo = findViewById(R.id.btn_undo);
        btnDoneFinal = findViewById(R.id.btn_done_final);
        img_back_crop3 = findViewById(R.id.img_back_crop3);
        btnDone = findViewById(R.id.btn_done);
        buttons = findViewById(R.id.buttons);
        buttons2 = findViewById(R.id.buttons_2);
        buttons3 = findViewById(R.id.buttons_3);
        featherTray = findViewById(R.id.feather_tray);
        featherSeekBar = findViewById(R.id.feather_seek_bar);
        featherSeekBar.setOnSeekBarChangeListener(this);
        img_btn_draw = findViewById(R.id.img_btn_draw);
        img_btn_wipe = findViewById(R.id.img_btn_wipe);
        img_view = findViewById(R.id.img_view);
        afterEdit = findViewById(R.id.after_edit);
        brushSeekBar = findViewById(R.id.brush_seek_bar);
        popuplayout();
        brushSeekBar.setOnSeekBarChangeListener(this);
        pd = new ProgressDialog(context);
        pd.setTitle("Loading...");
        pd.setMessage("Please Wait");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        imageUri = (Uri) getIntent().getExtras().get("imageUri");
        img_back_crop1.setOnClickListener(this);
        img_back_crop2.setOnClickListener(this);
        img_back_crop3.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnDoneFinal.setOnClickListener(this);
        img_view.setOnClickListener(this);
        img_btn_draw.setOnClickListener(this);
        img_btn_wipe.setOnClickListener(this);
        // Gives the pointer bitmap a fixed side of 100 dp; at density 2.0 that is 200 px, and a
        // brush progress of 60 draws a 30 px radius circle at (100, 100).
        int bl = (int)(100*imageView.metrics.density);
        imageView.fakeCircle = Bitmap.createBitmap(bl, bl, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(imageView.fakeCircle);
        float rd = brushSeekBar.getProgress()/2.f;
        c.drawCircle((float)bl/2, (float)bl/2, rd, imageView.circlePaint);
        imageView.fakePointer.setImageBitmap(imageView.fakeCircle);

            // Opens straight into the post-crop edit state on the bitmap in DALNOVIA_Utils.saveBit.
            // The steps mirror the crop button's setup and then the feather-tray branch of
            // onBackPressed.
            imageView.cropped=DALNOVIA_Utils.saveBit;
            imageView.crop=false;
            imageView.setImageBitmap(imageView.cropped);
            imageView.path.reset();
            imageView.initUndo();
            imageView.prView.setImageBitmap(imageView.cropped);
            imageView.realCanvas = new Canvas(imageView.cropped);
            imageView.edit = false;
            imageView.enableZoom = true;
            img_view.performClick();
            afterEdit.setVisibility(View.VISIBLE);
            buttons3.setVisibility(View.VISIBLE);
            featherTray.setVisibility(View.INVISIBLE);
            buttons2.setVisibility(View.INVISIBLE);
            // undoBitmap is read only after initUndo has run above; the stroke paths are then
            // replayed onto this copy.
            imageView.cropped = imageView.undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageView.prView.setImageBitmap(imageView.cropped);
            imageView.realCanvas.setBitmap(imageView.cropped);
            for (DALNOVIA_MyPath myPath1 : imageView.vector) imageView.realCanvas.drawPath(myPath1.path,myPath1.paint);
            imageView.realCanvas.drawPath(imageView.myPath.path,imageView.myPath.paint);
            imageView.setImageBitmap(imageView.cropped);
            imageView.edit = true;
            imageView.enableZoom = true;
            imageView.source = imageView.cropped.copy(Bitmap.Config.ARGB_8888, true);
            myCanvas = new Canvas(imageView.cropped);
            imageView.init(context);
            // A single segment makes the path non-empty, so the crop button's empty-path check
            // would not reject it.
            imageView.path.lineTo(15,15);
            imageView.path.close();
            shader = new BitmapShader(imageView.source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
    }

    /*! 根据设备的分辨率自适应
     */
    void popuplayout(){
        // Scales button sizes from a 1080 by 1920 reference; on a 720 by 1280 screen this gives
        // 90*720/1080 = 60 by 90*1280/1920 = 60 px. One LayoutParams object is shared by every
        // button it is set on.
        RelativeLayout.LayoutParams rel2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().heightPixels * 90 / 1920);
        rel2.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_back_crop1.setLayoutParams(rel2);
        btnCrop.setLayoutParams(rel2);
        btnUndo.setLayoutParams(rel2);
        img_back_crop2.setLayoutParams(rel2);
        btnReset.setLayoutParams(rel2);
        btnDoneFinal.setLayoutParams(rel2);
        img_back_crop3.setLayoutParams(rel2);
        btnDone.setLayoutParams(rel2);
        // Same scaling with height 80: on a 1280 px tall screen 80*1280/1920 = 53 px after integer
        // division.
        RelativeLayout.LayoutParams rel3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().heightPixels * 80 / 1920);
        rel3.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_btn_draw.setLayoutParams(rel3);
        img_btn_wipe.setLayoutParams(rel3);
        img_view.setLayoutParams(rel3);
    }

    private void galleryIntent() { // 打开相册
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
    }

    private void cameraIntent() {
        // The file is named by the current time in milliseconds and is kept in a field, because
        // the camera writes to EXTRA_OUTPUT and the result Intent need not carry the URI back.
        cameraImage = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis()+".jpg");
        cameraImageUri=Uri.fromFile(cameraImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers do nothing; the dialog shown here stays up until gTarget receives the
        // bitmap.
        if (resultCode == RESULT_OK) {
            pd.show();
            if (requestCode == SELECT_FILE)
            {
                // Storing the picked URI in the same field lets both request codes feed one Glide
                // target.
                cameraImageUri = data.getData();
                Glide.with(this).load(cameraImageUri).into(gTarget);
            }
            else if (requestCode == REQUEST_CAMERA){
                Glide.with(this).load(cameraImageUri).into(gTarget);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_crop:
                // A null cut-out means no picture has been loaded yet.
                if (imageView.cropped == null) { // No photo
                    Toast.makeText(context, "Please choose a photo",Toast.LENGTH_LONG).show();
                } else if (imageView.path.isEmpty()) {
                    Toast.makeText(context, "Please select an area",Toast.LENGTH_LONG).show();
                } else { // Selected
                    buttons.setVisibility(View.INVISIBLE);
                    buttons3.setVisibility(View.VISIBLE);
                    afterEdit.setVisibility(View.VISIBLE);
                    imageView.crop=false;
                    // Joins the traced outline back to its first point before closing, so the fill
                    // covers the whole enclosed area.
                    imageView.path.lineTo(imageView.startCrop.x,imageView.startCrop.y);
                    imageView.path.close();
                    // Fills realPath with the source shader into the transparent cut-out, so
                    // pixels outside the path stay clear.
                    myCanvas.drawPath(imageView.realPath,paint);
                    imageView.setImageBitmap(imageView.cropped);
                    // E.g. xMin 100 and xMax 300 give fx 200.
                    fx = (imageView.xMax+ imageView.xMin)/2;
                    fy = (imageView.yMax+ imageView.yMin)/2;
                    // Clears the tracing path so it is not reused, then readies undo and a canvas
                    // on the cut-out for brush strokes.
                    imageView.path.reset();
                    imageView.initUndo();
                    imageView.prView.setImageBitmap(imageView.cropped);
                    imageView.realCanvas = new Canvas(imageView.cropped);
                    imageView.edit = false;
                    imageView.enableZoom = true;
                    // Starts editing in preview mode: strokes are off and zoom is on.
                    img_view.performClick();
                }
                break;
            case R.id.btn_reset: // ReChoose
                if (imageView.cropped == null) {
                    Toast.makeText(context, "Please choose a photo",Toast.LENGTH_LONG).show();
                } else {
                    featherTray.setVisibility(View.INVISIBLE);
                    afterEdit.setVisibility(View.INVISIBLE);
                    buttons.setVisibility(View.VISIBLE);
                    buttons2.setVisibility(View.INVISIBLE);
                    buttons3.setVisibility(View.INVISIBLE);
                    imageView.crop=true;
                    imageView.path.reset();
                    imageView.realPath.reset();
                    imageView.allPath.clear();
                    // Clearing startCrop makes the crop view treat the next touch as the start of
                    // a new trace.
                    imageView.startCrop= null;
                    imageView.setImageBitmap(imageView.source);
                    // A new blank bitmap replaces the old cut-out, and myCanvas is pointed at it
                    // so the next crop does not draw over earlier results.
                    imageView.cropped = Bitmap.createBitmap(imageView.source.getWidth(),imageView.source.getHeight(), Bitmap.Config.ARGB_8888);
                    myCanvas.setBitmap(imageView.cropped);
                    imageView.enableZoom = false;
                    imageView.edit = false;
                }
                break;
            case R.id.btn_undo:
                imageView.undo();
                break;
            // Moves from brush editing to the feather tray; the cut-out is not changed here.
            case R.id.btn_done:
                featherTray.setVisibility(View.VISIBLE);
                buttons2.setVisibility(View.VISIBLE);
                afterEdit.setVisibility(View.INVISIBLE);
                buttons3.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_done_final:
                // OUTER blurs only outside the shape's edge, adding an 8 px halo around the
                // cut-out.
                BlurMaskFilter b = new BlurMaskFilter(8,BlurMaskFilter.Blur.OUTER);
                Paint p = new Paint();
                p.setMaskFilter(b);
                int offset[] = new int[2];
                Bitmap orig = imageView.cropped;
                // The mask may be larger than the original to make room for the halo; offset
                // receives the mask's top-left relative to the original.
                Bitmap shadow = orig.extractAlpha(p,offset).copy(Bitmap.Config.ARGB_8888,true);
                Canvas c = new Canvas(shadow);
                // Drawing at minus the offset puts the original back at its own position inside
                // the larger mask bitmap.
                c.drawBitmap(orig, -offset[0], -offset[1], null);
                matrix = new Matrix(imageView.getImageMatrix());
                // The editor screen receives the bitmap through this static field, and this screen
                // finishes after starting it.
                DALNOVIA_Utils.saveBit1 = shadow;
                Intent i = new Intent(this, DALNOVIA_EditorActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.img_back_crop1:
                onBackPressed();
                break;
            case R.id.img_back_crop2:
                onBackPressed();
                break;
            case R.id.img_back_crop3:
                onBackPressed();
                break;
            // Erase and draw differ only in the draw flag; changeShader lets the crop view update
            // its brush for that mode.
            case R.id.img_btn_wipe: // Erase
                imageView.enableZoom = false;
                imageView.edit = true;
                imageView.draw = false;
                imageView.changeShader();
                break;
            case R.id.img_btn_draw:
                imageView.enableZoom = false;
                imageView.edit = true;
                imageView.draw = true;
                imageView.changeShader();
                break;
            case R.id.img_view: // Preview
                imageView.edit = false;
                imageView.enableZoom = true;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The edit tray is visible: go back to tracing by fitting the image and running the reset
        // button's steps.
        if (afterEdit.getVisibility()==View.VISIBLE){
            imageView.enableZoom = false;
            imageView.fitScreen();
            btnReset.performClick();
        } else if (featherTray.getVisibility()==View.VISIBLE){
            afterEdit.setVisibility(View.VISIBLE);
            buttons3.setVisibility(View.VISIBLE);
            featherTray.setVisibility(View.INVISIBLE);
            buttons2.setVisibility(View.INVISIBLE);
            imageView.cropped = imageView.undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageView.prView.setImageBitmap(imageView.cropped);
            imageView.realCanvas.setBitmap(imageView.cropped);
            for (DALNOVIA_MyPath myPath1 : imageView.vector) imageView.realCanvas.drawPath(myPath1.path,myPath1.paint);
            imageView.realCanvas.drawPath(imageView.myPath.path,imageView.myPath.paint);
            imageView.setImageBitmap(imageView.cropped);
            imageView.edit = true;
            imageView.enableZoom = true;
        } else {
            // No tray to step back to, so the main screen is opened in a cleared task and this one
            // closes.
            imageView.cropped = null;
            Intent i = new Intent(this, DALNOVIA_MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int pr, boolean b) {
        switch (seekBar.getId()) {
            case R.id.brush_seek_bar:
                // The brush diameter equals the progress value, so the circles drawn below use
                // half of it as the radius.
                imageView.brushSize = pr;
                imageView.updateBrush();
                float cr = pr / 2.f;
                brushImageView.circleRad = cr;
                brushImageView.paint = new Paint(imageView.circlePaint);
                brushImageView.invalidate();
                int bl = (int) (100 * imageView.metrics.density);
                // The pointer bitmap is rebuilt at the same 100 dp size for each change; a
                // diameter wider than that side is cut off at the bitmap's edge.
                imageView.fakeCircle = Bitmap.createBitmap(bl, bl, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(imageView.fakeCircle);
                c.drawCircle((float) bl / 2, (float) bl / 2, cr, imageView.circlePaint);
                imageView.fakePointer.setImageBitmap(imageView.fakeCircle);
                break;
            case R.id.feather_seek_bar:
                imageView.featherValue=pr;
                // cancel stops an earlier run's onPostExecute, so only the newest feather value
                // reaches the screen even if runs finish out of order.
                if (blurUpdater!=null) blurUpdater.cancel(true);
                blurUpdater = new BlurUpdater();
                blurUpdater.execute(imageView);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The brush preview circle is shown only while the brush slider is being dragged.
        switch (seekBar.getId()) {
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.brush_seek_bar:
                brushImageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Builds the feathered cut-out on a worker thread from the crop view's undo bitmap, stroke
     * paths and featherValue, then installs it as the shown cut-out on the main thread.
     */
    private class BlurUpdater extends AsyncTask<DALNOVIA_CropImageView,Void,Bitmap>{

        @Override
        protected Bitmap doInBackground(DALNOVIA_CropImageView... dalnovia_cropImageViews) {
            // Draws a white outer glow of featherValue pixels from the alpha mask onto a new copy
            // of the unfeathered cut-out, rebuilt as the feather-tray branch of onBackPressed does,
            // so each run replaces the earlier glow and the shown bitmap is not drawn on here.
            // BlurMaskFilter takes no zero radius, so progress 0 leaves the cut-out unfeathered.
            Bitmap out = imageView.undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas c = new Canvas(out);
            for (DALNOVIA_MyPath myPath1 : imageView.vector) c.drawPath(myPath1.path,myPath1.paint);
            c.drawPath(imageView.myPath.path,imageView.myPath.paint);
            if (imageView.featherValue == 0) return out;
            // extractAlpha with no paint returns a mask the same size as out, so drawing it at (0,
            // 0) lines the glow up with the shape.
            Bitmap bit = out.extractAlpha();
            BlurMaskFilter b = new BlurMaskFilter(imageView.featherValue, BlurMaskFilter.Blur.OUTER);
            Paint p = new Paint();
            p.setMaskFilter(b);
            p.setColor(Color.WHITE);
            // The OUTER blur draws only outside the shape's edge, so the white glow leaves the
            // cut-out's own pixels unchanged.
            c.drawBitmap(bit, 0, 0, p);
            return out;
        }

        @Override
        protected void onPostExecute(Bitmap out) {
            super.onPostExecute(out);
            // Runs on the main thread and replaces the cut-out; realCanvas is pointed at the new
            // bitmap so later strokes land on the feathered result.
            imageView.cropped = out;
            imageView.prView.setImageBitmap(imageView.cropped);
            imageView.realCanvas.setBitmap(imageView.cropped);
            imageView.setImageBitmap(imageView.cropped);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
