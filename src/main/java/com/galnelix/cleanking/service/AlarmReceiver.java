/*
 * Handles two app-specific broadcast actions: one posts a memory-usage notification, the other
 * starts four background scans whose byte counts go into one shared counter. The four scans cover
 * running-process memory, installed-app caches, cache paths from a table and thumbnails. Each scan
 * ends, on success or error, with a main-thread call to showRubbishNotification, which counts
 * these calls and posts only on the fourth, and only if the total reaches 100 MB. Each
 * notification is gated by a preference and by a per-day key (prefix plus yyyyMMdd) that is set
 * once it is posted. onReceive must fill the context and service fields before any other method
 * runs.
 */
package com.galnelix.cleanking.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseApplication;
import com.galnelix.cleanking.bean.AppCacheInfo;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.settings.CacheWhiteList;
import com.galnelix.cleanking.settings.PrefsStore;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.dao.AppCacheDao;
import com.galnelix.cleanking.dao.AppCacheQuery;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.DateUtils;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.scan.ThumbnailScanner;
import com.galnelix.cleanking.util.scan.ThumbnailScanner.ThumbnailInfo;
import com.galnelix.cleanking.ui.ActRubblishClean;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.ui.MemoryCleanActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AlarmReceiver extends BroadcastReceiver {

	private ActivityManager activityManager = null;
	private NotificationManager notificationManager;
	private PackageManager packageManager;

	private Context context;

	/**
	 * Bytes found across the four rubbish scans. Scans add to it from worker threads, so it is
	 * atomic, and startRubbishScan creates it fresh for each run.
	 */
	private AtomicLong totalSize;
	/**
	 * Counts the scans that have reported back; showRubbishNotification posts only when this
	 * reaches 4.
	 */
	private AtomicInteger scanCount;

	/**
	 * Linear search of every installed application for one whose process name matches. It returns
	 * null for a null name or when nothing matches, and it queries the PackageManager again on
	 * each call.
	 */
	private ApplicationInfo findApplicationInfo(String processName) {
		if (processName == null) {
			return null;
		}
		List<ApplicationInfo> infos = packageManager.getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo info : infos) {
			if (processName.equals(info.processName)) {
				return info;
			}
		}
		return null;
	}

	// 扫垃圾
	private void startRubbishScan() {
		// Nothing runs unless the preference under key "0" is true, or if today's key was already
		// written by a posted notification.
		if(!UserPrefs.getInstance().getBoolean("0")){
			return;
		}
		String dateStr = DateUtils.formatDate(Calendar.getInstance().getTime(),
				"yyyyMMdd");
		if(PrefsStore.getInstance().getBoolean("notify_alarm_rubbish_scan_" + dateStr, false)){
			return;
		}
		// All four scans share these counters, so they must be reset before any scan is launched.
		totalSize = new AtomicLong(0);
		scanCount = new AtomicInteger(0);
		loadProcessInfoObservable()
				.subscribeOn(Schedulers.io())
				.map(processInfos -> {
					for (AppProcessInfo info : processInfos) {
						// System processes and this app's own process are left out of the memory
						// total.
						if (info.isSystem
								|| info.processName.equals(context
										.getPackageName())) {
							continue;
						}
						totalSize.addAndGet(info.memory);
					}
					return processInfos;
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> {
					showRubbishNotification();
				}, throwable -> {
					showRubbishNotification();
				});

		// These three start asynchronously and may finish in any order; the counter, not the call
		// order, decides when the notification fires.
		scanInstalledAppCaches();
		sumCacheFileSizes();
		sumStoredFileSizes();
	}

	// 扫描内存
	private void showMemoryNotification() {
		if(!UserPrefs.getInstance().getBoolean("1")){
			return;
		}
		String dateStr = DateUtils.formatDate(Calendar.getInstance().getTime(),
				"yyyyMMdd");
		if(PrefsStore.getInstance().getBoolean("notify_alarm_memory_scan_" + dateStr, false)){
			return;
		}
		long availableMem = AppUtil.getAvailableMemory(context);
		long totalMem = AppUtil.getTotalMemory(context);
		// Float division gives the percentage of memory in use; for example, 4 GB total and 1 GB
		// available gives (3/4)*100 = 75.
		int memPer = (int) (((totalMem - availableMem) / (float) totalMem) * 100);
		if (memPer > 0) {
			Bundle data = new Bundle();
			data.putInt("jump_type", 1);
			Intent actIntent;
			int flags;
			// When no activity is tracked or MainActivity is in front, the notification opens
			// MainActivity with jump_type 1. Otherwise it opens MemoryCleanActivity directly, with
			// no history and no recents entry.
			if (isMainActivityActive()) {
				actIntent = new Intent(context, MainActivity.class);
				actIntent.putExtras(data);
				flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
			} else {
				actIntent = new Intent(context, MemoryCleanActivity.class);
				flags = Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
			}
			// NEW_TASK is added because the activity is started from a receiver context rather
			// than from an activity.
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
			// Request code 1 and notification id 1 keep this notification apart from the rubbish
			// one, which uses 2. FLAG_UPDATE_CURRENT replaces the extras of an existing
			// PendingIntent.
			PendingIntent pIntent = PendingIntent.getActivity(context, 1,
					actIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notif = new NotificationCompat.Builder(context)
					.setContentTitle(
							String.format(
									context.getResources().getString(
											R.string.notify_memory_title),
									context.getResources().getString(
											R.string.app_name)))
					.setContentText(
							String.format(context.getResources().getString(
									R.string.notify_memory), memPer))
					.setAutoCancel(true).setSound(getAlarmSound())
					.setOnlyAlertOnce(true)
					.setLargeIcon(BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.ic_launcher_messge))
					.setSmallIcon(R.drawable.ic_launcher_messge_small)
					.setContentIntent(pIntent).build();
			notificationManager.notify(1, notif);
			// The day key is written only after a notification is posted, so a run with memPer of
			// 0 leaves the day open for a later broadcast.
			PrefsStore.getInstance().putBoolean("notify_alarm_memory_scan_" + dateStr, true);
			Log.d("AlaramReceiver", "触发内存清除");
		}
	}

	private Uri getAlarmSound() {
		return RingtoneManager.getActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION);
	}

	// 扫描垃圾

	private final static long scanThreshold = 100 * 1024 * 1024;

	// Shows the notification once all four scans have finished and enough was found
	private void showRubbishNotification() {
		// The increment runs on every call, even when the size test would fail, so each callback
		// advances the count. Calls 1 to 3 return early, and the fourth posts if the total reaches
		// the threshold. For example, 60 MB of process memory plus 50 MB of caches gives 110 MB,
		// which posts.
		if (scanCount.incrementAndGet() < 4
				|| totalSize.get() < scanThreshold) {
			return;
		}
		Bundle data = new Bundle();
		data.putInt("jump_type", 2);
		Intent actIntent;
		int flags;
		if (isMainActivityActive()) {
			actIntent = new Intent(context, MainActivity.class);
			actIntent.putExtras(data);
			flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		} else {
			actIntent = new Intent(context, ActRubblishClean.class);
			flags = Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
		}
		actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
		

		// The date is taken when posting, and the same key prefix is checked in startRubbishScan.
		String dateStr = DateUtils.formatDate(Calendar.getInstance().getTime(),
				"yyyyMMdd");
		PendingIntent pIntent = PendingIntent.getActivity(context, 2,
				actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		

		Notification notif = new NotificationCompat.Builder(context)
				.setContentTitle(
						String.format(context.getResources().getString(
								R.string.notify_cache_title),
								StorageUtils.formatSize(totalSize.get())))
				.setContentText(
						context.getResources().getString(
								R.string.notify_cache_sub_title))
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher_messge))
				.setSmallIcon(R.drawable.ic_launcher_messge_small)
				.setContentIntent(pIntent).setSound(getAlarmSound()).build();
		notificationManager.notify(2, notif);
		PrefsStore.getInstance().putBoolean("notify_alarm_rubbish_scan_" + dateStr, true);
		Log.d("AlaramReceiver", "触发垃圾清除");
	}

	/**
	 * Also returns true when no current activity is recorded, so notifications then go through
	 * MainActivity.
	 */
	private static boolean isMainActivityActive() {
		return BaseApplication.currentActivity == null
				|| BaseApplication.currentActivity
						.getClass()
						.getName()
						.equals(MainActivity.class.getName());

	}

	// 加载内存
	private Observable<List<AppProcessInfo>> loadProcessInfoObservable() {
		// Emits the process list once and then completes; a null list would complete without
		// emitting anything.
		return Observable.create(emitter -> {
			List<AppProcessInfo> processInfos = loadRunningProcesses();
			if (processInfos != null) {
				emitter.onNext(processInfos);
			}
			emitter.onComplete();
		});
	}

	private List<AppProcessInfo> loadRunningProcesses() {
		List<AppProcessInfo> listAppProcessInfos = new ArrayList<AppProcessInfo>();
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo apinfo : runningProcesses) {
			AppProcessInfo appProcessInfo = new AppProcessInfo(
					apinfo.processName, apinfo.pid, apinfo.uid);
			try {
				// Cached package info is tried first. Otherwise PackageManager is asked, and it
				// throws NameNotFoundException for process names that are not package names, such
				// as ones with a ":" suffix.
				PackageInfo packageInfo = InstalledPackages.getInstance()
						.getPackageInfo(apinfo.processName);
				ApplicationInfo applicationInfo = null;
				if (packageInfo != null) {
					applicationInfo = packageInfo.applicationInfo;
				} else {
					applicationInfo = packageManager.getApplicationInfo(
							apinfo.processName, 0);
				}
				// The FLAG_SYSTEM bit set here decides whether startRubbishScan counts this
				// process's memory.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					appProcessInfo.isSystem = true;
				} else {
					appProcessInfo.isSystem = false;
				}
				Drawable appicon = applicationInfo.loadIcon(packageManager);
				CharSequence appname = applicationInfo
						.loadLabel(packageManager);
				appProcessInfo.icon = appicon;
				appProcessInfo.appName = appname.toString();
			} catch (PackageManager.NameNotFoundException e2) {
				Drawable appicon = null;
				// For a name like "pkg:suffix", the icon is borrowed from the app whose process
				// name is the part before ":", with the launcher icon as fallback. Such processes
				// are marked system, so their memory is not counted.
				if (apinfo.processName.indexOf(":") != -1) {
					String[] n = apinfo.processName.split(":");
					ApplicationInfo ref = findApplicationInfo(n[0]);
					if (ref != null) {
						appicon = ref.loadIcon(packageManager);
					}
				}
				if (appicon == null) {
					appicon = context.getResources().getDrawable(
							R.drawable.ic_launcher);
				}
				appProcessInfo.icon = appicon;
				appProcessInfo.isSystem = true;
				appProcessInfo.appName = apinfo.processName;
			}
			// getTotalPrivateDirty reports kilobytes; multiplying by 1024 gives bytes, so 2048 KB
			// becomes 2,097,152.
			appProcessInfo.memory = activityManager
					.getProcessMemoryInfo(new int[] { apinfo.pid })[0]
					.getTotalPrivateDirty() * 1024;
			listAppProcessInfos.add(appProcessInfo);
		}
		return listAppProcessInfos;
	}

	private void sumCacheFileSizes() {
		// just(1) only serves as a trigger; observeOn moves the database query and file sizing
		// onto the computation scheduler.
		Observable.just(1).observeOn(Schedulers.computation()).map(integer -> {
				List<AppCacheInfo> sysInfos = AppCacheDao.getInstance()
						.queryAppCacheInfos(true);
				for (AppCacheInfo sysInfo : sysInfos) {
					// The stored paths are relative to the external storage root and are appended
					// to it; only positive sizes are added.
					long thisSize = StorageUtils.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() +sysInfo.path));
					if (thisSize > 0) {
						totalSize.addAndGet(thisSize);
					}
				}
				return integer;
			})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(integer -> {
						showRubbishNotification();
			},throwable -> {
					showRubbishNotification();
				}	
			);
	}

	private void sumStoredFileSizes() {
		// The sizes of every thumbnail in each emitted list are added before the completion
		// callback runs on the main thread.
		ThumbnailScanner.scan().subscribeOn(Schedulers.computation()).doOnNext(list -> {
					for (ThumbnailInfo info : list) {
						totalSize.addAndGet(info.size);
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
					showRubbishNotification();
				},throwable -> {
					showRubbishNotification();
				}
			);
	}

	private void scanInstalledAppCaches() {
		// Builds an app record for each installed package and drops nulls. It then filters the
		// records and loads their cache sizes, keeps those with bytes, attaches the sized cache
		// paths and adds everything to the total.
		Observable.fromIterable(InstalledPackages.getInstance().getInstalledPackages())
				.subscribeOn(Schedulers.computation()).flatMapMaybe(packageInfo -> Maybe.fromCallable(() -> InstalledPackages.getInstance().createScannedApp(packageInfo)))
				.filter(appInfo -> appInfo != null).toList().map(list -> {
				// Keeps user apps that are not whitelisted and whose enabledFlag and systemFlag
				// are both false.
				return CollectionHelper.filter(list, appInfo -> appInfo != null
						&& !CacheWhiteList.getInstance().isWhiteListed(appInfo.packageName)
						&& PackageSizeUtils.isUserApp(appInfo.flags)
						&& (!appInfo.enabledFlag && !appInfo.systemFlag)
				);
				}).flatMap(apps -> {
						// The list of kept apps is handed to PackageSizeUtils, which fills in
						// their sizes; only entries with totalBytes above zero go on from here.
						return PackageSizeUtils.loadCacheSizes(context, apps);
			}).map(list  -> {
				List<AppInfo> processedInfos = new ArrayList<AppInfo>();
				for (AppInfo info : list) {
					if (info.totalBytes > 0) {
						processedInfos.add(info);
					}
				}
				// Sorts by totalBytes, largest first; the order does not change the sum.
				Collections.sort(processedInfos, (s, t1) -> Long.compare(t1.totalBytes, s.totalBytes));
				return processedInfos;
			}).map(list -> {
					for (AppInfo info : list) {
						// Only entries with a non-empty path are sized from external storage;
						// entries left at size 0 are then dropped from cacheInfos.
						List<AppCacheInfo> appCaches = AppCacheQuery.getInstance().queryAppCache(info.packageName,true);
						for(AppCacheInfo appCacheInfo:appCaches){
							if(!TextUtils.isEmpty(appCacheInfo.path)){
								appCacheInfo.size = StorageUtils.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + appCacheInfo.path));
							}
						}
						info.cacheInfos = CollectionHelper.filter(appCaches, appCacheInfo -> appCacheInfo.size > 0);
					}
					return list;
				}).map(list -> {
						for (AppInfo info : list) {
							// An app's totalBytes counts only when stats is present and the value
							// is positive; its cache path sizes are added separately.
							if (info.stats != null && info.totalBytes > 0) {
								totalSize.getAndAdd(info.totalBytes);
							}
							if (info.cacheInfos != null
									&& info.cacheInfos.size() > 0) {
								for (AppCacheInfo appCacheInfo : info.cacheInfos) {
									totalSize.getAndAdd(appCacheInfo.size);
								}
							}
						}
						return list;
					})
				.observeOn(AndroidSchedulers.mainThread()).subscribe(list  -> {
						showRubbishNotification();
			},throwable -> {
				showRubbishNotification();
			});

	}

	/**
	 * The context and system services are stored first because every other method reads them. The
	 * action is then matched against the package name plus a fixed suffix, and a null intent or
	 * action is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = context.getPackageManager();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (intent == null) {
			return;
		}
		if (intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		if (action.equals(context.getPackageName() + "_Clean_Broadcast")) {
			Log.d("AlaramRecever", "started");
			showMemoryNotification();
		} else if (action.equals(context.getPackageName()
				+ "_Clean_RUBBISH_Broadcast")) {
			Log.d("AlaramRecever1", "started");
			startRubbishScan();
		}
	}
}
