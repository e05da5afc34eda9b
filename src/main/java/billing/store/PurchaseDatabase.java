/*
 * Stores and looks up purchase orders in the order table kept by OrderDatabaseHelper. Every public
 * operation wraps its SQL in openDatabase and closeDatabase, and a shared reference count keeps
 * one writable SQLiteDatabase open while calls overlap, closing it only when the count falls back
 * to zero. An insert saves a new row with all four status flags at zero and the purchase stored as
 * JSON. Later updates, keyed by order id, add the verification status, the verification result
 * JSON, the request token and the product type. getInstance must be called once with a non-null
 * context before any operation, so that the helper is set.
 */
package billing.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import billing.verify.PurchaseOrder;

public class PurchaseDatabase {
    /**
     * Static, and reassigned on each getInstance call that passes a non-null context;
     * OrderDatabaseHelper returns a singleton, so the value is the same helper every time.
     */
    private static SQLiteOpenHelper openHelper;
    /**
     * Shared by all callers between openDatabase and closeDatabase; only meaningful while
     * openCount is above zero.
     */
    public SQLiteDatabase database;
    /**
     * Counts openDatabase calls that have no matching closeDatabase yet: two overlapping callers
     * raise it to 1 and then 2, and only the second close, which brings it to 0, actually closes
     * the database.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private PurchaseDatabase() {
    }

    public static PurchaseDatabase getInstance(Context context) {
        // A null context keeps the helper set earlier, so callers may pass null once any earlier
        // call has passed a real context.
        if (context != null) openHelper = OrderDatabaseHelper.getInstance(context);
        return PurchaseDatabase.InstanceHolder.INSTANCE;
    }

    /**
     * Builds a JSON snapshot of the billing library purchase. putOpt skips null values, so absent
     * fields such as a missing developer payload are left out of the stored text.
     */
    private String purchaseToJson(Purchase purchase) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("orderId", purchase.getOrderId());
            obj.putOpt("originalJson", purchase.getOriginalJson());
            obj.putOpt("purchaseState", purchase.getPurchaseState());
            obj.putOpt("skus", purchase.getSkus());
            obj.putOpt("purchaseTime", purchase.getPurchaseTime());
            obj.putOpt("purchaseToken", purchase.getPurchaseToken());
            obj.putOpt("signature", purchase.getSignature());
            obj.putOpt("quantity", purchase.getQuantity());
            obj.putOpt("developerPayload", purchase.getDeveloperPayload());
            obj.putOpt("accountIdentifiers", purchase.getAccountIdentifiers());
            obj.putOpt("packageName", purchase.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDebug("getPurchaseJson:" + obj.toString());
        return obj.toString();
    }

    /**
     * Turns the verification record into JSON for the __googlepurchase column. Several keys differ
     * from the getter names: productType becomes skuType, responseState becomes state,
     * lastCheckTime becomes resultTime and expandInfo becomes notes. Anything that reads this
     * column must use the JSON keys.
     */
    private String purchaseRecordToJson(PurchaseOrder purchaseRecord) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("orderId", purchaseRecord.getOrderId());
            obj.putOpt("purchaseType", purchaseRecord.getPurchaseType());
            obj.putOpt("packageName", purchaseRecord.getPackageName());
            obj.putOpt("purchaseTime", purchaseRecord.getPurchaseTime());
            obj.putOpt("purchaseToken", purchaseRecord.getPurchaseToken());
            obj.putOpt("productId", purchaseRecord.getProductId());
            obj.putOpt("skuType", purchaseRecord.getProductType());

            obj.putOpt("billingResponse", purchaseRecord.getBillingResponse());
            obj.putOpt("state", purchaseRecord.getResponseState());
            obj.putOpt("purchaseState", purchaseRecord.getPurchaseState());

            obj.putOpt("consumptionState", purchaseRecord.getConsumptionState());

