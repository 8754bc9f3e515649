/*
 * Drives the face-tracking view the way React and the camera would: it sets the userId prop, sends
 * the start and stop commands, and draws frames with a chosen TaFace. Each check then reads the
 * view events that JsHost recorded for JS and the messages logged under the Unity tag.
 */
package com.evvobex.friend.az.facetracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvobex.friend.az.JsHost;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.jota.TaFace;
import com.jota.TaFaceTracking;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FaceTrackingTest {

    private final JsHost host = new JsHost();
    private final FaceTrackingViewManager manager = (FaceTrackingViewManager) host.viewManagers.get("FaceTrackingView");
    private final FaceTrackingView view = host.createView("FaceTrackingView", 11);
    private final CameraSurfaceViewJota camera = (CameraSurfaceViewJota) view.getChildAt(0);

    private void command(String name) {
        manager.receiveCommand(view, manager.getCommandsMap().get(name), null);
    }

    private void setUserId(int userId) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("userId", userId)));
    }

    /**
     * Plays the GL thread drawing one frame with this face before the camera, then lets the
     * view's handler thread run.
     */
    private void frame(TaFace face) {
        TaFaceTracking.INSTANCE.showFace(face);
        camera.onDrawFrame(null);
        // Only the DrawFacePointsThread looper is idled, since the frame's results are handed to
        // it; the main looper is left as it is.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("DrawFacePointsThread")) {
                shadowOf(looper).idle();
            }
        }
    }

    private static TaFace face() {
        TaFace face = new TaFace();
        // Binary fractions such as 0.5, 0.25 and 0.125 convert exactly between float, double and
        // text, so the expected values below can be compared as written.
        face.pitch = 0.5f;
        face.yaw = -0.25f;
        face.roll = 0.125f;
        face.headX = 0.25f;
        face.headY = 0.5f;
        face.headZ = 0.75f;
        // The test expects eyeBlink_L at 0 to arrive as -0.4, while jawOpen at 0.5 passes
        // unchanged.
        face.blendShapes.put("eyeBlink_L", 0f);
        face.blendShapes.put("jawOpen", 0.5f);
        return face;
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void trackedFaceReachesJsAndUnity() {
        setUserId(7);
        command("start");
        camera.onSurfaceCreated(null, null);
        frame(face());

        assertEquals(2, host.viewEvents.size());
        // Angles arrive negated (pitch 0.5 becomes -0.5, yaw -0.25 becomes 0.25), x and y are
        // headX and headY, and headZ 0.75 becomes zDistance -0.5.
        assertArrayEquals(new Object[]{11, "onChangeEulerAngles", JavaOnlyMap.of("pitch", -0.5, "yaw", 0.25,
                "roll", -0.125, "x", 0.25, "y", 0.5, "zDistance", -0.5)}, host.viewEvents.get(0));
        assertArrayEquals(new Object[]{11, "onChangeBlendShapes", JavaOnlyMap.of("eyeBlink_L", (double) -0.4f,
                "jawOpen", 0.5)}, host.viewEvents.get(1));
        // Unity gets userId&values with # between values, in the order angles, blend shapes,
        // distance; blend shapes are name=value scaled by 100, so 0.5 becomes 50.0 and -0.4
        // becomes -40.0.
        assertEquals(List.of("Manager.ChangeEuler(7&-0.5#0.25#-0.125)",
                "Manager.ChangeBlendShape(7&eyeBlink_L=-40.0#jawOpen=50.0#)",
                "Manager.ChangeDistance(7&0.25#0.5#-0.5)"), unityMessages());
    }

    @Test
    public void lostFaceIsReportedOnce() {
        setUserId(7);
        command("start");
        camera.onSurfaceCreated(null, null);
        frame(face());
        host.viewEvents.clear();
        // Two empty frames yield one event: the loss is reported when the face goes, not on each
        // frame without one.
        frame(null);
        frame(null);
        assertEquals(1, host.viewEvents.size());
        assertArrayEquals(new Object[]{11, "onFaceRemoved", null}, host.viewEvents.get(0));
    }

    @Test
    public void nothingIsSentBeforeUserIdOrAfterStop() {
        command("start");
        camera.onSurfaceCreated(null, null);
        frame(face());
        assertTrue(host.viewEvents.isEmpty());

        setUserId(7);
        command("stop");
        frame(face());
        assertTrue(host.viewEvents.isEmpty());
        // Unity's log is empty as well, so the earlier frame without a userId sent nothing to
        // Unity either.
        assertTrue(unityMessages().isEmpty());
    }
}
