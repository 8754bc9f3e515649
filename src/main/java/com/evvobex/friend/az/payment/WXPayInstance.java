/*
 * Drives a WeChat purchase: fetch prepay data from the business server, hand a PayReq to the
 * WeChat SDK, then poll the server until the order is confirmed. The SDK's answer does not return
 * here; it must be delivered from outside through payResp, which feeds the same handler as every
 * other stage. Background threads do the network work and post to mHandler, the only place
 * payCallback is invoked. The singleton keeps api, payCallback and orderId across stages, so init
 * must run before any use, and a second pay before completion overwrites the first.
 */
package com.evvobex.friend.az.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvobex.friend.az.device.DeviceUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayInstance {

    private static WXPayInstance wxPayInstance;
    private Context mContext;
    private IWXAPI api;
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_SUCCESS_FLG = 2;
    private static final int PAY_FAIL_FLG = 3;
    private CCPayCallback payCallback;

    private String orderId;

    /**
     * Uses the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that first called getInstance.
     */
    private Handler mHandler = new Handler() {


        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    HashMap<String, String> result = (HashMap<String, String>) msg.obj;
                    String errCode = result.get("errCode");
                    String errMsg = result.get("errMsg");
                    // Only an errCode of "0" leads to server verification. Any other code is
                    // reported directly, and errMsg is null when payResp received an empty
                    // message.
                    if (TextUtils.equals(errCode, "0")) {
                        checkOrder();
                    } else {
                        payCallback.onFail(Integer.parseInt(errCode), errMsg);
                    }
                    break;
                }
                case PAY_SUCCESS_FLG:
                    payCallback.onSuccess();
                    break;
                case PAY_FAIL_FLG:
                    HashMap<String, String> fResult = (HashMap<String, String>) msg.obj;
                    String errCode = fResult.get("errCode");
                    String errMsg = fResult.get("errMsg");
                    payCallback.onFail(Integer.parseInt(errCode), errMsg);
                    break;
                default:
                    break;
            }
        }
    };

    public static WXPayInstance getInstance() {
        if (wxPayInstance == null) {
            wxPayInstance = new WXPayInstance();
        }
        return wxPayInstance;
    }

    public void init(Context context) {
        mContext = context;
        // The same app id literal appears here, in getOrderInfo and in startPay, so changing it
        // means changing all three.
        String cpId = "YOUR_WECHAT_APP_ID";
        api = WXAPIFactory.createWXAPI(mContext, cpId, false);
        api.registerApp(cpId);
    }

    public void pay(String payId, CCPayCallback callback) {
        payCallback = callback;
        // An empty or null payId fails with 3001, but the failure is still delivered
        // asynchronously through the handler.
        if (TextUtils.isEmpty(payId)) {
            finishPay(false, 3001, "计费点为空");
            return;
        }
        getOrderInfo(payId);
    }


    /**
     * Entry point for the WeChat payment result. The code is sent as a decimal string, and errMsg
     * is added only when non-empty. For example, payResp(-2, "") posts {"errCode":"-2"}, and the
     * handler then reports onFail(-2, null).
     */
    public void payResp(int errCode, String errMsg) {
        Log.i("WPR", "wx payResp errCode : " + errCode);
        Message msg = new Message();
        msg.what = SDK_PAY_FLAG;
        HashMap<String, String> result = new HashMap<>();
        result.put("errCode", errCode + "");
        if (!TextUtils.isEmpty(errMsg)) {
            result.put("errMsg", errMsg);
        }
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    private void getOrderInfo(final String payId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("payId", payId);
                    // payWay 2 sets this request apart from the Alipay one, which sends 1.
                    requestJson.put("payWay", 2);
                    requestJson.put("ipAddr", DeviceUtil.getIPAddress(mContext));
                    requestJson.put("cd", DeviceUtil.getChannel(mContext));
                    requestJson.put("plat", "1");
                    requestJson.put("appId", "YOUR_WECHAT_APP_ID");
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestJson = null;
                }
                if (requestJson != null) {
                    // This is a blocking call, hence the new thread. An empty or null reply fails
                    // with 3004.
                    String resultStr = HttpUtils.httpPost("/api/v1/pri/query_pay", requestJson.toString());
                    if (TextUtils.isEmpty(resultStr)) {
                        finishPay(false, 3004, "获取订单信息失败");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        JSONObject responseObj = jsonObject.getJSONObject("response");
                        orderId = responseObj.getString("orderId");
                        // orderData is a JSON string nested in the response and is parsed again.
                        // If any of the six fields is missing, the payment fails with 3003 before
                        // any request is sent.
                        JSONObject dataObj = new JSONObject(responseObj.getString("orderData"));
                        String appId = dataObj.getString("appId");
                        String partnerId = dataObj.getString("partnerId");
                        String prepayId = dataObj.getString("prepayId");
                        String nonceStr = dataObj.getString("nonceStr");
                        String timeStamp = dataObj.getString("timeStamp");
                        String sign = dataObj.getString("sign");
                        startPay(appId, partnerId, prepayId, nonceStr, timeStamp, sign);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishPay(false, 3003, "JSON解析失败");
                    }
                } else {
                    finishPay(false, 3002, "JSONException");
                }
            }
        }).start();
    }

    /**
     * Runs on the getOrderInfo worker thread. The request carries the fixed app id and the fixed
     * package value "Sign=WXPay" alongside the server's signed fields, and the outcome later comes
     * back through payResp.
     */
    private void startPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = partnerId;
        request.prepayId= prepayId;
        request.nonceStr= nonceStr;
        request.timeStamp= timeStamp;
        request.sign= sign;
        request.packageValue = "Sign=WXPay";
        api.sendReq(request);
    }

    private void checkOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("orderId", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestJson = null;
                }
                if (requestJson != null) {
                    // Polls at most 10 times, each followed by a 2 s sleep, so a pending order
                    // ends with 3005 after roughly 20 s plus request time.
                    for (int i = 0; i < 10; i ++) {
                        String res = HttpUtils.httpPost("/api/v1/pri/receipt_pay", requestJson.toString());
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                JSONObject resData = jsonObject.getJSONObject("response");
                                int orderStatus = resData.getInt("orderState");
                                // orderState 1 succeeds and any negative state fails with 3006. A
                                // state of 0 or another positive value, an empty reply, or bad
                                // JSON triggers another poll.
                                if (orderStatus == 1) { //成功
                                    finishPay(true, 0, null);
                                    return;
                                } else if (orderStatus < 0) { //失败
                                    finishPay(false, 3006, "验单失败");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    finishPay(false, 3005, "验单超时");
                } else {
                    finishPay(false, 3002, "JSONException");
                }
            }
        }).start();
    }

    /**
     * Wraps every outcome in a handler message, so payCallback runs on the handler's thread.
     * Failure codes travel as strings and are parsed back there.
     */
    private void finishPay(boolean success, int errCode, String errMsg) {
        Log.i("WPR", "wx finishPay errCode : " + errCode + ", errMsg : " + errMsg);
        Message msg = new Message();
        if (success) {
            msg.what = PAY_SUCCESS_FLG;
        } else {
            msg.what = PAY_FAIL_FLG;
            HashMap<String, String> payResult = new HashMap<>();
            payResult.put("errCode", errCode + "");
            payResult.put("errMsg", errMsg);
            msg.obj = payResult;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Requires init to have run first, since api is null until then.
     */
    public boolean isInstallWx() {
        return api.isWXAppInstalled();
    }
}
