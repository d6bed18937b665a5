/*
 * Keeps purchase records in a local SQLite table keyed by product id, behind one lazily created
 * shared instance. The constructor starts opening the database on a background thread. Each write,
 * and the listener-based query, goes through createOrOpenSQLiteDatabase. That method runs the work
 * on the pool thread once the handle opens, or at once on the caller's thread if the handle is
 * already open. The plain queryAllPurchasedItems reads through the shared mDb handle and yields
 * null until that first open has finished.
 */
package com.common.android.iap_googleplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

/**
 * SQLite for the Purchase items.
 */
public class PurchaseDatabase {

    /**
     * The constants for the new version of table.
     */
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    /**
     * Holds the product id, so replace() on a product that already has a row overwrites that row
     * instead of adding a second one.
     */
    static final String PURCHASED_PRODUCT_ID_COL = "_id";//主键

    static final String PURCHASED_QUANTITY_COL = "quantity";//数量

    static final String PURCHASED_PLATFORM_COL = "platform";//平台
    static final String PURCHASED_JSON_COL = "json";//json
    static final String PURCHASED_EXTRA_COL = "extra";//额外参数
    static final String PURCHASED_SKU_COL = "details";//sku详情

    /**
     * Fixes the column order of cursors from queryAllPurchasedItems: index 0 is the product id, 1
     * json, 2 platform, 3 extra and 4 sku details.
     */
    private static final String[] PURCHASED_COLUMNS = {
            PURCHASED_PRODUCT_ID_COL, PURCHASED_JSON_COL, PURCHASED_PLATFORM_COL, PURCHASED_EXTRA_COL ,PURCHASED_SKU_COL
    };

    /**
     * The constants for the old version of table.
     */
    static final String HISTORY_ORDER_ID_COL = "_id";
    static final String HISTORY_PRODUCT_ID_COL = "productId";
    static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    static final String HISTORY_STATE_COL = "state";
    static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
    private static final String[] HISTORY_COLUMNS = {
            HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL, HISTORY_STATE_COL,
            HISTORY_PURCHASE_TIME_COL,
            HISTORY_DEVELOPER_PAYLOAD_COL
    };

    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "PurchaseDatabase";

    /**
     * Shared instance built by getInstance; only the Context passed on the first call is handed to
     * the helper.
     */
    private static PurchaseDatabase instance;
    private DatabaseHelper mDatabaseHelper;
    /**
     * True while a background open is running; createOrOpenSQLiteDatabase returns at once while it
     * is set.
     */
    private boolean mChecking = false;
    /**
     * Writable handle, assigned on the pool thread when the open finishes and null before that.
     */
    private SQLiteDatabase mDb;

    private static final String DATABASE_NAME = "purchase.db";

