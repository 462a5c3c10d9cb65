package com.prisazo.nj58tax.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.remote.TaskInfo;
import com.prisazo.nj58tax.util.AppLog;

import java.util.ArrayList;

/**
 * SQLite storage for the app. Each public method opens the database, does one operation and closes
 * it again, so no connection is held between calls.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NJ58TaxDB";

    private static final String ACCOUNT_TABLE_NAME = "AccountTable";
    private static final String[] ACCOUNT_COLUMNS = {"id", "username", "passwd", "token", "photo", "accounttype", "usernumber", "islastlogin"};
    /**
     * Each index must equal the position of its name in ACCOUNT_COLUMNS. Every query here passes
     * the whole column array in order, so the cursor column numbers are these same indexes, and
     * reordering the array without renumbering reads the wrong columns.
     */
    private final int accountIdIndex = 0;
    private final int accountUsernameIndex = 1;
    private final int accountPasswdIndex = 2;
    private final int accountTokenIndex = 3;
    private final int accountPhotoIndex = 4;
    private final int accountTypeIndex = 5;
    private final int accountNumberIndex = 6;
    private final int accountLastLoginIndex = 7;

    private static final String USER_BASE_TABLE_NAME = "UserBaseTable";
    private static final String[] USER_BASE_COLUMNS = {"id", "phone_num", "nickname"};
    private final int userBaseIdIndex = 0;
    private final int userBasePhoneIndex = 1;
    private final int userBaseNicknameIndex = 2;

    private static final String USER_IDENTITY_TABLE_NAME = "UserIdentityTable";
    private static final String[] IDENTITY_COLUMNS = {"id", "phone_num", "realname", "gender",
            "idcardnum", "idcardphotop", "idcardphotof", "idcardphotob", "checkstate"};
    private final int identityIdIndex = 0;
    private final int identityPhoneIndex = 1;
    private final int identityRealnameIndex = 2;
    private final int identityGenderIndex = 3;
    private final int identityCardNumIndex = 4;
    private final int identityPhotoFrontIndex = 5;
    private final int identityPhotoBackIndex = 6;
    private final int identityPhotoHandIndex = 7;
    private final int identityCheckStateIndex = 8;

    private static final String USER_CERT_TABLE_NAME = "UserCertTable";
    private static final String[] CERT_COLUMNS = {"id", "phone_num", "cert_name", "cert_gender",
            "cert_birthday", "cert_domain", "cert_rank", "cert_approvedate", "cert_issuedate",
            "cert_cardnum", "cert_area", "cert_photo", "cert_type", "check_state"};
    private final int certIdIndex = 0;
    private final int certPhoneIndex = 1;
    private final int certNameIndex = 2;
    private final int certGenderIndex = 3;
    private final int certBirthdayIndex = 4;
    private final int certDomainIndex = 5;
    private final int certRankIndex = 6;
    private final int certApproveDateIndex = 7;
    private final int certIssueDateIndex = 8;
    private final int certCardNumIndex = 9;
    private final int certAreaIndex = 10;
    private final int certPhotoIndex = 11;
    private final int certTypeIndex = 12;
    private final int certCheckStateIndex = 13;


    private static final String TASK_TABLE_NAME = "TaskTable";
    private static final String[] TASK_COLUMNS = {"id", "task_company", "task_city", "task_domain", "task_type",
            "task_duration", "task_price", "task_onsite", "task_num", "task_start_time_abs",
        "task_start_time_ref", "task_time_type", "task_server_id", "task_bingo_user", "task_bingo_time"};
    private final int taskIdIndex = 0;
    private final int taskCompanyIndex = 1;
    private final int taskCityIndex = 2;
    private final int taskDomainIndex = 3;
    private final int taskTypeIndex = 4;
    private final int taskDurationIndex = 5;
    private final int taskPriceIndex = 6;
    private final int taskOnsiteIndex = 7;
    private final int taskNumIndex = 8;
    private final int taskStartTimeAbsIndex = 9;
    private final int taskStartTimeRefIndex = 10;
    private final int taskTimeTypeIndex = 11;
    private final int taskServerIdIndex = 12;
    private final int taskBingoUserIndex = 13;
    private final int taskBingoTimeIndex = 14;

    private static final String AGENT_TABLE_NAME = "UserRecommendTable";
    private static final String[] RECOMMEND_COLUMNS = {"id", "city", "nickname", "userid"};
    private final int recommendIdIndex = 0;
    private final int recommendCityIndex = 1;
    private final int recommendNicknameIndex = 2;
    private final int recommendUserIdIndex = 3;

    /**
     * Raising this number is the only way an installed database picks up a changed schema.
     * onCreate runs only when the file does not exist yet, and the raise wipes all tables through
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
        create: 只会在第一次连接该database时被调用
        onUpgrade: 只有在database被修改时才被调用
    */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column types here decide which Cursor getter the load methods use: INTEGER columns are
        // read with getInt or getLong, and TEXT columns with getString.
        String SQL_CREATE_ACCOUNT_TABLE = "CREATE TABLE " + ACCOUNT_TABLE_NAME + "(" +
                                            ACCOUNT_COLUMNS[accountIdIndex] + " INTEGER PRIMARY KEY," +
                                            ACCOUNT_COLUMNS[accountUsernameIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountPasswdIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountTokenIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountPhotoIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountTypeIndex] + " INTEGER," +
                                            ACCOUNT_COLUMNS[accountNumberIndex] + " INTEGER," +
                                            ACCOUNT_COLUMNS[accountLastLoginIndex] + " INTEGER)";
        db.execSQL(SQL_CREATE_ACCOUNT_TABLE);

        String SQL_CREATE_USER_TABLE = "CREATE TABLE " + USER_BASE_TABLE_NAME + "(" +
                                        USER_BASE_COLUMNS[userBaseIdIndex] + " INTEGER PRIMARY KEY," +
                                        USER_BASE_COLUMNS[userBasePhoneIndex] + " TEXT," +
                                        USER_BASE_COLUMNS[userBaseNicknameIndex] + " TEXT)";
        db.execSQL(SQL_CREATE_USER_TABLE);

        String SQL_CREATE_IDENTITY_TABLE = "CREATE TABLE " + USER_IDENTITY_TABLE_NAME + "(" +
                IDENTITY_COLUMNS[identityIdIndex] + " INTEGER PRIMARY KEY," +
                IDENTITY_COLUMNS[identityPhoneIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityRealnameIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityGenderIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityCardNumIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityPhotoFrontIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityPhotoBackIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityPhotoHandIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityCheckStateIndex] + " INTEGER)";
        db.execSQL(SQL_CREATE_IDENTITY_TABLE);

        String SQL_CREATE_CERT_TABLE = "CREATE TABLE " + USER_CERT_TABLE_NAME + "(" +
                CERT_COLUMNS[certIdIndex] + " INTEGER PRIMARY KEY," +
                CERT_COLUMNS[certPhoneIndex] + " TEXT," +
                CERT_COLUMNS[certNameIndex] + " TEXT," +
                CERT_COLUMNS[certGenderIndex] + " TEXT," +
                CERT_COLUMNS[certBirthdayIndex] + " TEXT," +
                CERT_COLUMNS[certDomainIndex] + " TEXT," +
                CERT_COLUMNS[certRankIndex] + " TEXT," +
                CERT_COLUMNS[certApproveDateIndex] + " TEXT," +
                CERT_COLUMNS[certIssueDateIndex] + " TEXT," +
                CERT_COLUMNS[certCardNumIndex] + " TEXT," +
                CERT_COLUMNS[certAreaIndex] + " TEXT," +
                CERT_COLUMNS[certPhotoIndex] + " TEXT," +
                CERT_COLUMNS[certTypeIndex] + " INTEGER," +
                CERT_COLUMNS[certCheckStateIndex] + " INTEGER)";
        db.execSQL(SQL_CREATE_CERT_TABLE);

        String SQL_CREATE_TASK_TABLE = "CREATE TABLE " + TASK_TABLE_NAME + "(" +
                                        TASK_COLUMNS[taskIdIndex] + " INTEGER PRIMARY KEY," +
                                    TASK_COLUMNS[taskCompanyIndex] + " TEXT," +
                                    TASK_COLUMNS[taskCityIndex] + " TEXT," +
                                    TASK_COLUMNS[taskDomainIndex] + " TEXT," +
                                    TASK_COLUMNS[taskTypeIndex] + " TEXT," +
                                    TASK_COLUMNS[taskDurationIndex] + " INTEGER," +
                                    TASK_COLUMNS[taskPriceIndex] + " INTEGER," +
                                    TASK_COLUMNS[taskOnsiteIndex] + " TEXT," +
                                    TASK_COLUMNS[taskNumIndex] + " TEXT," +
                                    TASK_COLUMNS[taskStartTimeAbsIndex] + " TEXT," +
                                    TASK_COLUMNS[taskStartTimeRefIndex] + " INTEGER," +
                                    TASK_COLUMNS[taskTimeTypeIndex] + " INTEGER," +
                                    TASK_COLUMNS[taskServerIdIndex] + " INTEGER," +
                                    TASK_COLUMNS[taskBingoUserIndex] + " INTEGER," +
                                    TASK_COLUMNS[taskBingoTimeIndex] + " TEXT)";
        db.execSQL(SQL_CREATE_TASK_TABLE);

        String SQL_CREATE_RECOMMEND_TABLE = "CREATE TABLE " + AGENT_TABLE_NAME + "(" +
                RECOMMEND_COLUMNS[recommendIdIndex] + " INTEGER PRIMARY KEY," +
                RECOMMEND_COLUMNS[recommendCityIndex] + " TEXT," +
                RECOMMEND_COLUMNS[recommendNicknameIndex] + " TEXT," +
                RECOMMEND_COLUMNS[recommendUserIdIndex] + " INTEGER)";
        db.execSQL(SQL_CREATE_RECOMMEND_TABLE);

    }

    public void dropAllTables(SQLiteDatabase db) {
        AppLog.logInfo(this, "Database => reset DB");

        db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_BASE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_IDENTITY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_CERT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AGENT_TABLE_NAME);

        // This recreates the tables, so the drop list above has to name every table that onCreate
        // creates. A table left out would still exist and make its CREATE TABLE fail.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
    }

    public ArrayList loadRecommendUsers() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList DBStates = new ArrayList();

        int usersCount;
        int i;

        Cursor cursor = db.query(AGENT_TABLE_NAME, RECOMMEND_COLUMNS, null, null, null, null, null, null);

        // No rows yields an empty list, not null.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();
            usersCount = cursor.getCount();
            for (i = 0; i < usersCount; ++i) {
                StateHolder state = new StateHolder();

                // Cursor columns map to holder fields as userid to e.a, city to e.b and nickname
                // to e.c. insertRecommendUsers must write them back with the same pairing.
                state.e.a = cursor.getLong(recommendUserIdIndex);
                state.e.b = cursor.getString(recommendCityIndex);
                state.e.c = cursor.getString(recommendNicknameIndex);

                DBStates.add(state);
                cursor.moveToNext();
            }
        }

        db.close();

        return DBStates;
    }

    public void clearRecommendUsers() {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(AGENT_TABLE_NAME, null, null);

        db.close();
    }

    /**
     * Appends rows without removing existing ones. Callers that want to replace the set call
     * clearRecommendUsers first. A null list throws on size().
     */
    public void insertRecommendUsers(ArrayList DBStates) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        int entryCount = DBStates.size();
        int i;

        for (i = 0; i < entryCount; ++i) {
            // Clearing per row keeps a value from the previous entry from carrying into this
            // insert. id is left out so the INTEGER PRIMARY KEY assigns a new one.
            col.clear();
            col.put(RECOMMEND_COLUMNS[recommendNicknameIndex], ((StateHolder)DBStates.get(i)).e.c);
            col.put(RECOMMEND_COLUMNS[recommendCityIndex], ((StateHolder)DBStates.get(i)).e.b);
            col.put(RECOMMEND_COLUMNS[recommendUserIdIndex], ((StateHolder)DBStates.get(i)).e.a);

            db.insert(AGENT_TABLE_NAME, null, col);
        }

        db.close();
    }

    public ArrayList loadTasksByTimeType(int taskType) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<TaskInfo> taskInfos = new ArrayList<>();

        // time type is bound as a string, but task_time_type has INTEGER affinity. SQLite converts
        // the bound text to a number before comparing, so "3" matches a stored 3.
        Cursor cursor = db.query(TASK_TABLE_NAME, TASK_COLUMNS,
                TASK_COLUMNS[taskTimeTypeIndex] + "=?",
                new String[] {String.valueOf(taskType)}, null, null, null, null);

        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();
            int taskCount = cursor.getCount();
            for (int i = 0; i < taskCount; ++i) {
                TaskInfo taskInfo = new TaskInfo();

                // task_time_type is not read back into taskInfo. The caller already knows it from
                // the argument. The id column is also skipped, because only server and num
                // identify a task to callers.
                taskInfo.a = cursor.getString(taskCompanyIndex);
                taskInfo.b = cursor.getString(taskCityIndex);
                taskInfo.c = cursor.getString(taskDomainIndex);
                taskInfo.d = cursor.getString(taskTypeIndex);
                taskInfo.e = cursor.getInt(taskDurationIndex);
                taskInfo.f = cursor.getInt(taskPriceIndex);
                taskInfo.g = cursor.getString(taskOnsiteIndex);
                taskInfo.h = cursor.getString(taskNumIndex);
                taskInfo.i = cursor.getString(taskStartTimeAbsIndex);
                taskInfo.j = cursor.getInt(taskStartTimeRefIndex);
                taskInfo.l = cursor.getLong(taskServerIdIndex);
                taskInfo.m = cursor.getLong(taskBingoUserIndex);
                taskInfo.n = cursor.getString(taskBingoTimeIndex);

                taskInfos.add(taskInfo);

                cursor.moveToNext();

            }
        }

        db.close();

        return taskInfos;
    }

    /**
     * A single-row form of insertTasks. Both must put the same columns so rows written either way
     * read back alike.
     */
    public void insertTask(TaskInfo taskInfo, int timeType) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        col.clear();
        col.put(TASK_COLUMNS[taskCompanyIndex], taskInfo.a);
        col.put(TASK_COLUMNS[taskCityIndex], taskInfo.b);
        col.put(TASK_COLUMNS[taskDomainIndex], taskInfo.c);
        col.put(TASK_COLUMNS[taskTypeIndex], taskInfo.d);
        col.put(TASK_COLUMNS[taskDurationIndex], taskInfo.e);
        col.put(TASK_COLUMNS[taskPriceIndex], taskInfo.f);
        col.put(TASK_COLUMNS[taskOnsiteIndex], taskInfo.g);
        col.put(TASK_COLUMNS[taskNumIndex], taskInfo.h);
        col.put(TASK_COLUMNS[taskStartTimeAbsIndex], taskInfo.i);
        col.put(TASK_COLUMNS[taskStartTimeRefIndex], taskInfo.j);
        // The stored time type comes from the argument, not from taskInfo. Each row is tagged with
        // the list it was saved under, and that tag is what loadTasksByTimeType and
        // deleteTasksByTimeType filter on.
        col.put(TASK_COLUMNS[taskTimeTypeIndex], timeType);
        col.put(TASK_COLUMNS[taskServerIdIndex], taskInfo.l);
        col.put(TASK_COLUMNS[taskBingoUserIndex], taskInfo.m);
        col.put(TASK_COLUMNS[taskBingoTimeIndex], taskInfo.n);

        db.insert(TASK_TABLE_NAME, null, col);

        db.close();

    }

    public void insertTasks(ArrayList taskInfos, int timeType) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        int entryCount = taskInfos.size();
        int i;

        for (i = 0; i < entryCount; ++i) {
            col.clear();
            col.put(TASK_COLUMNS[taskCompanyIndex], ((TaskInfo)taskInfos.get(i)).a);
            col.put(TASK_COLUMNS[taskCityIndex], ((TaskInfo)taskInfos.get(i)).b);
            col.put(TASK_COLUMNS[taskDomainIndex], ((TaskInfo)taskInfos.get(i)).c);
            col.put(TASK_COLUMNS[taskTypeIndex], ((TaskInfo)taskInfos.get(i)).d);
            col.put(TASK_COLUMNS[taskDurationIndex], ((TaskInfo)taskInfos.get(i)).e);
            col.put(TASK_COLUMNS[taskPriceIndex], ((TaskInfo)taskInfos.get(i)).f);
            col.put(TASK_COLUMNS[taskOnsiteIndex], ((TaskInfo)taskInfos.get(i)).g);
            col.put(TASK_COLUMNS[taskNumIndex], ((TaskInfo)taskInfos.get(i)).h);
            col.put(TASK_COLUMNS[taskStartTimeAbsIndex], ((TaskInfo)taskInfos.get(i)).i);
            col.put(TASK_COLUMNS[taskStartTimeRefIndex], ((TaskInfo)taskInfos.get(i)).j);
            col.put(TASK_COLUMNS[taskTimeTypeIndex], timeType);
            col.put(TASK_COLUMNS[taskServerIdIndex], ((TaskInfo)taskInfos.get(i)).l);
            col.put(TASK_COLUMNS[taskBingoUserIndex], ((TaskInfo)taskInfos.get(i)).m);
            col.put(TASK_COLUMNS[taskBingoTimeIndex], ((TaskInfo)taskInfos.get(i)).n);

            db.insert(TASK_TABLE_NAME, null, col);

        }

        db.close();
    }

    public void deleteTasksByTimeType(int timeType) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TASK_TABLE_NAME, TASK_COLUMNS[taskTimeTypeIndex] + "=?",
                new String[] {String.valueOf(timeType)});

        db.close();
    }

    public TaskInfo loadTaskByNum(String num) {
        SQLiteDatabase db = getReadableDatabase();
        TaskInfo taskInfo = new TaskInfo();

        //tracer
        AppLog.logDebug(this, "NJ58TaxTaskInfo => taskNum: " + num);

        Cursor cursor = db.query(TASK_TABLE_NAME, TASK_COLUMNS,
                TASK_COLUMNS[taskNumIndex] + "=?", new String[] {num}, null, null, null, null);

        // With no match the method returns a fresh TaskInfo with default fields, never null. If
        // several rows share this number, only the first one returned is used.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            taskInfo.a = cursor.getString(taskCompanyIndex);
            taskInfo.b = cursor.getString(taskCityIndex);
            taskInfo.c = cursor.getString(taskDomainIndex);
            taskInfo.d = cursor.getString(taskTypeIndex);
            taskInfo.e = cursor.getInt(taskDurationIndex);
            taskInfo.f = cursor.getInt(taskPriceIndex);
            taskInfo.g = cursor.getString(taskOnsiteIndex);
            taskInfo.h = cursor.getString(taskNumIndex);
            taskInfo.i = cursor.getString(taskStartTimeAbsIndex);
            taskInfo.j = cursor.getInt(taskStartTimeRefIndex);
            taskInfo.l = cursor.getLong(taskServerIdIndex);
            taskInfo.m = cursor.getLong(taskBingoUserIndex);
            taskInfo.n = cursor.getString(taskBingoTimeIndex);
        }

        db.close();

        return taskInfo;
    }

    public void deleteTaskByNum(String num) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TASK_TABLE_NAME, TASK_COLUMNS[taskNumIndex] + "=?", new String[] {num});

        db.close();
    }

    /**
     * Always returns 0. The value carries no result.
     */
    public int replaceTask(TaskInfo taskInfo, int timeType) {

        // Deletes every row with this task_num in any time type, then inserts one row tagged with
        // timeType. The two steps run as separate statements with their own open and close, not
        // one transaction, so a reader in between sees no row for this number.
        deleteTaskByNum(taskInfo.h);
        insertTask(taskInfo, timeType);

        return 0;
    }

    public int replaceTasks(ArrayList taskInfos, int timeType) {

        // All tasks of this time type are removed before the list is written. An empty list
        // therefore leaves no tasks of that type, and tasks of other types are untouched.
        deleteTasksByTimeType(timeType);
        insertTasks(taskInfos, timeType);

        return 0;
    }

    public void insertUser(StateHolder DBState) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        col.put(USER_BASE_COLUMNS[userBasePhoneIndex], DBState.b.a);
        col.put(USER_BASE_COLUMNS[userBaseNicknameIndex], DBState.b.b);

        db.insert(USER_BASE_TABLE_NAME, null, col);
        db.close();
    }

    public StateHolder loadUserByPhone(String phoneNumber) {
        SQLiteDatabase db = getReadableDatabase();
        StateHolder DBState = new StateHolder();

        Cursor cursor = db.query(USER_BASE_TABLE_NAME, USER_BASE_COLUMNS,
                USER_BASE_COLUMNS[userBasePhoneIndex] + "=?", new String[] {phoneNumber},
                null, null, null, null);

        // With no matching row the returned holder keeps its default fields. Callers tell found
        // from not-found by comparing b.a with the phone they asked for.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            DBState.b.b = cursor.getString(userBaseNicknameIndex);
            DBState.b.a = cursor.getString(userBasePhoneIndex);
        }

        db.close();

        return DBState;
    }

    public int replaceUser(StateHolder DBState) {
        StateHolder DBStateHolder = loadUserByPhone(DBState.b.a);

        SQLiteDatabase db = getWritableDatabase();

        // The phone numbers match only when loadUserByPhone found a row, because b.a was then read
        // from the phone column that was queried with this same value. Otherwise the holder comes
        // back unfilled and a new row is inserted. A null b.a in the argument throws here.
        if (DBState.b.a.equals(DBStateHolder.b.a)) {
            ContentValues col = new ContentValues();

            col.put(USER_BASE_COLUMNS[userBasePhoneIndex], DBState.b.a);
            col.put(USER_BASE_COLUMNS[userBaseNicknameIndex], DBState.b.b);

            // Updates every row with this phone number, not just the first one loaded.
            db.update(USER_BASE_TABLE_NAME, col, USER_BASE_COLUMNS[userBasePhoneIndex] + "=?",
                    new String[] {DBState.b.a});
        } else {
            insertUser(DBState);
        }

        db.close();

        return 0;
    }

    public void insertAccount(StateHolder DBState, boolean isMain) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        col.put(ACCOUNT_COLUMNS[accountUsernameIndex], DBState.a.a);
        col.put(ACCOUNT_COLUMNS[accountPasswdIndex], DBState.a.b);
        col.put(ACCOUNT_COLUMNS[accountTokenIndex], DBState.a.c);
        col.put(ACCOUNT_COLUMNS[accountPhotoIndex], DBState.a.d);
        col.put(ACCOUNT_COLUMNS[accountTypeIndex], DBState.a.e);
        col.put(ACCOUNT_COLUMNS[accountNumberIndex], DBState.a.f);

        // islastlogin is stored as 1 for the main account and 0 otherwise. Other rows are not
        // reset here, so more than one row can carry 1.
        if (isMain) {
            col.put(ACCOUNT_COLUMNS[accountLastLoginIndex], 1);
        } else {
            col.put(ACCOUNT_COLUMNS[accountLastLoginIndex], 0);
        }

        db.insert(ACCOUNT_TABLE_NAME, null, col);
        db.close();
    }

    public void insertIdentity(StateHolder dbState) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        // Field order in c is phone a, realname b, gender c, card number d, three photo paths e to
        // g, and check state h. loadIdentity and replaceIdentity use the same pairing.
        col.put(IDENTITY_COLUMNS[identityPhoneIndex], dbState.c.a);
        col.put(IDENTITY_COLUMNS[identityGenderIndex], dbState.c.c);
        col.put(IDENTITY_COLUMNS[identityRealnameIndex], dbState.c.b);
        col.put(IDENTITY_COLUMNS[identityCardNumIndex], dbState.c.d);
        col.put(IDENTITY_COLUMNS[identityPhotoFrontIndex], dbState.c.e);
        col.put(IDENTITY_COLUMNS[identityPhotoBackIndex], dbState.c.f);
        col.put(IDENTITY_COLUMNS[identityPhotoHandIndex], dbState.c.g);
        col.put(IDENTITY_COLUMNS[identityCheckStateIndex], dbState.c.h);

        db.insert(USER_IDENTITY_TABLE_NAME, null, col);
        db.close();

    }

    public StateHolder loadIdentity(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();

        // This variable has the same name as its class. From here to the end of the method,
        // StateHolder.c means this instance's field, not a static member, so renaming the variable
        // means renaming every use below.
        StateHolder StateHolder = new StateHolder();

        Cursor cursor = db.query(USER_IDENTITY_TABLE_NAME, IDENTITY_COLUMNS,
                IDENTITY_COLUMNS[identityPhoneIndex] + "=?", new String[] {phone},
                null, null, null, null);

        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            StateHolder.c.a = cursor.getString(identityPhoneIndex);
            StateHolder.c.b = cursor.getString(identityRealnameIndex);
            StateHolder.c.c = cursor.getString(identityGenderIndex);
            StateHolder.c.d = cursor.getString(identityCardNumIndex);
            StateHolder.c.e = cursor.getString(identityPhotoFrontIndex);
            StateHolder.c.f = cursor.getString(identityPhotoBackIndex);
            StateHolder.c.g = cursor.getString(identityPhotoHandIndex);
            StateHolder.c.h = cursor.getInt(identityCheckStateIndex);
        }

        db.close();

        return StateHolder;

    }

    public int replaceIdentity(StateHolder DBState) {
        StateHolder DBStateHolder = loadIdentity(DBState.c.a);

        SQLiteDatabase db = this.getWritableDatabase();

        // Same rule as replaceUser: the equality holds only when a row for this phone was read
        // back. Otherwise a new identity row is inserted.
        if (DBState.c.a.equals(DBStateHolder.c.a)) {
            ContentValues col = new ContentValues();

            col.put(IDENTITY_COLUMNS[identityPhoneIndex], DBState.c.a);
            col.put(IDENTITY_COLUMNS[identityGenderIndex], DBState.c.c);
            col.put(IDENTITY_COLUMNS[identityRealnameIndex], DBState.c.b);
            col.put(IDENTITY_COLUMNS[identityCardNumIndex], DBState.c.d);
            col.put(IDENTITY_COLUMNS[identityPhotoFrontIndex], DBState.c.e);
            col.put(IDENTITY_COLUMNS[identityPhotoBackIndex], DBState.c.f);
            col.put(IDENTITY_COLUMNS[identityPhotoHandIndex], DBState.c.g);
            col.put(IDENTITY_COLUMNS[identityCheckStateIndex], DBState.c.h);

            db.update(USER_IDENTITY_TABLE_NAME, col, IDENTITY_COLUMNS[identityPhoneIndex] + "=?",
                    new String[] {DBState.c.a});

        } else {
            insertIdentity(DBState);
        }

        db.close();
        return 0;
    }

    public void insertCert(StateHolder dbState) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        // Field order in d follows CERT_COLUMNS from phone a through check state m. loadCert and
        // replaceCert must keep the same pairing.
        col.put(CERT_COLUMNS[certPhoneIndex], dbState.d.a);
        col.put(CERT_COLUMNS[certNameIndex], dbState.d.b);
        col.put(CERT_COLUMNS[certGenderIndex], dbState.d.c);
        col.put(CERT_COLUMNS[certBirthdayIndex], dbState.d.d);
        col.put(CERT_COLUMNS[certDomainIndex], dbState.d.e);
        col.put(CERT_COLUMNS[certRankIndex], dbState.d.f);
        col.put(CERT_COLUMNS[certApproveDateIndex], dbState.d.g);
        col.put(CERT_COLUMNS[certIssueDateIndex], dbState.d.h);
        col.put(CERT_COLUMNS[certCardNumIndex], dbState.d.i);
        col.put(CERT_COLUMNS[certAreaIndex], dbState.d.j);
        col.put(CERT_COLUMNS[certPhotoIndex], dbState.d.k);
        col.put(CERT_COLUMNS[certTypeIndex], dbState.d.l);
        col.put(CERT_COLUMNS[certCheckStateIndex], dbState.d.m);

        db.insert(USER_CERT_TABLE_NAME, null, col);
        db.close();
    }

    public StateHolder loadCert(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();

        StateHolder dbState = new StateHolder();

        Cursor cursor = db.query(USER_CERT_TABLE_NAME, CERT_COLUMNS,
                CERT_COLUMNS[certPhoneIndex] + "=?", new String[] {phone}, null, null, null, null);

        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            dbState.d.a = cursor.getString(certPhoneIndex);
            dbState.d.b = cursor.getString(certNameIndex);
            dbState.d.c = cursor.getString(certGenderIndex);
            dbState.d.d = cursor.getString(certBirthdayIndex);
            dbState.d.e = cursor.getString(certDomainIndex);
            dbState.d.f = cursor.getString(certRankIndex);
            dbState.d.g = cursor.getString(certApproveDateIndex);
            dbState.d.h = cursor.getString(certIssueDateIndex);
            dbState.d.i = cursor.getString(certCardNumIndex);
            dbState.d.j = cursor.getString(certAreaIndex);
            dbState.d.k = cursor.getString(certPhotoIndex);
            dbState.d.l = cursor.getInt(certTypeIndex);
            dbState.d.m = cursor.getInt(certCheckStateIndex);
        }

        db.close();

        return dbState;

    }

    public int replaceCert(StateHolder DBState) {
        StateHolder DBStateHolder = loadCert(DBState.d.a);

        SQLiteDatabase db = this.getWritableDatabase();

        // Same rule as replaceUser: an existing certificate row for this phone is updated in
        // place, and a missing one is inserted.
        if (DBState.d.a.equals(DBStateHolder.d.a)) {
            ContentValues col = new ContentValues();

            col.put(CERT_COLUMNS[certPhoneIndex], DBState.d.a);
            col.put(CERT_COLUMNS[certNameIndex], DBState.d.b);
            col.put(CERT_COLUMNS[certGenderIndex], DBState.d.c);
            col.put(CERT_COLUMNS[certBirthdayIndex], DBState.d.d);
            col.put(CERT_COLUMNS[certDomainIndex], DBState.d.e);
            col.put(CERT_COLUMNS[certRankIndex], DBState.d.f);
            col.put(CERT_COLUMNS[certApproveDateIndex], DBState.d.g);
            col.put(CERT_COLUMNS[certIssueDateIndex], DBState.d.h);
            col.put(CERT_COLUMNS[certCardNumIndex], DBState.d.i);
            col.put(CERT_COLUMNS[certAreaIndex], DBState.d.j);
            col.put(CERT_COLUMNS[certPhotoIndex], DBState.d.k);
            col.put(CERT_COLUMNS[certTypeIndex], DBState.d.l);
            col.put(CERT_COLUMNS[certCheckStateIndex], DBState.d.m);

            db.update(USER_CERT_TABLE_NAME, col, CERT_COLUMNS[certPhoneIndex] + "=?",
                    new String[] {DBState.d.a});
        } else {
            insertCert(DBState);
        }

        db.close();

        return 0;
    }

}
