package com.xys.shortcut_lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    /**
     * Asks the launcher to pin a shortcut to the package's launch activity, with the app's label
     * and icon. ShortcutManagerCompat uses the pin request from Android 8 on and the
     * INSTALL_SHORTCUT broadcast before. Returns false when the package has no launch activity or
     * the launcher does not support it.
     */
    public static boolean createShortcut(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, packageName)
                    .setShortLabel(info.loadLabel(pm))
                    .setIntent(launchIntent);
            if (info.icon != 0) {
                builder.setIcon(IconCompat.createWithResource(context.createPackageContext(packageName, 0), info.icon));
            }
            return ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
