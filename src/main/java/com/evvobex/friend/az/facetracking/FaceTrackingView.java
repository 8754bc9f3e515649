/*
 * Hosts the camera GL view, which fills the layout, and receives each frame's face result from it
 * on that view's handler thread. A null face sends onFaceRemoved once per loss, tracked by
 * isTracking. A present face, while userId is not negative, becomes three Unity messages (Euler
 * angles, blend shapes, head position) and two React events. start and stop pass straight through
 * to the camera view's preview control.
 */
package com.evvobex.friend.az.facetracking;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.evvobex.friend.az.unity.UnityUtils;
import com.jota.TaFace;

public class FaceTrackingView extends RelativeLayout implements FaceTrackingCallback {

  private static final String TAG = "jota";
  private final Context mContext;
  private EventDispatcher mEventDispatcher;
  private boolean isTracking = false;
  private CameraSurfaceViewJota mCameraView;
  /**
   * Stays -1 until the userId prop is set; any negative value blocks all Unity and React output
   * for present faces.
   */
  private int userId = -1;

  public FaceTrackingView(ReactContext context) {
    super(context);
    mContext = context;
    mEventDispatcher =
        context.getNativeModule(UIManagerModule.class).getEventDispatcher();
    initView();
  }

  private void initView() {
    mCameraView = new CameraSurfaceViewJota(mContext);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mCameraView.setLayoutParams(params);
    addView(mCameraView);
    mCameraView.setFaceTrackingCallback(this);
  }


  @Override
  public void onFaceTracking(final TaFace face) {
    if (face == null) {
      // Fires only on the change from tracking to not tracking, so a run of empty frames sends a
      // single event.
      if (isTracking == true) {
        isTracking = false;
        Log.i(TAG, "onFaceRemoved");
        FaceTrackingEvent event = new FaceTrackingEvent(getId(), "onFaceRemoved");
        mEventDispatcher.dispatchEvent(event);
      }

      return;
    }
    Log.i(TAG, "crazy onFaceTracking userId: " + userId);
    // Set before the userId check, so a face seen before a user id is set still arms a later
    // onFaceRemoved.
    isTracking = true;
    if (userId < 0) {
      return;
    }

    // Each angle is negated before sending; with userId 3 and pitch 10, yaw -5, roll 2 the string
    // is 3&-10.0#5.0#-2.0.
    final float eulerX = -face.pitch;
    final float eulerY = -face.yaw;
    final float eulerZ = -face.roll;
    // Maps headZ 0..1 onto 1..-1: headZ 0 gives 1, 0.5 gives 0 and 1 gives -1.
    final float zDistance = -(face.headZ * 2 - 1);
    String eulerStr = userId + "&" + eulerX + "#" + eulerY + "#" + eulerZ;
    UnityUtils.postMessage("Manager", "ChangeEuler", eulerStr);

    StringBuilder builder = new StringBuilder();

    WritableMap map = Arguments.createMap();
    for (Object element : face.blendShapes.keySet()) {
      String name = (String) element;
      Float value = face.blendShapes.get(element).floatValue();
      if (name.equals("eyeBlink_L") || name.equals("eyeBlink_R")) {
        // Stretches a blink value so that 0 becomes -0.4, 0.5 becomes 0.3 and 1 stays 1; the
        // stretched value feeds both outputs.
        value = -0.4f + 1.4f * value;
        Log.v(TAG, "eye blink: " + value);
        builder.append(name + "=" + value * 100f + "#");
        map.putDouble(name, value);
      } else {
        builder.append(name + "=" + value * 100f + "#");
        map.putDouble(name, value);
      }
    }
    UnityUtils.postMessage("Manager", "ChangeBlendShape", userId + "&" + builder.toString());

    WritableMap event = Arguments.createMap();
    event.putDouble("pitch", eulerX);
    event.putDouble("yaw", eulerY);
    event.putDouble("roll", eulerZ);
    event.putDouble("x", face.headX);
    event.putDouble("y", face.headY);
    event.putDouble("zDistance", zDistance);
    FaceTrackingEvent reactEvent =
        new FaceTrackingEvent(getId(), "onChangeEulerAngles", event);
    mEventDispatcher.dispatchEvent(reactEvent);

    FaceTrackingEvent blendReactEvent =
        new FaceTrackingEvent(getId(), "onChangeBlendShapes", map);
    mEventDispatcher.dispatchEvent(blendReactEvent);

    UnityUtils.postMessage("Manager", "ChangeDistance",
        userId + "&" + face.headX + "#" + face.headY + "#" + zDistance);
    Log.i(TAG, "crazy onFaceTracking send finish");
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  public void start() {
    if (mCameraView != null) {
      mCameraView.startPreview();
    }
  }

  public void stop() {
    Log.i(TAG, "FaceTrackingView stop");
    if (mCameraView != null) {
      Log.i(TAG, "mCameraView.stopPreview()");
      mCameraView.stopPreview();
    }
  }


  public void setUserId(int userId) {
    this.userId = userId;
  }
}
