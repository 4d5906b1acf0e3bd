/*
 * Serves the app's HTTP API from memory under one lock: handle and the test hooks are
 * synchronized, so the code, account and order maps are touched by one thread at a time. Paths
 * under /icons/ and /pay/ get the icon or an order page; any other path must carry a JSON object
 * body and goes through api, and a RuntimeException on the way, such as a missing field or an
 * unknown order, becomes a 400 answer with code 40000. Login consumes the code left by
 * sendValidateCode and makes an account on first use, with ids counted from 1; checkCoverages
 * takes the product's price from the balance only once the device is found, and pays/create
 * records an unpaid order whose payUrl leads to its page. JSON answers share one envelope whose
 * success is true just when errorCode is empty.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import stubs.LoopbackServer;

/**
 * Stand-in for the app's backend (the real one can't be had): a small HTTP server on this
 * machine's loopback that keeps its state in memory, seeded from products.json and
 * coverages.json. SMS and payment are services that are not rebuilt: a code is only printed to
 * the log, and an order stays unpaid unless a test calls payOrder.
 */
public class BackendServer extends LoopbackServer {
    private static final String ERROR_NO_BALANCE = "20001";

    private final JsonArray plates;
    private final JsonObject coverages;
    private final byte[] icon;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new HashMap<>();

    public BackendServer() throws IOException {
        plates = JsonParser.parseString(new String(data("products.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        coverages = JsonParser.parseString(new String(data("coverages.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        icon = data("icon.png");
        start();
    }

    /** The last code sent to this number: a test's view of the SMS that is not sent. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Test-only: marks the order paid and credits its account. Nothing over HTTP does this. */
    public synchronized void payOrder(int orderId) {
        JsonObject order = orders.get(orderId);
        if (order.get("paid").getAsBoolean()) {
            return;
        }
        order.addProperty("paid", true);
        JsonObject account = accountById(order.get("userId").getAsInt());
        account.addProperty("avaBalance", account.get("avaBalance").getAsDouble() + order.get("amount").getAsDouble());
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/icons/")) {
                send(exchange, 200, "image/png", icon);
            } else if (path.startsWith("/pay/")) {
                JsonObject order = orders.get(Integer.parseInt(path.substring(5)));
                String page = "<html><head><title>订单" + order.get("id") + "</title></head><body><h1>订单"
                        + order.get("id") + "</h1><p>金额:" + order.get("amount") + "元</p><p>支付方式:"
                        + ("24".equals(order.get("productId").getAsString()) ? "微信" : "支付宝") + "</p><p>"
                        + (order.get("paid").getAsBoolean() ? "已支付" : "未支付") + "</p></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                api(exchange, path, body);
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "40000", "请求错误:" + e.getMessage(), JsonNull.INSTANCE);
        }
    }

    private void api(HttpExchange exchange, String path, JsonObject body) throws IOException {
        switch (path) {
            case "/api/users/sendValidateCode": {
                String mobile = body.get("mobile").getAsString();
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[backend stand-in] SMS to " + mobile + ": " + code);
                answer(exchange, 200, "", "", JsonNull.INSTANCE);
                return;
            }
            case "/api/users/login": {
                String mobile = body.get("mobile").getAsString();
                String code = codes.get(mobile);
                if (code == null || !body.has("smsCode") || !code.equals(body.get("smsCode").getAsString())) {
                    answer(exchange, 400, "10001", "验证码错误", JsonNull.INSTANCE);
                    return;
                }
                codes.remove(mobile);
                JsonObject account = accounts.get(mobile);
                if (account == null) {
                    account = new JsonObject();
                    account.addProperty("id", accounts.size() + 1);
                    account.addProperty("mobile", mobile);
                    account.addProperty("avaBalance", 0.0);
                    accounts.put(mobile, account);
                }
                JsonObject data = new JsonObject();
                data.add("id", account.get("id"));
                data.add("mobile", account.get("mobile"));
                answer(exchange, 200, "", "", data);
                return;
            }
            case "/api/users/getAppInfo": {
                JsonObject account = body.has("mobile") ? accounts.get(body.get("mobile").getAsString()) : null;
                JsonObject data = new JsonObject();
                data.addProperty("qiniuDomain", url() + "/icons");
                data.addProperty("isNeedReLogin", account == null);
                if (account != null) {
                    JsonObject acc = new JsonObject();
                    acc.add("avaBalance", account.get("avaBalance"));
                    JsonObject userInfo = new JsonObject();
                    userInfo.add("id", account.get("id"));
                    userInfo.add("mobile", account.get("mobile"));
                    data.add("acc", acc);
                    data.add("userInfo", userInfo);
                }
                answer(exchange, 200, "", "", data);
                return;
            }
            case "/api/products/getAllProductPlate":
                answer(exchange, 200, "", "", plates);
                return;
            case "/api/orders/checkCoverages": {
                JsonObject account = accountById(body.get("userId").getAsInt());
                JsonObject product = product(body.get("productId").getAsInt());
                if (account == null || product == null) {
                    answer(exchange, 200, "20003", "用户或产品不存在", JsonNull.INSTANCE);
                    return;
                }
                double price = product.get("sellingPrice").getAsDouble();
                double balance = account.get("avaBalance").getAsDouble();
                if (balance < price) {
                    answer(exchange, 200, ERROR_NO_BALANCE, "余额不足,请充值", JsonNull.INSTANCE);
                    return;
                }
                JsonElement facts = coverages.get(body.get("sn").getAsString());
                if (facts == null) {
                    answer(exchange, 200, "20002", "未查询到该设备", JsonNull.INSTANCE);
                    return;
                }
                account.addProperty("avaBalance", balance - price);
                answer(exchange, 200, "", "", facts);
                return;
            }
            case "/api/pays/create": {
                JsonObject account = accountById(body.get("userId").getAsInt());
                if (account == null) {
                    answer(exchange, 200, "20003", "用户不存在", JsonNull.INSTANCE);
                    return;
                }
                JsonObject order = new JsonObject();
                order.addProperty("id", orders.size() + 1);
                order.add("userId", account.get("id"));
                order.add("productId", body.get("productId"));
                order.addProperty("amount", Double.parseDouble(body.get("amount").getAsString()));
                order.addProperty("paid", false);
                orders.put(order.get("id").getAsInt(), order);
                JsonObject data = new JsonObject();
                data.addProperty("payUrl", url() + "/pay/" + order.get("id"));
                answer(exchange, 200, "", "", data);
                return;
            }
            default:
                answer(exchange, 404, "40400", "没有这个接口", JsonNull.INSTANCE);
        }
    }

    private JsonObject accountById(int id) {
        for (JsonObject account : accounts.values()) {
            if (account.get("id").getAsInt() == id) {
                return account;
            }
        }
        return null;
    }

    private JsonObject product(int id) {
        for (JsonElement plate : plates) {
            for (JsonElement product : plate.getAsJsonObject().getAsJsonArray("productInfos")) {
                if (product.getAsJsonObject().get("id").getAsInt() == id) {
                    return product.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String errorCode, String errorMsg, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", errorCode.isEmpty());
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorMsg", errorMsg);
        answer.add("data", data);
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
