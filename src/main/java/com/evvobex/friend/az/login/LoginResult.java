/*
 * Holds one login outcome and serializes it as the JSON string handed to JavaScript.
 */
package com.evvobex.friend.az.login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {

    /**
     * Set to 0 on success, 1 on error, 2 on cancel, or 3 for an unknown message code.
     */
    public int errCode;
    public String errMsg;
    public String openId;
    public String unionId;
    public String userName;
    public String userIcon;
    public int userGender;

    @Override
    public String toString() {
        // org.json drops a key whose value is null, so a failed login omits openId through
        // userIcon while userGender still appears as 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", errCode);
            jsonObject.put("errMsg", errMsg);
            jsonObject.put("openId", openId);
            jsonObject.put("unionId", unionId);
            jsonObject.put("userName", userName);
            jsonObject.put("userIcon", userIcon);
            jsonObject.put("userGender", userGender);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
