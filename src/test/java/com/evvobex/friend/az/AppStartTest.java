/*
 * Starts the app through JsHost and checks which JS-facing modules and views it registers, and
 * that a log upload reaches JS as one device event.
 */
package com.evvobex.friend.az;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvobex.friend.az.log.LogModule;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersEveryModuleAndView() {
        JsHost host = new JsHost();
        // Set equality fails on any missing or extra name but ignores order.
        assertEquals(Set.of("LogNativeModule", "LoginMgr", "PaymentMgr", "PushMgr", "PcmModule", "SoundPoolModule"),
                host.modules.keySet());
        assertEquals(Set.of("FaceTrackingView"), host.viewManagers.keySet());
    }

    @Test
    public void uploadLogReachesJsListeners() {
        JsHost host = new JsHost();
        LogModule.instance().uploadLog("crash at 12:00");
        // One event also shows that starting the app emits none.
        assertEquals(1, host.deviceEvents.size());
        assertArrayEquals(new Object[]{"onUploadLog", "crash at 12:00"}, host.deviceEvents.get(0));
    }
}
