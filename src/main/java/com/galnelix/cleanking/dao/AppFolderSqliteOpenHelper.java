/*
 * Opens the app_folder.db SQLite file through ORMLite at schema version 515 and serves one lazily
 * created DAO for AppFolderPath. getInstance keeps one helper per process, holding the first
 * context it was given. onCreate and onUpgrade do nothing, so the tables read through this DAO
 * must already exist in the file.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.galnelix.cleanking.bean.AppFolderPath;

import java.sql.SQLException;

public class AppFolderSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    private Dao<AppFolderPath, Integer> folderDao = null;

    private Context context;

    private static AppFolderSqliteOpenHelper instance;

    public AppFolderSqliteOpenHelper(Context context) {
        super(context, "app_folder.db", null, 515);
        this.context = context;
    }

    public static synchronized AppFolderSqliteOpenHelper getInstance(Context context) {
        return instance == null ? (instance = new AppFolderSqliteOpenHelper(context)) : instance;
    }

    public Dao<AppFolderPath, Integer> getFolderDao() throws SQLException {
        if (folderDao == null) {
            // If getDao throws, the field stays null and the next call retries.
            folderDao = getDao(AppFolderPath.class);
        }

        return folderDao;
    }

    @Override
    public void close() {
        super.close();
        // Cleared after closing so the next getFolderDao call fetches a new DAO from getDao.
        folderDao = null;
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

    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
