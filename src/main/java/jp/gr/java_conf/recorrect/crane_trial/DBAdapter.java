/*
 * Wraps one table of the app's SQLite database for the quiz screens: the constructor binds a table
 * name, open() must run before any other call, and close() releases the file. The three question
 * tables share one shape. Methods select or update rows by day, order, genre and the data line,
 * with round = 1 marking rows in play, judge and stock_judge holding answers, and stock = 'true'
 * marking set-aside questions. The score table holds a value that createScore seeds and setScore
 * overwrites. Cursor queries return rows ascending by _id.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One of the tables "program", "genre", "test" or "score" in the app's single database. Question
 * rows are addressed by day, order, genre and the question line itself (column data).
 */
public class DBAdapter {
    /**
     * Every adapter's helper opens this name, so adapters on different tables reach the same file.
     */
    static final String DATABASE_NAME = "crane.db";
    /**
     * onUpgrade is empty, so raising this would open an existing file with its old tables left as
     * they are.
     */
    static final int DATABASE_VERSION = 1;

    public static final String COL_ID = "_id";
    public static final String COL_DAY = "day";
    public static final String COL_ORDER = "question_order";
    public static final String COL_ROUND = "round";
    public static final String COL_GENRE = "genre";
    public static final String COL_DATA = "data";
    public static final String COL_JUDGE = "judge";
    public static final String COL_STOCK = "stock";
    public static final String COL_STOCK_JUDGE = "stock_judge";
    public static final String COL_COMMON = "common";
    public static final String COL_SCORE = "score";

    // 解答済みの判定
    private static final String ANSWERED = " NOT IN ('correct', 'incorrect')";

    /**
     * Concatenated straight into every SQL string, so it must be one of the four table names
     * created in onCreate.
     */
    private final String table;
    private final DatabaseHelper dbHelper;
    /**
     * Null until open(); every other method dereferences it.
     */
    private SQLiteDatabase db;

    /**
     * Nothing touches the file here; the database is opened only in open().
     */
    public DBAdapter(Context context, String table) {
        this.table = table;
        dbHelper = new DatabaseHelper(context);
    }

