/*
 * Keeps the app's local copy of accounts, base user profiles, identity records, certificates,
 * tasks and recommended users in one SQLite database, and converts rows to and from StateHolder
 * and TaskInfo objects. Each table is described by a static column-name array plus int fields
 * holding each column's position in that array; the create statements, ContentValues keys and
 * cursor reads all go through these, so array order and index values must stay in step. The load,
 * insert, clear and delete methods each open their own readable or writable handle, do one query
 * or a loop of writes, and close it before returning. The replace methods build on those: tasks
 * are deleted and then reinserted, while users, identities and certificates are updated when a row
 * with the same phone already exists and inserted otherwise. A change of schema version drops and
 * recreates every table, so stored rows do not survive an upgrade.
 */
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

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NJ58TaxDB";

    private static final String ACCOUNT_TABLE_NAME = "AccountTable";
    /**
     * The array order fixes the column order created in onCreate, and the index fields below point
     * into it, so adding a name in the middle means renumbering every index after it.
     */
    private static final String[] ACCOUNT_COLUMNS = {"id", "username", "passwd", "token", "photo", "accounttype", "usernumber", "islastlogin"};
    /**
     * Nothing checks these values against the array; each must equal the position of its name in
     * ACCOUNT_COLUMNS, or inserts will write to the wrong column.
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
    /**
     * loadUserByPhone projects this whole array, so cursor column n is USER_BASE_COLUMNS[n] and
     * the index fields double as cursor indexes.
     */
    private static final String[] USER_BASE_COLUMNS = {"id", "phone_num", "nickname"};
    private final int userBaseIdIndex = 0;
    private final int userBasePhoneIndex = 1;
    private final int userBaseNicknameIndex = 2;

    private static final String USER_IDENTITY_TABLE_NAME = "UserIdentityTable";
    /**
     * loadIdentity queries with this full array as its projection, so the identity index fields
     * are used both as name lookups and as cursor column positions.
     */
    private static final String[] IDENTITY_COLUMNS = {"id", "phone_num", "realname", "gender",
            "idcardnum", "idcardphotop", "idcardphotof", "idcardphotob", "checkstate"};
    private final int identityIdIndex = 0;
    private final int identityPhoneIndex = 1;
    private final int identityRealnameIndex = 2;
    private final int identityGenderIndex = 3;
    private final int identityCardNumIndex = 4;
    private final int identityPhotoHandIndex = 5;
    private final int identityPhotoFrontIndex = 6;
    private final int identityPhotoBackIndex = 7;
    private final int identityCheckStateIndex = 8;

    private static final String USER_CERT_TABLE_NAME = "UserCertTable";
    /**
     * Fourteen names, matched one for one by certIdIndex through certCheckStateIndex; loadCert
     * relies on the projection being this exact array to read columns by those indexes.
     */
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
    /**
     * The task index fields serve as cursor positions in loadTasksByTimeType and loadTaskByNum,
     * which both project this whole array, so reordering names without renumbering would mix up
     * fields such as price and duration.
     */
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

    private static final String RECOMMEND_TABLE_NAME = "UserRecommendTable";
    /**
     * loadRecommendUsers reads the cursor by these indexes, which works because it projects this
     * whole array in this order.
     */
    private static final String[] RECOMMEND_COLUMNS = {"id", "city", "nickname", "userid"};
    private final int recommendIdIndex = 0;
    private final int recommendCityIndex = 1;
    private final int recommendNicknameIndex = 2;
    private final int recommendUserIdIndex = 3;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops all
     * tables; opening a file whose stored version is higher than this goes to onDowngrade, which
     * by default throws.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Opening is deferred: SQLiteOpenHelper creates or upgrades the file only when
     * getReadableDatabase or getWritableDatabase is called, which the methods below do on every
     * use.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
        create: 只会在第一次连接该database时被调用
        onUpgrade: 只有在database被修改时才被调用
    */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In every table the id column is INTEGER PRIMARY KEY, which SQLite treats as the rowid,
        // so the insert methods leave it out and SQLite assigns the value.
        String SQL_CREATE_ACCOUNT_TABLE = "CREATE TABLE " + ACCOUNT_TABLE_NAME + "(" +
                                            ACCOUNT_COLUMNS[accountIdIndex] + " INTEGER PRIMARY KEY," +
                                            ACCOUNT_COLUMNS[accountUsernameIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountPasswdIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountTokenIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountPhotoIndex] + " TEXT," +
                                            ACCOUNT_COLUMNS[accountTypeIndex] + " INTEGER," +
                                            ACCOUNT_COLUMNS[accountNumberIndex] + " INTEGER," +
                                            ACCOUNT_COLUMNS[accountLastLoginIndex] + " INTEGER)";
        // Plain CREATE TABLE fails if the table already exists, so onCreate only works on an empty
        // database or right after dropAllTables has removed all six tables.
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
                IDENTITY_COLUMNS[identityPhotoHandIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityPhotoFrontIndex] + " TEXT," +
                IDENTITY_COLUMNS[identityPhotoBackIndex] + " TEXT," +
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

        // Duration, price, the relative start time, time type, server id and winning user are
        // INTEGER; the task number and both time strings are TEXT, which matters for the text
        // match in loadTaskByNum.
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

        String SQL_CREATE_RECOMMEND_TABLE = "CREATE TABLE " + RECOMMEND_TABLE_NAME + "(" +
                RECOMMEND_COLUMNS[recommendIdIndex] + " INTEGER PRIMARY KEY," +
                RECOMMEND_COLUMNS[recommendCityIndex] + " TEXT," +
                RECOMMEND_COLUMNS[recommendNicknameIndex] + " TEXT," +
                RECOMMEND_COLUMNS[recommendUserIdIndex] + " INTEGER)";
        db.execSQL(SQL_CREATE_RECOMMEND_TABLE);

    }

    /**
     * Public so it can also be called directly to wipe local data. IF EXISTS lets it run even when
     * some tables are missing, and the drops must come before onCreate because its CREATE TABLE
     * statements would fail on a table that still exists.
     */
    public void dropAllTables(SQLiteDatabase db) {
        AppLog.logInfo(this, "Database => reset DB");

        db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_BASE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_IDENTITY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_CERT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RECOMMEND_TABLE_NAME);

        // Recreates all six tables empty on the same handle that was passed in.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores both version numbers, so any change, for example 7 to 8, discards all rows
        // instead of migrating them.
        dropAllTables(db);
    }

    /**
     * Returns one StateHolder per row with only the recommend fields filled, in whatever order
     * SQLite returns them since no ORDER BY is given; an empty table yields an empty list.
     */
    public ArrayList loadRecommendUsers() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList DBStates = new ArrayList();

        int usersCount;
        int i;

        Cursor cursor = db.query(RECOMMEND_TABLE_NAME, RECOMMEND_COLUMNS, null, null, null, null, null, null);

        // A null or empty cursor skips the loop, leaving the list empty.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();
            // The loop runs getCount times, reading the current row and then calling moveToNext,
            // so rows 0 to n-1 are each read once; for 3 rows it reads at positions 0, 1 and 2.
            usersCount = cursor.getCount();
            for (i = 0; i < usersCount; ++i) {
                StateHolder state = new StateHolder();

                // Cursor columns map to holder fields as userid to recommend.uid, city to recommend.city and nickname
                // to recommend.name. insertRecommendUsers must write them back with the same pairing.
                state.recommend.uid = cursor.getLong(recommendUserIdIndex);
                state.recommend.city = cursor.getString(recommendCityIndex);
                state.recommend.name = cursor.getString(recommendNicknameIndex);

                DBStates.add(state);
                cursor.moveToNext();
            }
        }

        // The cursor is closed before the database it came from.
        if (null != cursor) cursor.close();
        db.close();

        return DBStates;
    }

    /**
     * A null where clause deletes every row of the recommend table.
     */
    public void clearRecommendUsers() {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(RECOMMEND_TABLE_NAME, null, null);

        db.close();
    }

    /**
     * Appends one row per element without removing what is already stored, so callers that want to
     * replace the set call clearRecommendUsers first. Each element must be a StateHolder or the
     * cast throws ClassCastException, and a null list throws at size().
     */
    public void insertRecommendUsers(ArrayList DBStates) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        int entryCount = DBStates.size();
        int i;

        for (i = 0; i < entryCount; ++i) {
            // One ContentValues is reused for every row; clearing it at the start of each pass
            // keeps values from the previous element from carrying into the next insert.
            col.clear();
            col.put(RECOMMEND_COLUMNS[recommendNicknameIndex], ((StateHolder)DBStates.get(i)).recommend.name);
            col.put(RECOMMEND_COLUMNS[recommendCityIndex], ((StateHolder)DBStates.get(i)).recommend.city);
            col.put(RECOMMEND_COLUMNS[recommendUserIdIndex], ((StateHolder)DBStates.get(i)).recommend.uid);

            db.insert(RECOMMEND_TABLE_NAME, null, col);
        }

        db.close();
    }

    /**
     * Filters on the task_time_type column with the given int, and returns an empty list when no
     * row matches.
     */
    public ArrayList loadTasksByTimeType(int taskType) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<TaskInfo> taskInfos = new ArrayList<>();

        // The int is bound as text, for example 3 becomes "3"; because the column has INTEGER
        // affinity, SQLite converts the bound text to a number before comparing, so a stored 3
        // matches.
        Cursor cursor = db.query(TASK_TABLE_NAME, TASK_COLUMNS,
                TASK_COLUMNS[taskTimeTypeIndex] + "=?",
                new String[] {String.valueOf(taskType)}, null, null, null, null);

        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();
            int taskCount = cursor.getCount();
            for (int i = 0; i < taskCount; ++i) {
                TaskInfo taskInfo = new TaskInfo();

                // Column to field pairs: task_domain goes to industry, task_type to companyType,
                // task_onsite to visitingService and task_start_time_ref to bingoSecond;
                // insertTask and insertTasks write them back the same way.
                taskInfo.companyName = cursor.getString(taskCompanyIndex);
                taskInfo.city = cursor.getString(taskCityIndex);
                taskInfo.industry = cursor.getString(taskDomainIndex);
                taskInfo.companyType = cursor.getString(taskTypeIndex);
                taskInfo.serviceCycle = cursor.getInt(taskDurationIndex);
                taskInfo.price = cursor.getInt(taskPriceIndex);
                taskInfo.visitingService = cursor.getString(taskOnsiteIndex);
                taskInfo.taskNumber = cursor.getString(taskNumIndex);
                taskInfo.startTime = cursor.getString(taskStartTimeAbsIndex);
                taskInfo.bingoSecond = cursor.getInt(taskStartTimeRefIndex);
                // TaskInfo.id comes from task_server_id; the local rowid in the id column is never
                // read.
                taskInfo.id = cursor.getLong(taskServerIdIndex);
                taskInfo.bingoUser = cursor.getLong(taskBingoUserIndex);
                taskInfo.bingoTime = cursor.getString(taskBingoTimeIndex);

                taskInfos.add(taskInfo);

                cursor.moveToNext();

            }
        }

        if (null != cursor) cursor.close();
        db.close();

        return taskInfos;
    }

    /**
     * Adds one row and stores timeType in task_time_type, the column that loadTasksByTimeType and
     * deleteTasksByTimeType filter on. Nothing here prevents two rows with the same task_num;
     * replaceTask deletes by number before calling this.
     */
    public void insertTask(TaskInfo taskInfo, int timeType) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        col.clear();
        col.put(TASK_COLUMNS[taskCompanyIndex], taskInfo.companyName);
        col.put(TASK_COLUMNS[taskCityIndex], taskInfo.city);
        col.put(TASK_COLUMNS[taskDomainIndex], taskInfo.industry);
        col.put(TASK_COLUMNS[taskTypeIndex], taskInfo.companyType);
        col.put(TASK_COLUMNS[taskDurationIndex], taskInfo.serviceCycle);
        col.put(TASK_COLUMNS[taskPriceIndex], taskInfo.price);
        col.put(TASK_COLUMNS[taskOnsiteIndex], taskInfo.visitingService);
        col.put(TASK_COLUMNS[taskNumIndex], taskInfo.taskNumber);
        col.put(TASK_COLUMNS[taskStartTimeAbsIndex], taskInfo.startTime);
        col.put(TASK_COLUMNS[taskStartTimeRefIndex], taskInfo.bingoSecond);
        col.put(TASK_COLUMNS[taskTimeTypeIndex], timeType);
        col.put(TASK_COLUMNS[taskServerIdIndex], taskInfo.id);
        col.put(TASK_COLUMNS[taskBingoUserIndex], taskInfo.bingoUser);
        col.put(TASK_COLUMNS[taskBingoTimeIndex], taskInfo.bingoTime);

        // insert returns -1 rather than throwing when the row cannot be written, and that result
        // is not used.
        db.insert(TASK_TABLE_NAME, null, col);

        db.close();

    }

    /**
     * Writes each element with the same column pairing as insertTask. Elements must be TaskInfo or
     * the cast throws; an empty list opens and closes the database without writing anything.
     */
    public void insertTasks(ArrayList taskInfos, int timeType) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        int entryCount = taskInfos.size();
        int i;

        for (i = 0; i < entryCount; ++i) {
            col.clear();
            col.put(TASK_COLUMNS[taskCompanyIndex], ((TaskInfo)taskInfos.get(i)).companyName);
            col.put(TASK_COLUMNS[taskCityIndex], ((TaskInfo)taskInfos.get(i)).city);
            col.put(TASK_COLUMNS[taskDomainIndex], ((TaskInfo)taskInfos.get(i)).industry);
            col.put(TASK_COLUMNS[taskTypeIndex], ((TaskInfo)taskInfos.get(i)).companyType);
            col.put(TASK_COLUMNS[taskDurationIndex], ((TaskInfo)taskInfos.get(i)).serviceCycle);
            col.put(TASK_COLUMNS[taskPriceIndex], ((TaskInfo)taskInfos.get(i)).price);
            col.put(TASK_COLUMNS[taskOnsiteIndex], ((TaskInfo)taskInfos.get(i)).visitingService);
            col.put(TASK_COLUMNS[taskNumIndex], ((TaskInfo)taskInfos.get(i)).taskNumber);
            col.put(TASK_COLUMNS[taskStartTimeAbsIndex], ((TaskInfo)taskInfos.get(i)).startTime);
            col.put(TASK_COLUMNS[taskStartTimeRefIndex], ((TaskInfo)taskInfos.get(i)).bingoSecond);
            // Every row in this call gets the same time type, whatever the element holds.
            col.put(TASK_COLUMNS[taskTimeTypeIndex], timeType);
            col.put(TASK_COLUMNS[taskServerIdIndex], ((TaskInfo)taskInfos.get(i)).id);
            col.put(TASK_COLUMNS[taskBingoUserIndex], ((TaskInfo)taskInfos.get(i)).bingoUser);
            col.put(TASK_COLUMNS[taskBingoTimeIndex], ((TaskInfo)taskInfos.get(i)).bingoTime);

            db.insert(TASK_TABLE_NAME, null, col);

        }

        db.close();
    }

    /**
     * Removes every task of one time type, binding the int as text just like loadTasksByTimeType.
     */
    public void deleteTasksByTimeType(int timeType) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TASK_TABLE_NAME, TASK_COLUMNS[taskTimeTypeIndex] + "=?",
                new String[] {String.valueOf(timeType)});

        db.close();
    }

    /**
     * Returns the first row whose task_num equals num. With no match it still returns a new
     * TaskInfo whose fields keep their defaults, never null.
     */
    public TaskInfo loadTaskByNum(String num) {
        SQLiteDatabase db = getReadableDatabase();
        TaskInfo taskInfo = new TaskInfo();

        //tracer
        AppLog.logDebug(this, "NJ58TaxTaskInfo => taskNum: " + num);

        Cursor cursor = db.query(TASK_TABLE_NAME, TASK_COLUMNS,
                TASK_COLUMNS[taskNumIndex] + "=?", new String[] {num}, null, null, null, null);

        // Only the first matching row is read; any later rows with the same number are ignored.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            taskInfo.companyName = cursor.getString(taskCompanyIndex);
            taskInfo.city = cursor.getString(taskCityIndex);
            taskInfo.industry = cursor.getString(taskDomainIndex);
            taskInfo.companyType = cursor.getString(taskTypeIndex);
            taskInfo.serviceCycle = cursor.getInt(taskDurationIndex);
            taskInfo.price = cursor.getInt(taskPriceIndex);
            taskInfo.visitingService = cursor.getString(taskOnsiteIndex);
            taskInfo.taskNumber = cursor.getString(taskNumIndex);
            taskInfo.startTime = cursor.getString(taskStartTimeAbsIndex);
            taskInfo.bingoSecond = cursor.getInt(taskStartTimeRefIndex);
            taskInfo.id = cursor.getLong(taskServerIdIndex);
            taskInfo.bingoUser = cursor.getLong(taskBingoUserIndex);
            taskInfo.bingoTime = cursor.getString(taskBingoTimeIndex);
        }

        if (null != cursor) cursor.close();
        db.close();

        return taskInfo;
    }

    /**
     * Removes every row carrying that task number, not just the first.
     */
    public void deleteTaskByNum(String num) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TASK_TABLE_NAME, TASK_COLUMNS[taskNumIndex] + "=?", new String[] {num});

        db.close();
    }

    /**
     * Deletes and then inserts, each with its own open and close, leaving at most one row for the
     * task number, the new one with the given timeType. The 0 returned carries no status.
     */
    public int replaceTask(TaskInfo taskInfo, int timeType) {

        deleteTaskByNum(taskInfo.taskNumber);
        insertTask(taskInfo, timeType);

        return 0;
    }

    /**
     * Replaces the whole set for one time type: all its rows are deleted, then the list is
     * inserted, so an empty list leaves that type with no rows. Rows of other time types are
     * untouched; always returns 0.
     */
    public int replaceTasks(ArrayList taskInfos, int timeType) {

        deleteTasksByTimeType(timeType);
        insertTasks(taskInfos, timeType);

        return 0;
    }

    /**
     * Adds a base profile row with no check for an existing phone; replaceUser makes that check
     * before choosing between update and insert.
     */
    public void insertUser(StateHolder DBState) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        col.put(USER_BASE_COLUMNS[userBasePhoneIndex], DBState.userBase.mobile);
        col.put(USER_BASE_COLUMNS[userBaseNicknameIndex], DBState.userBase.nickname);

        db.insert(USER_BASE_TABLE_NAME, null, col);
        db.close();
    }

    /**
     * Reads only nickname and phone from the first row matching phoneNumber into a new
     * StateHolder.
     */
    public StateHolder loadUserByPhone(String phoneNumber) {
        SQLiteDatabase db = getReadableDatabase();
        StateHolder DBState = new StateHolder();

        Cursor cursor = db.query(USER_BASE_TABLE_NAME, USER_BASE_COLUMNS,
                USER_BASE_COLUMNS[userBasePhoneIndex] + "=?", new String[] {phoneNumber},
                null, null, null, null);

        // With no matching row the returned holder keeps its default fields. Callers tell found
        // from not-found by comparing userBase.mobile with the phone they asked for.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            DBState.userBase.nickname = cursor.getString(userBaseNicknameIndex);
            DBState.userBase.mobile = cursor.getString(userBasePhoneIndex);
        }

        if (null != cursor) cursor.close();
        db.close();

        return DBState;
    }

    public int replaceUser(StateHolder DBState) {
        // This lookup opens and closes a readable handle of its own before the writable handle
        // below is opened.
        StateHolder DBStateHolder = loadUserByPhone(DBState.userBase.mobile);

        SQLiteDatabase db = getWritableDatabase();

        // The phone numbers match only when loadUserByPhone found a row, because userBase.mobile was then read
        // from the phone column that was queried with this same value. Otherwise the holder comes
        // back unfilled and a new row is inserted. A null userBase.mobile in the argument throws here.
        if (DBState.userBase.mobile.equals(DBStateHolder.userBase.mobile)) {
            ContentValues col = new ContentValues();

            col.put(USER_BASE_COLUMNS[userBasePhoneIndex], DBState.userBase.mobile);
            col.put(USER_BASE_COLUMNS[userBaseNicknameIndex], DBState.userBase.nickname);

            // The update rewrites every row with this phone, so duplicates left by earlier inserts
            // all get the new nickname.
            db.update(USER_BASE_TABLE_NAME, col, USER_BASE_COLUMNS[userBasePhoneIndex] + "=?",
                    new String[] {DBState.userBase.mobile});
        } else {
            insertUser(DBState);
        }

        db.close();

        // Always returns 0, whichever branch ran.
        return 0;
    }

    /**
     * islastlogin is stored as 1 when isMain is true and 0 otherwise. Each call adds a new row;
     * there is no check for an existing username.
     */
    public void insertAccount(StateHolder DBState, boolean isMain) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        col.put(ACCOUNT_COLUMNS[accountUsernameIndex], DBState.account.mobile);
        col.put(ACCOUNT_COLUMNS[accountPasswdIndex], DBState.account.password);
        col.put(ACCOUNT_COLUMNS[accountTokenIndex], DBState.account.token);
        col.put(ACCOUNT_COLUMNS[accountPhotoIndex], DBState.account.photo);
        col.put(ACCOUNT_COLUMNS[accountTypeIndex], DBState.account.accountType);
        col.put(ACCOUNT_COLUMNS[accountNumberIndex], DBState.account.userNumber);

        if (isMain) {
            col.put(ACCOUNT_COLUMNS[accountLastLoginIndex], 1);
        } else {
            col.put(ACCOUNT_COLUMNS[accountLastLoginIndex], 0);
        }

        db.insert(ACCOUNT_TABLE_NAME, null, col);
        db.close();
    }

    /**
     * Adds an identity row without looking for an existing one; replaceIdentity does that check.
     */
    public void insertIdentity(StateHolder dbState) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        // Field order in identity is mobile, name, gender, icid, three photo paths photoHand to
        // backPath, and nameCheck. loadIdentity and replaceIdentity use the same pairing.
        col.put(IDENTITY_COLUMNS[identityPhoneIndex], dbState.identity.mobile);
        col.put(IDENTITY_COLUMNS[identityGenderIndex], dbState.identity.gender);
        col.put(IDENTITY_COLUMNS[identityRealnameIndex], dbState.identity.name);
        col.put(IDENTITY_COLUMNS[identityCardNumIndex], dbState.identity.icid);
        col.put(IDENTITY_COLUMNS[identityPhotoHandIndex], dbState.identity.photoHand);
        col.put(IDENTITY_COLUMNS[identityPhotoFrontIndex], dbState.identity.frontPath);
        col.put(IDENTITY_COLUMNS[identityPhotoBackIndex], dbState.identity.backPath);
        col.put(IDENTITY_COLUMNS[identityCheckStateIndex], dbState.identity.nameCheck);

        db.insert(USER_IDENTITY_TABLE_NAME, null, col);
        db.close();

    }

    /**
     * Reads the first identity row for the phone; with no match, the identity fields of the
     * returned holder keep their defaults.
     */
    public StateHolder loadIdentity(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();

        StateHolder dbState = new StateHolder();

        Cursor cursor = db.query(USER_IDENTITY_TABLE_NAME, IDENTITY_COLUMNS,
                IDENTITY_COLUMNS[identityPhoneIndex] + "=?", new String[] {phone},
                null, null, null, null);

        // nameCheck comes from the INTEGER checkstate column, while the other seven fields are
        // read as strings.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            dbState.identity.mobile = cursor.getString(identityPhoneIndex);
            dbState.identity.name = cursor.getString(identityRealnameIndex);
            dbState.identity.gender = cursor.getString(identityGenderIndex);
            dbState.identity.icid = cursor.getString(identityCardNumIndex);
            dbState.identity.photoHand = cursor.getString(identityPhotoHandIndex);
            dbState.identity.frontPath = cursor.getString(identityPhotoFrontIndex);
            dbState.identity.backPath = cursor.getString(identityPhotoBackIndex);
            dbState.identity.nameCheck = cursor.getInt(identityCheckStateIndex);
        }

        if (null != cursor) cursor.close();
        db.close();

        return dbState;

    }

    /**
     * Update or insert keyed on identity.mobile, the same pattern replaceUser uses for the base
     * profile. A match means loadIdentity found a row, so every row with that phone is updated;
     * otherwise insertIdentity adds one. Always returns 0.
     */
    public int replaceIdentity(StateHolder DBState) {
        StateHolder DBStateHolder = loadIdentity(DBState.identity.mobile);

        SQLiteDatabase db = this.getWritableDatabase();

        if (DBState.identity.mobile.equals(DBStateHolder.identity.mobile)) {
            ContentValues col = new ContentValues();

            col.put(IDENTITY_COLUMNS[identityPhoneIndex], DBState.identity.mobile);
            col.put(IDENTITY_COLUMNS[identityGenderIndex], DBState.identity.gender);
            col.put(IDENTITY_COLUMNS[identityRealnameIndex], DBState.identity.name);
            col.put(IDENTITY_COLUMNS[identityCardNumIndex], DBState.identity.icid);
            col.put(IDENTITY_COLUMNS[identityPhotoHandIndex], DBState.identity.photoHand);
            col.put(IDENTITY_COLUMNS[identityPhotoFrontIndex], DBState.identity.frontPath);
            col.put(IDENTITY_COLUMNS[identityPhotoBackIndex], DBState.identity.backPath);
            col.put(IDENTITY_COLUMNS[identityCheckStateIndex], DBState.identity.nameCheck);

            // The where clause uses the phone as the key, and the phone is also written back
            // unchanged among the new values.
            db.update(USER_IDENTITY_TABLE_NAME, col, IDENTITY_COLUMNS[identityPhoneIndex] + "=?",
                    new String[] {DBState.identity.mobile});

        } else {
            insertIdentity(DBState);
        }

        db.close();
        return 0;
    }

    /**
     * Adds a certificate row unconditionally; repeated calls for one phone leave several rows, of
     * which loadCert only reads the first.
     */
    public void insertCert(StateHolder dbState) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues col = new ContentValues();

        // Field order in cert follows CERT_COLUMNS from mobile through checkState. loadCert and
        // replaceCert must keep the same pairing.
        col.put(CERT_COLUMNS[certPhoneIndex], dbState.cert.mobile);
        col.put(CERT_COLUMNS[certNameIndex], dbState.cert.name);
        col.put(CERT_COLUMNS[certGenderIndex], dbState.cert.gender);
        col.put(CERT_COLUMNS[certBirthdayIndex], dbState.cert.birthday);
        col.put(CERT_COLUMNS[certDomainIndex], dbState.cert.domain);
        col.put(CERT_COLUMNS[certRankIndex], dbState.cert.rank);
        col.put(CERT_COLUMNS[certApproveDateIndex], dbState.cert.approveDate);
        col.put(CERT_COLUMNS[certIssueDateIndex], dbState.cert.issueDate);
        col.put(CERT_COLUMNS[certCardNumIndex], dbState.cert.sn);
        col.put(CERT_COLUMNS[certAreaIndex], dbState.cert.area);
        col.put(CERT_COLUMNS[certPhotoIndex], dbState.cert.photo);
        col.put(CERT_COLUMNS[certTypeIndex], dbState.cert.roleType);
        col.put(CERT_COLUMNS[certCheckStateIndex], dbState.cert.checkState);

        db.insert(USER_CERT_TABLE_NAME, null, col);
        db.close();
    }

    /**
     * Returns a new holder whose cert fields are filled from the first row matching the phone, or
     * left at their defaults when nothing matches.
     */
    public StateHolder loadCert(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();

        StateHolder dbState = new StateHolder();

        Cursor cursor = db.query(USER_CERT_TABLE_NAME, CERT_COLUMNS,
                CERT_COLUMNS[certPhoneIndex] + "=?", new String[] {phone}, null, null, null, null);

        if (null != cursor && 0 < cursor.getCount()) {
            cursor.moveToFirst();

            dbState.cert.mobile = cursor.getString(certPhoneIndex);
            dbState.cert.name = cursor.getString(certNameIndex);
            dbState.cert.gender = cursor.getString(certGenderIndex);
            dbState.cert.birthday = cursor.getString(certBirthdayIndex);
            dbState.cert.domain = cursor.getString(certDomainIndex);
            dbState.cert.rank = cursor.getString(certRankIndex);
            dbState.cert.approveDate = cursor.getString(certApproveDateIndex);
            dbState.cert.issueDate = cursor.getString(certIssueDateIndex);
            dbState.cert.sn = cursor.getString(certCardNumIndex);
            dbState.cert.area = cursor.getString(certAreaIndex);
            dbState.cert.photo = cursor.getString(certPhotoIndex);
            // roleType and checkState are read with getInt to match their INTEGER columns; sn
            // comes from cert_cardnum.
            dbState.cert.roleType = cursor.getInt(certTypeIndex);
            dbState.cert.checkState = cursor.getInt(certCheckStateIndex);
        }

        if (null != cursor) cursor.close();
        db.close();

        return dbState;

    }

    /**
     * Same update-or-insert rule as replaceIdentity, applied to the certificate table and keyed on
     * cert.mobile; always returns 0.
     */
    public int replaceCert(StateHolder DBState) {
        StateHolder DBStateHolder = loadCert(DBState.cert.mobile);

        SQLiteDatabase db = this.getWritableDatabase();

        // Equal phones mean loadCert found a row, since it copies cert.mobile from the phone
        // column it queried with this same value; an unmatched lookup falls through to insertCert.
        if (DBState.cert.mobile.equals(DBStateHolder.cert.mobile)) {
            ContentValues col = new ContentValues();

            col.put(CERT_COLUMNS[certPhoneIndex], DBState.cert.mobile);
            col.put(CERT_COLUMNS[certNameIndex], DBState.cert.name);
            col.put(CERT_COLUMNS[certGenderIndex], DBState.cert.gender);
            col.put(CERT_COLUMNS[certBirthdayIndex], DBState.cert.birthday);
            col.put(CERT_COLUMNS[certDomainIndex], DBState.cert.domain);
            col.put(CERT_COLUMNS[certRankIndex], DBState.cert.rank);
            col.put(CERT_COLUMNS[certApproveDateIndex], DBState.cert.approveDate);
            col.put(CERT_COLUMNS[certIssueDateIndex], DBState.cert.issueDate);
            col.put(CERT_COLUMNS[certCardNumIndex], DBState.cert.sn);
            col.put(CERT_COLUMNS[certAreaIndex], DBState.cert.area);
            col.put(CERT_COLUMNS[certPhotoIndex], DBState.cert.photo);
            col.put(CERT_COLUMNS[certTypeIndex], DBState.cert.roleType);
            col.put(CERT_COLUMNS[certCheckStateIndex], DBState.cert.checkState);

            // Every certificate row with this phone gets all thirteen non-id columns overwritten.
            db.update(USER_CERT_TABLE_NAME, col, CERT_COLUMNS[certPhoneIndex] + "=?",
                    new String[] {DBState.cert.mobile});
        } else {
            insertCert(DBState);
        }

        db.close();

        return 0;
    }

}
