/*
 * Drives the push module through its JS-facing calls under Robolectric, with each callback
 * appending its arguments to answers. One test checks that a device token request waits for
 * registration and that a later request gets the same token. The other plays a notification click
 * and checks the app launch, the event sent to JS, and the launch message.
 */
package com.evvobex.friend.az.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvobex.friend.az.JsHost;
import com.evvobex.friend.az.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final JsHost host = new JsHost();
    private final PushModule push = host.module("PushMgr");
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();

    @Test
    public void deviceTokenAnswersOnceRegistrationEnds() throws Exception {
        // Asked before init, so no answer can come until the registration callback posted by
        // rnInitPush has run.
        push.rnGetDeviceToken(answers::add);
        push.rnInitPush();
        assertTrue(answers.isEmpty());
        assertTrue(JsHost.await(() -> !answers.isEmpty()));
        Object[] token = answers.remove(0);
        assertNotNull(token[0]);

        push.rnGetDeviceToken(answers::add);
        // The token is now known, so this answer comes at once and matches the first.
        assertArrayEquals(token, answers.remove(0));
    }

    @Test
    public void notificationClickStartsTheAppAndReachesJs() {
        push.rnInitPush();
        UMessage msg = new UMessage();
        msg.custom = "{\"room\":7}";
        // rnInitPush must come first, since it sets the click handler that is fetched here.
        PushAgent.getInstance(host.context).getNotificationClickHandler().dealWithCustomAction(host.context, msg);

        Intent started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masked because other flags may be set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertArrayEquals(new Object[]{"NotifyEvent", "{\"room\":7}"}, host.deviceEvents.get(0));

        push.rnGetLunchMsg(answers::add);
        push.rnGetLunchMsg(answers::add);
        assertArrayEquals(new Object[]{"{\"room\":7}"}, answers.get(0));
        // The launch message is handed out once, so a second call answers null.
        assertArrayEquals(new Object[]{null}, answers.get(1));
    }
}
