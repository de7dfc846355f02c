package com.dorroza.quickkey.scanning;

import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Interface that an implementation of a camera must meet.
 *
 */
public interface ICompatCamera {

    /**
     * Starts a preview session for the camera
     */
    void startPreview(SurfaceView surfaceView) throws IOException;

    /**
     * Stops a preview session for the camera
     */
    void stopPreview();

    /**
     * Cancels ongoing auto-focus process
     */
    void cancelAutoFocus();

    /**
     * Requests an auto-focus on the object in front of the camera
     */
    void autoFocus();

    /**
     * Sets a callback function for the camera to throw
     */
    void setPreviewCallback(IPreviewCallback previewCallback);

    /**
     * Callback for when a preview is available
     */
    interface IPreviewCallback {
        /**
         * The camera passed is this interface's implementation, so handlers never need the
         * platform camera type.
         */
        void onPreview(byte[] data, ICompatCamera camera);
    }

    /**
     * Release the camera resources
     */
    void release();

    /**
     * Get the preview width to be used.  This should always match the specific image size of the preview configuration
     */
    int getSelectedPreviewWidth();

    /**
     * Get the preview height to be used.  This should always match the specific image size of the preview configuration
     */
    int getSelectedPreviewHeight();

    /**
     * Returns an API neutral preview size to see what size could be selected.  This try to provide a list of possible
     * sizes regardless of the API's PreviewSize implementation
     */
    List<PreviewSize> getAllPreviewSizes();

    /**
     * Class to represent an API neutral preview size.
     */
    class PreviewSize {
        /**
         * A plain holder with public, mutable fields. Neither value is checked.
         */
        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int width;
        public int height;
    }

    /**
     * Exception to throw when the device does not meet all qualifications of a camera algorithm to run.
     */
    class CameraNotFullSupportedException extends Exception {
        /**
         * Exception is Serializable, so a fixed serialVersionUID keeps the serial form stable.
         */
        private static final long serialVersionUID = 1L;

        public CameraNotFullSupportedException() {
            super("This camera is not fully supported. You may experience difficulties scanning.");
        }
    }
}
