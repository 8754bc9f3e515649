package com.jota;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the camera and face tracker (a device, not served). While its camera is open,
 * onDrawFrame returns the face put in front of it with showFace; closed, it sees nothing.
 */
public class TaFaceTracking {

    public static final TaFaceTracking INSTANCE = new TaFaceTracking();

    private volatile boolean cameraOpen = false;
    private volatile TaFace faceInFront = null;

    /**
     * Puts a face in front of the camera; null takes it away.
     */
    public void showFace(TaFace face) {
        faceInFront = face;
    }

    public void onInited(Context context, boolean arg1, boolean arg2) {
    }

    public void onSurfaceCreated(GLSurfaceView view) {
    }

    public void onSurfaceChanged(int width, int height) {
    }

    public void openCamera() {
        cameraOpen = true;
    }

    public void checkCameraPreviewing() {
    }

    public void onPause() {
        cameraOpen = false;
    }

    public TaFace onDrawFrame() {
        return cameraOpen ? faceInFront : null;
    }
}
