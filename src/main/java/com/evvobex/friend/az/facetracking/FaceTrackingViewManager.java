/*
 * Registers FaceTrackingView with React Native under the name FaceTrackingView and creates a new
 * view for each instance. It exposes the view's three events as direct events, maps the start and
 * stop commands to the view's preview control, and passes the userId prop through.
 */
package com.evvobex.friend.az.facetracking;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class FaceTrackingViewManager extends ViewGroupManager<FaceTrackingView> {
  protected static final String REACT_CLASS = "FaceTrackingView";

  /**
   * Command ids reported to JavaScript by getCommandsMap and matched in receiveCommand; any other
   * id does nothing here beyond the base call.
   */
  private final int START = 1001;
  private final int STOP = 1002;

  @Override
  protected FaceTrackingView createViewInstance(ThemedReactContext reactContext) {
    return new FaceTrackingView(reactContext);
  }


  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Registration names equal the event names that FaceTrackingView dispatches, so JavaScript
    // props use the same three names.
    Map<String, Object> map = MapBuilder.of("onChangeEulerAngles",
        MapBuilder.of("registrationName", "onChangeEulerAngles"),
        "onChangeBlendShapes", MapBuilder.of("registrationName", "onChangeBlendShapes"),
        "onFaceRemoved", MapBuilder.of("registrationName", "onFaceRemoved"));

    return map;
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    return MapBuilder.of(
        "start", START,
        "stop", STOP);
  }

  @Override
  public void receiveCommand(FaceTrackingView faceTrackingView, int commandId, ReadableArray args) {
    super.receiveCommand(faceTrackingView, commandId, args);
    if (commandId == START) {
      faceTrackingView.start();
    } else if (commandId == STOP) {
      faceTrackingView.stop();
    }
  }

  @ReactProp(name = "userId")
  public void setUserId(FaceTrackingView faceTrackingView, int userId) {
    faceTrackingView.setUserId(userId);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
