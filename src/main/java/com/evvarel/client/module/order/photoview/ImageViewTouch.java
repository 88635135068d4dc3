package com.evvarel.client.module.order.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view (the base matrix) under the user's zoom and pan (the
 * supplementary matrix). Scales are those of the supplementary matrix, so 1 is the fitted size.
 */
public class ImageViewTouch extends ImageView {
    public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
    /**
     * These bound the supplementary scale, 1 to 3 times the fitted size. The zoom methods here
     * don't clamp to them, so callers keep within them.
     */
    public float mMinZoom = 1f;
    public float mMaxZoom = 3f;
    /** The scale of the fitted bitmap against its own size; below 1 it was shrunk to fit. */
    public float mBaseZoom = 1f;

    private Matrix mBaseMatrix = new Matrix();
    private Matrix mSuppMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    private float[] mMatrixValues = new float[9];

    public ImageViewTouch(Context context) {
        super(context);
        // Only with MATRIX does setImageMatrix decide where the bitmap is drawn; other scale types
        // ignore the matrix.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Image loaders set their results this way; the bitmap is then fitted afresh.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmapResetBase(bm, true);
    }

    /**
     * A default image set by resource is decoded, so that the matrix and the touch code measure
     * the image that is shown.
     */
    @Override
    public void setImageResource(int resId) {
        setImageBitmapResetBase(BitmapFactory.decodeResource(getResources(), resId), true);
    }

    /**
     * Shows bitmap fitted into the view; resetSupp also drops the user's zoom and pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        // The field is set first because setBaseMatrix measures the bitmap through it.
        mBitmapDisplayed.mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        setBaseMatrix();
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        // The matrix is applied only after both the base and the supplementary matrix are final.
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Lets go of the bitmap, which may already be recycled.
     */
    public void clear() {
        // Drop the field before the drawable, so setBaseMatrix and center stop touching a bitmap
        // that may be recycled.
        mBitmapDisplayed.mBitmap = null;
        setImageDrawable(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A bitmap set before the first layout was left unfitted because the view had no size; the
        // first layout with a size fits it here.
        if (changed) {
            setBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Fits the bitmap into the view, centred; before the view has a size the base stays identity.
     */
    private void setBaseMatrix() {
        mBaseMatrix.reset();
        mBaseZoom = 1f;
        Bitmap bitmap = mBitmapDisplayed.mBitmap;
        // Before the view has a size, the base stays identity and mBaseZoom stays 1 until onLayout
        // fits again.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // For example, an 800x600 bitmap in a 400x400 view gives min(0.5, 0.667) = 0.5. That draws
        // it 400x300, offset by (0, 50).
        mBaseZoom = Math.min(getWidth() / width, getHeight() / height);
        mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
        // The translation is posted after the scale, so the offsets are in view pixels.
        mBaseMatrix.postTranslate((getWidth() - width * mBaseZoom) / 2f,
                (getHeight() - height * mBaseZoom) / 2f);
    }

    /**
     * The matrix from bitmap to view coordinates; it is reused, so callers must not keep it.
     */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // The supplementary matrix applies after the base, so zoom and pan work in view
        // coordinates.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // X scale alone is the zoom, because the supplementary matrix is only ever scaled evenly
        // on both axes and translated, never rotated.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * Changes the zoom to scale about (centerX, centerY) without showing it yet.
     */
    public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
        // For example, going from scale 2 to 3 posts 1.5. The scale must be above 0: at 0, every
        // later delta would be infinite.
        float deltaScale = scale / getScale();
        // The centre is in view coordinates, since the scale is posted after the base matrix.
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
    }

    /**
     * Zooms to scale about (centerX, centerY) and shows it, leaving the image where it falls.
     */
    public void zoomToNoCenter(float scale, float centerX, float centerY) {
        zoomToNoCenterValue(scale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Animates the whole view from fromScale to toScale about (centerX, centerY), over the image
     * as it is now drawn.
     */
    public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
        // This animates the view, not the matrix. Without fillAfter the view returns to its size
        // when the animation ends, so the caller sets the matrix itself.
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                centerX, centerY);
        animation.setDuration(300);
        startAnimation(animation);
    }

    /**
     * Zooms to scale about the middle of the view, then centres.
     */
    public void zoomTo(float scale) {
        zoomToNoCenterValue(scale, getWidth() / 2f, getHeight() / 2f);
        // Centring after the zoom closes any gaps that shrinking left between the image and the
        // view's edges.
        center(true, true);
    }

    /**
     * Brings the point (x, y) to the middle of the view and zooms to scale there.
     */
    public void zoomToPoint(float scale, float x, float y) {
        // Panning first puts (x, y), in view coordinates, at the middle, where zoomTo then scales.
        panBy(getWidth() / 2f - x, getHeight() / 2f - y);
        zoomTo(scale);
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Along each chosen axis, centres an image smaller than the view, or closes a gap between a
     * larger image's edge and the view's.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.mBitmap;
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Mapping through the full matrix gives the image's bounds as drawn now.
        getImageViewMatrix().mapRect(rect);
        float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        // The correction goes into the supplementary matrix; the base fit stays as it is.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int viewSize) {
        if (end - start < viewSize) {
            // For example, an image 300 wide with its left edge at 20 in a 400-wide view gives
            // (400 - 300) / 2 - 20 = 30, which moves the left edge to 50.
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            // A larger image with a gap before its start edge is moved so that edge meets the
            // view's.
            return -start;
        } else if (end < viewSize) {
            // A larger image with a gap after its end edge is moved so that edge meets the view's.
            return viewSize - end;
        }
        return 0;
    }

    /**
     * The bitmap the view shows.
     */
    public static class DisplayedBitmap {
        private Bitmap mBitmap;

        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * The reference is kept, so getBitmap then returns the recycled bitmap; clear() drops the
         * view's reference.
         */
        public void recycle() {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
        }
    }
}
