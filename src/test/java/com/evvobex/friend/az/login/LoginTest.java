/*
 * Checks the JSON string that LoginMgr's rnWxLogin passes its callback when WeChat is absent, when
 * authorization completes and when it is cancelled. The ShareSDK outcome is fed in by calling
 * LoginInstance's callbacks directly, and result waits on the main looper for the answer.
 */
package com.evvobex.friend.az.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvobex.friend.az.JsHost;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginModule login;
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() {
        login = new JsHost().module("LoginMgr");
    }

    private JSONObject result() throws Exception {
        // Removing the answer lets a later login in the same test read only its own result.
        assertTrue(JsHost.await(() -> !answers.isEmpty()));
        return new JSONObject((String) answers.remove(0)[0]);
    }

    @Test
    public void wxLoginWithoutWeChatFails() throws Exception {
        // WeChat is not installed under Robolectric, so the constant is false and the login fails
        // with code 1 and no user fields.
        assertEquals(false, login.getConstants().get("WX_INSTALL"));
        login.rnWxLogin(answers::add);
        JSONObject result = result();
        assertEquals(1, result.getInt("errCode"));
        assertEquals("微信授权失败", result.getString("errMsg"));
        assertFalse(result.has("openId"));
        assertFalse(result.has("userName"));
    }

    /**
     * ShareSDK's answer is read when the main thread delivers it, so one posted just before the
     * login call is the one that the login gets.
     */
    @Test
    public void completedAuthorizationGivesTheUserAndCancelGivesCode2() throws Exception {
        // Both genders run in one test to pin the mapping: f gives userGender 0 and m gives 1.
        for (String gender : new String[]{"f", "m"}) {
            Platform platform = new Wechat();
            // These ShareSDK store keys feed openId, unionId, userName and userIcon, in that
            // order.
            platform.getDb().put("userID", "open-1");
            platform.getDb().put("unionid", "union-1");
            platform.getDb().put("nickname", "Lin");
            platform.getDb().put("icon", "http://icon/1.png");
            platform.getDb().put("gender", gender);
            LoginInstance.getInstance().onComplete(platform, 0, null);
            login.rnWxLogin(answers::add);
            JSONObject result = result();
            assertEquals(0, result.getInt("errCode"));
            assertEquals("open-1", result.getString("openId"));
            assertEquals("union-1", result.getString("unionId"));
            assertEquals("Lin", result.getString("userName"));
            assertEquals("http://icon/1.png", result.getString("userIcon"));
            assertEquals(gender.equals("f") ? 0 : 1, result.getInt("userGender"));
        }

        LoginInstance.getInstance().onCancel(new Wechat(), 0);
        login.rnWxLogin(answers::add);
        JSONObject result = result();
        assertEquals(2, result.getInt("errCode"));
        assertEquals("用户取消登录", result.getString("errMsg"));
        // After idling no second answer has arrived, so the cancelled login answers exactly once.
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }
}
