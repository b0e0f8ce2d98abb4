/*
 * Hosts a SurfaceView plus the layout's own children in one ViewGroup and gives every child the
 * full size of the view. start() and surfaceCreated each set a flag, and startIfReady opens the
 * camera only when both are set, so the two may happen in either order. Once the camera runs, the
 * overlay gets the preview size in the order that matches the screen orientation and is then
 * emptied. stop() and release() act on whatever CameraSource the last start() stored.
 */
package se.peldalor.android.Views.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview of a CameraSource on a SurfaceView and lays a GraphicOverlay (a child
 * from the layout) over it. The camera starts once both start() was called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    /**
     * Log tag for failures that surfaceCreated catches, since that callback cannot pass an
     * exception on.
     */
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    /**
     * Set by start() and cleared by stop() or by a successful start. Because a started camera
     * clears it, a surface that is destroyed and created again does not restart the camera until
     * start() is called again.
     */
    private boolean mStartRequested = false;
    /**
     * Follows surfaceCreated and surfaceDestroyed; startIfReady refuses to open the camera on a
     * surface that does not exist yet.
     */
    private boolean mSurfaceAvailable = false;
    private CameraSource mCameraSource;
    private GraphicOverlay<?> mOverlay;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        // Added before the layout's children, so the overlay is drawn above the preview.
        addView(mSurfaceView);
    }

    /**
     * A null source stops the current camera and leaves nothing to start. Otherwise a start is
     * requested and runs at once if the surface is up, or later from surfaceCreated. An
     * IOException from the camera reaches the caller only on this direct path; on the callback
     * path it is logged.
     */
    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        mOverlay = overlay;
        // stop() must run before the field is replaced, because it stops the source held in
        // mCameraSource, which is the old one at this point.
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    /**
     * Clears the pending request first, so a surface created after this call does not start the
     * camera.
     */
    public void stop() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    /**
     * After release the field is null, so a later start() needs a new CameraSource.
     */
    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /**
     * Does nothing until both flags are set. Example: a 1280x720 preview in portrait gives
     * setCameraInfo(720, 1280); in landscape it gives setCameraInfo(1280, 720).
     */
    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            // The camera draws straight onto this view's surface holder, so the holder must exist,
            // which mSurfaceAvailable guarantees.
            mCameraSource.start(mSurfaceView.getHolder());
            if (mOverlay != null) {
                // The overlay scales from the camera image to itself; in portrait the image is
                // turned, so its short side is the width.
                int min = Math.min(mCameraSource.getPreviewWidth(), mCameraSource.getPreviewHeight());
                int max = Math.max(mCameraSource.getPreviewWidth(), mCameraSource.getPreviewHeight());
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                } else {
                    mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                }
                mOverlay.clear();
            }
            // Cleared only after start returned. If it throws, the request stays set and the next
            // surfaceCreated tries again.
            mStartRequested = false;
        }
    }

    /**
     * Tells the view when the SurfaceView's surface exists; only creation can start the camera.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // The flag is set before startIfReady, which checks it.
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only clears the flag; the camera itself is stopped through stop() or release().
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * Each child is measured EXACTLY at this view's size, so the preview and the overlay match
     * pixel for pixel. getDefaultSize takes the spec size for AT_MOST and EXACTLY and the
     * suggested minimum for UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * The preview and the overlay both fill the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out in this view's own coordinates, so they start at (0, 0) and not at
        // left and top, which are relative to the parent.
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.layout(0, 0, width, height);
        }
    }
}
