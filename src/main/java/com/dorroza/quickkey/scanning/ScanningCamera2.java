/*
 * Drives a back camera through the Camera2 API to stream preview frames to a SurfaceView and, as
 * byte arrays, to a registered preview callback. The constructor picks the camera and a frame size
 * once. startPreview opens the device on a dedicated handler thread, and the state callback then
 * builds an ImageReader, a capture request aimed at both surfaces and a session running it as a
 * repeating request. While a callback is set, each frame reaching the reader is copied on the UI
 * thread and handed to that callback. A one-permit semaphore is taken before opening and released
 * when the open resolves, so stopPreview, which takes it too, waits out an open still in progress
 * before tearing down the session, device, reader and thread.
 */
package com.dorroza.quickkey.scanning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.dorroza.quickkey.Constants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ScanningCamera2 implements ICompatCamera
{
    /**
     * Name of the handler thread that receives the device, session, capture and image callbacks.
     */
    public static final String CAMERA_BACKGROUND_THREAD = "CameraBackground";

    /**
     * Receiver of frame bytes; while it is null, imageReaderCallback posts nothing to the UI
     * thread.
     */
    private ICompatCamera.IPreviewCallback previewCallback;

    /**
     * Every YUV_420_888 output size of the chosen camera, largest area first, filled by
     * findCamera.
     */
    private List<PreviewSize> previewSizes;
    private CameraManager manager;
    private CameraDevice currentCamera;
    private CameraCaptureSession cameraSession;
    private Activity activity;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private String cameraId;
    private SurfaceView surfaceView;
    private ImageReader imageReader;
    /**
     * Shared by the repeating preview request and the one-shot focus requests; it is null until
     * the device opens.
     */
    private CaptureRequest.Builder captureBuilder;

    /**
     * Size of the ImageReader, chosen in findCamera by the matching rules there.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * One permit: startPreview takes it before openCamera and the state callback gives it back,
     * while stopPreview holds it for the whole teardown.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);


    /**
     * The exception comes from findCamera. If no camera qualifies or the id list cannot be read,
     * cameraId stays null and startPreview does nothing.
     */
    public ScanningCamera2(Activity act) throws CameraNotFullSupportedException
    {
        this.activity = act;
        this.previewSizes = new ArrayList<>();
        this.cameraId = null;
        this.previewCallback = null;
        this.cameraSession = null;
        this.currentCamera = null;
        this.imageReader = null;

        this.manager = (CameraManager) act.getSystemService(Context.CAMERA_SERVICE);
        this.findCamera();
    }

    private void findCamera() throws CameraNotFullSupportedException
    {
        try {
            String[] cameras = this.manager.getCameraIdList();

            // Area of the best matching size so far; zero means nothing has matched yet, which
            // also gates the 800x480 fallback.
            int bestFrameArea = 0;

            for (String id : cameras) {
                CameraCharacteristics characteristics = this.manager.getCameraCharacteristics(id);

                // Определяем, что мы имеем дело не с генерик камерой (которая смотрит на завод), а с адекватной
                // (которая смотрит от завода на штрих-код)
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }

                // Only the first back-facing camera that has a stream map is checked. If it is
                // neither FULL nor LEVEL_3, the constructor throws, and no other camera is tried.
                int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                        && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                    throw new CameraNotFullSupportedException();
                }

                // Sorting the list view sorts the backing array in place.
                List<android.util.Size> sizes = Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888));
                // Descending by area: 1920x1080 (2073600) against 1280x720 (921600) gives a
                // positive result, so 1920x1080 comes first.
                Collections.sort(sizes, new Comparator<android.util.Size>() {
                    @Override
                    public int compare(android.util.Size l, android.util.Size r) {
                        int left = l.getWidth() * l.getHeight();
                        int right = r.getWidth() * r.getHeight();
                        return right - left;
                    }
                });

                // Default used when no size matches below: the largest output.
                this.frameWidth = sizes.get(0).getWidth();
                this.frameHeight = sizes.get(0).getHeight();

                this.previewSizes.clear();

                for (android.util.Size size : sizes) {
                    // A 16:9 size with width 1200..2000, or 800x480 if nothing was chosen yet
                    boolean matches = false;
                    if (size.getWidth() >= 1200 && size.getWidth() <= 2000) {
                        // Example: width 1280 gives 1280/16*9 = 720, so 1280x720 matches, while
                        // 1440x1080 fails because 1440 gives 810.
                        double sScaleRatio = (double) size.getWidth() / 16d * 9d;
                        matches = Math.round(sScaleRatio) == size.getHeight();
                    }
                    // The list is sorted by falling area, and every 16:9 match is at least
                    // 1200x675, so any such match has already set bestFrameArea; 800x480 is used
                    // only when none exists.
                    if (!matches && size.getWidth() == 800 && size.getHeight() == 480 && bestFrameArea == 0) {
                        matches = true;
                    }

                    if (matches) {
                        // Among matching sizes the smallest area wins.
                        if (bestFrameArea == 0 || bestFrameArea > size.getWidth() * size.getHeight()) {
                            // With 1920x1080 and 1280x720 both present, 1920x1080 is taken first
                            // and then replaced by the smaller 1280x720.
                            bestFrameArea = size.getWidth() * size.getHeight();
                            this.frameWidth = size.getWidth();
                            this.frameHeight = size.getHeight();
                        }
                    }

                    // Every size is recorded in sorted order, whether it matches or not.
                    this.previewSizes.add(new PreviewSize(size.getWidth(), size.getHeight()));
                }

                // The loop stops at the first accepted camera, so later ids are never inspected.
                this.cameraId = id;
                break;
            }
        } catch (CameraAccessException e) {
            // On an access failure cameraId stays null, so startPreview becomes a no-op.
            e.printStackTrace();
        }
    }

    /**
     * The output is the remaining bytes of plane 0 followed by those of plane 2, and its length is
     * their sum; reading advances both buffers' positions.
     */
    private byte[] convertYUV420ToNV21(android.media.Image image) {
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
        int ySize = yBuffer.remaining();
        int vSize = vBuffer.remaining();

        byte[] nv21 = new byte[ySize + vSize];
        yBuffer.get(nv21, 0, ySize);
        vBuffer.get(nv21, ySize, vSize);

        return nv21;
    }


    @Override
    public void startPreview(SurfaceView surface) throws IOException {
        // No camera was chosen at construction, so nothing is started.
        if (this.cameraId == null) {
            return;
        }

        try {
            this.surfaceView = surface;
            // A fresh thread is made for each start; it carries the camera callbacks until
            // stopPreview quits it.
            this.backgroundThread = new HandlerThread(CAMERA_BACKGROUND_THREAD);
            this.backgroundThread.start();
            this.backgroundHandler = new Handler(this.backgroundThread.getLooper());

            // The permit is released in onOpened, onError or onDisconnected, or in the catch below
            // if openCamera throws; a timeout raises an unchecked exception to the caller.
            if (!mCameraOpenCloseLock.tryAcquire(Constants.TIME_OPEN_CLOSE_LOCK, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // Opening is asynchronous; the rest of the setup happens in stateCallback on the
            // background thread.
            this.manager.openCamera(this.cameraId, this.stateCallback, this.backgroundHandler);
        } catch (CameraAccessException e) {
            // no state callback comes for a camera that could not be opened
            mCameraOpenCloseLock.release();
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPreview()
    {
        try {
            // Blocks until an open in progress has returned the permit, so teardown does not
            // overlap device setup.
            mCameraOpenCloseLock.acquire();

            if (this.previewCallback != null) {
                this.previewCallback = null;
            }
            // The session and device are closed before the reader, which is one of the session's
            // outputs.
            if (this.cameraSession != null) {
                this.cameraSession.close();
                this.cameraSession = null;
            }
            if (this.currentCamera != null) {
                this.currentCamera.close();
                this.currentCamera = null;
            }
            if (this.imageReader != null) {
                this.imageReader.close();
                this.imageReader = null;
            }

            // The view's surface is its own: it is released with the view, not here, so a
            // later startPreview on the same view can target it again.
            this.surfaceView = null;

            if (this.backgroundThread != null) {
                // quitSafely lets already queued messages run before the looper stops, and join
                // waits for that. Only then are the thread and handler dropped, so a later
                // startPreview makes new ones.
                this.backgroundThread.quitSafely();
                try {
                    this.backgroundThread.join();
                    this.backgroundThread = null;
                    this.backgroundHandler = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e){
            e.printStackTrace();
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    @Override
    public void cancelAutoFocus()
    {
        // Until onConfigured has stored a session, a cancel request is silently ignored.
        if (this.cameraSession == null || this.captureBuilder == null) {
            return;
        }

        try {
            // A single capture, not the repeating request, carries the cancel trigger.
            this.captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraCharacteristics.CONTROL_AF_TRIGGER_CANCEL);
            this.cameraSession.capture(this.captureBuilder.build(), this.captureCallback, this.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release()
    {

    }

    @Override
    public void setPreviewCallback(ICompatCamera.IPreviewCallback cb)
    {
        this.previewCallback = cb;
    }

    @Override
    public void autoFocus()
    {
        // A focus request made before the session is configured does nothing.
        if (this.cameraSession == null || this.captureBuilder == null) {
            return;
        }

        try {
            // Starts an autofocus scan with a one-shot capture; onConfigured already set AF mode
            // AUTO on this builder.
            this.captureBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraCharacteristics.CONTROL_AF_TRIGGER_START);
            this.cameraSession.capture(this.captureBuilder.build(), this.captureCallback, this.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSelectedPreviewWidth()
    {
        // Set by findCamera; it stays zero if no camera was selected.
        return this.frameWidth;
    }

    @Override
    public int getSelectedPreviewHeight()
    {
        return this.frameHeight;
    }

    @Override
    public List<PreviewSize> getAllPreviewSizes()
    {
        // Returns the internal list itself, not a copy; it is empty when no camera was selected.
        return this.previewSizes;
    }

    /**
     * Called on the background thread for each frame; the work moves to the UI thread, where the
     * image is acquired, copied and closed.
     */
    private final ImageReader.OnImageAvailableListener imageReaderCallback = new ImageReader.OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(final ImageReader reader)
        {
            if (previewCallback != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Image image = reader.acquireNextImage();
                            byte[] buffer = convertYUV420ToNV21(image);

                            // The reader holds at most one image, so closing it right after the
                            // copy lets the next frame be acquired; the callback gets the copied
                            // bytes.
                            image.close();

                            previewCallback.onPreview(buffer, ScanningCamera2.this);
                        } catch (RuntimeException e) {
                            // A RuntimeException from acquiring, converting or the callback drops
                            // only this frame.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * It has no overrides, so results of the repeating and focus captures are not acted on.
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
    {};

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera)
        {
            // Ignores an open while a device is already held.
            if (currentCamera != null) {
                return;
            }

            try {
                // The permit is returned as soon as the device exists, so a waiting stopPreview
                // can go ahead.
                mCameraOpenCloseLock.release();
                currentCamera = camera;

                // Holds one image at a time, at the size chosen in findCamera.
                imageReader = ImageReader.newInstance(frameWidth, frameHeight, ImageFormat.YUV_420_888, 1);
                imageReader.setOnImageAvailableListener(imageReaderCallback, backgroundHandler);

                captureBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                captureBuilder.addTarget(imageReader.getSurface());
                // Both targets must also be session outputs, which the list passed below supplies.
                captureBuilder.addTarget(surfaceView.getHolder().getSurface());

                // A null handler delivers session callbacks on the current thread, which here is
                // the background thread.
                camera.createCaptureSession(Arrays.asList(surfaceView.getHolder().getSurface(), imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session)
                    {
                        // The device may have been dropped while the session was being configured;
                        // in that case the session is not kept.
                        if (currentCamera == null) {
                            return;
                        }
                        cameraSession = session;
                        try {
                            captureBuilder.set(
                                    CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_AUTO
                            );
                            // The repeating request keeps frames flowing to both the view and the
                            // reader, and each frame reaching the reader triggers
                            // imageReaderCallback.
                            session.setRepeatingRequest(
                                    captureBuilder.build(),
                                    captureCallback, backgroundHandler
                            );
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session)
                    {

                    }
                }, null);
            } catch (CameraAccessException e) {
                camera.close();

                e.printStackTrace();
            } catch (IllegalStateException e) {
                // IllegalStateException covers a device that was already closed when the request
                // or session was created.
                camera.close();

                e.printStackTrace();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error)
        {
            // Releases the permit taken in startPreview so that a stop or a new start is not left
            // waiting, then drops the device.
            mCameraOpenCloseLock.release();
            camera.close();
            currentCamera = null;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            mCameraOpenCloseLock.release();
            camera.close();
            currentCamera = null;
        }
    };
}
