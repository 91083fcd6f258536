package com.veldetro.myq.features.scan.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera's preview into a SurfaceHolder and hands every preview frame (NV21) to a
 * detector, on a thread of its own; frames that arrive while the detector is busy are dropped.
 * Built with {@link Builder}; {@link #release()} also releases the detector.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;

    private final Object cameraLock = new Object();
    private volatile Camera camera;
    private Camera.Size previewSize;
    private int rotation;
    private Thread processingThread;
    private FrameRunnable frameRunnable;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("A context and a detector are required");
            }
            source = new CameraSource(context, detector);
        }

        /** 0 for the back camera, 1 for the front one (Camera.CameraInfo facing values). */
        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    /** Opens the camera and starts its preview on the holder; does nothing when already started. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            frameRunnable = new FrameRunnable();
            processingThread = new Thread(frameRunnable, "CameraSource frames");
            processingThread.start();
        }
        return this;
    }

    /** Stops the preview and the frame thread and closes the camera; start may be called again. */
    public void stop() {
        synchronized (cameraLock) {
            if (frameRunnable != null) {
                frameRunnable.setActive(false);
            }
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        synchronized (cameraLock) {
            stop();
            detector.release();
        }
    }

    /** The preview size the camera gave, or null before start. */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Multiplies the zoom by the given factor (a pinch scale) within the camera's range.
     *
     * @return the new zoom index, or 0 when there is no camera or it cannot zoom
     */
    public int doZoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            int currentZoom = parameters.getZoom() + 1;
            float newZoom = scale > 1 ? currentZoom + scale * (maxZoom / 10f) : currentZoom * scale;
            int zoom = Math.round(newZoom) - 1;
            zoom = Math.max(0, Math.min(maxZoom, zoom));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + facing);
        }
        Camera newCamera = Camera.open(cameraId);
        if (newCamera == null) {
            throw new IOException("Camera " + cameraId + " could not be opened");
        }
        Camera.Parameters parameters = newCamera.getParameters();

        previewSize = closestSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        rotation = frameRotation(info);
        newCamera.setDisplayOrientation(displayDegrees(info));
        newCamera.setParameters(parameters);

        int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        for (int i = 0; i < 3; i++) {
            newCamera.addCallbackBuffer(new byte[bufferSize]);
        }
        newCamera.setPreviewCallbackWithBuffer((data, cam) -> frameRunnable.setNextFrame(data, cam));
        return newCamera;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int screenDegrees() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation() * 90;
    }

    private int displayDegrees(Camera.CameraInfo info) {
        int degrees = screenDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private int frameRotation(Camera.CameraInfo info) {
        int degrees = screenDegrees();
        int angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360
                : (info.orientation - degrees + 360) % 360;
        return angle / 90;
    }

    /** Takes the newest preview frame and runs the detector on it, one frame at a time. */
    private class FrameRunnable implements Runnable {
        private final Object frameLock = new Object();
        private final long startMillis = SystemClock.elapsedRealtime();
        private boolean active = true;
        private byte[] pendingFrame;
        private int frameId;

        void setActive(boolean active) {
            synchronized (frameLock) {
                this.active = active;
                frameLock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera cam) {
            synchronized (frameLock) {
                if (pendingFrame != null) {
                    cam.addCallbackBuffer(pendingFrame);
                }
                pendingFrame = data;
                frameLock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                Frame frame;
                synchronized (frameLock) {
                    while (active && pendingFrame == null) {
                        try {
                            frameLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    data = pendingFrame;
                    pendingFrame = null;
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                            .setId(frameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime() - startMillis)
                            .setRotation(rotation)
                            .build();
                }
                try {
                    detector.receiveFrame(frame);
                } finally {
                    // stop() waits for this thread before it releases the camera, so the buffer
                    // goes back to a camera that is still open.
                    Camera current = camera;
                    if (current != null) {
                        current.addCallbackBuffer(data);
                    }
                }
            }
        }
    }
}
