/*
 * Keeps one local SQLite table of users keyed by uid, holding each user's nickname, real name, ID
 * number, age and three activity fields that track time online. The constructor opens the database
 * through the inner SQLiteOpenHelper, which creates the table on first open. Every method then
 * works on that one writable handle until close. Whole rows are written by insertUser and
 * updateUser and read back by the three single-key lookups. The active-time and active-date update
 * methods each read the value currently stored for a uid and write a new one back, and only
 * updateUserActiveDate resets the daily time.
 */
package com.common.android.realname;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.utils.TLog;

public class UserDatabase {

    private static final String TAG = "UserDatabase";

    private static final String DATABASE_NAME = "user.db";

    /**
     * Schema version handed to the helper; raising it runs onUpgrade, which drops the table and
     * every stored user before recreating it.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "user";

    /**
     * Writable handle opened once in the constructor and shared by every query and write; it is
     * usable only until close() is called.
     */
    private SQLiteDatabase mDb;

    private DatabaseHelper mDatabaseHelper;

    /**
     * Column names serve as the schema in createUserTable and as the ContentValues keys and
     * selection columns below, so renaming one here changes all of them together; UID is the
     * primary key.
     */
    static final String UID = "uid";
    static final String NICK_NAME = "nickName";
    static final String REAL_NAME = "realName";
    static final String ID = "ID";
    static final String AGE = "age";
    static final String FIRST_IN_TIME = "firstInTime";
    static final String ACTIVE_DATE = "activeDate";
    static final String DAILY_ACTIVE_TIME = "dailyActiveTime";
    static final String TOTAL_ACTIVE_TIME = "totalActiveTime";

    /***
     * 所有字段名
     */
    private static final String[] TABLE_COLUMNS = {
            UID, NICK_NAME, REAL_NAME, ID, AGE, FIRST_IN_TIME, ACTIVE_DATE, DAILY_ACTIVE_TIME, TOTAL_ACTIVE_TIME
    };

    /**
     * getWritableDatabase runs on the calling thread and, on the first run, triggers onCreate to
     * build the table, so constructing this object does disk work.
     */
    public UserDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes mDb, so this object must not be used for queries or writes
     * afterwards.
     */
    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * 插入一条数据
     */
    public void insertUser(RealNameUser realNameUser) {
        // Every column is set from the user object; since uid is the primary key, inserting a uid
        // that already exists fails and SQLiteDatabase.insert returns -1, which is what the log
        // line then shows.
        ContentValues value = new ContentValues();
        value.put(UID, realNameUser.getUid());
        value.put(NICK_NAME, realNameUser.getNickName());
        value.put(REAL_NAME, realNameUser.getRealName());
        value.put(ID, realNameUser.getID());
        value.put(AGE, realNameUser.getAge());
        value.put(FIRST_IN_TIME, realNameUser.getFirstInTime());
        value.put(ACTIVE_DATE, realNameUser.getActiveDate());
        value.put(DAILY_ACTIVE_TIME, realNameUser.getDailyActiveTime());
        value.put(TOTAL_ACTIVE_TIME, realNameUser.getTotalActiveTime());
        long row = mDb.insert(TABLE_NAME, null, value);
        TLog.i(TAG, "insertUser row = " + row);
    }

    /**
     * 更新一条数据
     */
    public void updateUser(RealNameUser realNameUser) {
        // Writes the same nine values as insertUser, matched on the user's uid; if no row has that
        // uid nothing changes and the logged count is 0, so a new user must go through insertUser
        // first.
        ContentValues value = new ContentValues();
        value.put(UID, realNameUser.getUid());
        value.put(NICK_NAME, realNameUser.getNickName());
        value.put(REAL_NAME, realNameUser.getRealName());
        value.put(ID, realNameUser.getID());
        value.put(AGE, realNameUser.getAge());
        value.put(FIRST_IN_TIME, realNameUser.getFirstInTime());
        value.put(ACTIVE_DATE, realNameUser.getActiveDate());
        value.put(DAILY_ACTIVE_TIME, realNameUser.getDailyActiveTime());
        value.put(TOTAL_ACTIVE_TIME, realNameUser.getTotalActiveTime());
        long row = mDb.update(TABLE_NAME, value, UID + " = ?", new String[]{realNameUser.getUid()});
        TLog.i(TAG, "updateUser row = " + row);
    }

