/*
 * Full-screen splash ad screen. onCreate sets up the container and skip label and asks SplashAdMgr
 * to load an ad; load, failure, tick and dismiss events come back through IAdListener. For a
 * TTSplashAd, the ad view goes into the container and a local five-second countdown takes the
 * place of the SDK's own. Every exit goes through next, which only finishes on its second
 * effective call. onPause and onResume toggle the same canJump flag, so a next that happens while
 * paused is carried out on resume.
 */
package com.galnelix.cleanking.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.ad.GdtSplashAd;
import com.galnelix.cleanking.ad.IAdListener;
import com.galnelix.cleanking.ad.SplashAdMgr;
import com.galnelix.cleanking.base.BaseActivity;

public class HotSplashActivity extends BaseActivity {

    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * Two-step gate for next: while false, a call only sets it; once true, the next call finishes
     * the activity.
     */
    public boolean canJump = false;
    private ViewGroup container;
    private TextView skipView;
    private static final String TAG = "GdtSplashAd";
    private CountDownTimer mCountDownTimer;
    private SplashAdMgr splashAdMgr;

    /**
     * 拉取开屏广告
     *
     * @param container 广告显示的容器
     * @param skipView 跳过按钮
     */
    private void fetchSplashAD(final ViewGroup container, final TextView skipView) {
        Log.e(GdtSplashAd.TAG, " fetchSplashAD ");

        // The manager is created once and reused; a later call only triggers another loadAd.
        if (splashAdMgr == null) {

            splashAdMgr = new SplashAdMgr(this, container, skipView, new IAdListener() {
                @Override
                public void onAdLoadFailed() {
                    Log.e(TAG, "onAdLoadFailed ");
                    next();
                }

                @Override
                public void onAdLoaded(Object ad) {
                    if(ad instanceof TTSplashAd){
                        TTSplashAd ttSplashAd = (TTSplashAd)ad;
                        View view = ttSplashAd.getSplashView();
                        // Removes any earlier content before adding the ad view, so the container
                        // holds only this ad.
                        container.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        container.addView(view);
                        //设置不开启开屏广还告倒计时功能以及不显示跳过按钮,如果这么设置，您需要自定义倒计时逻辑
                        ttSplashAd.setNotAllowSdkCountdown();

                        // Ticks once a second for five seconds, and onFinish also calls next.
                        mCountDownTimer = new CountDownTimer(1000 * 5, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Truncating division: 4,999 ms left shows 4. A late tick that
                                // truncates to 0, or onFinish, calls next().
                                int time =  (int) (millisUntilFinished / 1000);
                                if(time == 0){
                                    Log.e(TAG, "onTick ");
                                    next();
                                }
                                // The label is still updated after a zero tick has called next.
                                skipView.setText(String.format(SKIP_TEXT, time));

                            }
                            @Override
                            public void onFinish() {
                                next();
                            }

                        };
                        //设置SplashView的交互监听器
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d(TAG, "onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d(TAG, "onAdShow");
                            }

                            @Override
                            public void onAdSkip() {
                                Log.d(TAG, "onAdSkip");
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.d(TAG, "onAdTimeOver");
                                next();

                            }
                        });
                        // The skip label appears one second after the ad view is added, while the
                        // countdown starts at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                skipView.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                        //开启计时器
                        mCountDownTimer.start();


                    }else {
                        // For any other ad type the label is shown at once, and the manager's tick
                        // callback sets its text.
                        skipView.setVisibility(View.VISIBLE);
                    }



                }

                @Override
                public void onSplashAdTick(long tick) {

                    // Rounds rather than truncates: 4,600 ms left shows 5.
                    skipView.setText(String.format(SKIP_TEXT, Math.round(tick / 1000f)));
                }

                @Override
                public void onSplashAdDismiss() {
                    Log.e(TAG, "onSplashAdDismiss ");
                    next();
                }
            });
        }


        splashAdMgr.loadAd();
    }

    private void next() {
        Log.e(TAG, "next is invoke == " + canJump);
        // Example: once onResume has set canJump to true, one skip tap finishes the activity; an
        // ad callback that comes before onResume only sets the flag, and onResume then finishes.
        if (canJump) {
            this.finish();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour call exists only from Lollipop on, so older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_splish);

        container = this.findViewById(R.id.adsRl);

        skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        fetchSplashAD(container, skipView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a manager that was created is destroyed; so is a running countdown.
        if(splashAdMgr != null){
            splashAdMgr.destroy();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    // 设置不能点击物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed here, and other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag while paused means an event during the pause only sets it again, and
        // the finish then happens in onResume.
        canJump = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A next that came in while paused is completed here.
        if (canJump) {
            Log.e(TAG, "onResume");
            next();
        }
        // After any resume, a single next call is enough to finish.
        canJump = true; // 设置要跳转了
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
