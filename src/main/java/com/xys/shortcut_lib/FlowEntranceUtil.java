/*
 * Flips the enabled state of one app component through PackageManager without killing the app.
 */
package com.xys.shortcut_lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class FlowEntranceUtil {

    private FlowEntranceUtil() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * A component in any state other than default or enabled becomes default, and a default or
     * enabled one becomes disabled. Example: an enabled component goes to disabled, and a second
     * call returns it to default.
     */
    public static void toggleFlowEntrance(Context context, Class filterClass) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, filterClass);
        int flag = pm.getComponentEnabledSetting(cn);
        pm.setComponentEnabledSetting(cn, flag != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        && flag != PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? PackageManager
                        .COMPONENT_ENABLED_STATE_DEFAULT : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
