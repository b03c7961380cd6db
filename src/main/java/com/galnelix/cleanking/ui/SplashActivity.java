package com.galnelix.cleanking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.ad.IAdListener;
import com.galnelix.cleanking.ad.SplashAdMgr;
import com.galnelix.cleanking.base.BaseActivity;

/**
 * Cold-start splash (the launcher activity): shows a splash ad if one comes, then opens
 * MainActivity. With no ad, a failure, a skip or the ad's end it goes on at once. So that it
 * never hangs on a silent ad SDK, it also goes on MAX_WAIT ms after start while no ad has come,
 * or MAX_SHOW ms after an ad came.
 */
public class SplashActivity extends BaseActivity {

    private static final long MAX_WAIT = 5000;
    private static final long MAX_SHOW = 6000;

    private SplashAdMgr splashAdMgr;
    private boolean jumped;
    private final Runnable timeout = this::goMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish);
        final ViewGroup container = findViewById(R.id.adsRl);
        final TextView skipView = findViewById(R.id.skip_view);
        skipView.setOnClickListener(v -> goMain());

        splashAdMgr = new SplashAdMgr(this, container, skipView, new IAdListener() {
            @Override
            public void onAdLoaded(Object ad) {
                handler.removeCallbacks(timeout);
                handler.postDelayed(timeout, MAX_SHOW);
                if (ad instanceof TTSplashAd) {
                    TTSplashAd ttSplashAd = (TTSplashAd) ad;
                    container.removeAllViews();
                    container.addView(ttSplashAd.getSplashView());
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onAdSkip() {
                            goMain();
                        }

                        @Override
                        public void onAdTimeOver() {
                            goMain();
                        }
                    });
                }
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed() {
                goMain();
            }

            @Override
            public void onSplashAdDismiss() {
                goMain();
            }

            @Override
            public void onSplashAdTick(long millisUntilFinished) {
                skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
            }
        });
        handler.postDelayed(timeout, MAX_WAIT);
        splashAdMgr.loadAd();
    }

    /**
     * Opens MainActivity once and closes the splash.
     */
    private void goMain() {
        if (jumped) {
            return;
        }
        jumped = true;
        handler.removeCallbacks(timeout);
        startActivity(new Intent(thisContext, MainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the splash is up; it ends only by goMain().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        splashAdMgr.destroy();
        super.onDestroy();
    }
}
