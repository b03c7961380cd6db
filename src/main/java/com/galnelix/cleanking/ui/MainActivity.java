/*
 * Hosts the main screen: it tints the status bar on Lollipop and later, places a new MainFragment
 * in the container, and sends a "jump_type" extra from the starting intent or a new one on to
 * another screen. onKeyDown takes over the back key and reads mainFragment's web view, so
 * mainFragment must be set in onCreate first.
 */
package com.galnelix.cleanking.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.InjectView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.ActivityStack;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.fragment.MainFragment;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.widget.DrawerPanel;

import java.util.Date;

public class MainActivity extends BaseActivity {

    MainFragment mainFragment;

    @InjectView(R.id.container)
    FrameLayout container;
    /**
     * Milliseconds of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    long lastBackPressTime;
    private CharSequence savedTitle;
    private static boolean hasStarted;
    private DrawerPanel drawerPanel;


    /**
     * jump_type 1 opens MemoryCleanActivity and 2 opens ActRubblishClean; a null intent, no extras
     * or any other value opens nothing.
     */
    private void handleJumpIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        int nJumpType = intent.getExtras().getInt("jump_type", 0);
        Intent jumpIntent;
        if (nJumpType == 1) {
            jumpIntent = new Intent(
                    thisContext, MemoryCleanActivity.class);
            startActivity(jumpIntent);
        } else if (nJumpType == 2) {
            jumpIntent = new Intent(
                    thisContext, ActRubblishClean.class);

            startActivity(jumpIntent);
        }
        // Reset to 0 so handling this same Intent object again opens nothing.
        intent.putExtra("jump_type", 0);


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_green));
        }
        setContentView(R.layout.activity_main);
        RootUtils.init(this);
        savedTitle = getTitle();

        mainFragment = new MainFragment();
        // replace drops anything already in the container, so each onCreate leaves one new
        // MainFragment there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFragment).commit();
        handleJumpIntent(getIntent());
        if (!hasStarted) {
            hasStarted = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the drawer, then the web view; a second press within two seconds exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (drawerPanel != null && !drawerPanel.isHidden()) {

                drawerPanel.hide();
                return true;
            } else {

                // While the web view is visible, each back press steps back through its history
                // and, once none is left, hides it; the exit check is not reached.
                if (mainFragment.word_web_view.getVisibility() == View.VISIBLE) {
                    if (mainFragment.word_web_view.canGoBack()) {
                        mainFragment.word_web_view.goBack();
                        return true;
                    } else {
                        mainFragment.word_web_view.setVisibility(View.GONE);
                        return true;
                    }
                }
                // Example: presses at 10000 and 11500 ms differ by 1500, so the second exits; at
                // 10000 and 12500 the gap is 2500, so the toast shows again and the window
                // restarts.
                long currentTimeMillis = new Date().getTime();
                if (currentTimeMillis - lastBackPressTime > 2000) {
                    ToastUtils.showToast(context, "再按一次退出应用程序");
                    lastBackPressTime = currentTimeMillis;
                    return true;
                }

                ActivityStack.getInstance().finishAll(context);

            }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers intents delivered to an instance that already exists, which skip onCreate.
        handleJumpIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
