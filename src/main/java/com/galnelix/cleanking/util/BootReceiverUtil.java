/*
 * Lists the receivers that handle BOOT_COMPLETED, including disabled components, as AppItems.
 * Receivers next to each other with the same label become one item. That item's package-name field
 * holds their "package/class" pairs joined by ";". Its icon, hidden flag and checked flag come
 * from the first receiver of the group.
 */
package com.galnelix.cleanking.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.galnelix.cleanking.appinfo.AppItem;

import java.util.ArrayList;
import java.util.List;

public class BootReceiverUtil {

    public static List<AppItem> getBootReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent it = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(it, PackageManager.GET_DISABLED_COMPONENTS);
        List<AppItem> appItems = new ArrayList<AppItem>();
        // No matching receivers gives an empty list.
        if (resolveInfos.size() <= 0) {
            return appItems;
        }
        // Receivers with the same label are merged into one item
        String label = resolveInfos.get(0).loadLabel(pm).toString();
        String components = resolveInfos.get(0).activityInfo.packageName + "/" + resolveInfos.get(0).activityInfo.name;
        Drawable icon = resolveInfos.get(0).loadIcon(pm);//获取应用程序图标
        AppItem appItem = null;
        boolean selected, hidden;
        // hidden is false only when the component's state is COMPONENT_ENABLED_STATE_DISABLED. Any
        // other state, including the default, gives true.
        hidden = (pm.getComponentEnabledSetting(new ComponentName(resolveInfos.get(0).activityInfo.packageName,
                resolveInfos.get(0).activityInfo.name)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? false : true);

        // The checked flag is true when the receiver's app has FLAG_SYSTEM.
        selected = (((resolveInfos.get(0).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false);

        // Only adjacent receivers are merged. For example, labels A, A, B, A give three items: A
        // (two receivers), B, and A.
        for (int ii = 1; ii < resolveInfos.size(); ii++) {
            appItem = new AppItem();
            if (label.equals(resolveInfos.get(ii).loadLabel(pm).toString())) {
                // Adds the receiver to the current group, for example "p/R1" becomes "p/R1;p/R2".
                components += ";" + resolveInfos.get(ii).activityInfo.packageName + "/" + resolveInfos.get(ii).activityInfo.name;
            } else {
                // When the label changes, the finished group is stored and receiver ii starts a
                // new group with its own label, icon and flags.
                appItem.setName(label);
                appItem.setChecked(selected);
                appItem.setHidden(hidden);
                appItem.setIcon(icon);
                appItem.setPackageName(components);
                appItems.add(appItem);

                label = resolveInfos.get(ii).loadLabel(pm).toString();

                components = resolveInfos.get(ii).activityInfo.packageName + "/" + resolveInfos.get(ii).activityInfo.name;
                icon = resolveInfos.get(ii).loadIcon(pm);
                hidden = (pm.getComponentEnabledSetting(new ComponentName(resolveInfos.get(ii).activityInfo.packageName,
                        resolveInfos.get(ii).activityInfo.name)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? false : true);

                selected = (((resolveInfos.get(ii).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false);
            }
        }

        // The group still open after the loop is added here. A single receiver therefore yields
        // exactly one item.
        appItem = new AppItem();
        appItem.setName(label);
        appItem.setChecked(selected);
        appItem.setHidden(hidden);
        appItem.setIcon(icon);
        appItem.setPackageName(components);
        appItems.add(appItem);

        return appItems;
    }
}
