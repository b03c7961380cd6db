/*
 * Android service with two separate jobs for its clients. The first is a low-priority background
 * walk of external storage. It records each folder that directly holds a .apk or .log file, or a
 * file over 10 MB, into the "CONFIG" preferences. The second is process handling: ProcessLoadTask
 * lists running processes with label, icon, system flag and memory, and MemoryCleanTask kills each
 * process that is neither this app nor whitelisted. onStartCommand triggers the folder scan.
 * Clients bind through CoreBinder, register one CoreCallback with setCallback, then call
 * startProcessLoad or startMemoryClean, whose tasks report to that callback on the main thread. am
 * and pm are filled in onCreate, so the process methods depend on it having run.
 */
package com.galnelix.cleanking.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.ui.ActRubblishClean;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CoreService extends Service {
    /**
     * Single listener shared by both tasks; each setCallback replaces the previous one, and while
     * it is null the task results are dropped because every notify path checks for null.
     */
    private CoreCallback callback;
    Context appContext;
    private boolean folderScanning = false;
    private boolean loaded = false;
    /**
     * Filled in onCreate; the empty catch there leaves am and pm null if either lookup throws.
     */
    ActivityManager am  = null;
    /**
     * Rebuilt by each loadProcesses run and handed to onScanCompleted, so a new load replaces the
     * previous list.
     */
    List<AppProcessInfo> processList  = null;
    PackageManager pm = null;
    /**
     * Bound to the thread that constructs the service, so background work can post toasts through
     * it.
     */
    Handler handler = new Handler();

    private CoreBinder binder = new CoreBinder();
    /**
     * 服务类对象
     */
    public class CoreBinder extends Binder {
        /**
         * Returns the running instance itself, so a bound client in the same process calls its
         * public methods directly.
         */
        public CoreService getService() {
            return CoreService.this;
        }
    }

    // 进程加载与清理的回调接口
    public interface CoreCallback {
        /**
         * 开始加载进程列表
         */
        void onScanStarted(Context c);

        /**
         * 开始清理进程
         */
        void onCleanStarted(Context c);

        /**
         * 获取进程列表
         */
        void onScanCompleted(Context c, List<AppProcessInfo> runningAppProcesses);

        /**
         * 加载进程进度变化
         */
        void onScanProgressUpdated(Context c, int progress, int total);

        /**
         * 清理进程结束
         */
        void onCleanCompleted(Context c, long cleanedSize);
    }

    public void setCallback(CoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Kept so the background scan thread and AsyncTasks can reach preferences and resources.
        appContext = this.getApplicationContext();
        try {
            am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            pm = getApplicationContext().getPackageManager();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intent.getAction();

        // Every start command requests a folder scan; START_NOT_STICKY tells the system not to
        // recreate the service after it is killed.
        startFolderScan();
        return START_NOT_STICKY;
    }

    //////////////////////////////////////////////////////////////////////
    /// Folder Scan

    ArrayList<String> folderScanPaths = new ArrayList<>();
    /**
     * Latest scan thread, checked by startFolderScan so two walks never fill folderScanPaths at
     * the same time.
     */
    private Thread folderScanThread;

    /**
     * Depth-first walk that adds a directory's absolute path at most once, when one of its direct
     * child files matches, and always recurses into subdirectories whether or not the folder
     * itself matched.
     */
    private void scanFolder(File SDCardFile)
    {
        if (!SDCardFile.isDirectory()) {
            return;
        }

        // listFiles gives null for unreadable folders, and both that and an empty folder end the
        // branch, so empty folders are never recorded.
        File[] childfiles = SDCardFile.listFiles();
        if (childfiles == null || childfiles.length <= 0) {
            return;
        }
        // Length of the storage root, used to cut folder paths relative to it; e.g. a root of
        // "/storage/emulated/0" (19 chars) turns ".../0/Android/obb" into "/android/obb".
        int startPos = Environment.getExternalStorageDirectory().getAbsolutePath().length();

        String folderPath = SDCardFile.getAbsolutePath().substring(startPos).toLowerCase();
        // The whole obb subtree is skipped, including anything below it.
        if(folderPath.equals("/android/obb")){
            return;
        }

        boolean onlyOneAdded = false;
        //获取list，遍历
        for (File f : childfiles) {
            String fileName = f.getName().toLowerCase();
            if (f.isDirectory()) {
                // Applies only below "/android/": children of "/android" itself (folderPath
                // "/android") are still walked, while a child of "/android/data" is skipped when
                // ActRubblishClean.isSystemPackage accepts its lowercase name.
                if(folderPath.startsWith("/android/") && ActRubblishClean.isSystemPackage(fileName)){
                    continue;
                }
                scanFolder(f);
            }
            else{
                // Stops further adds for this folder; e.g. a folder with a.apk and b.log is added
                // once, on whichever the listing returns first.
                if(!onlyOneAdded) {
                    // Matches on the lowercased name, so ".APK" counts too; the size rule needs
                    // strictly more than 10,485,760 bytes.
                    if (fileName.endsWith(".apk") || fileName.endsWith(".log") || (f.length() > (1024 * 1024 * 10))) {
                        folderScanPaths.add(SDCardFile.getAbsolutePath()); // add current folder to path list
                        onlyOneAdded = true; // set adding flag
                        System.out.println("=====Add Scan Path :" + SDCardFile.getAbsolutePath() + " with: " + fileName);
                    }
                }
            }
        }
    }

    public void startFolderScan(){
        System.out.println("StartService_For_FolderScan");
        // The running scan keeps the list to itself; its result stands for this start too.
        if (folderScanThread != null && folderScanThread.isAlive()) {
            return;
        }
        // Clears the shared list before scheduling; the task clears it again at its own start.
        folderScanPaths.clear();
        SharedPreferences config = getSharedPreferences("CONFIG",Context.MODE_PRIVATE);
        SharedPreferences.Editor configEditor = config.edit();
        // Defaults to 0 when no scan time has been stored yet.
        long lastTime = config.getLong("nFolderScanTime", 0);
        long now = System.currentTimeMillis();

        // The launch time is stored before the thread starts, so the value records when a scan
        // began, not when it finished; the check passes whenever the clock is past the stored
        // value.
        if(now - lastTime > 0){
            configEditor.putLong("nFolderScanTime", now);
            configEditor.commit();
            Thread thread = new Thread(folderScanTask);
            folderScanThread = thread;
            //设置线程优先级
            thread.setPriority(Thread.MIN_PRIORITY);
            //启动线程
            thread.start();
        }
    }

    //外存数据读写的线程
    private Runnable folderScanTask = new Runnable(){
        public void run(){
            try {
                // An interrupt during this 1 ms sleep is only logged; the scan still runs.
                Thread.sleep(1);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            folderScanPaths.clear();
            File SDCardFile = Environment.getExternalStorageDirectory();
            System.out.println("=====Real_StartService_For_FolderScan=====");
            scanFolder(SDCardFile);

            // When no folder matched, nothing is written and the previously stored
            // "sFolderScanPaths" stays in place.
            if(folderScanPaths.size() > 0) {
                SharedPreferences config = appContext.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                SharedPreferences.Editor configEditor = config.edit();

                // Paths are stored relative to the storage root and joined with commas, e.g.
                // "/Download,/Movies/clips".
                int startPos = SDCardFile.getAbsolutePath().length();
                String sResult = folderScanPaths.get(0).substring(startPos);

                for (int i = 1; i < folderScanPaths.size(); i++) {
                    sResult = sResult + "," + folderScanPaths.get(i).substring(startPos);
                }

                configEditor.putString("sFolderScanPaths", sResult);
                configEditor.commit();
                System.out.println(sResult);
                System.out.println("=====Real_End_Service_For_FolderScan=====");
            }
        }
    };

    //////////////////////////////////////////////////////////////////////
    /**
     * 杀掉某个进程
     *
     * @param processName
     */
    public void killProcess(final String processName) {
        // Strips a ":suffix" to reach the package name, e.g. "com.example.app:remote" becomes
        // "com.example.app". It then calls killBackgroundProcesses and the reflective
        // forceStopPackage. An exception from either step is printed and swallowed, so callers get
        // no signal of success.
        try {
            String packageName = processName;
            if (packageName.indexOf(":") != -1) {
                packageName = packageName.split(":")[0];
            }

            am.killBackgroundProcesses(packageName);

            // forceStopPackage(String) is not part of the public ActivityManager API, so it is
            // looked up reflectively and made accessible before the call.
            Method method = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);
            method.invoke(am, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of all installed applications, including those flagged by
     * GET_UNINSTALLED_PACKAGES, matching on processName rather than packageName. It returns null
     * for null input or no match, and each call fetches the full list again.
     */
    public ApplicationInfo findAppInfo(String pkgName) {
        if (pkgName == null)
            return null;
        List<ApplicationInfo> apps = pm
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo info : apps) {
            if (pkgName.equals(info.processName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 开始加载进程列表
     */
    public void startProcessLoad() {
        // Each call builds a new task; execute() uses AsyncTask's default serial executor, so a
        // clean requested during a load waits for it.
        new ProcessLoadTask().execute();
    }

    /**
     * 开始清理进程
     */
    public void startMemoryClean() {
        new MemoryCleanTask().execute();
    }

    /**
     * 加载当前手机中运行的进程列表
     */
    private class ProcessLoadTask extends AsyncTask<Void, Integer, List<AppProcessInfo>> {
        /**
         * Per-task counter; a task instance runs once, so it starts at 0 for each load.
         */
        private int loadedCount = 0;

        private Context context = null;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            if (callback != null) {
                callback.onScanStarted(CoreService.this);
            }
        }

        @Override
        protected List<AppProcessInfo> doInBackground(Void... voids) {
            return loadProcesses(voids);
        }

        /**
         * 获取进程表
         */
        protected List<AppProcessInfo> loadProcesses(Void... voids) {
            try {
                processList = new ArrayList<AppProcessInfo>();
                List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

                // Publishes (0,total) first, then (i,total) before handling each process; e.g. 3
                // processes give (0,3), (1,3), (2,3), (3,3).
                publishProgress(0, runningApps.size());
                for (RunningAppProcessInfo appInfo : runningApps) {
                    loadedCount = loadedCount + 1;
                    publishProgress(loadedCount, runningApps.size());

                    AppProcessInfo process = new AppProcessInfo(appInfo.processName, appInfo.pid, appInfo.uid);
                    try {
                        // Tries the InstalledPackages cache by process name first; a name such as
                        // "pkg:service" is not a package, so getApplicationInfo throws
                        // NameNotFoundException and the fallback below runs.
                        PackageInfo pi = InstalledPackages.getInstance().getPackageInfo(appInfo.processName);
                        ApplicationInfo ai = null;
                        if (pi != null) {
                            ai = pi.applicationInfo;
                        } else {
                            ai = pm.getApplicationInfo(appInfo.processName, 0);
                        }

                        // FLAG_SYSTEM decides isSystem, which ShakeCleaner uses to leave these
                        // processes alone.
                        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            // 是系统进程
                            process.isSystem = true;
                        } else {
                            process.isSystem = false;
                        }
                        Drawable icon = ai.loadIcon(pm);
                        String label = ai.loadLabel(pm).toString();
                        process.icon = icon;
                        process.appName = label;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Fallback for names with no package entry: a "pkg:suffix" name borrows
                        // the prefix's icon through findAppInfo, otherwise the launcher icon is
                        // used. The entry is marked system and labelled with the raw process name.
                        Drawable icon = null;
                        if (appInfo.processName.indexOf(":") != -1) {
                            ApplicationInfo pInfo = findAppInfo(appInfo.processName.split(":")[0]);
                            if (pInfo != null) {
                                icon = pInfo.loadIcon(pm);
                            } else {
                                icon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
                            }
                        } else {
                            icon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
                        }
                        process.icon = icon;
                        process.isSystem = true;
                        process.appName = appInfo.processName;
                    } catch (Exception e) {
                        // Other failures are toasted through the handler because toasts need a
                        // Looper thread; the process is still added below with whatever fields
                        // were already set.
                        handler.post(() -> ToastUtils.showLongToast(appContext, "获取系统进程出错：" + e.getMessage()));
                    }

                    // One pid in gives one MemoryInfo back; totalPrivateDirty is in kB, so 2048 kB
                    // becomes 2,097,152 bytes.
                    int memSize = am.getProcessMemoryInfo(new int[]{appInfo.pid})[0].getTotalPrivateDirty();
                    process.memory = memSize * 1024;
                    processList.add(process);
                }
            } catch (Exception e) {
                // On an outer failure the list built so far is still returned to the callback.
                handler.post(() -> ToastUtils.showLongToast(appContext, "获取系统进程出错：" + e.getMessage()));
            }

            return processList;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread; values[0] is the loaded count and values[1] the total.
            notifyLoadProgress(values);
        }

        @Override
        protected void onPostExecute(List<AppProcessInfo> processInfos) {
            notifyLoadFinished(processInfos);
        }

        protected void notifyLoadFinished(List<AppProcessInfo> processInfos) {
            if (callback != null) {
                callback.onScanCompleted(CoreService.this, processInfos);
            }
            folderScanning = false;
        }

        protected void notifyLoadProgress(Integer... values) {
            if (callback != null) {
                callback.onScanProgressUpdated(CoreService.this, values[0], values[1]);
            }
        }
    }

    /**
     * Measures the effect of killing processes as the change in system available memory, not as a
     * sum of process sizes.
     */
    private class MemoryCleanTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... voids) {
            long availBefore = 0;
            long availAfter = 0;
            try {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                availBefore = info.availMem;
                List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (RunningAppProcessInfo process : processes) {
                    // Own package and whitelisted names are skipped; the match uses the full
                    // process name, including any ":suffix".
                    if (process.processName.equals(CoreService.this.getPackageName()) || PackageWhiteList.getInstance().isWhiteListed(process.processName)) {
                        continue;
                    }
                    killProcess(process.processName);
                }
                // The same MemoryInfo object is refilled after all kills.
                am.getMemoryInfo(info);
                availAfter = info.availMem;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // E.g. 800,000,000 bytes available before and 950,000,000 after gives 150,000,000; if
            // available memory shrank, the result is negative.
            return availAfter - availBefore;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                // Runs on the main thread before the kills begin.
                callback.onCleanStarted(CoreService.this);
            }
        }

        @Override
        protected void onPostExecute(Long aLong) {
            notifyCleanFinished(aLong);
        }

        protected void notifyCleanFinished(Long aLong) {
            if (callback != null) {
                // The boxed result comes from a primitive difference, so unboxing into the long
                // parameter cannot meet null.
                callback.onCleanCompleted(CoreService.this, aLong);
            }
        }
    }
}
