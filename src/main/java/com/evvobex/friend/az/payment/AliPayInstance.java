/*
 * Drives an Alipay purchase in three stages: fetch signed order data from the business server, run
 * the Alipay SDK payment, then poll the server until it confirms the order. Each stage runs on its
 * own background thread and reports back through mHandler, which is the only place payCallback is
 * invoked. The singleton keeps payCallback and orderId between stages, so one payment must finish
 * before the next pay call, or the later call overwrites them. init must run first with an
 * Activity, since mContext feeds DeviceUtil and is cast for PayTask.
 */
package com.evvobex.friend.az.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evvobex.friend.az.device.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayInstance {

    private static AliPayInstance aliPayInstance;
    private Context mContext;
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_SUCCESS_FLG = 2;
    private static final int PAY_FAIL_FLG = 3;
    private CCPayCallback payCallback;

    private String orderId;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first calls getInstance, and every callback runs on that thread.
     */
    private Handler mHandler = new Handler() {


        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    // Only a resultStatus of exactly "9000" moves on to server verification. Any
                    // other status is parsed as an integer and reported as that failure code, with
                    // no server check.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkOrder();
                    } else {
                        payCallback.onFail(Integer.parseInt(resultStatus), "支付失败");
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

    public static AliPayInstance getInstance() {
        if (aliPayInstance == null) {
            aliPayInstance = new AliPayInstance();
        }
        return aliPayInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * An empty or null payId fails at once with 2001, but the failure is still delivered
     * asynchronously through the handler.
     */
    public void pay(String payId, CCPayCallback callback) {
        payCallback = callback;
        if (TextUtils.isEmpty(payId)) {
            finishPay(false, 2001, "计费点为空");
            return;
        }
        getOrderInfo(payId);
    }

    private void getOrderInfo(final String payId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("payId", payId);
                    requestJson.put("payWay", 1);
                    requestJson.put("ipAddr", DeviceUtil.getIPAddress(mContext));
                    requestJson.put("cd", DeviceUtil.getChannel(mContext));
                    requestJson.put("plat", "1");
                    requestJson.put("appId", "YOUR_ALIPAY_APP_ID");
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestJson = null;
                }
                if (requestJson != null) {
                    // This is a blocking network call, which is why it runs on a new thread. An
                    // empty or null reply gives 2004.
                    String resultStr = HttpUtils.httpPost("/api/v1/pri/query_pay", requestJson.toString());
                    if (TextUtils.isEmpty(resultStr)) {
                        finishPay(false, 2004, "获取订单信息失败");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        JSONObject responseObj = jsonObject.getJSONObject("response");
                        orderId = responseObj.getString("orderId");
                        // orderData is itself a JSON string inside the response, so it is parsed a
                        // second time to reach orderInfo. Any missing key here gives 2003.
                        JSONObject dataObj = new JSONObject(responseObj.getString("orderData"));
                        String orderInfo = dataObj.getString("orderInfo");
                        startPay(orderInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finishPay(false, 2003, "JSON解析失败");
                    }
                } else {
                    finishPay(false, 2002, "JSONException");
                }
            }
        }).start();
    }

    private void startPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity)mContext);
                // payV2 is a blocking call, so it runs on its own thread. Its result map goes to
                // the handler as SDK_PAY_FLAG.
                Map<String, String> result = alipay.payV2(orderInfo,true);
                Message msg = new Message(); msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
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
                    // Polls at most 10 times and sleeps 2 s after each attempt. An order left
                    // pending therefore ends with 2005 after about 20 s plus request time.
                    for (int i = 0; i < 10; i ++) {
                        String res = HttpUtils.httpPost("/api/v1/pri/receipt_pay", requestJson.toString());
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                JSONObject resData = jsonObject.getJSONObject("response");
                                int orderStatus = resData.getInt("orderState");
                                // orderState 1 succeeds and any negative state fails with 3006. A
                                // state of 0 or another positive value, an empty reply, or
                                // unparsable JSON all lead to another attempt.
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
                    finishPay(false, 2005, "验单超时");
                } else {
                    finishPay(false, 2002, "JSONException");
                }
            }
        }).start();
    }

    /**
     * Turns every outcome into a handler message, so payCallback is always called on the handler's
     * thread. The failure code travels in the map as a decimal string and is parsed back in
     * handleMessage.
     */
    private void finishPay(boolean success, int errCode, String errMsg) {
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

}
