/*
 * Keeps the source bitmap, the two stroke lists and the text list apart and merges them only on
 * output: drawLayers paints image, mosaics, doodles and texts in that order, both for onDraw
 * through the fit matrix and for saveBitmap at full size. Touches are mapped back through the
 * inverse of that matrix, so stroke points are image pixels and stroke widths are divided by scale
 * to look the same on screen. Entering CLIP merges every layer into a new bitmap kept as
 * clipBackup, and doClip, resetClip and cancelClip then work only on that bitmap and the crop
 * frame.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 图片编辑画布：涂鸦、马赛克、文字贴纸和裁剪旋转。笔迹和文字以图片坐标保存，
 * 显示时整体缩放居中；进入裁剪时先把它们合成进图片。
 */
public class IMGView extends View {

    private Bitmap image;
    private Bitmap clipBackup; // 进入裁剪前的图片，用于重置和取消
    private BitmapShader mosaicShader;
    private IMGMode mode = IMGMode.NONE;
    private IMGMode modeBeforeClip = IMGMode.NONE;
    private int penColor = Color.RED;
    /**
     * Each stroke keeps its own Paint, so later pen colour or scale changes leave earlier strokes
     * as they were; the last entry is the one undo removes.
     */
    private final ArrayList<Pair<Path, Paint>> doodles = new ArrayList<Pair<Path, Paint>>();
    private final ArrayList<Pair<Path, Paint>> mosaics = new ArrayList<Pair<Path, Paint>>();
    private final ArrayList<IMGText> texts = new ArrayList<IMGText>();
    private final RectF clipRect = new RectF(); // 图片坐标
    private final Matrix matrix = new Matrix(); // 图片坐标 -> 视图坐标
    private float scale = 1f;
    private final float density;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private int drag; // 裁剪框拖动：1 左, 2 上, 4 右, 8 下, 16 整体
    private float lastX, lastY;

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void addStickerText(IMGText text) {
        texts.add(text);
        invalidate();
    }

    /** 取消裁剪：恢复进入裁剪前的图片和模式 */
    public void cancelClip() {
        // clipBackup is the merged image made on entering CLIP, so layers merged then stay merged;
        // this needs CLIP to have been entered at least once, as clipBackup starts null.
        setImage(clipBackup);
        mode = modeBeforeClip;
        invalidate();
    }

    /** 按裁剪框裁剪，回到进入裁剪前的模式 */
    public void doClip() {
        Rect r = new Rect();
        // round takes each side to the nearest int: (10.4, 20.6, 110.5, 200.2) gives (10, 21, 111,
        // 200), a 101 x 179 crop; the drag clamps keep it inside the image.
        clipRect.round(r);
        setImage(Bitmap.createBitmap(image, r.left, r.top, r.width(), r.height()));
        mode = modeBeforeClip;
        invalidate();
    }

    public void doRotateLeft() {
        rotate(-90);
    }

    public void doRotateRight() {
        rotate(90);
    }

    public IMGMode getMode() {
        return mode;
    }

    /**
     * Restores the image from entering CLIP, undoing crops and rotations made since, and resets
     * the frame to it; the mode stays CLIP.
     */
    public void resetClip() {
        setImage(clipBackup);
        invalidate();
    }

