/*
 * Activities built on this class set screenWidth and screenHeight, join ActivityStack in onCreate
 * and leave it in onDestroy, and become BaseApplication.currentActivity in onResume. onDestroy
 * clears currentActivity only when it still points here, so an older activity destroyed after a
 * newer one resumed does not wipe the newer entry.
 */
package com.galnelix.cleanking.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import butterknife.ButterKnife;

import com.galnelix.cleanking.util.ToastUtils;

/**
 * Base of the app's activities: injects views after setContentView, keeps itself in ActivityStack
 * and in BaseApplication.currentActivity while it is the resumed one.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context thisContext = this;
    protected Context context = this;
    /**
     * Bound to the main looper, so posted work always runs on the UI thread whichever thread posts
     * it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected int screenWidth;
    protected int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pixel sizes are read once per onCreate and are not refreshed while this instance lives.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the layout is set, so the views it looks up already exist; only
        // this int overload injects.
        ButterKnife.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        if (BaseApplication.currentActivity == this) {
            BaseApplication.currentActivity = null;
        }
        super.onDestroy();
    }

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public String formatString(int resId, Object... formatArgs) {
        // String.format without a Locale formats with the device's default locale.
        return String.format(getResources().getString(resId), formatArgs);
    }

    public void showToast(String text) {
        ToastUtils.showToast(this, text);
    }
}