            obj.putOpt("price", purchaseRecord.getPrice());
            obj.putOpt("priceCurrencyCode", purchaseRecord.getPriceCurrencyCode());
            obj.putOpt("startTimeMillis", purchaseRecord.getStartTimeMillis());
            obj.putOpt("expiryTimeMillis", purchaseRecord.getExpiryTimeMillis());
            obj.putOpt("serverTimeMillis", purchaseRecord.getServerTimeMillis());
            obj.putOpt("subPaymentState", purchaseRecord.getSubPaymentState());
            obj.putOpt("resultTime", purchaseRecord.getLastCheckTime());
            obj.putOpt("localTime", purchaseRecord.getLocalTime());
            obj.putOpt("notes", purchaseRecord.getExpandInfo());
            obj.putOpt("priceAmountMicros", purchaseRecord.getPriceAmountMicros());
            obj.putOpt("autoRenewing", purchaseRecord.isAutoRenewing());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDebug("getGooglePurchaseJson:" + obj.toString());
        return obj.toString();
    }

    private void logDebug(String msg) {
        billing.log.Logger.debug("SDK_Acme_DBAdapter", msg);
    }

    private void logError(String msg) {
        billing.log.Logger.error("SDK_Acme_DBAdapter", msg);
    }

    /**
     * Synchronized together with openDatabase, so a decrement to zero cannot interleave with a
     * concurrent reopen; any exception during close is swallowed.
     */
    public synchronized void closeDatabase() {
        try {
            if (openCount.decrementAndGet() == 0) {
                database.close();
                logDebug("真的进行了 close");
            } else {
                logDebug("atomicInteger!=0 close 没有处理");
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * Adds a row for a paid order. startTime goes into the NOT NULL __creattime column, and the
     * four NOT NULL status columns start at 0. The result only shows that no exception was thrown;
     * the row id returned by db.insert is not checked.
     */
    public boolean insertPurchase(String orderId, long startTime, Purchase purchase) {
        logDebug("插入一条已付款订单-开始");
        boolean isOK = false;
        long createTime = startTime;
        logDebug("save data insert orderid:" + orderId + " create_time:" + createTime);
        try {
            SQLiteDatabase db = openDatabase();
            String purchaseToken = purchase.getPurchaseToken();

            String purchaseString = purchaseToJson(purchase);
            ContentValues values = new ContentValues();
            values.put("__creattime", createTime);
            values.put("__orderid", orderId);
            values.put("__purchasetoken", purchaseToken);
            values.put("__consume_status", 0);
            values.put("__acknowledge_status", 0);
            values.put("__ver_status", 0);
            values.put("__delivery_status", 0);
            values.put("__purchase", purchaseString);
            // The table has no uniqueness rule on __orderid, so inserting the same order twice
            // gives two rows, and later updates keyed by that id change both.
            db.insert("order_table", null, values);
            isOK = true;
            closeDatabase();
            logDebug("插入一条已付款订单-完成");
        } catch (Exception e) {
            logError("save data insert error:" + e.getMessage());
        }
        return isOK;
    }

    /**
     * Writes the verification status and the result JSON to every row with this order id; if no
     * row matches, it still returns true, because the count from update is not checked.
     */
    public boolean updateVerStatus(String orderId, PurchaseOrder purchaseRecord, int verStatus) {
        logDebug("更新订单验证状态-开始");
        boolean isOK = false;
        logDebug("updateVerStatus update for oid:" + orderId + " status:" + verStatus);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__ver_status", verStatus);
            String purchaseString = purchaseRecordToJson(purchaseRecord);
            values.put("__googlepurchase", purchaseString);
            String whereClause = "__orderid" + "=?";
            logDebug("updateVerStatus whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderId)});
            isOK = true;
            closeDatabase();
            logDebug("更新订单验证状态-结束");
        } catch (Exception ex) {
            logError("updateVerStatus error:" + ex.getMessage());
            isOK = false;
        }
        return isOK;
    }

    public boolean updatePayRequestToken(String orderId, String requestToken) {
        logDebug("更新内购验证中的请求token-开始");
        boolean isOK = false;
        logDebug("updatePayRequestToken update for oid:" + orderId + " token:" + requestToken);
        // A null token returns false before the database is opened, so the open count is left
        // unchanged.
        if (requestToken == null) return isOK;
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            values.put("__pay_requestToken", requestToken);
            String whereClause = "__orderid" + "=?";
            logDebug("updatePayRequestToken whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderId)});
            isOK = true;
            closeDatabase();
            logDebug("更新内购验证中的请求token-结束");
        } catch (Exception ex) {
            logError("updatePayRequestToken error:" + ex.getMessage());
            isOK = false;
        }
        return isOK;
    }

    /**
     * Overwrites the product type and the result JSON for the order. updateVerStatus writes the
     * same JSON column, so whichever of the two runs last decides its content.
     */
    public boolean updatePurchaseParams(String orderId, String skuType, PurchaseOrder purchaseOrder) {
        logDebug("更新sdk订单信息-开始");
        boolean isOK = false;
        logDebug("updae data update skutype:" + skuType);
        try {
            SQLiteDatabase db = openDatabase();
            ContentValues values = new ContentValues();
            String purchaseString = purchaseRecordToJson(purchaseOrder);
            values.put("__googlepurchase", purchaseString);
            values.put("__skutype", skuType);
            String whereClause = "__orderid" + "=?";
            logDebug("updateVerParams whereClause:" + whereClause);
            db.update("order_table", values, whereClause, new String[]{String.valueOf(orderId)});
            isOK = true;
            closeDatabase();
            logDebug("更新sdk订单信息-结束");
        } catch (Exception ex) {
            logError("updateVerParams error:" + ex.getMessage());
            isOK = false;
        }
        return isOK;
    }

    /**
     * The first open after the count reaches zero gets the writable database from the helper, and
     * nested opens reuse that same object; openHelper must already have been set through
     * getInstance.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = openHelper.getWritableDatabase();
            logDebug("atomicInteger==1 获取写入对象");
        } else {
            logDebug("atomicInteger！=1 直接返回对象");
        }
        return database;
    }

    @SuppressLint("Range")
    public boolean hasOrder(String orderId) {
        logDebug("查询本地数据库是否存在订单-开始");
        Cursor squibCursor = null;
        boolean hasOrder = false;
        String mWhere = "__orderid" + "=?";
        try {
            SQLiteDatabase db = openDatabase();
            logDebug("selectOneStartPucrchase whereClause:" + mWhere);
            squibCursor = db.query("order_table"
                    , new String[]{"__orderid"}, mWhere
                    , new String[]{String.valueOf(orderId)}, null, null, null, null);
            if (squibCursor != null && squibCursor.getCount() > 0) {
                while (squibCursor.moveToNext()) {
                    logDebug("查询本地数据库存在订单 orderid:" + squibCursor.getString(squibCursor.getColumnIndex("__orderid")));
                    hasOrder = true;
                }
            }
            if (squibCursor != null) {
                try {
                    squibCursor.close();
                } catch (Exception ex) {
                    logDebug("cursor.close error:" + ex.getLocalizedMessage());
                }

            }
            closeDatabase();
            logDebug("查询本地数据库是否存在订单-结束");
        } catch (Exception ex) {
            logDebug("select error:" + ex.getLocalizedMessage());
            hasOrder = false;
        }
        return hasOrder;
    }

    @SuppressLint("Range")
    public String getPayRequestToken(String orderId) {
        logDebug("查询对应订单号的requestToken-开始");
        Cursor squibCursor = null;
        String requestToken = null;
        String mWhere = "__orderid" + "=?";
        try {
            SQLiteDatabase db = openDatabase();
            logDebug("selectPayRequestToken whereClause:" + mWhere);
            squibCursor = db.query("order_table"
                    , new String[]{"__pay_requestToken"}, mWhere
                    , new String[]{String.valueOf(orderId)}, null, null, null, null);
            if (squibCursor != null && squibCursor.getCount() > 0) {
                while (squibCursor.moveToNext()) {
                    requestToken = squibCursor.getString(squibCursor.getColumnIndex("__pay_requestToken"));
                }
            }
            if (squibCursor != null) {
                try {
                    squibCursor.close();
                } catch (Exception ex) {
                    logDebug("cursor.close error:" + ex.getLocalizedMessage());
                }

            }
            closeDatabase();
            logDebug("查询对应订单号的requestToken-结束");
        } catch (Exception ex) {
            logDebug("select error:" + ex.getLocalizedMessage());
            requestToken = null;
        }

        return requestToken;
    }

    static class InstanceHolder {
        private static final PurchaseDatabase INSTANCE = new PurchaseDatabase();
    }
}
