/*
 * Loads the list of known app folders from the app_folder database and keeps it in memory. init
 * fetches the DAO from the singleton AppFolderSqliteOpenHelper and starts a thread that fills the
 * cache with the Chinese names. loadFolders joins the package, name and path tables, decrypts
 * package names and paths, and turns each path into an absolute path under external storage;
 * loadFoldersAsync wraps that call in an Observable.
 */
package com.galnelix.cleanking.dao;

import android.content.Context;
import android.os.Environment;

import io.reactivex.Observable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.galnelix.cleanking.bean.AppFolderPath;
import com.galnelix.cleanking.util.crypto.DesCipher;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用文件夹查询
 */
public class AppFolderQuery {
    private static AppFolderQuery instance;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;

    private Dao<AppFolderPath, Integer> folderDao;
    private AppFolderSqliteOpenHelper openHelper;

    public static AppFolderQuery getInstance() {
        if (instance == null) {
            instance = new AppFolderQuery();
        }

        return instance;
    }

    private AppFolderQuery() {

    }

    /**
     * Set by the first loadFolders call that finishes without a SQLException; later calls return
     * it whatever zh they pass, so the language loaded first is the one every caller gets.
     */
    private List<CacheEntry> cachedFolders;

    public Observable<List<CacheEntry>> loadFoldersAsync(final boolean zh) {
        // The lookup runs on whichever thread the subscription runs on; it emits one list and then
        // completes.
        return Observable.create(emitter -> {

            List<CacheEntry> folders = loadFolders(zh);
            if (folders != null) {
                emitter.onNext(folders);
            }
            emitter.onComplete();
        });
    }

    public void init(Context context) {
        this.context = context;
        try {
            openHelper = AppFolderSqliteOpenHelper.getInstance(context);
            folderDao = openHelper.getFolderDao();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadFolders(true);
                }
            }).start();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 查询应用文件夹路径，成功后缓存结果
    public List<CacheEntry> loadFolders(final boolean zh) {
        if (cachedFolders != null) {
            return cachedFolders;
        }

        List<CacheEntry> r = new ArrayList<>();
        String name_t = "name_" + (zh ? "zh" : "en");

        // The three tables are tied together by the shared _id of each row.
        String sql = "SELECT pname.pname," + name_t + ".name,path.path from pname," + name_t + ",path WHERE "
                + "pname._id=path._id AND " + name_t + "._id=path._id";
        try {
            GenericRawResults<String[]> cursor = folderDao.queryRaw(sql);
            List<String[]> results;
            if ((results = cursor.getResults()) != null && results.size() > 0) {
                for (String[] row : results) {
                    CacheEntry entry = new CacheEntry();
                    entry.packageName = DesCipher.decrypt(row[0].replace("\n", ""));
                    entry.name = row[1];
                    entry.path = DesCipher.decrypt(row[2].replace("\n", ""));
                    // Example: a decrypted path "a/b" becomes "/a/b", and then the external
                    // storage root followed by "/a/b".
                    entry.path = entry.path.startsWith("/") ? entry.path : "/" + entry.path;
                    entry.path = Environment.getExternalStorageDirectory().getAbsolutePath() + entry.path;
                    if (r.contains(entry.packageName)) continue;
                    r.add(entry);
                }
            }
            cachedFolders = r;
            return r;
        } catch (SQLException e) {
            e.printStackTrace();
            // The list is not cached on failure, so the next call runs the query again.
            return r;
        }
    }
}
