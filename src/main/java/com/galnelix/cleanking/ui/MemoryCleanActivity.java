/*
 * Binds CoreService in onCreate; once connected it registers itself as the callback and starts a
 * process scan. onScanCompleted filters the result, builds the adapter and enables the clean
 * button, and clean() then works through that adapter's list. onDestroy detaches the callback and
 * unbinds; the other callbacks do nothing here.
 */
package com.galnelix.cleanking.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;
import android.widget.ListView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.adapter.ClearMemoryAdapter;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.service.CoreService;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory boost: lists the running non-system apps through CoreService, lets the user untick some,
 * and ends the ticked ones that are not on PackageWhiteList.
 */
public class MemoryCleanActivity extends BaseActivity implements CoreService.CoreCallback {

    private ListView lv;
    private Button btnClean;
    /**
     * Set only in onScanCompleted, the same place the clean button is enabled; clean() reads it.
     */
    private ClearMemoryAdapter adapter;
    /**
     * Null until the service connects and again after it disconnects.
     */
    private CoreService coreService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            coreService = ((CoreService.CoreBinder) service).getService();
            coreService.setCallback(MemoryCleanActivity.this);
            // The callback is set before the scan starts so the scan's results reach this
            // activity.
            coreService.startProcessLoad();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_memory_clean);
        lv = (ListView) findViewById(R.id.lv);
        btnClean = (Button) findViewById(R.id.btn_clean);
        btnClean.setOnClickListener(v -> clean());
        bindService(new Intent(thisContext, CoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (coreService != null) {
            // Detaches this activity before unbinding so the service no longer holds a callback
            // into a destroyed activity.
            coreService.setCallback(null);
        }
        // Unbinding matches the bindService call made in onCreate, whether or not the connection
        // was ever made.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Ends the ticked, non-whitelisted apps, records their memory and opens the result screen.
     */
    private void clean() {
        long size = 0;
        // The whitelist is checked at click time, so an entry added while the list is shown is
        // still spared.
        for (AppProcessInfo info : adapter.mlistAppInfo) {
            if (info.checked && !PackageWhiteList.getInstance().isWhiteListed(info.processName)) {
                adapter.killBackgroundProcesses(info.processName);
                // The recorded size adds each process's memory field in bytes, not measured freed
                // memory: apps at 50 MB and 30 MB record 80 MB.
                size += info.memory;
            }
        }
        // Recorded even when nothing was ticked, in which case size is 0.
        CleanSizeHistoryDao.getInstance().addSize(size);
        ActCleanMemoryComplete.start(thisContext, formatString(R.string.memory_clean_success_count, StorageUtils.formatSize(size)), false);
        // Finishing after starting the result screen keeps back from returning to this list.
        finish();
    }

    @Override
    public void onScanStarted(Context c) {
    }

    @Override
    public void onCleanStarted(Context c) {
    }

    /**
     * System processes and this app are left out of the list.
     */
    @Override
    public void onScanCompleted(Context c, List<AppProcessInfo> runningAppProcesses) {
        List<AppProcessInfo> processes = new ArrayList<>();
        for (AppProcessInfo process : runningAppProcesses) {
            // Only an exact match with the package name is dropped, so this app's processes named
            // with a ":" suffix stay in the list.
            if (!process.isSystem && !process.processName.equals(getPackageName())) {
                processes.add(process);
            }
        }
        // A new adapter is built for each completed scan, replacing the old list.
        adapter = new ClearMemoryAdapter(thisContext, processes);
        lv.setAdapter(adapter);
        btnClean.setEnabled(true);
    }

    @Override
    public void onScanProgressUpdated(Context c, int progress, int total) {
    }

    @Override
    public void onCleanCompleted(Context c, long cleanedSize) {
    }
}
