/*
 * Opens the camera with the requested facing and sets the supported preview size, fps range and
 * focus mode nearest the Builder's requests. It turns the preview to match the screen and feeds
 * preview frames to a detector. The Builder sets fields before start; start and stop both hold
 * mCameraLock and can alternate. Each filled preview buffer goes from the camera callback into
 * FrameProcessor, whose thread wraps it in a Frame, hands it to the detector and gives the buffer
 * back to the camera.
 */
package se.peldalor.android.Views.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera (android.hardware.Camera) and hands its preview frames to a detector.
 * Frames go to the detector one at a time on a background thread; frames that arrive while the
 * detector is busy are dropped. The detector belongs to the caller, who releases it.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    /**
     * These equal the Camera.CameraInfo values, so getCameraId can compare cameraInfo.facing with
     * mFacing directly.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final Context mContext;
    private final Detector<?> mDetector;
    private int mFacing = CAMERA_FACING_BACK;
    /**
     * These are requests only: createCamera picks the nearest supported size and fps range.
     */
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private float mRequestedFps = 30.0f;
    private String mFocusMode = null;

    /**
     * Held by start and stop around mCamera, mFrameProcessor and mProcessingThread.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    /**
     * The size the camera actually uses, set in createCamera; it sizes the callback buffer and
     * every Frame.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    // Frame rotation (0-3, quarter turns) of the camera image relative to the screen.
    private int mRotation;
    private Thread mProcessingThread;
    private FrameProcessor mFrameProcessor;

    public static class Builder {
        private final CameraSource mCameraSource;

        /**
         * Each Builder makes one CameraSource, and build returns that same instance.
         */
        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * One of the Camera.Parameters.FOCUS_MODE_ values. It is applied only if the camera
         * supports it.
         */
        public Builder setFocusMode(String focusMode) {
            mCameraSource.mFocusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Opens the camera, shows its preview on the holder's surface and starts feeding frames to the
     * detector. Does nothing if already started.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while running returns without reopening the camera.
            if (mCamera != null) {
                return this;
            }
            Camera camera = createCamera();
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.release();
                throw e;
            }
            mCamera = camera;
            mFrameProcessor = new FrameProcessor(camera);
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // Copied to a local so the null check and the call use the same processor.
                    FrameProcessor processor = mFrameProcessor;
                    if (processor != null) {
                        processor.setNextFrame(data);
                    }
                }
            });
            // NV21 uses 12 bits per pixel, so a 1024 x 768 preview needs 1024 * 768 * 12 / 8 =
            // 1179648 bytes, plus one. Only this one buffer is given to the camera, so it has
            // nowhere to write a frame while the buffer is with the detector.
            camera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1]);
            // The thread starts after the camera, processor and callback are set, and waits in run
            // until a frame comes.
            mProcessingThread = new Thread(mFrameProcessor);
            mProcessingThread.start();
        }
        return this;
    }

    /**
     * Stops the frame processing and the preview and closes the camera. The source can be started
     * again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mFrameProcessor != null) {
                // Wakes the processing thread if it is waiting in run, so that it returns; join
                // then waits for any receiveFrame still running to finish.
                mFrameProcessor.setActive(false);
            }
            if (mProcessingThread != null) {
                try {
                    mProcessingThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Frame processing thread interrupted on stop.");
                }
                mProcessingThread = null;
            }
            mFrameProcessor = null;

            if (mCamera != null) {
                // Preview and callback are stopped before release so the camera hands out no more
                // frames.
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Stops the camera for good. The detector is not released here.
     */
    public void release() {
        stop();
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    private Camera createCamera() throws IOException {
        int cameraId = getCameraId(mFacing);
        // -1 means no camera has the requested facing, and start passes this IOException on.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        // Opened outside the try, so a failure here leaves nothing to release.
        Camera camera = Camera.open(cameraId);
        try {
            Camera.Parameters parameters = camera.getParameters();

            Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes());
            // With no supported size list the camera keeps its current size; the fields read it,
            // so they match the frames in both cases.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
            } else {
                Camera.Size current = parameters.getPreviewSize();
                mPreviewWidth = current.width;
                mPreviewHeight = current.height;
            }

            int[] fpsRange = selectFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }

            // NV21 matches the buffer size in start and the format given to each Frame.
            parameters.setPreviewFormat(ImageFormat.NV21);

            List<String> focusModes = parameters.getSupportedFocusModes();
            // A null mode, or one missing from the supported list, leaves the camera's default.
            if (mFocusMode != null && focusModes != null && focusModes.contains(mFocusMode)) {
                parameters.setFocusMode(mFocusMode);
            }

            // Runs before setParameters because it writes the rotation into parameters.
            setRotation(camera, parameters, cameraId);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            camera.release();
            throw e;
        }
        return camera;
    }

    private static int getCameraId(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported size nearest to the requested one.
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        int minDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The distance is the sum of the width and height gaps. For a 1024 x 768 request,
                // 1280 x 720 scores 256 + 48 = 304 and 800 x 600 scores 224 + 168 = 392, so 1280 x
                // 720 is chosen; on a tie the earlier size stays, since only a smaller score
                // replaces it.
                int diff = Math.abs(size.width - mRequestedPreviewWidth) + Math.abs(size.height - mRequestedPreviewHeight);
                if (diff < minDiff) {
                    selected = size;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    /**
     * The supported fps range (in frames per 1000 seconds) nearest to the requested fps.
     */
    private int[] selectFpsRange(List<int[]> ranges) {
        // 30 fps becomes 30000 here. A range 15000-30000 scores 15000, while 30000-30000 scores 0
        // and wins.
        int desired = (int) (mRequestedFps * 1000.0f);
        int[] selected = null;
        int minDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    selected = range;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    /**
     * Turns the preview to match the screen and remembers the frame rotation for the detector.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == CAMERA_FACING_FRONT) {
            // For a front camera with orientation 270 and the screen at 0, angle is 270 and the
            // mirrored display angle is (360 - 270) % 360 = 90.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front preview is mirrored
        } else {
            // For a back camera with orientation 90 and the screen at 90, angle is (90 - 90 + 360)
            // % 360 = 0; adding 360 keeps the result non-negative.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // Quarter turns for Frame, so 270 becomes 3.
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * Takes the newest preview frame, passes it to the detector and gives the buffer back to the
     * camera for the next frame.
     */
    private class FrameProcessor implements Runnable {
        private final Camera mFrameCamera;
        /**
         * Guards mActive and mPendingFrameData, which the camera callback, stop and run all touch.
         */
        private final Object mLock = new Object();
        private boolean mActive = true;
        private byte[] mPendingFrameData;

        FrameProcessor(Camera camera) {
            mFrameCamera = camera;
        }

        void setActive(boolean active) {
            synchronized (mLock) {
                mActive = active;
                mLock.notifyAll();
            }
        }

        void setNextFrame(byte[] data) {
            synchronized (mLock) {
                // A frame not yet taken is replaced, so run only sees the newest.
                mPendingFrameData = data;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            int frameId = 0;
            while (true) {
                byte[] data;
                Frame frame;
                synchronized (mLock) {
                    // The loop re-checks after each wake-up and leaves only when a frame is
                    // pending or the processor is stopped.
                    while (mActive && mPendingFrameData == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Checked after waiting, so a frame still pending at stop is not processed.
                    if (!mActive) {
                        return;
                    }
                    data = mPendingFrameData;
                    // Cleared so the same buffer is not handed over twice.
                    mPendingFrameData = null;
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewWidth, mPreviewHeight, ImageFormat.NV21)
                            .setId(frameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime())
                            .setRotation(mRotation)
                            .build();
                }

                // The detector runs outside mLock, so the callback and stop are not blocked while
                // it works.
                try {
                    // Throws while no processor is set on the detector, or after it was released.
                    mDetector.receiveFrame(frame);
                } catch (Exception e) {
                    Log.e(TAG, "Detector failed on frame: " + e);
                } finally {
                    // The buffer goes back even when the detector throws; without it the camera
                    // would have no buffer and frames would stop.
                    mFrameCamera.addCallbackBuffer(data);
                }
            }
        }
    }
}