    /**
     * Starts the background open with no listener, so mDb may still be null when getInstance
     * returns.
     */
    private PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        createOrOpenSQLiteDatabase(null);
    }

    /**
     * The outer null check skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each building an instance.
     */
    public static PurchaseDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (PurchaseDatabase.class) {
                if (instance == null) {
                    instance = new PurchaseDatabase(context);
                }
            }
        }
        return instance;
    }

    public void close() {
        // Close the database
        mDatabaseHelper.close();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * 第一次创建时调用
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        /**
         * Drops and recreates the purchase table when the new version is not version two.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // For example, an upgrade from version 1 to DATABASE_VERSION 2 skips the branch below
            // and leaves the table and its rows as they are.
            final int VERSION_TWO = 2;

            if (newVersion != VERSION_TWO) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: "
                        + newVersion);

                db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
                createPurchaseTable(db);
            }
        }

        private void createPurchaseTable(SQLiteDatabase db) {
            // Create the purchase table
            String createPurchaseTableQuery = "CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" +
                    PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, " +//唯一 id，这里就存 productId 了
                    PURCHASED_PLATFORM_COL + " INTEGER," + //平台
                    PURCHASED_JSON_COL + " TEXT," +//json
                    PURCHASED_EXTRA_COL + " TEXT," +//额外数据
                    PURCHASED_SKU_COL + " TEXT " +//sku详情
                    ")";
            db.execSQL(createPurchaseTableQuery);
        }
    }

    interface CreateOrOpenDatabaseListener {
        void onSuccess();
    }

    /**
     * Runs listener once mDb is open. On the first call it opens the database on the shared thread
     * pool and runs the listener there, before clearing mChecking. Once mDb is set, the listener
     * runs at once on the caller's thread. While an open is still in progress, the call returns
     * without running this listener.
     */
    private void createOrOpenSQLiteDatabase(final CreateOrOpenDatabaseListener listener) {
        if (mChecking) return;
        if (mDb == null) {
            mChecking = true;

            // getWritableDatabase may create or upgrade the file through DatabaseHelper, so it
            // runs off the calling thread.
            BaseInternalManager.getInstance().getThreadPool().execute(() -> {
                long time = System.currentTimeMillis();
                TLog.d(TAG, "createOrOpenSQLiteDatabase:start:" + time + "ms");
                mDb = mDatabaseHelper.getWritableDatabase();
                if (listener != null) {
                    listener.onSuccess();
                }
                mChecking = false;
                TLog.d(TAG, "createOrOpenSQLiteDatabase:cost time:" + (System.currentTimeMillis() - time) + "ms");
            });
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Update the existing item
     */
    public void updatePurchasedItem(final String productId, final int quantity) {
        createOrOpenSQLiteDatabase(() -> {
            // A quantity of zero removes the product's row; any other value replaces the row with
            // one holding only the id and the quantity.
            if (quantity == 0) {
                mDb.delete(PURCHASED_ITEMS_TABLE_NAME, "_id=?", new String[]{
                        productId
                });
            } else {
                ContentValues cv = new ContentValues();
                cv.put(PURCHASED_PRODUCT_ID_COL, productId);
                cv.put(PURCHASED_QUANTITY_COL, quantity);
                mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, cv);
            }
        });
    }

    /**
     * Writes or overwrites the row for productId. Replace deletes a conflicting row before
     * inserting, and the extra column is not put here, so it ends up null.
     */
    public void updatePurchasedItem(final int platform, final String productId, final String json, final String skuDetails) {
        createOrOpenSQLiteDatabase(() -> {
            ContentValues cv = new ContentValues();
            cv.put(PURCHASED_PLATFORM_COL, platform);
            cv.put(PURCHASED_PRODUCT_ID_COL, productId);
            cv.put(PURCHASED_JSON_COL, json);
            cv.put(PURCHASED_SKU_COL, skuDetails);
            mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, cv);
        });
    }

    /**
     * Deleting an id that has no row changes nothing.
     */
    public void deletedPurchasedItem(final String productId) {
        createOrOpenSQLiteDatabase(() -> mDb.delete(PURCHASED_ITEMS_TABLE_NAME, "_id=?", new String[]{productId}));
    }

    /**
     * Query all the purchase items from table.
     */
    public Cursor queryAllPurchasedItems() {
        // Returns null until the background open has set mDb; the caller must close any cursor it
        // receives.
        if (mDb == null) return null;
        // 指定 columns的好处是，会按columns的顺序来返回
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS, null, null, null, null, null);
    }

    /**
     * Runs the query through the open path, so the listener gets the cursor on the pool thread
     * after a first open, or on the caller's thread later. There is no callback at all when the
     * cursor is null or an open is already in progress.
     */
    public void queryAllPurchasedItems(final SQLiteQueryListener listener) {

        createOrOpenSQLiteDatabase(() -> {
            Cursor cursor = queryAllPurchasedItems();
            if (listener != null && cursor != null) {
                listener.onQuerySuccess(cursor);
            }
        });
    }

    /**
     * onQuerySuccess receives a cursor positioned before its first row.
     */
    public interface SQLiteQueryListener {
        void onQuerySuccess(Cursor cursor);

        void onQueryFailed();
    }
}
