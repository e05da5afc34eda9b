/*
 * Holds one purchase as it moves through server verification: the store fields sent for checking,
 * the fields a verification reply fills in, and local bookkeeping such as the last check time. The
 * fields are package-private, so the helper in the same package writes them directly, while
 * outside code can only read them through the getters.
 */
package billing.verify;

import java.io.Serializable;

/**
 * Implements Serializable so a whole order can be passed or stored; every field is a primitive or
 * a String.
 */
public class PurchaseOrder implements Serializable {
    String orderId; // 订单id
    String packageName; // 包名
    int purchaseType;
    String productType; // 商品类型
    int billingResponse; // 回调返回值
    String productId; // 商品id
    long purchaseTime; // 时间
    String purchaseToken; // 用户token
    /**
     * Besides -1 and 0, the helper sets 2 when verification times out. It only copies a server
     * state in while this is still -1, so the first real result is the one that stays.
     */
    int purchaseState = -1; // 交易状态， -1:未获取 0 已支付
    long expiryTimeMillis; // 订阅到期时间
    String price; // 商品价格
    /**
     * Price in millionths of the currency unit; for example, 1.99 is 1990000.
     */
    long priceAmountMicros; // 商品价格
    String priceCurrencyCode; // 商品货币code

    /**
     * Overwritten with the server's reply code on every matching reply; any code other than 100,
     * 200 or 500 is passed to onVerifyError.
     */
    int responseState; // 验证后台返回数据， 100需要重新验证， 200完成 500错误
    String localTime; // 本地时间
    /**
     * verifyPurchase replaces this default with 1 when auto-consume is configured, and a 200 reply
     * for an in-app item may overwrite it again.
     */
    int consumptionState = 0; // 0 - 尚未使用, 1 - 已使用
    /**
     * Stays empty when the caller passes no info; otherwise verifyPurchase stores at most the
     * first 50 characters.
     */
    String expandInfo = ""; // 扩展信息

    long startTimeMillis; // 订阅开通时间
    long serverTimeMillis; // 订单信息最后一次的更新时间戳
    boolean autoRenewing; // 是否是自动续费

    /**
     * Stamped with System.currentTimeMillis() each time a verification reply is applied to this
     * order.
     */
    long lastCheckTime; // 本地执行检查的最后时间
    int quantity; // 购买数量
    int subPaymentState; // payment state of a subscription, as the verification server reports it

    public int getBillingResponse() {
        return billingResponse;
    }

    public int getConsumptionState() {
        return consumptionState;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public String getLocalTime() {
        return localTime;
    }

    public String getExpandInfo() {
        return expandInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * 订单信息最后一次的更新时间戳
     */
    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * 订阅开通时间
     */
    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public int getResponseState() {
        return responseState;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSubPaymentState() {
        return subPaymentState;
    }

    /**
     * 是否是自动续订
     */
    public boolean isAutoRenewing() {
        return autoRenewing;
    }


}