    //4つのテーブルを作成するヘルパー
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the file has no tables yet, the first time a
         * database is requested; giving the three question tables identical columns lets every
         * adapter method work on any of them.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // No AUTOINCREMENT: after deleteTable() ids start again at 1, which updateAllData needs.
            for (String name : new String[]{"program", "genre", "test"}) {
                // judge and stock_judge default to '' and stock to the text 'false', so a freshly
                // inserted row counts as unanswered and not stocked.
                db.execSQL("CREATE TABLE " + name + " (" + COL_ID + " INTEGER PRIMARY KEY, "
                        + COL_DAY + " INTEGER, " + COL_ORDER + " INTEGER, " + COL_ROUND + " INTEGER, "
                        + COL_GENRE + " TEXT, " + COL_DATA + " TEXT, " + COL_JUDGE + " TEXT DEFAULT '', "
                        + COL_STOCK + " TEXT DEFAULT 'false', " + COL_STOCK_JUDGE + " TEXT DEFAULT '', "
                        + COL_COMMON + " TEXT)");
            }
            // score has no other columns; setScore rewrites every row, so a single createScore
            // call leaves the one row it updates.
            db.execSQL("CREATE TABLE score (" + COL_ID + " INTEGER PRIMARY KEY, " + COL_SCORE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns this so construction and opening chain, as in new DBAdapter(context,
     * "genre").open().
     */
    public DBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened; the adapter needs open() again before
     * further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Pair with endTransaction: changes made in between are committed only if
     * successfulTransaction ran before endTransaction, otherwise they are rolled back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void successfulTransaction() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Removes every row but keeps the table and its columns.
     */
    public void deleteTable() {
        db.delete(table, null, null);
    }

    //保存
    public void saveAllProgramQuestion(int day, int order, int round, String genre, String data) {
        // Program rows carry no common value.
        saveAllTest(day, order, round, genre, data, null);
    }

    // ジャンルの問題は常に出題対象なのでround 1で保存
    public void saveAllGenreQuestion(int order, String genre, String data) {
        // Day is fixed at 0, so genre rows are found by order and genre alone.
        saveAllTest(0, order, 1, genre, data, null);
    }

    public void saveAllTest(int day, int order, int round, String genre, String data, String common) {
        ContentValues values = new ContentValues();
        values.put(COL_DAY, day);
        values.put(COL_ORDER, order);
        values.put(COL_ROUND, round);
        values.put(COL_GENRE, genre);
        values.put(COL_DATA, data);
        values.put(COL_COMMON, common);
        // insertOrThrow raises SQLException instead of returning -1 when the insert fails; columns
        // not put here take their defaults.
        db.insertOrThrow(table, null, values);
    }

    // 問題文だけを書き換え、解答・ストック・出題対象は残す
    public void updateAllData(int id, String data) {
        ContentValues values = new ContentValues();
        values.put(COL_DATA, data);
        // Updates zero rows, without error, when no row has this id.
        db.update(table, values, COL_ID + " = ?", new String[]{Integer.toString(id)});
    }

    public void createScore() {
        ContentValues values = new ContentValues();
        values.put(COL_SCORE, 0);
        // A new score row starts at 0.
        db.insertOrThrow(table, null, values);
    }

    public void setScore(int score) {
        ContentValues values = new ContentValues();
        values.put(COL_SCORE, score);
        // No where clause: every row gets the score, so after two createScore calls both rows
        // would hold the same value.
        db.update(table, values, null, null);
    }

    //取得
    private Cursor query(String where, String... args) {
        // A null column list returns all columns; the caller owns the cursor and must close it.
        return db.query(table, null, where, args, null, null, COL_ID);
    }

    /**
     * All rows of the slot, whatever their round or judge.
     */
    public Cursor getData(String order, String genre) {
        return query(COL_ORDER + " = ? AND " + COL_GENRE + " = ?", order, genre);
    }

    public Cursor getRound(String order, String genre) {
        return query(COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_ROUND + " = 1", order, genre);
    }

    public Cursor getProgramRound(String day, String order, String genre) {
        return query(COL_DAY + " = ? AND " + COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_ROUND + " = 1",
                day, order, genre);
    }

    /**
     * Same rows as getProgramRound.
     */
    public Cursor getTestData(String day, String order, String genre) {
        return getProgramRound(day, order, genre);
    }

    /**
     * Keeps rows whose judge is neither 'correct' nor 'incorrect', such as the default ''; a NULL
     * judge fails SQL's NOT IN test and is left out.
     */
    public Cursor getUnanswered(String order, String genre) {
        return query(COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_ROUND + " = 1 AND "
                + COL_JUDGE + ANSWERED, order, genre);
    }

    /**
     * stock is compared as the text 'true', the value saveStock writes as given.
     */
    public Cursor getStock(String order, String genre) {
        return query(COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_STOCK + " = 'true'", order, genre);
    }

    public Cursor getStockUnanswered(String order, String genre) {
        return query(COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_STOCK + " = 'true' AND "
                + COL_STOCK_JUDGE + ANSWERED, order, genre);
    }

    /**
     * Round-1 rows already judged correct.
     */
    public Cursor getProvisionalCorrect(String order, String genre) {
        return query(COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_ROUND + " = 1 AND "
                + COL_JUDGE + " = 'correct'", order, genre);
    }

    public String getProgramGenre(String day, String order) {
        // stringForQuery throws SQLiteDoneException when no row matches, so the day and order must
        // exist; with several rows the lowest _id decides.
        return DatabaseUtils.stringForQuery(db, "SELECT " + COL_GENRE + " FROM " + table + " WHERE "
                + COL_DAY + " = ? AND " + COL_ORDER + " = ? ORDER BY " + COL_ID + " LIMIT 1", new String[]{day, order});
    }

    public int getOrderCount(String day) {
        // Counts distinct orders, e.g. rows with orders 0, 0, 1 on one day give 2; the long result
        // is narrowed to int.
        return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(DISTINCT " + COL_ORDER + ") FROM " + table
                + " WHERE " + COL_DAY + " = ?", new String[]{day});
    }

