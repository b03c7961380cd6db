/*
 * Opens the app_ad.db SQLite file through ORMLite at schema version 515 and hands out one lazily
 * created DAO for ScanAD rows. getInstance keeps a single helper per process, and the DAO stays
 * cached on it until close resets it. onCreate and onUpgrade do nothing, so the ScanAD table must
 * already be in the file for DAO queries to succeed.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.galnelix.cleanking.bean.ScanAD;

import java.sql.SQLException;

public class ADSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    private Dao<ScanAD, Integer> scanAdDao = null;

    private Context context;

    private static ADSqliteOpenHelper instance;

    public ADSqliteOpenHelper(Context context) {
        super(context, "app_ad.db", null, 515);
        this.context = context;
    }

    public static synchronized ADSqliteOpenHelper getInstance(Context context) {
        // The first caller's context is kept for the life of the process; contexts passed later
        // are ignored.
        return instance == null ? (instance = new ADSqliteOpenHelper(context)) : instance;
    }

    public Dao<ScanAD, Integer> getScanAdDao() throws SQLException {
        if (scanAdDao == null) {
            scanAdDao = getDao(ScanAD.class);
        }
        return scanAdDao;
    }

    @Override
    public void close() {
        super.close();
        // Cleared after closing so the next getScanAdDao call fetches a new DAO from getDao.
        scanAdDao = null;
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
