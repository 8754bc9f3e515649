/*
 * Builds a WeChat API object for the app id and lets it parse the launching Intent, or a later
 * one, and call back onResp. A pay response's code and text go to WXPayInstance, and the activity
 * finishes after any response.
 */
package com.evvobex.friend.az.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvobex.friend.az.payment.WXPayInstance;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with its answer to a pay request; hands the answer on to WXPayInstance.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer when WeChat reaches this
        // activity again while it is open.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayInstance.getInstance().payResp(resp.errCode, resp.errStr);
        }
        // Finishing here for every response type, pay or not, keeps this empty activity off the
        // back stack.
        finish();
    }
}
