package business;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the business server (not to be had here): plain JDK HTTP on 127.0.0.1 and a free
 * port. query_pay makes a new unpaid order, receipt_pay answers its state. As a billing stand-in it
 * never marks an order paid itself.
 */
public class BusinessServer {

    /**
     * Each order by its id: the request that made it, with its "orderState" (0 = unpaid).
     */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final String key;
    private final String token;
    private final HttpServer server;

    /**
     * Answers only requests that carry this key and token in X-CC-KEY and X-CC-TOKEN.
     */
    public BusinessServer(String key, String token) throws IOException {
        this.key = key;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/pri/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers 400 with an empty body to what it refuses: a wrong key or token, an unknown path or
     * pay way, no payId.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String answer = "";
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            boolean allowed = key.equals(exchange.getRequestHeaders().getFirst("X-CC-KEY"))
                    && token.equals(exchange.getRequestHeaders().getFirst("X-CC-TOKEN"));
            if (allowed && path.endsWith("/query_pay")) {
                answer = queryPay(request);
            } else if (allowed && path.endsWith("/receipt_pay")) {
                JSONObject order = orders.get(request.optString("orderId"));
                answer = response(new JSONObject().put("orderState", order == null ? -1 : order.getInt("orderState")));
            }
        } catch (JSONException e) {
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(bytes.length == 0 ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    /**
     * A new order for the payId, with what the app's pay way needs: 2 for WeChat, 1 for Alipay.
     */
    private String queryPay(JSONObject request) throws JSONException {
        String payId = request.optString("payId");
        String orderId = UUID.randomUUID().toString().replace("-", "");
        JSONObject orderData = new JSONObject();
        int payWay = request.optInt("payWay");
        if (payId.isEmpty()) {
            return "";
        } else if (payWay == 2) {
            orderData.put("appId", request.optString("appId"));
            orderData.put("partnerId", key);
            orderData.put("prepayId", "wx" + orderId);
            orderData.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            orderData.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            orderData.put("sign", Integer.toHexString((orderData.toString() + token).hashCode()));
        } else if (payWay == 1) {
            String bizContent = new JSONObject().put("out_trade_no", orderId).put("subject", payId).toString();
            orderData.put("orderInfo", "app_id=" + request.optString("appId")
                    + "&method=alipay.trade.app.pay&biz_content=" + URLEncoder.encode(bizContent, StandardCharsets.UTF_8));
        } else {
            return "";
        }
        orders.put(orderId, request.put("orderState", 0));
        return response(new JSONObject().put("orderId", orderId).put("orderData", orderData.toString()));
    }

    private static String response(JSONObject content) throws JSONException {
        return new JSONObject().put("response", content).toString();
    }
}
