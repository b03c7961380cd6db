/*
 * Caches the device's installed packages, queried once with activity and service details, and
 * turns them, or APK files on disk, into AppInfo records flagged as launcher or input-method apps.
 * init must run first. It fills list, fills map (leaving out "android" and this app) and allMap
 * (leaving out only "android"), loads the home-screen activities and registers with EventBus.
 * Package added and removed events then keep the collections in step on the main thread. Package
 * sizes are fetched on demand into pkgSizeMap.
 */
package com.galnelix.cleanking.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.model.AppInfo;
import com.galnelix.cleanking.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageProvider {
	private static PackageProvider instance;

	public static PackageProvider getInstance() {
		if (instance == null) {
			instance = new PackageProvider();
		}
		return instance;
	}

	private Context context;
	private PackageManager pm;
	/**
	 * Used for both installed and archive lookups, so every PackageInfo here carries activities
	 * and services, which isInputApp needs.
	 */
	private int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES;

	private List<PackageInfo> list;
	private HashMap<String, PackageInfo> map;
	private HashMap<String, PackageInfo> allMap;
	private HashMap<String, PackageStats> pkgSizeMap;

	private List<ResolveInfo> launchers;

	/**
	 * Collects the activities that answer the home intent. toAppInfo matches against them, and
	 * this runs again on each removal event.
	 */
	private void initLauncherIntents() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		launchers = pm.queryIntentActivities(intent, 0);
	}

	public boolean exist(String packname) {
		return map.containsKey(packname);
	}

	/**
	 * When includeall is true, this also returns true for this app's own package, which map leaves
	 * out, and for anything in allMap.
	 */
	public boolean exist(String packname, boolean includeall) {
		if (includeall) {
			if (allMap.containsKey(packname)) {
				return true;
			}
			if (packname.equals(context.getPackageName())) {
				return true;
			}
		}
		return map.containsKey(packname);
	}

	public PackageInfo get(String packname) {
		return map.get(packname);
	}

	public AppInfo getAppInfoByPath(String path) {
		PackageInfo pinfo = getPackageInfoByPath(path);
		return toAppInfo(pinfo, path);
	}

	public AppInfo getAppInfoByPath(String path, boolean includeme) {
		PackageInfo pinfo = getPackageInfoByPath(path);
		return toAppInfo(pinfo, path, includeme);
	}

	public HashMap<String, PackageInfo> getMap() {
		return map;
	}

	public PackageInfo getPackageInfoByPath(String path) {
		return pm.getPackageArchiveInfo(path, flags);
	}

	public List<PackageInfo> getPackageInfos() {
		return list;
	}

	/**
	 * Returns the cached stats, or null. On a miss it starts Utils.getPkgSize, and once the
	 * callback stores the result, a later call for the same package finds it.
	 */
	public PackageStats getPackageStats(String packageName) {
		PackageStats stats = pkgSizeMap.get(packageName);
		if (stats == null) {
			Utils.getPkgSize(context, packageName, (result, succeeded) -> {
				if (result != null) {
					pkgSizeMap.put(result.packageName, result);
				}
			});
		}
		return stats;
	}

	public void init(Context context) {
		this.context = context;
		pm = context.getPackageManager();
		list = new ArrayList<PackageInfo>();
		map = new HashMap<String, PackageInfo>();
		allMap = new HashMap<String, PackageInfo>();
		list = pm.getInstalledPackages(flags);
		pkgSizeMap = new HashMap<String, PackageStats>();
		initLauncherIntents();
		for (PackageInfo info : list) {
			if (info.packageName.equals("android")) {
				continue;
			}
			allMap.put(info.packageName, info);
			if (info.packageName.equals(context.getPackageName())) {
				continue;
			}
			map.put(info.packageName, info);
		}

		EventBus.getDefault().register(this);
	}

	/**
	 * Checks only packages in map, so this app and "android" report false. Returns true when any
	 * declared service requires the input-method binding permission.
	 */
	public boolean isInputApp(String packname) {
		PackageInfo pinfo = map.get(packname);
		if (pinfo == null) {
			return false;
		}
		ServiceInfo[] serviceinfos = pinfo.services;
		if (serviceinfos != null) {
			for (int i = 0; i < serviceinfos.length; i++) {
				ServiceInfo item = serviceinfos[i];
				if (item.permission != null) {
					if (item.permission
							.equals("android.permission.BIND_INPUT_METHOD")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void onEventMainThread(PackageAddedEvent event) {
		if (event.packageName != null) {
			// Removing first drops any earlier entry, so a reinstall or update does not leave two
			// PackageInfo objects for the package in list.
			onEventMainThread(new PackageRemovedEvent(event.packageName));
			try {
				PackageInfo packageInfo = pm.getPackageInfo(event.packageName,
						flags);
				list.add(packageInfo);
				map.put(packageInfo.packageName, packageInfo);
				allMap.put(packageInfo.packageName, packageInfo);
				// Called only to start filling the size cache for the new package; the return
				// value is ignored.
				getPackageStats(packageInfo.packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void onEventMainThread(PackageRemovedEvent event) {
		if (event.packageName != null) {
			initLauncherIntents();
			// Looked up in map, so this app's own entries in list and allMap are never removed
			// here.
			PackageInfo pinfo = map.get(event.packageName);
			if (pinfo != null) {
				list.remove(pinfo);
				map.remove(event.packageName);
				allMap.remove(event.packageName);
				pkgSizeMap.remove(event.packageName);
			}
		}
	}

	public AppInfo toAppInfo(PackageInfo pinfo) {
		return toAppInfo(pinfo, null);
	}

	public AppInfo toAppInfo(PackageInfo pinfo, String sourcePath) {
		return toAppInfo(pinfo, sourcePath, true);
	}

	/**
	 * When val is true, this app's package yields null, and "android" yields null in every case. A
	 * null sourcePath falls back to the installed APK path.
	 */
	public AppInfo toAppInfo(PackageInfo pinfo, String sourcePath, boolean val) {
		if (pinfo == null) {
			return null;
		}
		if (val) {
			if (pinfo.packageName.equals(context.getPackageName())) {
				return null;
			}
		}
		if (pinfo.packageName.equals("android")) {
			return null;
		}
		if (sourcePath == null) {
			sourcePath = pinfo.applicationInfo.publicSourceDir;
		}
		AppInfo appinfo = AppInfo.from(context, pinfo, sourcePath);
		for (ResolveInfo launcher : launchers) {
			if (launcher.activityInfo.packageName.equals(appinfo.packname)) {
				appinfo.isLauncher = true;
				break;
			}
		}
		appinfo.isInputApp = isInputApp(appinfo.packname);
		return appinfo;
	}
}
