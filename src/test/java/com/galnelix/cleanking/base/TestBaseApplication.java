package com.galnelix.cleanking.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.galnelix.cleanking.dao.ADSqliteOpenHelper;
import com.galnelix.cleanking.dao.AppCacheDao;
import com.galnelix.cleanking.dao.AppCacheQuery;
import com.galnelix.cleanking.dao.AppCacheSqliteOpenHelper;
import com.galnelix.cleanking.dao.AppFolderQuery;
import com.galnelix.cleanking.dao.AppFolderSqliteOpenHelper;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.service.CoreService;
import com.galnelix.cleanking.settings.CacheWhiteList;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.settings.LargeFileIgnoreList;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.settings.PrefsStore;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.util.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import de.greenrobot.event.EventBus;

/** Robolectric's stand-in for the app: it binds no service by itself, so bindService gets the real CoreService's binder. */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Each test gets a new application, while the app's bus and ButterKnife's click debounce (re-enabled by a post
        // that a test's end drops) are static: start both afresh.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // So are the app's singletons, which would keep the last test's databases and stores: a fresh process.
        for (Class<?> singleton : new Class<?>[] {AppCacheQuery.class, AppCacheDao.class, AppCacheSqliteOpenHelper.class,
                AppFolderSqliteOpenHelper.class, AppFolderQuery.class, ADSqliteOpenHelper.class, CleanSizeHistoryDao.class,
                PrefsStore.class, UserPrefs.class, InstalledPackages.class, LargeFileIgnoreList.class,
                PackageWhiteList.class, CacheWhiteList.class, ActivityStack.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
        DaoManager.clearCache();
        currentActivity = null;
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, CoreService.class),
                Robolectric.setupService(CoreService.class).onBind(null));
        super.onCreate();
    }
}
