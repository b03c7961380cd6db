/*
 * Shows the screen that follows a memory clean: a tip passed in the intent, an optional button
 * that stops running app processes while a rocket image rises, and an ad banner. onCreate reads
 * the extras set by start, loads the banner, and starts a thread that fetches a flag and then a
 * URL from the configured server. When the flag is 1, flagHandler shows a reward image on the main
 * thread. Clicking that image opens the fetched URL in a WebView with JavaScript on, and downloads
 * from the page are handed to an ACTION_VIEW intent. Back steps through the WebView history before
 * it leaves the screen.
 */
package com.galnelix.cleanking.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.PrefsStore;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.util.BitmapUtil;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActCleanMemoryComplete extends BaseActivity {

    @InjectView(R.id.tv_tip)
    TextView tvTip;
    @InjectView(R.id.ll_jiashu)
    ViewGroup vgJiashu;

    private int rocketHeight;
    private boolean jiashuEnabled;
    private String tipText;

    /**
     * The button stays disabled after success. For each process, its memory is added to the total
     * and the process is force-stopped; the total is then recorded and shown in a toast. For
     * example, processes using 100 and 50 give a total of 150.
     */
    @OnClick(R.id.btn_jiashu)
    void jiashu(final Button button) {
        final CharSequence label = button.getText();
        button.setEnabled(false);
        button.setText(R.string.jiashuzhong);
        startRocketAnimation();
        // toList gathers every emitted process into one list, so the loop, the history entry and
        // the toast run once, on the main thread.
        AppUtil.getRunningAppProcesses(thisContext)
                .subscribeOn(Schedulers.computation())
                .toList()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appProcessInfos -> {
                    long totalSize = 0;
                    for (AppProcessInfo info : appProcessInfos) {
                        totalSize += info.memory;
                        Shell.forceStopApp(thisContext, info.pid, info.processName);
                    }
                    CleanSizeHistoryDao.getInstance().addSize(totalSize);
                    button.setText(R.string.jiashu_success);
                    ToastUtils.showToast(thisContext,
                            formatString(R.string.memory_clean_success_count, StorageUtils.formatSize(totalSize)));
                }, throwable -> {
                    // The process query failed: the button is offered again.
                    button.setEnabled(true);
                    button.setText(label);
                }, () -> {
                });

    }

    BannerView bv;
    RelativeLayout adContainer;

    /**
     * onCreate reads both extras back, and jiashu decides whether the button group is visible.
     */
    public static void start(Context context, String tip, boolean jiashu) {
        Intent intent = new Intent(context, ActCleanMemoryComplete.class);
        intent.putExtra("tip", tip);
        intent.putExtra("jiashu", jiashu);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_green));
        }

        setContentView(R.layout.act_clean_memory_complete);
        tipText = getIntent().getStringExtra("tip");
        jiashuEnabled = getIntent().getBooleanExtra("jiashu", false);
        tvTip.setText(tipText);
        vgJiashu.setVisibility(jiashuEnabled ? View.VISIBLE : View.GONE);
        // Pushes the rocket down by its own image height, which is also the start value of
        // startRocketAnimation.
        int[] size = BitmapUtil.getResourceSize(thisContext, R.drawable.rocket);
        rocketHeight = size[1];
        ViewHelper.setTranslationY(iv, rocketHeight);

        adContainer = (RelativeLayout) this.findViewById(R.id.adsBanner);
        // getBannerView adds the banner to adContainer, so adContainer has to be looked up first.
        this.bv = this.getBannerView();
        bv.loadAD();

        // fetchRemoteFlag appends to this buffer, so it must exist before the thread starts.
        buffer = new StringBuffer();
        // The reward image stays hidden unless the flag fetch yields 1.
        imgjl.setVisibility(View.INVISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                int iData;
                try {
                    // A reply that is not an integer counts as 0. An empty or failed reply already
                    // comes back as "0" from fetchRemoteFlag.
                    iData = Integer.parseInt(fetchRemoteFlag().trim());
                } catch (NumberFormatException e) {
                    iData = 0;
                }
                Log.v("iData", Integer.toString(iData));
                // handleMessage runs on the main thread, where flagHandler was created, so only
                // this message touches the UI.
                Message msg = flagHandler.obtainMessage();
                msg.what = iData;
                flagHandler.sendMessage(msg);
                // The URL is fetched only after the flag is sent, so the image can appear before
                // jumpUrl is set.
                fetchJumpUrl();
            }
        }.start();

    }

    /**
     * Returns the existing banner, or builds one with a refresh setting of 30 that logs its load
     * results. The new banner is added at the bottom of adContainer at full width.
     */
    private BannerView getBannerView() {
        if (this.bv != null) {
            return bv;
        }
        this.bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                                error.getErrorCode(), error.getErrorMsg()));
            }
        });
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adContainer.addView(bv, p);
        return bv;
    }

    private void startRocketAnimation() {
        iv.setVisibility(View.VISIBLE);
        // Runs from rocketHeight to minus the screen height with acceleration over 1.2 s. For
        // example, a 200 px image on a 1920 px screen moves from 200 to -1920.
        ValueAnimator va = ValueAnimator.ofFloat(rocketHeight, -screenHeight);
        va.setInterpolator(new AccelerateInterpolator());
        va.setDuration(1200L);
        va.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();
            ViewHelper.setTranslationY(iv, value);
        });
        va.start();
    }


    void loadRewardGif() {
        // The GIF comes from the same server as the flag, the toumin drawable shows while it
        // loads, and dontAnimate turns off the transition.
        Glide.with(this).load(server + "/cleanking/bxm_gif/jl.gif")
                .asGif().placeholder(R.drawable.toumin).dontAnimate()
                .into(imgjl);
        imgjl.setVisibility(View.VISIBLE);
    }


    @InjectView(R.id.iv)
    ImageView iv;
    @InjectView(R.id.bxm_jl)

    ImageView imgjl;
    @InjectView(R.id.word_web_view)
    WebView word_web_view;

    @OnClick(R.id.bxm_jl)
    void jiangli() {
        // Until the jump URL has been fetched (or when the fetch failed) there is no page to open.
        if (TextUtils.isEmpty(jumpUrl)) return;
        // JavaScript and the download listener are set up before the page loads.
        WebSettings webSettings = word_web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        word_web_view.setDownloadListener(new BrowserDownloadListener(ActCleanMemoryComplete.this));

        word_web_view.loadUrl(jumpUrl);

        // This client is set after loadUrl, and because it returns false, links keep loading
        // inside this WebView.
        word_web_view.setWebViewClient(new DefaultWebViewClient());
        word_web_view.setVisibility(View.VISIBLE);
    }

    public class BrowserDownloadListener implements DownloadListener {
        private Context context;

        public BrowserDownloadListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);

            // 指定下载地址
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
// 跳转到浏览器下载
            context.startActivity(intent);
        }
    }

    /**
     * volatile because the fetch thread writes this value and jiangli reads it on the main thread.
     */
    private volatile String jumpUrl = null;
    // Config server; the "promo_server" setting (scheme://host[:port]) points it elsewhere.
    private String server = PrefsStore.getInstance().getString("promo_server", "https://server.example");
    /**
     * Shared by both fetches: fetchRemoteFlag appends to the buffer made in onCreate, and
     * fetchJumpUrl makes a new one first so the two replies do not mix.
     */
    private StringBuffer buffer;
    private BufferedReader reader;
    private Handler flagHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only a value of 1 shows the reward image; any other value, including the 0 from a
            // failed fetch, does nothing.
            switch (msg.what) {
                case 1: // 显示
                    loadRewardGif();
                    break;
            }
        }
    };

    private class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Joins the reply's lines with the line breaks dropped, so "1\n" becomes "1". After an
     * IOException, whatever was already read is kept, and an empty result becomes "0".
     */
    private String fetchRemoteFlag() {
        URL iURL = null;
        HttpURLConnection conn = null;
        try {
            iURL = new URL(server + "/cleanking/xiaomi/2.txt");
            conn = (HttpURLConnection) iURL
                    .openConnection();
            conn.setRequestMethod("GET");
            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is,
                    "UTf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // disconnect is in finally, so the connection is released after a failure too.
            if (conn != null) conn.disconnect();
        }

        Log.v("getData", buffer.toString());
        if ((buffer.toString()).equals("")) {
            return "0";
        } else {
            return buffer.toString();
        }
    }

    /**
     * After a failure, jumpUrl holds whatever was read, possibly an empty string, which jiangli
     * treats as no page.
     */
    private void fetchJumpUrl() {
        buffer = new StringBuffer();
        URL iURL = null;
        HttpURLConnection conn = null;
        try {
            iURL = new URL(server + "/cleanking/jlurl.txt");
            conn = (HttpURLConnection) iURL
                    .openConnection();
            conn.setRequestMethod("GET");
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                    "UTf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        jumpUrl = buffer.toString();
        Log.v("getData", jumpUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the WebView is visible, back goes to its previous page, or hides it when there is
        // none, and the key is consumed either way; otherwise the activity handles back as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && word_web_view.getVisibility() == View.VISIBLE) {
            if (word_web_view.canGoBack()) {
                word_web_view.goBack();
            } else {
                word_web_view.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
