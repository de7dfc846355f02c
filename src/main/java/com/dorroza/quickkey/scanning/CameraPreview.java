package com.dorroza.quickkey.scanning;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the camera preview is drawn on. Its owner adds the SurfaceHolder callback and gives
 * the holder to the camera.
 */
public class CameraPreview extends SurfaceView {

    public CameraPreview(Context context) {
        super(context);
    }
}