    public String getGenre(String order) {
        // Searches every day, and the lowest _id with this order decides.
        return DatabaseUtils.stringForQuery(db, "SELECT " + COL_GENRE + " FROM " + table + " WHERE "
                + COL_ORDER + " = ? ORDER BY " + COL_ID + " LIMIT 1", new String[]{order});
    }

    public int getByGenreScore(String genre) {
        // Counts across every order and day of the genre.
        return (int) DatabaseUtils.queryNumEntries(db, table, COL_GENRE + " = ? AND " + COL_ROUND + " = 1 AND "
                + COL_JUDGE + " = 'correct'", new String[]{genre});
    }

    public boolean getAlreadyStock(String genre, String data) {
        // True as soon as one matching stocked row exists.
        return DatabaseUtils.queryNumEntries(db, table, COL_GENRE + " = ? AND " + COL_DATA + " = ? AND "
                + COL_STOCK + " = 'true'", new String[]{genre, data}) > 0;
    }

    //更新
    private void update(String column, String value, String where, String... args) {
        // Values are put as strings; round is declared INTEGER, so SQLite's type affinity stores
        // "1" and "0" as integers and round = 1 still matches.
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(table, values, where, args);
    }

    public void saveJudge(String order, String genre, String data, String judge) {
        // Every round-1 row with this order, genre and data line is updated, duplicates included.
        update(COL_JUDGE, judge, COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_DATA + " = ? AND "
                + COL_ROUND + " = 1", order, genre, data);
    }

    public void saveProgramJudge(String day, String order, String genre, String data, String judge) {
        // No round condition, so rows out of play are judged too.
        update(COL_JUDGE, judge, COL_DAY + " = ? AND " + COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND "
                + COL_DATA + " = ?", day, order, genre, data);
    }

    public void saveTestJudge(String genre, String data, String judge) {
        // Matches by genre and data only, across every day and order.
        update(COL_JUDGE, judge, COL_GENRE + " = ? AND " + COL_DATA + " = ?", genre, data);
    }

    public void saveStockJudge(String order, String genre, String data, String judge) {
        update(COL_STOCK_JUDGE, judge, COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_DATA + " = ?",
                order, genre, data);
    }

    public void saveStock(String order, String genre, String data, String stock) {
        update(COL_STOCK, stock, COL_ORDER + " = ? AND " + COL_GENRE + " = ? AND " + COL_DATA + " = ?",
                order, genre, data);
    }

    public void setProgramRound(String day, String order, String genre) {
        // Puts every row of the slot in play, whatever its earlier round.
        update(COL_ROUND, "1", COL_DAY + " = ? AND " + COL_ORDER + " = ? AND " + COL_GENRE + " = ?", day, order, genre);
    }

    public void unsetProgramRound(String day, String order, String genre) {
        update(COL_ROUND, "0", COL_DAY + " = ? AND " + COL_ORDER + " = ? AND " + COL_GENRE + " = ?", day, order, genre);
    }

    // startの数だけランダムに出題対象にする
    public void setTestRound(String day, String order, String genre, String start) {
        // Only raises rounds: the random pick of up to start ids can include rows already at round
        // 1, and unpicked rows keep their round, so calling resetTest first gives exactly start
        // rows at round 1 when enough exist.
        db.execSQL("UPDATE " + table + " SET " + COL_ROUND + " = 1 WHERE " + COL_ID + " IN (SELECT " + COL_ID
                + " FROM " + table + " WHERE " + COL_DAY + " = ? AND " + COL_ORDER + " = ? AND " + COL_GENRE
                + " = ? ORDER BY RANDOM() LIMIT ?)", new Object[]{day, order, genre, start});
    }

    public void resetTest() {
        ContentValues values = new ContentValues();
        values.put(COL_ROUND, 0);
        values.put(COL_JUDGE, "");
        // Clears round and judge on every row but leaves stock and stock_judge as they are.
        db.update(table, values, null, null);
    }
}
