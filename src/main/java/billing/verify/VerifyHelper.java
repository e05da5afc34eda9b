/*
 * Sends one purchase to a verification server and tracks its result. verifyPurchase builds a
 * PurchaseOrder, makes it the only entry of the in-memory orders list, saves it to the local order
 * database if its id is new, and then submitOrder posts the order's fields in encrypted form.
 * Replies from the submit, result-poll and retry endpoints are parsed the same way and handed to
 * updateOrderState. That method finds the order by purchase code and token and either reports to
 * the VerifyListener or, on code 100, schedules checkOrders to poll the result endpoint three
 * seconds later using the stored request token. init must run first, because it sets orderStore
 * and the client fields that every request carries.
 */
package billing.verify;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GIAPConfig;

import adid.AdIdReader;

import common.Logger;
import common.TaskScheduler;

import crypto.CryptoUtils;

import data.ClientInfo;
import data.OrderDatabase;

import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpResponse;

import utils.AppUtils;
import utils.AttributionHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyHelper {

    /**
     * Shared filter value: checkOrders and updateOrderState act only on orders whose
     * billingResponse equals it, and verifyDefaultPurchase passes it through. The parameter of the
     * same name in verifyPurchase shadows this field and does not change it.
     */
    public static int purchaseCode; // 购买后返回的code值
    /**
     * The pattern has quoted literal T and Z characters followed by a numeric zone offset. The
     * same instance formats localTime in verifyPurchase and parses it back in isWithinVerifyTime,
     * so both uses depend on this one pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    private OrderDatabase orderStore;

    private static final VerifyHelper instance = new VerifyHelper();
    private static volatile boolean enabled = true;

    // 接口
    private VerifyListener verifyListener = null;
    private StateCallback stateCallback = null;
    private ResultCallback resultCallback = null;
    private RequestCallback requestCallback = null;
    /**
     * Created or cleared on each verifyPurchase call, so it holds at most the latest order;
     * checkOrders and updateOrderState scan it to match replies.
     */
    private ArrayList<PurchaseOrder> orders = null;
    /**
     * Set by scheduleCheckOrder and cleared at the end of checkOrders, so at most one poll is
     * scheduled at a time.
     */
    private boolean checkingOrder = false; // 正在检测中
    private Timer checkTimer = null;
    private JSONObject cachedJson = null;

    private VerifyHelper() {
    }

    /**
     * Runs from the scheduled task and polls the result endpoint for every order that still has
     * reply code 100 and the current purchase code.
     */
    private void checkOrders() {
        log("[checkOrder] ");
        if (orders == null) {
            log("[checkOrder] orders == null");
            return;
        }
        for (PurchaseOrder order : orders) {
            if (order.billingResponse == purchaseCode && order.responseState == 100) {
                log("[checkOrder] -> signResult - orderId: " + order.orderId);
                requestSignResult(order);
            }
        }
        // Cleared once the requests are sent, not when their replies arrive, so a reply that is
        // 100 again can schedule the next round.
        checkingOrder = false;
    }

    public static VerifyHelper getInstance() {
        return instance;
    }

    /**
     * 判断是否超过了校验时间
     */
    private boolean isWithinVerifyTime(PurchaseOrder order) {
        // Measures the time since the order was stamped and compares it with the configured
        // maximum verify time.
        try {
            long localTime =
                    dateFormat.parse(order.localTime).getTime();
            long currentTime = System.currentTimeMillis();
            // The extra 3000 ms equals one poll delay, so the window ends one poll early. For
            // example, with a maximum of 60000 ms and 58000 ms elapsed, 58000 + 3000 = 61000
            // exceeds the limit and the method returns false.
            long intervalTime = currentTime - localTime + 3 * 1000L;
            long maxVerifyTime = GIAPConfig.getMaxVerifyTime();
            boolean isMax = intervalTime > maxVerifyTime;
            return !isMax;
        } catch (ParseException e) {
            e.printStackTrace();
            // When localTime cannot be parsed, the order counts as still within time, so polling
            // goes on.
            return true;
        }
    }

    private void log(String msg) {
        Logger.log("SDK_Northwind_VerifyHelper", msg);
    }

    /**
     * 保存购买记录
     */
    private void saveLocalOrder(PurchaseOrder order) {
        // Records the order in the local database in the JSON shape that the billing library's
        // Purchase class parses, keyed by order id and purchase time.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", order.getOrderId());
            jsonObject.put("packageName", order.getPackageName());
            jsonObject.put("purchaseTime", order.getPurchaseTime());
            jsonObject.put("purchaseToken", order.getPurchaseToken());
            jsonObject.put("purchaseState", order.getPurchaseState());
            jsonObject.putOpt("originalJson", "originalJson");
            jsonObject.putOpt("skus", order.getProductId());
            jsonObject.putOpt("signature", "signature");
            jsonObject.putOpt("quantity", "quantity");
            jsonObject.putOpt("developerPayload", "developerPayload");
            jsonObject.putOpt("accountIdentifiers", "accountIdentifiers");
            log("本地不存在此订单id，需要保存记录:" + jsonObject.toString());
            // The Purchase constructor parses this JSON and can throw JSONException, which the
            // catch below only prints.
            Purchase purchase = new Purchase(jsonObject.toString(), "signature");
            orderStore.saveOrder(purchase.getOrderId(), purchase.getPurchaseTime(), purchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送订单验证
     */
    private void submitOrder(final PurchaseOrder order) {
        // A null order is ignored. Otherwise this saves the order's current fields to the
        // database, then posts them to the submit endpoint and handles the reply.
        if (order == null) return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", order.orderId);
            jsonObject.put("packageName", order.packageName);
            jsonObject.put("purchaseTime", order.purchaseTime);
            jsonObject.put("purchaseToken", order.purchaseToken);
            // 根据productType来选择productId 或 subscriptionId
            String keyId = GIAPConfig.INAPP.equals(order.productType) ? "productId" :
                    "subscriptionId";
            jsonObject.put(keyId, order.productId);
            jsonObject.put("billingResponse", order.billingResponse);
            jsonObject.put("localTime", order.localTime);
            jsonObject.put("expandInfo", order.expandInfo);
            jsonObject.put("appVersion", ClientInfo.appVersion);
            jsonObject.put("sdkVersion", GIAPConfig.getVersion());
            jsonObject.put("price", order.price);
            jsonObject.put("priceAmountMicros", order.priceAmountMicros);
            jsonObject.put("priceCurrencyCode", order.priceCurrencyCode);

            // The request body carries only the single sign field, which holds the whole encrypted
            // payload built above.
            final JSONObject signBody = new JSONObject();

            jsonObject.put("platform", ClientInfo.platform);
            jsonObject.put("gaid", ClientInfo.gaid);
            jsonObject.put("appsflyerId", ClientInfo.appsflyerId);
            jsonObject.put("adjustId", AttributionHelper.getAdjustId());
            jsonObject.put("fineboostId", "");
            jsonObject.put("osv", ClientInfo.osVersion);
            jsonObject.put("model", ClientInfo.model);
            jsonObject.put("language", ClientInfo.language);
            jsonObject.put("country", ClientInfo.country);

            String jsonStr = jsonObject.toString();
            log("--- send request: " + jsonStr);
            String sign = CryptoUtils.encrypt(jsonStr);
            signBody.put("sign", sign);

            try {
                // Runs before the request, so the stored record reflects these fields even if the
                // post fails; any exception here is only printed and the request is still sent.
                boolean success = orderStore.updateOrder(order.orderId, order.productType,
                        order);
                log(success ? "send 更新订单信息成功" : "send 更新订单信息失败");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 根据productType来选择请求地址
            String requestUrl = "https://iap-server.example/iap/purchase/google/submit";
            // Only the subscription type switches to the subscription endpoint; any other type,
            // including null, uses the purchase endpoint.
            if (GIAPConfig.SUBS.equals(order.productType)) {
                requestUrl = "https://iap-server.example/iap/subscribe/google/submit";

            }

            log("[send] requestUrl==>" + requestUrl);

            HttpClient.post(requestUrl, signBody.toString(), new HttpCallback() {


                @Override
                public void onFailure(HttpCall call, IOException e) {
                    // A failed submit is only logged: no listener is told and nothing is retried,
                    // unlike a failed result poll.
                    e.printStackTrace();
                    log("[onFailure]: " + e.getMessage());
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        byte[] data = response.body;
                        // The body is read as UTF-8, decrypted, and then parsed as JSON, so a
                        // failure at any of these steps lands in the catch below.
                        String respContent = new String(data, "utf-8");
                        respContent = CryptoUtils.decrypt(respContent);
                        log("[send] respContent==>" + respContent);
                        JSONObject jo = new JSONObject(respContent);
                        // optInt returns 0 when code is absent, which falls to the last branch and
                        // then to onVerifyError with 0.
                        int code = jo.optInt("code");
                        String orderId = order.orderId;
                        String purchaseToken = order.purchaseToken;
                        // Stays -1 unless a 200 reply carries a data object, and -1 tells
                        // updateOrderState that no payment state is known yet.
                        int purchaseState = -1;
                        if (code == 200) {
                            JSONObject jsonData = jo.optJSONObject("data");
                            if (jsonData != null) {
                                orderId = jsonData.optString("orderId", orderId);
                                purchaseToken =
                                        jsonData.optString("purchaseToken",
                                                purchaseToken);
                                // optInt returns 0 when the key is absent, and 0 is the paid value
                                // that updateOrderState reports as finished.
                                purchaseState = jsonData.optInt("purchaseState");
                                // Defaults to 2 when the server omits purchaseType.
                                order.purchaseType = jsonData.optInt(
                                        "purchaseType", 2);

                                if (GIAPConfig.INAPP.equals(order.productType)) {
                                    // For in-app items, a missing consumptionState falls back to 1
                                    // when auto-consume is configured and to 0 otherwise.
                                    int defaultState = GIAPConfig.canAutoConsume() ? 1 : 0;
                                    order.consumptionState = jsonData.optInt(
                                            "consumptionState", defaultState);
                                } else {
                                    // Subscription timing fields; missing keys become 0, or false
                                    // for autoRenewing.
                                    order.startTimeMillis = jsonData.optLong("startTimeMillis");
                                    order.expiryTimeMillis = jsonData.optLong("expiryTimeMillis");
                                    order.serverTimeMillis = jsonData.optLong("serverTimeMillis");
                                    order.autoRenewing = jsonData.optBoolean("autoRenewing");
                                }

                                // Only a paid state marks the order as verified in the database,
                                // with flag 1.
                                if (purchaseState == 0) {
                                    boolean success =
                                            orderStore.updateVerifyState(
                                                    orderId, order, 1);
                                    log(
                                            success ? "send onResponse purchaseState==0 更新验证状态成功"
                                                    : "send onResponse purchaseState==0 更新验证状态失败");
                                }
                            }
                        } else if (code == 100) {
                            // On code 100, data holds the request token that requestSignResult
                            // later reads. optString returns an empty string when data is absent,
                            // so nothing is stored in that case.
                            String requestToken = jo.optString("data");
                            if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                                boolean success =
                                        orderStore.updateRequestToken(orderId, requestToken);
                                log(
                                        success ? "send onResponse 当前验证订单中 更新requestToken成功"
                                                : "send onResponse 当前验证订单中 更新requestToken失败");
                            }
                        } else {
                            String codeMsg = jo.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + codeMsg + ", next will check order again with google");
                        }
                        // Runs for every parsed reply, with the server's token when it sent one
                        // and the order's own token otherwise.
                        updateOrderState(purchaseToken, code, purchaseState);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The catch also covers exceptions thrown by listener callbacks inside
                        // updateOrderState, and those are reported as error 203 too.
                        if (verifyListener != null) {
                            verifyListener.onVerifyError(203, order); // 203 return的json串解析异常
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestSignResult(final PurchaseOrder order) {
        if (order == null) return;

        // The token exists only if an earlier reply had code 100 with a token. Without it the poll
        // cannot run, so the listener receives error 305.
        String requestToken = orderStore.getRequestToken(order.orderId);
        if (requestToken == null) {
            log("[signResult] - requestToken is null");
            if (verifyListener != null) {
                verifyListener.onVerifyError(305, order);
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Same payload as submitOrder with requestToken added, posted to the result endpoints
            // instead of the submit endpoints.
            jsonObject.put("requestToken", requestToken);
            jsonObject.put("orderId", order.orderId);
            jsonObject.put("packageName", order.packageName);
            jsonObject.put("purchaseTime", order.purchaseTime);
            jsonObject.put("purchaseToken", order.purchaseToken);
            // 根据productType来选择productId 或 subscriptionId
            String keyId = GIAPConfig.INAPP.equals(order.productType) ? "productId" : "subscriptionId";
            jsonObject.put(keyId, order.productId);
            jsonObject.put("billingResponse", order.billingResponse);
            jsonObject.put("localTime", order.localTime);
            jsonObject.put("expandInfo", order.expandInfo);
            jsonObject.put("appVersion", ClientInfo.appVersion);
            jsonObject.put("sdkVersion", GIAPConfig.getVersion());
            jsonObject.put("price", order.price);
            jsonObject.put("priceAmountMicros", order.priceAmountMicros);
            jsonObject.put("priceCurrencyCode", order.priceCurrencyCode);

            final JSONObject signBody = new JSONObject();

            jsonObject.put("platform", ClientInfo.platform);
            jsonObject.put("gaid", ClientInfo.gaid);
            jsonObject.put("appsflyerId", ClientInfo.appsflyerId);
            jsonObject.put("adjustId", AttributionHelper.getAdjustId());
            jsonObject.put("fineboostId", "");
            jsonObject.put("osv", ClientInfo.osVersion);
            jsonObject.put("model", ClientInfo.model);
            jsonObject.put("language", ClientInfo.language);
            jsonObject.put("country", ClientInfo.country);

            String jsonStr = jsonObject.toString();
            log("--- [signResult] request: " + jsonStr);
            String sign = CryptoUtils.encrypt(jsonStr);
            signBody.put("sign", sign);

            String requestUrl = "https://iap-server.example/iap/purchase/google/result";
            if (GIAPConfig.SUBS.equals(order.productType)) {
                requestUrl = "https://iap-server.example/iap/subscribe/google/result";
            }

            log("[signResult] requestUrl==>" + requestUrl);

            // The reply is handled exactly as in submitOrder, including the 100, 200 and other
            // branches.
            HttpClient.post(requestUrl, signBody.toString(), new HttpCallback() {


                @Override
                public void onFailure(HttpCall call, IOException e) {
                    e.printStackTrace();
                    log("[onFailure]: " + e.getMessage());
                    // Unlike a failed submit, a failed poll resends the same encrypted body to the
                    // retry endpoint.
                    retryVerify(order, signBody.toString());
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        byte[] data = response.body;
                        String respContent = new String(data, "utf-8");
                        respContent = CryptoUtils.decrypt(respContent);
                        log("[signResult] respContent==>" + respContent);
                        JSONObject jo = new JSONObject(respContent);
                        int code = jo.optInt("code");
                        String orderId = order.orderId;
                        String purchaseToken = order.purchaseToken;
                        int purchaseState = -1;
                        if (code == 200) {
                            JSONObject jsonData = jo.optJSONObject("data");
                            if (jsonData != null) {
                                orderId = jsonData.optString("orderId", orderId);
                                purchaseToken =
                                        jsonData.optString("purchaseToken",
                                                purchaseToken);
                                purchaseState = jsonData.optInt("purchaseState");
                                order.purchaseType = jsonData.optInt(
                                        "purchaseType", 2);

                                if (GIAPConfig.INAPP.equals(order.productType)) {
                                    int defaultState = GIAPConfig.canAutoConsume() ? 1 : 0;
                                    order.consumptionState = jsonData.optInt(
                                            "consumptionState", defaultState);
                                } else {
                                    order.startTimeMillis = jsonData.optLong("startTimeMillis");
                                    order.expiryTimeMillis = jsonData.optLong("expiryTimeMillis");
                                    order.serverTimeMillis = jsonData.optLong("serverTimeMillis");
                                    order.autoRenewing = jsonData.optBoolean("autoRenewing");
                                }

                                if (purchaseState == 0) {
                                    boolean success =
                                            orderStore.updateVerifyState(
                                                    orderId, order, 1);
                                    log(
                                            success ? "[signResult] onResponse purchaseState==0 更新验证状态成功"
                                                    : "[signResult] onResponse purchaseState==0 更新验证状态失败");
                                }
                            }
                        } else if (code == 100) {
                            String requestToken = jo.optString("data");
                            if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                                boolean success =
                                        orderStore.updateRequestToken(orderId, requestToken);
                                log(
                                        success ? "[signResult] onResponse 当前验证订单中 更新requestToken成功"
                                                : "[signResult] onResponse 当前验证订单中 更新requestToken失败");
                            }
                        } else {
                            String codeMsg = jo.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + codeMsg + ", next will check order again with google");
                        }
                        updateOrderState(purchaseToken, code, purchaseState);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (verifyListener != null) {
                            verifyListener.onVerifyError(203, order); // 203 return的json串解析异常
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleCheckOrder() {
        if (checkingOrder) {
            log("[startCheckOrder] onCheckingOrder is true, return");
            return;
        }
        checkingOrder = true;
        log("[startCheckOrder]");

        // Runs checkOrders 3000 ms later on the shared scheduler; a second call made before then
        // returns early because of the flag.
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                log("[scheduleTask] to checkOrder -->");
                checkOrders();
            }
        }, 3 * 1000L);
    }

    private void updateOrderState(String purchaseToken, int responseState, int purchaseState) {
        log("[updateOrderState] purchaseToken: " + purchaseToken + "; responseState: " + responseState + "; purchaseState: " + purchaseState);
        if (orders == null) {
            log("[updateOrderState] orders == null");
            return;
        }
        // A reply changes only the order whose purchase code and token both match. For example,
        // submit returns 100, so purchaseState stays -1 and a poll is scheduled; a later poll
        // returns 200 with state 0, which is copied in and reported through onVerifyFinish.
        for (PurchaseOrder order : orders) {
            if (order.billingResponse == purchaseCode &&
                    purchaseToken.equals(order.purchaseToken)) {
                order.responseState = responseState;
                // True only until a real state is stored. Because replies with code 100 pass -1,
                // repeated 100 replies keep this true and keep polling.
                boolean hasNotChecked = order.purchaseState == -1;
                if (hasNotChecked) order.purchaseState = purchaseState;

                // Updated on every match, whatever the reply code.
                order.lastCheckTime = System.currentTimeMillis();
                if (order.responseState == 200) {
                    if (hasNotChecked) {
                        if (purchaseState == 0) {
                            log("[updateOrderState] onVerifyFinish - " + order.orderId);
                            if (verifyListener != null) {
                                verifyListener.onVerifyFinish(order);
                            }
                        } else {
                            log("[updateOrderState] onVerifyError - " + order.orderId);
                            if (verifyListener != null) {
                                verifyListener.onVerifyError(order.responseState, order);
                            }
                        }
                    } else {
                        log(
                                "[updateOrderState] hasNotChecked: " + hasNotChecked + " or mVerifyPurchaseListener == null");
                    }
                } else if (order.responseState == 100) {
                    // Polling continues only while the order is within the verify window. Once the
                    // window has passed, the order is treated as verified with state 2.
                    boolean isNotMaxTime = isWithinVerifyTime(order);
                    log("[updateOrderState] hasNotChecked: "
                            + hasNotChecked + "; maxVerifyTime= "
                            + GIAPConfig.getMaxVerifyTime()
                            + "; isNotMax= " + isNotMaxTime);
                    if (hasNotChecked) {
                        if (isNotMaxTime) {
                            scheduleCheckOrder();
                        } else {
                            log("[updateOrderState] verify purchase time out, finish verify action!");
                            // Marks the order as finished with code 200, so later replies for it
                            // go through the 200 branch with hasNotChecked false and are not
                            // reported again.
                            order.responseState = 200;
                            // 验证超时, 以验证通过处理
                            order.purchaseState = 2;
                            if (GIAPConfig.INAPP.equals(order.productType)
                                    && GIAPConfig.canAutoConsume()) {
                                 order.consumptionState = 1;
                            }
                            if (verifyListener != null) {
                                verifyListener.onVerifyFinish(order);
                            }
                        }
                    }
                } else if (order.responseState == 500) {
                    if (verifyListener != null) {
                        verifyListener.onVerifyFinish(order);
                    }
                } else {
                    // Any other code, including 0 when the code is missing, goes to onVerifyError
                    // unchanged.
                    if (verifyListener != null) {
                        verifyListener.onVerifyError(order.responseState, order);
                    }
                }
            }
        }
    }

    public void init(Context context) {
        ClientInfo.platform = "1";
        ClientInfo.language = Locale.getDefault().getLanguage();
        ClientInfo.country = Locale.getDefault().getCountry();
        ClientInfo.osVersion = Build.VERSION.RELEASE;
        ClientInfo.model = Build.MODEL;
        ClientInfo.packageName = context.getPackageName();
        ClientInfo.appVersion = AppUtils.getVersionName(context);
        ClientInfo.appsflyerId = AttributionHelper.getAppsflyerId(context);
        // Must run before any verify call, because every save, update and token lookup uses
        // orderStore.
        orderStore = OrderDatabase.getInstance(context);

        try {
            // The ad id arrives through a callback, so requests sent before it fires carry
            // whatever value ClientInfo.gaid held then; an exception from the reader is only
            // logged.
            AdIdReader.read(context.getApplicationContext(),
                    new AdIdReader.OnPlayAdIdReadListener() {
                        @Override
                        public void onPlayAdIdRead(String playAdId) {
                            ClientInfo.gaid = playAdId;
                        }
                    });
        } catch (Exception e) {
            log(e.getLocalizedMessage());
        }
    }

    public void retryVerify(final PurchaseOrder order, String sign) {
        // Both retry URLs come from ClientInfo and are not set in init. The body passed in is
        // already encrypted and is sent as is.
        String requestUrl = ClientInfo.retryPurchaseUrl;
        if (GIAPConfig.SUBS.equals(order.productType)) {
            requestUrl = ClientInfo.retrySubscribeUrl;
        }
        HttpClient.post(requestUrl, sign, new HttpCallback() {


            @Override
            public void onFailure(HttpCall call, IOException e) {
                e.printStackTrace();
                log("retryVerifySend[onFailure]: " + e.getMessage());
                if (verifyListener != null) {
                    // If the retry itself fails, the listener receives error 204, and nothing
                    // further is retried.
                    verifyListener.onVerifyError(204, order);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                try {
                    byte[] data = response.body;
                    String respContent = new String(data, "utf-8");
                    respContent = CryptoUtils.decrypt(respContent);
                    log("[retryVerifySend] respContent==>" + respContent);
                    JSONObject jo = new JSONObject(respContent);
                    int code = jo.optInt("code");
                    String orderId = order.orderId;
                    String purchaseToken = order.purchaseToken;
                    int purchaseState = -1;
                    if (code == 200) {
                        JSONObject jsonData = jo.optJSONObject("data");
                        if (jsonData != null) {
                            orderId = jsonData.optString("orderId", orderId);
                            purchaseToken =
                                    jsonData.optString("purchaseToken",
                                            purchaseToken);
                            purchaseState = jsonData.optInt("purchaseState");
                            // Unlike the submit and poll handlers, this path does not set
                            // purchaseType from the reply.
                            if (GIAPConfig.INAPP.equals(order.productType)) {
                                int defaultState = GIAPConfig.canAutoConsume() ? 1 : 0;
                                order.consumptionState = jsonData.optInt(
                                        "consumptionState", defaultState);
                            } else {
                                order.startTimeMillis = jsonData.optLong("startTimeMillis");
                                order.expiryTimeMillis = jsonData.optLong("expiryTimeMillis");
                                order.serverTimeMillis = jsonData.optLong("serverTimeMillis");
                                order.autoRenewing = jsonData.optBoolean("autoRenewing");
                            }

                            if (purchaseState == 0) {
                                boolean success =
                                        orderStore.updateVerifyState(
                                                orderId, order, 1);
                                log(
                                        success ? "retryVerifySend onResponse purchaseState==0 更新验证状态成功"
                                                : "retryVerifySend onResponse purchaseState==0 更新验证状态失败");
                            }
                        }
                    } else if (code == 100) {
                        String requestToken = jo.optString("data");
                        if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                            boolean success =
                                    orderStore.updateRequestToken(orderId, requestToken);
                            log(
                                    success ? "send onResponse 当前验证订单中 更新requestToken成功"
                                            : "send onResponse 当前验证订单中 更新requestToken失败");
                        }
                    } else {
                        String codeMsg = jo.optString("msg");
                        log("retryVerifySend[onResponse] code==>" + code + " , msg==>" + codeMsg + ", next will check order again with google");
                    }
                    updateOrderState(purchaseToken, code, purchaseState);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (verifyListener != null) {
                        verifyListener.onVerifyError(203, order); // 203 return的json串解析异常
                    }
                }

            }
        });
    }

    public void verifyPurchase(int purchaseCode, String productType,
                               String productId, String price,
                               long priceAmountMicros, String priceCurrencyCode,
                               String orderId,
                               String purchaseToken, long purchaseTime,
                               String expandInfo) {
        log("[verifyPurchase] 发起订单验证purchaseCode: " + purchaseCode);
        // Each call replaces the whole list, so replies for an earlier order can no longer match
        // anything in updateOrderState.
        if (orders != null && orders.size() != 0) {
            orders.clear();
        } else {
            orders = new ArrayList<>();
        }
        PurchaseOrder order = new PurchaseOrder();
        order.productType = productType;
        order.price = price;
        order.priceAmountMicros = priceAmountMicros;
        order.priceCurrencyCode = priceCurrencyCode;
        order.productId = productId;
        order.orderId = orderId;
        order.packageName = ClientInfo.packageName;
        order.purchaseTime = purchaseTime;
        order.purchaseToken = purchaseToken;
        order.billingResponse = purchaseCode;
        // Stamps the current time in the shared format; isWithinVerifyTime later measures the
        // verify window from this value.
        order.localTime = dateFormat.format(new Date());
        order.consumptionState =
                GIAPConfig.canAutoConsume() ? 1 : 0;
        // TextUtils.isEmpty treats null as empty, so a null or empty value keeps the default empty
        // string; an 80-character value keeps its first 50 characters.
        if (!TextUtils.isEmpty(expandInfo)) {
            if (expandInfo.length() > 50) {
                order.expandInfo = expandInfo.substring(0, 50);
            } else {
                order.expandInfo = expandInfo;
            }
        }

        orders.add(order);

        try {
            // Saves the order only if its id is not already stored. Exceptions here are swallowed,
            // so the order is still submitted.
            boolean isSaved = orderStore.hasOrder(order.orderId);
            if (!isSaved) {
                log("本地不存在此订单id，需要保存记录");
                saveLocalOrder(order);
            }
        } catch (Exception e) {
        }
        // Submitted whether or not the local save succeeded.
        submitOrder(order);
    }

    public void verifyDefaultPurchase(
            String productType,
            String productId, String price,
            long priceAmountMicros, String priceCurrencyCode, String orderId,
            String purchaseToken,
            long purchaseTime, String expandInfo) {
        // Passes the shared purchaseCode, so the order passes the filters in checkOrders and
        // updateOrderState. Orders created with any other code are skipped there, and their
        // replies reach no listener.
        verifyPurchase(
                purchaseCode,
                productType,
                productId, price,
                priceAmountMicros,
                priceCurrencyCode, orderId,
                purchaseToken, purchaseTime,
                expandInfo);
        return;
    }


    public interface StateCallback {
    }

    public interface ResultCallback {
    }

    public interface RequestCallback {
    }

    /**
     * onVerifyFinish fires for a paid state, for a timeout, and for code 500. onVerifyError
     * receives the server's code, or 203 for a reply that could not be handled, 204 for a failed
     * retry, or 305 for a missing request token.
     */
    public interface VerifyListener {
        void onVerifyFinish(PurchaseOrder order);

        void onVerifyError(int errorCode, PurchaseOrder order);

    }

}
