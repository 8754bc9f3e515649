package com.evvobex.friend.az.facetracking;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.jota.TaFace;
import com.jota.TaFaceTracking;

/**
 * GL view that shows the camera preview and hands each frame's tracked face, or null when none is
 * seen, to the callback on a separate handler thread, so the GL thread never runs the callback.
 */
public class CameraSurfaceViewJota extends GLSurfaceView implements GLSurfaceView.Renderer,
    SurfaceTexture.OnFrameAvailableListener {

  private FaceTrackingCallback mFaceTrackingCallback;
  private volatile boolean isStart = false;
  private boolean isSurfaceCreated = false;
  private static final String TAG = "jota";

  public CameraSurfaceViewJota(Context context) {
    this(context, null);
  }

  public CameraSurfaceViewJota(Context context, AttributeSet attrs) {
    super(context, attrs);
    TaFaceTracking.INSTANCE.onInited(context, false, false);
    setEGLContextClientVersion(2);
    setRenderer(this);
    // Frames are drawn only when requestRender is called, either from onFrameAvailable for each
    // new camera frame or once from startPreview.
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    mHandlerThread = new HandlerThread("DrawFacePointsThread");
    mHandlerThread.start();
    mHandler = new Handler(mHandlerThread.getLooper());
  }

  private HandlerThread mHandlerThread;
  private Handler mHandler;

  public void setFaceTrackingCallback(FaceTrackingCallback callback) {
    mFaceTrackingCallback = callback;
  }

  @Override
  public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl,
      javax.microedition.khronos.egl.EGLConfig config) {
    Log.i(TAG, "onSurfaceCreated");
    isSurfaceCreated = true;
    TaFaceTracking.INSTANCE.onSurfaceCreated(this);

    // startPreview sets isStart even when no surface exists yet, so the camera is opened here when
    // the surface finally arrives.
    if (isStart == true) {
      TaFaceTracking.INSTANCE.openCamera();
      Log.i(TAG, "onSurfaceCreated TaFaceTracking.INSTANCE.onSurfaceCreated");
    } else {
      Log.i(TAG, "onSurfaceCreated not is Start");
    }
  }


  @Override
  public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
    Log.i(TAG, "onSurfaceChanged");
    TaFaceTracking.INSTANCE.onSurfaceChanged(width, height);
  }


  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Stops tracking before the flag is cleared, so onDrawFrame stops calling into the tracker,
    // then lets GLSurfaceView release the GL thread's surface.
    stopPreview();
    isSurfaceCreated = false;
    super.surfaceDestroyed(holder);
  }


  @Override
  public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {

    // Runs on the GL thread. Both flags must hold, otherwise no frame is tracked and nothing is
    // posted.
    if (isStart == true && isSurfaceCreated == true) {
      final TaFace face = TaFaceTracking.INSTANCE.onDrawFrame();

      // 在后台线程把人脸数据交给回调
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // A null face, when none is seen, is handed on too, so that the callback can tell
          // that a tracked face was lost.
          if (mFaceTrackingCallback != null) {
            // isStart is checked again because stopPreview may run between posting and running,
            // and a stale face must not reach the callback.
            if (isStart == true) {
              mFaceTrackingCallback.onFaceTracking(face);
            }
          }
        }
      });
    }
  }


  @Override
  public void onPause() {
    super.onPause();
    Log.i(TAG, "onPause");
    TaFaceTracking.INSTANCE.onPause();
  }

  /**
   * 新的相机帧可用时回调，请求重绘
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    requestRender();
  }

  /**
   * A repeat call does nothing. Without a surface, only isStart is set and the camera opens later
   * in onSurfaceCreated.
   */
  public void startPreview() {
    if (isStart == true) {
      Log.i(TAG, "startPreview isStart is true");
      return;
    }

    if (isSurfaceCreated == true) {
      Log.i(TAG, "startPreview TaFaceTracking.INSTANCE.onSurfaceCreated");
      TaFaceTracking.INSTANCE.openCamera();
      TaFaceTracking.INSTANCE.checkCameraPreviewing();
      requestRender();
    } else {
      Log.i(TAG, "startPreview isSurfaceCreated is false");
    }

    isStart = true;
  }

  public void stopPreview() {
    Log.i(TAG, "view jota stopPreview isStart: " + isStart);
    if (isStart == false) {
      return;
    }
    isStart = false;
    TaFaceTracking.INSTANCE.onPause();
  }

}
