/*
 * Wraps the Camera 1 API behind ICompatCamera. The constructor opens the default camera and
 * configures it once, choosing a preview size and auto-focus mode and recording every supported
 * preview size. The other methods forward to the Camera and do nothing once release has set it to
 * null. Preview frames reach the registered IPreviewCallback through a wrapper that passes this
 * object instead of the raw Camera.
 */
package com.dorroza.quickkey.scanning;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the ICompatCamera interface from the Camera 1 API.
 *
 */
public class ScanningCamera1 implements ICompatCamera {

    private Camera camera;
    private boolean canFocus;

    private int frameWidth;
    private int frameHeight;

    private List<PreviewSize> previewSizes;
    private IPreviewCallback previewCallback = null;

    public ScanningCamera1() throws Exception {
        // Camera.open returns null when there is no back-facing camera; configuration is then
        // skipped, both frame sizes stay 0 and the size list stays empty.
        camera = Camera.open();
        previewSizes = new ArrayList<>();

        configureParameters();
    }

    /**
     * Configure camera preferences and selections.
     */
    private void configureParameters() {
        if (this.camera == null) {
            return;
        }

        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();


        // sort largest first so the default is the largest camera size
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            public int compare(Camera.Size a, Camera.Size b) {
                // Sorts by pixel area, descending.
                return b.width * b.height - a.width * a.height;
            }
        });

        // The largest size is the fallback when no preferred size matches.
        frameWidth = sizes.get(0).width;
        frameHeight = sizes.get(0).height;

        // Prefer the smallest 16:9 size with a width between 1200 and 2000,
        // falling back to 800x480 when offered.
        previewSizes.clear();
        int size = 0;
        for (int i = 0; i < sizes.size(); i++) {
            // For example, 1280x720 matches because round(1280 / 16 * 9) is 720, and 1920x1080
            // matches too; the smaller area wins, giving 1280x720. A matching 16:9 size has a
            // larger area than 800x480, so it is seen first; 800x480 is taken only when nothing
            // earlier matched.
            if ((((sizes.get(i).width >= 1200) && (sizes.get(i).width <= 2000))
                    && ((Math.round(1.0 * sizes.get(i).width / 16.0 * 9.0) == sizes.get(i).height)))
                || ((size == 0) && (sizes.get(i).width == 800) && (sizes.get(i).height == 480))) {
                // take the smallest matching size
                if ((size == 0) || (size > (sizes.get(i).width *sizes.get(i).height))) {
                    size = sizes.get(i).width *sizes.get(i).height;
                    frameWidth = sizes.get(i).width;
                    frameHeight = sizes.get(i).height;
                }
            }
            // Every supported size is recorded, whether or not it was chosen.
            previewSizes.add(new PreviewSize(sizes.get(i).width, sizes.get(i).height));
        }

        parameters.setPreviewSize(frameWidth, frameHeight);

        canFocus = false;
        // canFocus gates autoFocus, so devices without auto mode never receive focus requests.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            canFocus = true;
        }

        this.camera.setParameters(parameters);
        Log.d("quickkey", "Gonna get camera with w:" + frameWidth + " h:" + frameHeight);
    }

    @Override
    public List<PreviewSize> getAllPreviewSizes() {
        return previewSizes;
    }

    @Override
    public void startPreview(SurfaceView surfaceView) throws IOException {
        if (this.camera == null) {
            return;
        }

        this.camera.setPreviewDisplay(surfaceView.getHolder());
        this.camera.setDisplayOrientation(90);
        this.camera.startPreview();
    }

    @Override
    public void stopPreview() {
        if (this.camera == null) {
            return;
        }

        this.camera.stopPreview();
    }

    @Override
    public void cancelAutoFocus() {
        if (this.camera == null) {
            return;
        }

        this.camera.cancelAutoFocus();
    }

    @Override
    public void setPreviewCallback(IPreviewCallback previewCallback) {
        if (this.camera == null) {
            return;
        }

        if (previewCallback == null) {
            this.previewCallback = null;
            this.camera.setPreviewCallback(null);
        } else {
            this.previewCallback = previewCallback;
            // The wrapper reads the field on each frame, so the callback last set is the one
            // called.
            this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    ScanningCamera1.this.previewCallback.onPreview(data, ScanningCamera1.this);
                }
            });
        }
    }

    @Override
    public void release() {
        if (this.camera == null) {
            return;
        }

        this.camera.release();
        // Clearing the field makes every later call a no-op instead of touching a released camera.
        this.camera = null;
    }

    @Override
    public void autoFocus() {
        if (this.camera == null || !canFocus) return;

        // Camera.autoFocus reports failures as RuntimeException; they are printed here and not
        // passed to the caller.
        try {
            this.camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        Log.d("Quickckey", "Focusing...successful.");
                    } else {
                        Log.d("Quickckey", "Focusing...failed.");
                    }
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSelectedPreviewWidth() {
        // Returns the size passed to setPreviewSize, or 0 when no camera was opened.
        return frameWidth;
    }

    @Override
    public int getSelectedPreviewHeight() {
        return frameHeight;
    }
}
