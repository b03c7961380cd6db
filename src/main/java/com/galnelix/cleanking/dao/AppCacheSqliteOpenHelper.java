/*
 * Opens the app_cache.db SQLite file through ORMLite at schema version 515 and serves four lazily
 * created DAOs, for the path, name and Chinese and English type tables. getInstance keeps one
 * helper per process, and each getter caches its DAO on first use. onCreate and onUpgrade create
 * and change nothing, so the tables read through these DAOs must already be in the file.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.galnelix.cleanking.bean.AppCacheName;
import com.galnelix.cleanking.bean.AppCachePath;
import com.galnelix.cleanking.bean.AppCacheTypeCH;
import com.galnelix.cleanking.bean.AppCacheTypeEN;

import java.sql.SQLException;

public class AppCacheSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    private Dao<AppCachePath, Integer> pathDao = null;
    private Dao<AppCacheName, Integer> nameDao = null;
    private Dao<AppCacheTypeCH, Integer> typeChDao = null;
    private Dao<AppCacheTypeEN, Integer> typeEnDao = null;

    private Context context;

    private static AppCacheSqliteOpenHelper instance;

    public AppCacheSqliteOpenHelper(Context context) {
        super(context, "app_cache.db", null, 515);
        this.context = context;
    }

    public static synchronized AppCacheSqliteOpenHelper getInstance(Context context) {
        // The first context passed is kept; later calls get the same helper whatever context they
        // bring.
        return instance == null ? (instance = new AppCacheSqliteOpenHelper(context)) : instance;
    }

    public Dao<AppCachePath, Integer> getPathDao() throws SQLException {
        if (pathDao == null) {
            // If getDao throws a SQLException the field stays null, and the next call tries again.
            pathDao = getDao(AppCachePath.class);
        }

        return pathDao;
    }

    public Dao<AppCacheName, Integer> getNameDao() throws SQLException {
        if (nameDao == null) {
            nameDao = getDao(AppCacheName.class);
        }

        return nameDao;
    }

    public Dao<AppCacheTypeCH, Integer> getTypeChDao() throws SQLException {
        if (typeChDao == null) {
            typeChDao = getDao(AppCacheTypeCH.class);
        }
        return typeChDao;
    }

    @Override
    public void close() {
        super.close();
        // Only pathDao is reset here, so getPathDao fetches a new DAO after close while the other
        // getters return the ones they cached.
        pathDao = null;
    }

    public Dao<AppCacheTypeEN, Integer> getTypeEnDao() throws SQLException {
        if (typeEnDao == null) {
            typeEnDao = getDao(AppCacheTypeEN.class);
        }
        return typeEnDao;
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