    /**
     * query the exist real names
     *
     * @return name1,name2...
     */
    public String queryUserRealNames() {
        Cursor cursor = mDb.query(TABLE_NAME, new String[]{REAL_NAME}, null, null, null, null, null);
        StringBuffer strBuf = new StringBuffer();
        while (cursor.moveToNext()) {
            String realName = cursor.getString(cursor.getColumnIndex(REAL_NAME));
            if (!TextUtils.isEmpty(realName)) {
                // A comma goes before each name except the first non-empty one, and empty or null
                // names are skipped: rows "A", null, "B" give "A,B", and an empty table gives an
                // empty string.
                strBuf.append(TextUtils.isEmpty(strBuf.toString()) ? "" : ",").append(realName);
            }
        }
        cursor.close();
        return strBuf.toString();

    }

    /***
     * 根据身份证号 查询数据库中的数据
     *
     * @return 根据身份证号 查询的数据 有多条时取最后一条
     */
    public RealNameUser queryUserByPersonalID(String idNumber) {
        RealNameUser realNameUser = null;
        // An empty or null ID returns null at once, without touching the database.
        if (TextUtils.isEmpty(idNumber)) {
            Log.e(TAG, "queryUserByPersonalID: parameter personalID is null!!!!");
            return realNameUser;
        }
        Cursor mCursor = mDb.query(TABLE_NAME,
                TABLE_COLUMNS, ID + " = ?", new String[]{idNumber},
                null, null, null);
        // Each matching row replaces the previous result, so when several rows share an ID number
        // the last one the cursor returns wins; with no match the result stays null.
        while (mCursor.moveToNext()) {
            String uid = mCursor.getString(mCursor.getColumnIndex(UID));
            String nickName = mCursor.getString(mCursor.getColumnIndex(NICK_NAME));
            String realName = mCursor.getString(mCursor.getColumnIndex(REAL_NAME));
            String personalID = mCursor.getString(mCursor.getColumnIndex(ID));
            Long age = mCursor.getLong(mCursor.getColumnIndex(AGE));
            Long firstInTime = mCursor.getLong(mCursor.getColumnIndex(FIRST_IN_TIME));
            String activeDate = mCursor.getString(mCursor.getColumnIndex(ACTIVE_DATE));
            Long dailyActiveTime = mCursor.getLong(mCursor.getColumnIndex(DAILY_ACTIVE_TIME));
            Long totalActiveTime = mCursor.getLong(mCursor.getColumnIndex(TOTAL_ACTIVE_TIME));
            //如果ID重复 会有问题 但概率极低 姑且不管 只取最后一个数据
            realNameUser = new RealNameUser();
            realNameUser.setUid(uid);
            realNameUser.setNickName(nickName);
            realNameUser.setRealName(realName);
            realNameUser.setID(personalID);
            realNameUser.setAge(age);
            realNameUser.setFirstInTime(firstInTime);
            realNameUser.setActiveDate(activeDate);
            realNameUser.setDailyActiveTime(dailyActiveTime);
            realNameUser.setTotalActiveTime(totalActiveTime);
        }
        mCursor.close();
        return realNameUser;
    }

    /***
     * 根据 realname 查询数据库中的数据
     *
     * @return 根据realname 查询的数据 有多条时取最后一条
     */
    public RealNameUser queryUserByRealName(String realname) {
        RealNameUser realNameUser = null;
        // An empty or null name returns null at once, without a query.
        if (TextUtils.isEmpty(realname)) {
            Log.e(TAG, "queryUserByRealName: parameter realname is null!!!!");
            return realNameUser;
        }
        Cursor mCursor = mDb.query(TABLE_NAME,
                TABLE_COLUMNS, REAL_NAME + " = ?", new String[]{realname},
                null, null, null);
        // Real names are not unique in the schema, so with several matches the last row the cursor
        // returns is the one returned.
        while (mCursor.moveToNext()) {
            String uid = mCursor.getString(mCursor.getColumnIndex(UID));
            String nickName = mCursor.getString(mCursor.getColumnIndex(NICK_NAME));
            String realName = mCursor.getString(mCursor.getColumnIndex(REAL_NAME));
            String personalID = mCursor.getString(mCursor.getColumnIndex(ID));
            Long age = mCursor.getLong(mCursor.getColumnIndex(AGE));
            Long firstInTime = mCursor.getLong(mCursor.getColumnIndex(FIRST_IN_TIME));
            String activeDate = mCursor.getString(mCursor.getColumnIndex(ACTIVE_DATE));
            Long dailyActiveTime = mCursor.getLong(mCursor.getColumnIndex(DAILY_ACTIVE_TIME));
            Long totalActiveTime = mCursor.getLong(mCursor.getColumnIndex(TOTAL_ACTIVE_TIME));
            //如果ID重复 会有问题 但概率极低 姑且不管 只取最后一个数据
            realNameUser = new RealNameUser();
            realNameUser.setUid(uid);
            realNameUser.setNickName(nickName);
            realNameUser.setRealName(realName);
            realNameUser.setID(personalID);
            realNameUser.setAge(age);
            realNameUser.setFirstInTime(firstInTime);
            realNameUser.setActiveDate(activeDate);
            realNameUser.setDailyActiveTime(dailyActiveTime);
            realNameUser.setTotalActiveTime(totalActiveTime);
        }
        mCursor.close();
        return realNameUser;
    }