    /** 把图片、马赛克、涂鸦和文字合成为新图 */
    public Bitmap saveBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawLayers(new Canvas(bitmap));
        return bitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImage(bitmap);
        doodles.clear();
        mosaics.clear();
        texts.clear();
        invalidate();
    }

    public void setMode(IMGMode mode) {
        // Only a change into CLIP merges: the old mode is saved first, and saveBitmap must run
        // before setImageBitmap clears the lists.
        if (mode == IMGMode.CLIP && this.mode != IMGMode.CLIP) {
            modeBeforeClip = this.mode;
            setImageBitmap(saveBitmap());
            clipBackup = image;
        }
        this.mode = mode;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void undoDoodle() {
        undo(doodles);
    }

    public void undoMosaic() {
        undo(mosaics);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null)
            return;
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        drawLayers(canvas);
        canvas.restore();
        if (mode == IMGMode.CLIP) {
            RectF r = clipOnView();
            int w = getWidth(), h = getHeight();
            canvas.drawRect(0, 0, w, r.top, dimPaint);
            canvas.drawRect(0, r.bottom, w, h, dimPaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
            canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
            canvas.drawRect(r, framePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in NONE lets the touch reach other views; in every other mode each event
        // is consumed.
        if (image == null || mode == IMGMode.NONE)
            return false;
        updateMatrix();
        float x = event.getX(), y = event.getY();
        if (mode == IMGMode.CLIP) {
            onClipTouch(event.getAction(), x, y);
        } else {
            // Maps the touch to image pixels: with scale 0.5 and offset (0, 100), a touch at (50,
            // 150) becomes (100, 100).
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] p = {x, y};
            inverse.mapPoints(p);
            ArrayList<Pair<Path, Paint>> paths = mode == IMGMode.DOODLE ? doodles : mosaics;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Path path = new Path();
                path.moveTo(p[0], p[1]);
                paths.add(new Pair<Path, Paint>(path, newPaint()));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
                paths.get(paths.size() - 1).first.lineTo(p[0], p[1]);
            }
        }
        invalidate();
        return true;
    }

    private RectF clipOnView() {
        RectF r = new RectF();
        matrix.mapRect(r, clipRect);
        return r;
    }

    private void drawLayers(Canvas canvas) {
        canvas.drawBitmap(image, 0, 0, imagePaint);
        // Mosaics are painted first, so doodles always sit on top of them whatever order they were
        // made in.
        ArrayList<Pair<Path, Paint>> paths = new ArrayList<Pair<Path, Paint>>(mosaics);
        paths.addAll(doodles);
        for (Pair<Path, Paint> p : paths)
            canvas.drawPath(p.first, p.second);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is a sixteenth of the longer side, 100 px for a 1600 x 1200 image, and every
        // sticker is centred at the same spot.
        paint.setTextSize(Math.max(image.getWidth(), image.getHeight()) / 16f);
        for (IMGText text : texts) {
            paint.setColor(text.getColor());
            String[] lines = text.getText().split("\n");
            float lineHeight = paint.getFontSpacing();
            // Baseline of the first line so the block of lines is centred vertically; ascent is
            // negative, so subtracting it moves the baseline down by the text height above it.
            float y = (image.getHeight() - lineHeight * lines.length) / 2 - paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, image.getWidth() / 2f, y, paint);
                y += lineHeight;
            }
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (mode == IMGMode.DOODLE) {
            paint.setColor(penColor);
            // Width is 4 dp on screen: divided by scale because the path is in image pixels, so
            // density 2 and scale 0.5 give 16 image px, shown as 8 px.
            paint.setStrokeWidth(4 * density / scale);
        } else {
            // The mosaic is the image shrunk to blocks and drawn back at full size without filtering.
            if (mosaicShader == null) {
                // A block is a 48th of the longer side: a 1920 x 1080 image gives blocks of 40, a
                // 48 x 27 copy, and a shader scale of 40 both ways to stretch it back.
                int block = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 48);
                Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / block),
                        Math.max(1, image.getHeight() / block), true);
                mosaicShader = new BitmapShader(small, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix m = new Matrix();
                m.setScale(1f * image.getWidth() / small.getWidth(), 1f * image.getHeight() / small.getHeight());
                mosaicShader.setLocalMatrix(m);
            }
            paint.setShader(mosaicShader);
            paint.setFilterBitmap(false);
            paint.setStrokeWidth(24 * density / scale);
        }
        return paint;
    }

    private void onClipTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            RectF r = clipOnView();
            float slop = 24 * density;
            // Hit test on DOWN: each edge within 24 dp of the touch, inside the frame's span
            // widened by the same slop, sets its bit, so near the top-left corner drag is 1 | 2 =
            // 3; inside but away from edges it is 16, and outside 0 so moves change nothing.
            boolean inY = y > r.top - slop && y < r.bottom + slop, inX = x > r.left - slop && x < r.right + slop;
            drag = (inY && Math.abs(x - r.left) < slop ? 1 : 0) | (inX && Math.abs(y - r.top) < slop ? 2 : 0)
                    | (inY && Math.abs(x - r.right) < slop ? 4 : 0) | (inX && Math.abs(y - r.bottom) < slop ? 8 : 0);
            if (drag == 0 && r.contains(x, y))
                drag = 16;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = (x - lastX) / scale, dy = (y - lastY) / scale, min = 48 * density / scale;
            float w = image.getWidth(), h = image.getHeight();
            RectF r = clipRect;
            if (drag == 16) {
                // The offset is clamped so the whole frame stays inside the image: left at 5 with
                // dx -20 moves by only -5.
                r.offset(Math.max(-r.left, Math.min(dx, w - r.right)), Math.max(-r.top, Math.min(dy, h - r.bottom)));
            }
            // Each dragged edge stays inside the image and at least min from the opposite edge:
            // left 10 with dx -30 gives max(0, -20) = 0.
            if ((drag & 1) != 0) r.left = Math.max(0, Math.min(r.left + dx, r.right - min));
            if ((drag & 2) != 0) r.top = Math.max(0, Math.min(r.top + dy, r.bottom - min));
            if ((drag & 4) != 0) r.right = Math.min(w, Math.max(r.right + dx, r.left + min));
            if ((drag & 8) != 0) r.bottom = Math.min(h, Math.max(r.bottom + dy, r.top + min));
        }
        // Updated on DOWN too, so the first MOVE measures from the touch-down point.
        lastX = x;
        lastY = y;
    }

    private void rotate(int degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        setImage(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true));
        invalidate();
    }

    /** 更换图片；裁剪框为整张图片 */
    private void setImage(Bitmap bitmap) {
        image = bitmap;
        mosaicShader = null;
        clipRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private void undo(ArrayList<Pair<Path, Paint>> paths) {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            invalidate();
        }
    }

    /** 图片缩放居中显示；裁剪时留出边距以便拖动裁剪框 */
    private void updateMatrix() {
        // Fit-centre, with a 24 dp margin in CLIP so frame edges at the image border can be
        // grabbed. A 1080 x 1920 view with a 2000 x 1000 image and no margin gives scale min(0.54,
        // 1.92) = 0.54 and a 1080 x 540 picture moved down (1920 - 540) / 2 = 690.
        float pad = mode == IMGMode.CLIP ? 24 * density : 0;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        scale = Math.min(w / image.getWidth(), h / image.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(pad + (w - image.getWidth() * scale) / 2, pad + (h - image.getHeight() * scale) / 2);
    }
}
