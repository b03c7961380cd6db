/*
 * Opens data.db through ORMLite at schema version 2 and holds the DAO for CleanSizeHistory rows,
 * keyed by their date string. A new database gets the clean_size_history table in onCreate, and an
 * upgrade reruns that same step.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private Dao<CleanSizeHistory, String> historyDao = null;

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, "data.db", null, 2);
        this.context = context;
    }

    /**
     * 清除大小历史
     */
    public Dao<CleanSizeHistory, String> getHistoryDao() throws SQLException {
        if (historyDao == null) {
            historyDao = getDao(CleanSizeHistory.class);
        }

        return historyDao;
    }

    @Override
    public void close() {
        super.close();
        // Reset after closing so getHistoryDao fetches a new DAO next time.
        historyDao = null;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A SQLException here is logged and printed but not rethrown to the caller.
            TableUtils.createTable(connectionSource, CleanSizeHistory.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // No table is dropped, so rows from the older version stay; if clean_size_history
            // already exists, the create fails inside onCreate and is only logged there.
            onCreate(database, connectionSource);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "更新数据库失败", e);
            e.printStackTrace();
        }
    }
}
