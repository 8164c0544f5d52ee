/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper; no registry
 * serves it), written from its caller in this app (activity/main/ImageCropperActivity, which finds
 * it in its layout as a view).
 *
 * A View that loads an image from a URI on a background thread, shows it scaled to fit, and lays
 * a crop window over it (rectangle or oval outline, the outside dimmed). The crop window starts as
 * the largest centred rectangle with the aspect ratio (whole image when no ratio is set); the user
 * drags it with one finger and, with multi-touch on, resizes it by pinching. getCroppedImage()
 * returns the pixels under the window as a new bitmap (always rectangular; the oval is only the
 * outline shown). getCroppedImageAsync() crops on the main thread's next turn and reports to the
 * listener; if the image is still loading it waits for the load; with no image there is nothing to
 * crop and the listener is not called.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {

    private static final String TAG = "CropImageView";
    /** Larger images are decoded with subsampling so neither side exceeds this. */
    private static final int MAX_DECODE_SIZE = 4096;

    /** Whether the thirds grid is drawn inside the crop window. */
    public enum Guidelines {
        OFF, ON
    }

    /** The outline of the crop window. */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** What getCroppedImageAsync produced. */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final Path overlayPath = new Path();
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();

    private OnCropImageCompleteListener listener;
    private Guidelines guidelines = Guidelines.ON;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean multiTouchEnabled;
    private boolean autoZoomEnabled = true;
    private int aspectRatioX;
    private int aspectRatioY;
    private int minCropResultWidth = 1;
    private int minCropResultHeight = 1;

    private int loadGeneration;
    private boolean loading;
    private boolean cropRequested;

    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(Color.argb(119, 255, 255, 255));
        guidelinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleCropWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the image at {@code uri} (anything ContentResolver.openInputStream opens) on a
     * background thread and shows it when done. A failed load leaves the view without an image.
     */
    public void setImageUriAsync(final Uri uri) {
        final int generation = ++loadGeneration;
        final Context context = getContext().getApplicationContext() != null
                ? getContext().getApplicationContext() : getContext();
        loading = true;
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decode(context, uri);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "Could not load image " + uri, e);
                }
                final Bitmap result = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(generation, result);
                    }
                });
            }
        }, "CropImageView-load");
        loader.setDaemon(true);
        loader.start();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** Fixes the crop window's width:height ratio and resets the window. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
        invalidate();
    }

    /** Kept for the caller; this stand-in never zooms the image. */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    /** The crop window cannot be made smaller than this many bitmap pixels (unless the image is). */
    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        this.minCropResultWidth = Math.max(1, minCropResultWidth);
        this.minCropResultHeight = Math.max(1, minCropResultHeight);
    }

    /** The image under the crop window as a new bitmap, or null when no image is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
        r.left = clamp(r.left, 0, bitmap.getWidth() - 1);
        r.top = clamp(r.top, 0, bitmap.getHeight() - 1);
        r.right = clamp(r.right, r.left + 1, bitmap.getWidth());
        r.bottom = clamp(r.bottom, r.top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** Crops and reports to the listener later on the main thread (see the class comment). */
    public void getCroppedImageAsync() {
        if (loading) {
            cropRequested = true;
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverCrop();
            }
        });
    }

    private void deliverCrop() {
        Bitmap cropped = getCroppedImage();
        if (cropped == null) {
            Log.w(TAG, "getCroppedImageAsync: no image to crop");
            return;
        }
        if (listener != null) {
            listener.onCropImageComplete(this, new CropResult(cropped));
        }
    }

    private void onImageLoaded(int generation, Bitmap result) {
        if (generation != loadGeneration) {
            return;
        }
        loading = false;
        if (result != null) {
            bitmap = result;
            resetCropRect();
            invalidate();
        }
        if (cropRequested) {
            cropRequested = false;
            deliverCrop();
        }
    }

    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > MAX_DECODE_SIZE || bounds.outHeight / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IOException("Not an image: " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    /** The largest centred window with the aspect ratio, or the whole image without one. */
    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = bw;
        float h = bh;
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (bw / bh > ratio) {
                w = bh * ratio;
            } else {
                h = bw / ratio;
            }
        }
        float left = (bw - w) / 2f;
        float top = (bh - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
    }

    /** Grows (factor > 1) or shrinks the window around its centre, within the image and limits. */
    private void scaleCropWindow(float factor) {
        if (bitmap == null || factor <= 0f) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = cropRect.width() * factor;
        float h = cropRect.height() * factor;
        // Not larger than the image, keeping the ratio.
        float fit = Math.min(1f, Math.min(bw / w, bh / h));
        w *= fit;
        h *= fit;
        // Not smaller than the minimum result size, keeping the ratio, if the image allows it.
        float grow = Math.max(1f, Math.max(Math.min(minCropResultWidth, bw) / w, Math.min(minCropResultHeight, bh) / h));
        if (w * grow <= bw && h * grow <= bh) {
            w *= grow;
            h *= grow;
        }
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        cropRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        moveCropWindow(0f, 0f);
        invalidate();
    }

    /** Moves the window by (dx, dy) bitmap pixels, keeping it inside the image. */
    private void moveCropWindow(float dx, float dy) {
        if (bitmap == null) {
            return;
        }
        float w = cropRect.width();
        float h = cropRect.height();
        float left = Math.max(0f, Math.min(cropRect.left + dx, bitmap.getWidth() - w));
        float top = Math.max(0f, Math.min(cropRect.top + dy, bitmap.getHeight() - h));
        cropRect.set(left, top, left + w, top + h);
    }

    /** Bitmap-to-view scale when the image is shown fitted and centred; 0 when nothing is shown. */
    private float fitScale() {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            return 0f;
        }
        return Math.min(vw / (float) bitmap.getWidth(), vh / (float) bitmap.getHeight());
    }

    private void updateImageMatrix(float scale) {
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = getPaddingLeft() + (vw - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (vh - bitmap.getHeight() * scale) / 2f;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = fitScale();
        if (scale <= 0f) {
            return;
        }
        updateImageMatrix(scale);
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);

        RectF window = new RectF();
        imageMatrix.mapRect(window, cropRect);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);

        overlayPath.reset();
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
        overlayPath.addRect(image, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            overlayPath.addOval(window, Path.Direction.CW);
        } else {
            overlayPath.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(overlayPath, dimPaint);

        if (guidelines == Guidelines.ON) {
            float thirdW = window.width() / 3f;
            float thirdH = window.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(window.left + thirdW * i, window.top, window.left + thirdW * i, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, window.top + thirdH * i, window.right, window.top + thirdH * i, guidelinePaint);
            }
        }
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale = fitScale();
        if (!isEnabled() || scale <= 0f) {
            return super.onTouchEvent(event);
        }
        if (multiTouchEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    return true;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    moveCropWindow((x - lastTouchX) / scale, (y - lastTouchY) / scale);
                    invalidate();
                }
                lastTouchX = x;
                lastTouchY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    int other = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastTouchX = event.getX(other);
                    lastTouchY = event.getY(other);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
