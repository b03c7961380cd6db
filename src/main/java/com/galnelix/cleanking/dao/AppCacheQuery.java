/*
 * Looks up the cache folders recorded for a package in the app_cache database. init must run
 * first: it takes the singleton AppCacheSqliteOpenHelper and fetches the DAOs, and queryAppCache
 * then runs a raw join through nameDao. Each matching row yields an AppCacheInfo with a type label
 * in the chosen language and a decrypted path.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.galnelix.cleanking.bean.AppCacheInfo;
import com.galnelix.cleanking.bean.AppCacheName;
import com.galnelix.cleanking.bean.AppCachePath;
import com.galnelix.cleanking.bean.AppCacheTypeCH;
import com.galnelix.cleanking.bean.AppCacheTypeEN;
import com.galnelix.cleanking.util.crypto.DesCipher;
import com.galnelix.cleanking.util.crypto.KeyHasher;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppCacheQuery {
    private static AppCacheQuery instance;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;

    private Dao<AppCachePath, Integer> pathDao;
    private Dao<AppCacheName, Integer> nameDao;
    private Dao<AppCacheTypeCH, Integer> typeChDao;
    private Dao<AppCacheTypeEN, Integer> typeEnDao;
    private AppCacheSqliteOpenHelper openHelper;

    public static AppCacheQuery getInstance() {
        if (instance == null) {
            instance = new AppCacheQuery();
        }

        return instance;
    }

    private AppCacheQuery() {

    }

    // 查询缓存路径
    public List<AppCacheInfo> queryAppCache(String pkgName, boolean zh) {
        List<AppCacheInfo> r = new ArrayList<>();
        // The pname column is matched against the KeyHasher digest of the package name with "_zz"
        // appended, so the plain name is not what the query compares.
        String hashedPkgName = KeyHasher.hash(pkgName + "_zz");

        // Only two table names can come out of this, type_zh or type_en; the package value goes in
        // as a bound parameter, not as SQL text.
        String type_t = "type_" + (zh ? "zh" : "en");
        String sql = "SELECT " + type_t + ".t_name,path.path,pname.pname from " + type_t + ",path,pname WHERE "
                + "pname.pname=? " + "AND " + type_t + ".t_id=path.t_id AND path._id=pname._id";
        try {
            GenericRawResults<String[]> cursor = nameDao.queryRaw(sql, hashedPkgName);
            List<String[]> results;
            if ((results = cursor.getResults()) != null && results.size() > 0) {
                for (String[] row : results) {
                    AppCacheInfo info = new AppCacheInfo();
                    info.desc = row[0];
                    // Line breaks are stripped from the stored text before DesCipher.decrypt; desc
                    // is used as read from the database.
                    info.path = DesCipher.decrypt(row[1].replace("\n", ""));
                    info.pkg = pkgName;
                    r.add(info);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Empty when nothing matches or when the query throws a SQLException, which is only
        // printed.
        return r;
    }

    public void init(Context context) {
        this.context = context;
        try {
            openHelper = AppCacheSqliteOpenHelper.getInstance(context);
            nameDao = openHelper.getNameDao();
            pathDao = openHelper.getPathDao();
            typeChDao = openHelper.getTypeChDao();
            typeEnDao = openHelper.getTypeEnDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