    /***
     * 根据uuid 查询数据库中的数据
     *
     * @return 根据uuid 查询的数据 有多条时取最后一条
     */
    public RealNameUser queryUserByUUID(String uuid) {
        RealNameUser realNameUser = null;
        // An empty or null uid returns null at once, without a query.
        if (TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "queryUserByUUID: parameter uuid is null!!!!");
            return realNameUser;
        }
        Cursor mCursor = mDb.query(TABLE_NAME,
                TABLE_COLUMNS, UID + " = ?", new String[]{uuid},
                null, null, null);
        // Because uid is the primary key, at most one row matches and this loop runs once or not
        // at all.
        while (mCursor.moveToNext()) {
            String uid = mCursor.getString(mCursor.getColumnIndex(UID));
            String nickName = mCursor.getString(mCursor.getColumnIndex(NICK_NAME));
            String realName = mCursor.getString(mCursor.getColumnIndex(REAL_NAME));
            String personalID = mCursor.getString(mCursor.getColumnIndex(ID));
            Long age = mCursor.getLong(mCursor.getColumnIndex(AGE));
            Long firstInTime = mCursor.getLong(mCursor.getColumnIndex(FIRST_IN_TIME));
            String activeDate = mCursor.getString(mCursor.getColumnIndex(ACTIVE_DATE));
            Long dailyActiveTime = mCursor.getLong(mCursor.getColumnIndex(DAILY_ACTIVE_TIME));
            Long totalActiveTime = mCursor.getLong(mCursor.getColumnIndex(TOTAL_ACTIVE_TIME));
            //如果ID重复 会有问题 但概率极低 姑且不管 只取最后一个数据
            realNameUser = new RealNameUser();
            realNameUser.setUid(uid);
            realNameUser.setNickName(nickName);
            realNameUser.setRealName(realName);
            realNameUser.setID(personalID);
            realNameUser.setAge(age);
            realNameUser.setFirstInTime(firstInTime);
            realNameUser.setActiveDate(activeDate);
            realNameUser.setDailyActiveTime(dailyActiveTime);
            realNameUser.setTotalActiveTime(totalActiveTime);
        }
        mCursor.close();
        return realNameUser;
    }

    /***
     * 更新每日在线时间统计
     */
    public void updateUserDailyActiveTime(Long activeTime, String uid) {
        // Read-then-write: the stored daily total for uid (0 when there is no row) plus activeTime
        // is written back. The log divides by 1000 and 60, so values are taken as milliseconds;
        // 1,800,000 stored plus 600,000 logs 30 min and 40 min, with minutes truncated.
        Long lastRecordTime = queryUserDailyActiveTime(uid);

        //记录当天在线时长
        ContentValues value = new ContentValues();
        value.put(DAILY_ACTIVE_TIME, lastRecordTime + activeTime);
        long row = mDb.update(TABLE_NAME, value, UID + " = ?", new String[]{uid});
        TLog.i(TAG,"updateUserDailyActiveTime row = " + row + ",lastRecordTime = "
                + lastRecordTime / 1000 / 60 + " min, update time = "
                + (lastRecordTime + activeTime) / 1000 / 60 + " min");
    }

    /**
     *  根据uid 更新用户的总时长
     */
    public void updateUserTotalActiveTime(Long activeTime, String uid) {
        // Same read-add-write as the daily version, on the totalActiveTime column; no method in
        // this class ever resets it.
        Long lastRecordTime = queryUserTotalActiveTime(uid);

        //记录累计在线时长
        ContentValues value = new ContentValues();
        value.put(TOTAL_ACTIVE_TIME, lastRecordTime + activeTime);
        long row = mDb.update(TABLE_NAME, value, UID + " = ?", new String[]{uid});
        TLog.i(TAG,"updateUserTotalActiveTime row = " + row + ",lastRecordTime = "
                + lastRecordTime / 1000 / 60 + " min, update time = "
                + (lastRecordTime + activeTime) / 1000 / 60 + " min");
    }

    /***
     * 更新上次上线日期
     */
    public void updateUserActiveDate(String nowDate, String uid) {
        // The stored date is read before the write so it can be compared with nowDate below.
        String lastActiveDate = queryUserActiveDate(uid);

        //记录本次上线日期
        ContentValues value = new ContentValues();
        value.put(ACTIVE_DATE, nowDate);

        // A stored date that is null, empty (no row) or any text other than nowDate counts as a
        // new day, so the first call for a fresh row also zeroes the daily time. Dates are
        // compared as plain strings, so both sides need the same format. Daily time added before
        // this call on a new day is zeroed too, so this call has to come before
        // updateUserDailyActiveTime.
        if (!nowDate.equals(lastActiveDate)) {
            //如果是新的一天 就先把dailyActiveTime 清零
            value.put(DAILY_ACTIVE_TIME, 0L);
        }

        long row = mDb.update(TABLE_NAME, value, UID + " = ?", new String[]{uid});
        TLog.i(TAG,"updateUserActiveDate row = " + row);
    }

    /**
     *  根据uid 查询用户当天累计时长
     */
    public Long queryUserDailyActiveTime(String uid) {
        // Gives 0 when uid has no row; with uid as the primary key the loop reads at most one
        // value.
        Cursor cursor = mDb.query(TABLE_NAME, new String[]{DAILY_ACTIVE_TIME}, UID + " = ?", new String[]{uid},
                null, null, null);
        //找不到时 设置为0
        Long dailyActiveTime = 0L;
        while (cursor.moveToNext()) {
            dailyActiveTime = cursor.getLong(cursor.getColumnIndex(DAILY_ACTIVE_TIME));
        }
        cursor.close();
        return dailyActiveTime;
    }

    /**
     *  根据uid 查询用户累计时长
     */
    public Long queryUserTotalActiveTime(String uid) {
        // Gives 0 when uid has no row, like the daily query.
        Cursor cursor = mDb.query(TABLE_NAME, new String[]{TOTAL_ACTIVE_TIME}, UID + " = ?", new String[]{uid},
                null, null, null);
        //找不到时 设置为0
        Long totalActiveTime = 0L;
        while (cursor.moveToNext()) {
            totalActiveTime = cursor.getLong(cursor.getColumnIndex(TOTAL_ACTIVE_TIME));
        }
        cursor.close();
        return totalActiveTime;
    }

    /**
     *  根据uid 查询用户上次在线日期
     */
    public String queryUserActiveDate(String uid) {
        // The empty default differs from any non-empty nowDate, so updateUserActiveDate treats a
        // missing row as a new day.
        Cursor cursor = mDb.query(TABLE_NAME, new String[]{ACTIVE_DATE}, UID + " = ?", new String[]{uid},
                null, null, null);
        //找不到时 返回日期为 空
        String activeDate = "";
        while (cursor.moveToNext()) {
            activeDate = cursor.getString(cursor.getColumnIndex(ACTIVE_DATE));
        }
        cursor.close();
        return activeDate;
    }

    /**
     * 删除一条数据
     */
    public void deleteByUUID(String uuid) {
        // An empty uid deletes nothing; otherwise at most one row is removed, since uid is the
        // primary key.
        if (TextUtils.isEmpty(uuid)) {
            TLog.i(TAG,"deleteByUUID: uuid is null");
            return;
        }

        long row = mDb.delete(TABLE_NAME, UID + " = ?", new String[]{uuid});
        TLog.i(TAG,"deleteByUUID row = " + row);
    }

    /**
     * Opens user.db and owns its schema, which onCreate builds once and onUpgrade replaces.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createUserTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table and rebuilds it empty, so stored users, real names and
            // active times are lost rather than carried over.
            if (oldVersion != newVersion) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                createUserTable(db);
            }
        }

        private void createUserTable(SQLiteDatabase db) {
            // uid as TEXT PRIMARY KEY is what makes insertUser reject duplicates and the uid
            // lookups return at most one row; the time columns are INTEGER to hold the long values
            // the update methods write.
            String sql = "CREATE TABLE " + TABLE_NAME + "(" +
                    UID + " TEXT PRIMARY KEY, " +
                    NICK_NAME + " TEXT, " +
                    REAL_NAME + " TEXT, " +
                    ID + " TEXT, " +
                    AGE + " INTEGER, " +
                    FIRST_IN_TIME + " INTEGER, " +
                    ACTIVE_DATE + " TEXT, " +
                    DAILY_ACTIVE_TIME + " INTEGER, " +
                    TOTAL_ACTIVE_TIME + " INTEGER " +
                    ")";
            TLog.i(TAG,"SQL = " + sql);
            db.execSQL(sql);
        }
    }
}
