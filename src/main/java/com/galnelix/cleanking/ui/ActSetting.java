/*
 * Shows and edits the app's settings: six switches, two seek bars, and links to whitelist and
 * file-type screens. onCreate loads each switch from UserPrefs under the string keys "0" to "5"
 * and the seek bars under "6" and "7", and only then attaches this activity as listener. After
 * that, changes are written straight back to UserPrefs through onCheckedChanged and
 * onProgressChanged. refreshShakeViews ties the vibrate switch and both seek bars to the
 * shake-clean switch, and shake changes are announced with UserShakePrefChangeEvent on the default
 * EventBus. Two labels ask for a home-screen shortcut.
 */
package com.galnelix.cleanking.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.xys.shortcut_lib.ShortcutHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.event.UserShakePrefChangeEvent;

/**
 * Desc : 设置界面
 */
public class ActSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    @InjectView(R.id.sb_rubbish_notify)
    SwitchButton sbRubbishNotify; // 清理垃圾通知
    @InjectView(R.id.sb_memory_notify)
    SwitchButton sbMemoryNotify; // 内存清理
    @InjectView(R.id.sb_uninstall_notify)
    SwitchButton sbUninstallNotify; // 一键卸载
    @InjectView(R.id.sb_apk_delete_notify)
    SwitchButton sbApkDeleteNotify; // APK清理
    @InjectView(R.id.ll_process_whitelist)
    LinearLayout llProcessWhitelist; // 进程白名单管理
    @InjectView(R.id.ll_cache_whitelist)
    LinearLayout llCacheWhitelist; // 缓存清理白名单管理
    @InjectView(R.id.ll_large_file_type)
    LinearLayout llLargeFileType; // 大文件类型设置
    @InjectView(R.id.sb_share_clean)
    SwitchButton sbShakeClean; // 摇一摇加速
    @InjectView(R.id.sb_vibrate)
    SwitchButton sbVibrate; // 振动
    @InjectView(R.id.seekbar_delay)
    AppCompatSeekBar seekbarDelay;
    @InjectView(R.id.seekbar_shake)
    AppCompatSeekBar seekbarShake;
    @InjectView(R.id.tv_delay)
    TextView tvDelay;
    @InjectView(R.id.tv_shake)
    TextView tvShake;

    /**
     * These are default labels; onCreate replaces the shared array with labels built from the
     * localized second and minute strings. Its six entries limit the valid delay index to 0
     * through 5.
     */
    public static String delayLabels[] = {"10s", "30s", "1m", "5m", "10m", "30m"};

    /**
     * Maps each UserPrefs key to its switch, so one listener can find the key of whichever switch
     * changed.
     */
    private SparseArray<SwitchButton> switchButtons;

    /**
     * The row around each switch is a larger tap target. Toggling through setChecked fires
     * onCheckedChanged, which saves the new value, so these methods need no pref code of their
     * own.
     */
    @OnClick(R.id.sb_rubbish_notify_board)
    void clickRubbishNotifyBoard() {
        SwitchButton button = (SwitchButton) findViewById(R.id.sb_rubbish_notify);
        button.setChecked(!button.isChecked());
    }


    @OnClick(R.id.sb_sb_memory_notify_board)
    void clickMemoryNotifyBoard() {
        SwitchButton button = (SwitchButton) findViewById(R.id.sb_memory_notify);
        button.setChecked(!button.isChecked());
    }

    @OnClick(R.id.sb_uninstall_notify_board)
    void clickUninstallNotifyBoard() {
        SwitchButton button = (SwitchButton) findViewById(R.id.sb_uninstall_notify);
        button.setChecked(!button.isChecked());
    }

    @OnClick(R.id.sb_apk_delete_notify_board)
    void clickApkDeleteNotifyBoard() {
        SwitchButton button = (SwitchButton) findViewById(R.id.sb_apk_delete_notify);
        button.setChecked(!button.isChecked());
    }

    @OnClick(R.id.sb_share_clean_board)
    void clickShareCleanBoard() {
        SwitchButton button = (SwitchButton) findViewById(R.id.sb_share_clean);
        button.setChecked(!button.isChecked());
    }

    @OnClick(R.id.sb_vibrate_board)
    void clickVibrateBoard() {
        SwitchButton button = (SwitchButton) findViewById(R.id.sb_vibrate);
        button.setChecked(!button.isChecked());
    }


    @OnClick(R.id.ll_process_whitelist)
    void gotoProcessWhitelist() {
        startActivity(new Intent(thisContext, ActCleanMemoryWhiteList.class));
    }

    @OnClick(R.id.ll_cache_whitelist)
    void gotoCacheWhitelist() {
        startActivity(new Intent(thisContext, ActCacheWhiteList.class));
    }

    @OnClick(R.id.ll_large_file_type)
    void gotoLargeFileType() {
       startActivity(new Intent(thisContext, ActIgnoreLargeFile.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, and the window must draw system bar
        // backgrounds for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //实现5.0以上效果
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_green));
        }
        setContentView(R.layout.act_setting);
        String second = getStringRes(R.string.second);
        String minute = getStringRes(R.string.minute);
        // Index i holds the label for seek bar progress i. For example, index 2 is "1" followed by
        // the localized minute unit.
        delayLabels = new String[]{"10" + second, "30" + second, "1" + minute, "5" + minute, "10" + minute, "30" + minute};
        // SparseArray keeps its keys sorted, so the loop below visits keys 0 to 5 in order
        // whatever order they were put in.
        switchButtons = new SparseArray<>();
        switchButtons.put(0, sbRubbishNotify);
        switchButtons.put(3, sbApkDeleteNotify);
        switchButtons.put(4, sbShakeClean);
        switchButtons.put(1, sbMemoryNotify);
        switchButtons.put(2, sbUninstallNotify);
        switchButtons.put(5, sbVibrate);
        for (int i = 0; i < switchButtons.size(); i++) {
            int key = switchButtons.keyAt(i);
            // get the object by the key.
            SwitchButton switchButton = switchButtons.get(key);
            // The checked state is set before the listener is attached, so loading neither writes
            // back to UserPrefs nor posts events.
            switchButton.setChecked(UserPrefs.getInstance().getBoolean(key + ""));
            switchButton.setOnCheckedChangeListener(this);
        }
        // Key "6" holds an index into delayLabels, defaulting to 1 (30 seconds). Key "7" holds an
        // index into UserPrefs.shakeSensitivities, defaulting to 1 as in ShakeCleaner.
        int delay = UserPrefs.getInstance().getInt(6 + "", 1);
        int shakeIndex = UserPrefs.getInstance().getInt(7 + "", 1);
        // A stored index outside delayLabels or shakeSensitivities would throw here. Only seek bar
        // progress is ever stored, so the seek bars' maximum must stay within both arrays.
        tvDelay.setText(delayLabels[delay]);
        tvShake.setText(UserPrefs.shakeSensitivities[shakeIndex] + "");
        // Progress is set before the listener is attached, so restoring it neither rewrites the
        // prefs nor posts an event.
        seekbarDelay.setProgress(delay);
        seekbarShake.setProgress(shakeIndex);
        seekbarDelay.setOnSeekBarChangeListener(this);
        seekbarShake.setOnSeekBarChangeListener(this);
        // Runs once after loading, so a saved shake-off state disables the dependent controls from
        // the start.
        refreshShakeViews();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (int i = 0; i < switchButtons.size(); i++) {
            int key = switchButtons.keyAt(i);
            // get the object by the key.
            if (buttonView == switchButtons.get(key)) {
                if (isChecked)
                    UserPrefs.getInstance().putBoolean(key + "", true);
                else
                    UserPrefs.getInstance().putBoolean(key + "", false);
            }
            if (key == 4 || key == 5)
                EventBus.getDefault().post(new UserShakePrefChangeEvent());

        }
        // Runs after every switch change, so turning shake clean off at once disables the seek
        // bars and the vibrate switch.
        refreshShakeViews();
    }

    /**
     * Enables the delay and sensitivity seek bars and the vibrate switch only while shake clean is
     * checked. The listener is already attached, so unchecking vibrate here, when it was on, also
     * saves false under "5".
     */
    private void refreshShakeViews() {
        seekbarDelay.setEnabled(sbShakeClean.isChecked());
        seekbarShake.setEnabled(sbShakeClean.isChecked());
        // Vibrate is unchecked before it is disabled, so it cannot stay on while shake clean is
        // off.
        if (!sbShakeClean.isChecked())
            sbVibrate.setChecked(false);
        sbVibrate.setEnabled(sbShakeClean.isChecked());

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == seekbarDelay) {
            UserPrefs.getInstance().putInt(6 + "", progress);
            tvDelay.setText(delayLabels[progress]);
        } else {
            UserPrefs.getInstance().putInt(7 + "", progress);
            tvShake.setText(UserPrefs.shakeSensitivities[progress] + "");
        }
        if (fromUser)
            EventBus.getDefault().post(new UserShakePrefChangeEvent());
    }

    /**
     * Required by OnSeekBarChangeListener; all saving happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @OnClick(R.id.tv_widget)
    void sendWidget() {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getStringRes(R.string.short_cut_name));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.short_cut_icon);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // The MAIN action and LAUNCHER category make the icon open ShortCutActivity directly.
        Intent intent = new Intent();
        intent.setClass(thisContext, ShortCutActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        thisContext.sendBroadcast(shortcutIntent);

        ToastUtils.showLongToast( thisContext, "桌面小工具已添加！");
    }

    @OnClick(R.id.tv_shortcut)
    void sendShortcut() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setClass(thisContext, SplashActivity.class);

        // Shortcut creation is handed to ShortcutHelper with this app's package name, and the
        // success toast follows without checking a result.
        ShortcutHelper.createShortcut(thisContext, getPackageName());

        ToastUtils.showLongToast( thisContext, getStringRes(R.string.short_cut_create_success));
    }
}
