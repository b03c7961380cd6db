package com.galnelix.cleanking.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galnelix.cleanking.appinfo.AppItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Runs commands in one shell, as root through su when asked. Without su the run fails with an
 * exitCode other than 0 and the reason in error.
 */
public class Shell {

    public static class CommandResult {
        /**
         * The status of the last command, or -1 when the shell could not be started.
         */
        public int exitCode = -1;
        public String error;
        public String output;
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/system/sbin/su", "/vendor/bin/su"};

    /**
     * True when an su binary is present in one of the usual places.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static CommandResult execShell(String[] cmds, boolean asRoot) {
        CommandResult result = new CommandResult();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            OutputStream os = process.getOutputStream();
            for (String cmd : cmds) {
                os.write((cmd + "\n").getBytes());
            }
            os.write("exit\n".getBytes());
            os.close();
            result.output = read(process.getInputStream());
            result.error = read(process.getErrorStream());
            result.exitCode = process.waitFor();
        } catch (Exception e) {
            result.error = e.toString();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    /**
     * Runs the commands when subscribed to.
     */
    private static Observable<CommandResult> execAsync(final List<String> cmds, final boolean asRoot) {
        return Observable.fromCallable(() -> execShell(cmds.toArray(new String[0]), asRoot));
    }

    /**
     * processName may carry a ":name" suffix; the package is the part before it. With root the
     * package is force-stopped, otherwise its background processes are killed.
     */
    public static void forceStopApp(Context context, int pid, String processName) {
        String packageName = processName.split(":")[0];
        if (RootUtils.isRooted()) {
            execShell(new String[]{"am force-stop " + packageName, "kill -9 " + pid}, true);
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
        }
    }

    /**
     * The item's package name holds "pkg/class" components joined with ";" (see
     * BootReceiverUtil); each one is enabled or disabled with pm.
     */
    public static Observable<CommandResult> setPackagesEnabled(AppItem appItem, boolean enabled) {
        List<String> cmds = new ArrayList<>();
        for (String component : appItem.getPackageName().split(";")) {
            cmds.add((enabled ? "pm enable '" : "pm disable '") + component + "'");
        }
        return execAsync(cmds, true);
    }

    public static Observable<CommandResult> setPackagesEnabledAsync(AppItem appItem, boolean enabled) {
        return setPackagesEnabled(appItem, enabled);
    }

    /**
     * Reinstalls the package's own APK onto the SD card (-s) or internal storage (-f).
     */
    public static Observable<CommandResult> movePackage(Context context, String packageName, boolean toSd) {
        List<String> cmds = new ArrayList<>();
        try {
            String apk = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            cmds.add("pm install -r " + (toSd ? "-s '" : "-f '") + apk + "'");
        } catch (PackageManager.NameNotFoundException e) {
            return Observable.fromCallable(CommandResult::new);
        }
        return execAsync(cmds, true);
    }

    public static Observable<CommandResult> uninstallPackagesAsync(List<String> packageNames) {
        List<String> cmds = new ArrayList<>();
        for (String packageName : packageNames) {
            cmds.add("pm uninstall '" + packageName + "'");
        }
        return execAsync(cmds, true);
    }

    /**
     * Removes preinstalled apps: /system is remounted writable, the APK paths are deleted and the
     * packages uninstalled.
     */
    public static Observable<CommandResult> deleteAppData(List<String> packageNames, List<String> paths) {
        List<String> cmds = new ArrayList<>();
        cmds.add("mount -o rw,remount /system");
        for (String path : paths) {
            cmds.add("rm -rf '" + path + "'");
        }
        for (String packageName : packageNames) {
            cmds.add("pm uninstall '" + packageName + "'");
        }
        return execAsync(cmds, true);
    }

    public static Observable<CommandResult> deleteAppDataAsync(List<String> packageNames, List<String> paths) {
        return deleteAppData(packageNames, paths);
    }
}
