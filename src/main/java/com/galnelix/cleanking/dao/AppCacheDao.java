/*
 * Reads app cache entries from a database reached through ADSqliteOpenHelper, each one a display
 * name and a directory path. The query joins a language-specific name table with a path table on
 * _id. The class is a lazily created singleton, and init must run before queryAppCacheInfos
 * because the dao is set only there.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galnelix.cleanking.bean.AppCacheInfo;
import com.galnelix.cleanking.bean.ScanAD;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDao {
    private static AppCacheDao instance;
    private Dao<ScanAD, Integer> dao;
    private ADSqliteOpenHelper helper;
    private Context context;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private AppCacheDao() {}

    public static AppCacheDao getInstance() {
        if(instance == null) {
            instance = new AppCacheDao();
        }
        return instance;
    }
    /**
     * Builds a raw join on the two tables and maps each result row to an AppCacheInfo. If there
     * are no rows, or the query throws SQLException, it returns an empty list.
     */
    public List<AppCacheInfo> queryAppCacheInfos(boolean isChina) {
        List<AppCacheInfo> appCacheInfos = new ArrayList<>();
        // Picks the name table from the flag: true gives "name_zh" and false gives "name_en".
        String nameTable = "name_" + (isChina ? "zh" : "en");
        String sql = "SELECT " + nameTable + ".name,path.path from " + nameTable + ",path WHERE " + nameTable + "._id = path._id";
        try {
            List<String[]> results = dao.queryRaw(sql).getResults();

            if(results != null && results.size() > 0) {
                for(String[] row : results) {
                    AppCacheInfo info = new AppCacheInfo();
                    info.desc = row[0];
                    // Removes newline characters that may be stored inside the path column. The
                    // package name is left empty because the query does not select one.
                    info.path = row[1].replace("\n", "");
                    info.pkg = "";
                    appCacheInfos.add(info);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return appCacheInfos;
    }

    /**
     * Keeps the context and gets the dao from the shared helper. If this fails with SQLException,
     * dao stays null.
     */
    public void init(Context context) {
        this.context = context;
        try {
            helper = ADSqliteOpenHelper.getInstance(context);
            dao = helper.getScanAdDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
