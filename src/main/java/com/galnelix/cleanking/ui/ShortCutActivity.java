/*
 * Sets no layout; onCreate only binds CoreService. On connection it registers itself as the
 * callback and starts a memory clean, and the result arrives in onCleanCompleted, which records
 * the size, shows a toast and finishes. The scan callbacks do nothing here, and onDestroy detaches
 * the callback before unbinding.
 */
package com.galnelix.cleanking.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.service.CoreService;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;

import java.util.List;

/**
 * Target of the desktop widget: one-tap memory clean. It runs CoreService's memory clean (which
 * skips this app and PackageWhiteList entries), records and toasts the freed size, and finishes.
 */
public class ShortCutActivity extends BaseActivity implements CoreService.CoreCallback {

    private CoreService coreService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            coreService = ((CoreService.CoreBinder) service).getService();
            coreService.setCallback(ShortCutActivity.this);
            // The callback is set first so onCleanCompleted reaches this activity.
            coreService.startMemoryClean();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(thisContext, CoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (coreService != null) {
            coreService.setCallback(null);
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onScanStarted(Context c) {
    }

    @Override
    public void onCleanStarted(Context c) {
    }

    @Override
    public void onScanCompleted(Context c, List<AppProcessInfo> runningAppProcesses) {
    }

    @Override
    public void onScanProgressUpdated(Context c, int progress, int total) {
    }

    /**
     * cleanedSize is the rise in available memory, so it can be 0 or below; that is recorded as 0.
     */
    @Override
    public void onCleanCompleted(Context c, long cleanedSize) {
        // A drop such as -1048576 becomes 0, while 52428800 is kept.
        long size = Math.max(cleanedSize, 0);
        CleanSizeHistoryDao.getInstance().addSize(size);
        // The application context is used because this activity finishes right after the toast is
        // shown.
        ToastUtils.showToast(getApplicationContext(), formatString(R.string.memory_clean_success_count, StorageUtils.formatSize(size)));
        finish();
    }
}
