package com.evvobex.friend.az;

import com.evvobex.friend.az.payment.PaymentModule;

import business.BusinessServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and prints the JS names of the native modules and views that it registers, then
 * runs a WeChat payment against the business server stand-in that WeChat answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        JsHost host = new JsHost();
        System.out.println("Native modules: " + String.join(", ", host.modules.keySet()));
        System.out.println("Native views: " + String.join(", ", host.viewManagers.keySet()));

        BusinessServer server = new BusinessServer("example-key", "example-token");
        PaymentModule payment = host.module("PaymentMgr");
        payment.rnSetBusiness("example-key", "example-token", server.url());
        List<Object[]> answers = new CopyOnWriteArrayList<>();
        payment.rnStartWX("coins_60", answers::add);
        JsHost.wechatAnswers(-2);
        JsHost.await(() -> !answers.isEmpty());
        System.out.println("rnStartWX(coins_60) answers " + Arrays.toString(answers.get(0)));
        server.stop();
    }
}
