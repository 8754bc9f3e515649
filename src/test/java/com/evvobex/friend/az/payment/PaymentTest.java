/*
 * Runs PaymentMgr's WeChat and Alipay payments against a local BusinessServer that keeps the
 * orders the module creates. Each test points the module at a new server with rnSetBusiness,
 * starts a payment, lets JsHost.wechatAnswers play WeChat's answer where needed, and reads the
 * callback's arguments: a success flag, then a message.
 */
package com.evvobex.friend.az.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvobex.friend.az.JsHost;

import business.BusinessServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private PaymentModule payment;
    private BusinessServer server;
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() throws Exception {
        payment = new JsHost().module("PaymentMgr");
        server = new BusinessServer("key-1", "token-1");
        payment.rnSetBusiness("key-1", "token-1", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Object[] answer() throws Exception {
        assertTrue(JsHost.await(() -> !answers.isEmpty()));
        return answers.remove(0);
    }

    private JSONObject startWechatPay(String payId) throws Exception {
        payment.rnStartWX(payId, answers::add);
        // The order returned is the server's own JSON, so a change to it is what the module's
        // later check sees.
        assertTrue(JsHost.await(() -> server.orders.size() == 1));
        return server.orders.values().iterator().next();
    }

    @Test
    public void wechatUnpaidFails() throws Exception {
        // The server takes an order only with the key and token that rnSetBusiness gave.
        JSONObject order = startWechatPay("coins_60");
        // payWay is 2 for WeChat here and 1 for Alipay in the last test.
        assertEquals(2, order.getInt("payWay"));
        assertEquals("coins_60", order.getString("payId"));
        assertEquals("official", order.getString("cd"));
        // -2 is WeChat's user-cancel code; the payment fails and the order stays at state 0.
        JsHost.wechatAnswers(-2);
        assertEquals(false, answer()[0]);
        assertEquals(0, order.getInt("orderState"));
    }

    @Test
    public void wechatPaidIsCheckedWithTheServer() throws Exception {
        // Setting orderState 1 before WeChat's success answer lets the module's check with the
        // server pass.
        startWechatPay("coins_60").put("orderState", 1);
        JsHost.wechatAnswers(0);
        assertArrayEquals(new Object[]{true, "支付成功"}, answer());
    }

    @Test
    public void orderUnknownToTheServerFailsTheCheck() throws Exception {
        startWechatPay("coins_60");
        // With the order gone from the server, WeChat's success alone does not make the payment
        // succeed.
        server.orders.clear();
        JsHost.wechatAnswers(0);
        assertArrayEquals(new Object[]{false, "验单失败"}, answer());
    }

    @Test
    public void emptyPayIdOrNoServerFails() throws Exception {
        payment.rnStartWX("", answers::add);
        assertArrayEquals(new Object[]{false, "计费点为空"}, answer());
        payment.rnStartAliPay("", answers::add);
        assertArrayEquals(new Object[]{false, "计费点为空"}, answer());

        // A stopped server makes fetching the order fail, with its own message.
        server.stop();
        payment.rnStartWX("coins_60", answers::add);
        assertArrayEquals(new Object[]{false, "获取订单信息失败"}, answer());
    }

    @Test
    public void alipayWithoutAlipayServerFails() throws Exception {
        // A phone has been up for a while; Alipay refuses a first call within 3 s of the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // No Alipay server runs here, so the payment fails, yet the order was created with payWay
        // 1.
        payment.rnStartAliPay("coins_60", answers::add);
        assertArrayEquals(new Object[]{false, "支付失败"}, answer());
        assertEquals(1, server.orders.values().iterator().next().getInt("payWay"));
    }
}
