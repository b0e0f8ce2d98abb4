package se.peldalor.android.Views.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view laid over the camera preview that draws graphics for detected items. Graphics give their
 * positions in camera image coordinates; setCameraInfo tells the overlay the image size so it can
 * scale them to the view.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /**
     * Guards the graphics, the preview size and the facing. add, remove, clear and setCameraInfo
     * may run off the UI thread, which is why they redraw through postInvalidate, while onDraw
     * reads the same fields.
     */
    private final Object mLock = new Object();
    private int mPreviewWidth;
    /**
     * Both factors change only in onDraw and under mLock. Until a draw happens with a known
     * preview size they stay 1, so graphics are drawn in raw image pixels.
     */
    private float mWidthScaleFactor = 1.0f;
    private int mPreviewHeight;
    private float mHeightScaleFactor = 1.0f;
    /**
     * The default is back until setCameraInfo says otherwise, so nothing is mirrored before the
     * camera starts.
     */
    private int mFacing = CameraSource.CAMERA_FACING_BACK;
    private final Set<T> mGraphics = new HashSet<>();

    /**
     * One item drawn on the overlay.
     */
    public static abstract class Graphic {
        private final GraphicOverlay<?> mOverlay;

        public Graphic(GraphicOverlay<?> overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * mOverlay.mWidthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * mOverlay.mHeightScaleFactor;
        }

        /**
         * Image x to view x; the front camera's image is mirrored.
         */
        public float translateX(float x) {
            if (mOverlay.mFacing == CameraSource.CAMERA_FACING_FRONT) {
                // For example, with a view width of 1080 and a scale of 1.5, image x 100 maps to
                // 1080 - 150 = 930.
                return mOverlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context) {
        super(context);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        // postInvalidate rather than invalidate, so this may be called from any thread.
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Size of the camera image the graphics' coordinates refer to, and the camera facing.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            // A zero size, before setCameraInfo is first called, keeps the previous factors and
            // avoids a division by zero. For example, a 1080x1920 view over a 720x1280 image gives
            // 1.5 for both factors.
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                mWidthScaleFactor = (float) getWidth() / (float) mPreviewWidth;
                mHeightScaleFactor = (float) getHeight() / (float) mPreviewHeight;
            }
            // Drawing order follows the HashSet and is not defined. A Graphic's draw must not add
            // or remove graphics, because the set is being iterated; other threads wait on mLock
            // until drawing ends.
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
