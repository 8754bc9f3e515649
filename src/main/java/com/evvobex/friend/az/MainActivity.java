package com.evvobex.friend.az;

import android.os.Bundle;

import com.evvobex.friend.az.payment.PaymentModule;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "friend";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before React loads, so that LoginMgr's constants and the pay calls find WeChat's api.
        PaymentModule.initPayment(this);
        super.onCreate(savedInstanceState);
    }
}
