/*
 * Downloads an APK through the system DownloadManager and opens the package installer when it
 * finishes. A start intent with a non-empty "url" extra downloads that URL under a name from
 * SignUtil.sign. Otherwise the update URL from AppManager's AppConfig is used, and a copy already
 * saved for that version is installed at once. Each enqueued id goes into downloadIds; one
 * DownloadCompleteReceiver, re-registered per download, opens finished files with known ids. Once
 * no ids remain, the service stops.
 */
package com.galnelix.cleanking.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.AppConfig;
import com.galnelix.cleanking.settings.AppManager;
import com.galnelix.cleanking.util.SignUtil;
import com.galnelix.cleanking.util.PackageSizeUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class UpdateService extends Service {
    DownloadManager downloadManager;
    DownloadCompleteReceiver downloadReceiver;
    /**
     * Ids enqueued by this instance; completion broadcasts for other ids are ignored, and an empty
     * set after a completion stops the service.
     */
    private Set<Long> downloadIds = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // The receiver only exists once a download has been enqueued, hence the null check.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart delivers, takes the downloadUpdate path.
        String dUrl = intent == null ? null : intent.getStringExtra("url");
        if (!TextUtils.isEmpty(dUrl)) {
            downloadFromUrl(dUrl);
        } else {
            downloadUpdate();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadUpdate() {
        AppConfig appConfig = AppManager.getInstance().getAppConfig();
        // Stops at once when there is no config or no update URL, since there is nothing to fetch.
        if (appConfig == null) {
            stopSelf();
            return;
        }
        if (TextUtils.isEmpty(appConfig.updateUrl)) {
            stopSelf();
            return;
        }

        // The name is a fixed prefix plus the version name, so each version maps to one file in
        // the app's external downloads folder.
        String apkName = "\u5783\u573e\u6e05\u7406\u738b" + appConfig.getVersionName() + ".apk";
        String downloadPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(downloadPath + "/" + apkName);
        // A file for this version already present is installed directly, with no new download.
        if (file.exists()) {
            PackageSizeUtils.installApk(getApplicationContext(), file.getAbsolutePath());
            return;
        }
        //得到下载服务管理类的对象
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        // The previous receiver is unregistered before the new one replaces it; the shared id set
        // lets the new receiver handle earlier downloads too.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadCompleteReceiver();

        //设置请求参数，并且把请求加入请求队列，等待被调度执行
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appConfig.updateUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // Same folder and name as the existence check above, so a finished download is found by
        // the next call.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);

        // enqueue returns the id that later arrives in the completion broadcast.
        downloadIds.add(downloadManager.enqueue(request));
        Toast.makeText(getApplicationContext(), R.string.update_service_downloading_apk, Toast.LENGTH_SHORT).show();

        //注册广播
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void downloadFromUrl(String dUrl) {
        if (TextUtils.isEmpty(dUrl)) {
            return;
        }
        // The same URL always yields the same file name; an existing file is deleted so this
        // download replaces it.
        String apkName = SignUtil.sign(dUrl) + ".apk";
        String downloadPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(downloadPath + "/" + apkName);
        if (file.exists()) {
            file.delete();
        }
        //得到下载服务管理类的对象
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Same single-receiver swap as in downloadUpdate.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadCompleteReceiver();

        //设置请求参数，并且把请求加入请求队列，等待被调度执行
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);

        downloadIds.add(downloadManager.enqueue(request));
        Toast.makeText(getApplicationContext(), R.string.update_service_downloading, Toast.LENGTH_SHORT).show();

        //注册广播
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /*下载任务完成的广播接收者*/
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {//下载完成的广播
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // remove fails for unknown ids, including the -1 default, so other apps' downloads
                // are skipped.
                if (!downloadIds.remove(downId)) {
                    return;
                }

                //获取下载后的文件的Uri，下载失败时为null
                Uri uri = downloadManager.getUriForDownloadedFile(downId);

                //弹出下载的apk
                if (uri != null) {
                    openDownloadedApk(uri);
                }

                //最后一个下载结束后停止掉service
                if (downloadIds.isEmpty()) {
                    stopSelf();
                }
            }
        }

        /**
         * ACTION_VIEW with the package-archive MIME type opens the installer; setDataAndType sets
         * URI and type together, and FLAG_ACTIVITY_NEW_TASK is required to start an activity from
         * a service context.
         */
        private void openDownloadedApk(Uri uri) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setType("application/vnd.android.package-archive");
            i.setData(uri);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
}
