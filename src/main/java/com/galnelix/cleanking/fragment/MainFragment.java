/*
 * Drives the cleaner's home screen: animated memory and storage gauges, today's and total cleaned
 * sizes, a settings popup, and tiles that open the cleaning activities. onCreateView binds the
 * views, builds the popup and starts a background thread that fetches a flag and two page URLs
 * from the config server. The thread passes the flag to the handler, which shows the two remote
 * GIF icons only when the flag is 1. Each onResume recomputes the gauges from current memory and
 * storage figures, and tapping either icon loads its fetched URL into the embedded WebView.
 */
package com.galnelix.cleanking.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.TrafficPair;
import com.galnelix.cleanking.base.BaseFragment;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.PrefsStore;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.util.ScreenUtil;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.ui.ActAbout;
import com.galnelix.cleanking.ui.ActPrivacyManager;
import com.galnelix.cleanking.ui.ActRubblishClean;
import com.galnelix.cleanking.ui.ActSetting;
import com.galnelix.cleanking.ui.ActStore;
import com.galnelix.cleanking.ui.MemoryCleanActivity;
import com.galnelix.cleanking.ui.softmanage.ActSoftManager;
import com.galnelix.cleanking.widget.textcounter.CounterType;
import com.galnelix.cleanking.widget.textcounter.CounterView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainFragment extends BaseFragment{

    @InjectView(R.id.circular_store)
    CircularProgressBar pbStore;
    @InjectView(R.id.tv_store)
    CounterView tvPercentStore;
    @InjectView(R.id.tv_store_lb)
    TextView tvPercentStoreLabel;
    @InjectView(R.id.tv_store_title)
    TextView tvPercentStoreTitle;
    @InjectView(R.id.circular_memory)
    CircularProgressBar pbMemory;
    @InjectView(R.id.tv_memory)
    CounterView tvPercentMemory;
    @InjectView(R.id.tv_memory_lb)
    TextView tvPercentMemoryLabel;
    @InjectView(R.id.tv_today_clean_size)
    TextView tvTodayCleanSize;
    @InjectView(R.id.tv_total_clean_size)
    TextView tvTotalCleanSize;
    @InjectView(R.id.bxm_xx)
    ImageView imgxx;
    @InjectView(R.id.bxm_qd)
    ImageView imgqd;
    /**
     * Shared accumulator for server replies. fetchFlag appends to the instance created in
     * onCreateView, and each URL fetch replaces it with a fresh instance before reading.
     */
    private StringBuffer buffer;
    /**
     * Written by fetchXxUrl on the background thread and read by xiaoxi on a click. It stays null
     * until that fetch runs and becomes an empty string if the fetch reads nothing.
     */
    private String xxUrl=null;
    private String qdUrl=null;
    // Config server; the "promo_server" setting (scheme://host[:port]) points it elsewhere.
    private String server = PrefsStore.getInstance().getString("promo_server", "https://app-config.example");
    private Typeface typeface;
    Context context;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Used only by fetchFlag; the two URL fetches declare their own local reader.
     */
    private BufferedReader reader;
    @InjectView(R.id.word_web_view)
    public WebView word_web_view;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/ITCBook.ttf");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.inject(this, view);
        context = getActivity();
        buffer = new StringBuffer();
        // The icons stay hidden until the handler receives flag 1 and loadGifs makes them visible.
        imgxx.setVisibility(View.INVISIBLE);
        imgqd.setVisibility(View.INVISIBLE);
        tvPercentStore.setTypeface(typeface);
        // Both counters count up from 0 in increments of 2 toward the end value that refreshStats
        // sets.
        tvPercentStore.setCounterType(CounterType.NUMBER);
        tvPercentStore.setStartValue(0);
        tvPercentStore.setIncrement(2);
        tvPercentStoreLabel.setTypeface(typeface);
        tvPercentMemory.setTypeface(typeface);
        tvPercentMemory.setCounterType(CounterType.NUMBER);
        tvPercentMemory.setStartValue(0);
        tvPercentMemory.setIncrement(2);
        tvPercentMemoryLabel.setTypeface(typeface);
        // The popup content is inflated once with no parent and reused every time setting shows
        // the popup.
        popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_setting_menu, null);
        popupView.findViewById(R.id.tv_more_about).setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(getActivity(), ActAbout.class));
        });
        popupView.findViewById(R.id.tv_more_share).setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getStringRes(R.string.share_title)));
        });
        popupView.findViewById(R.id.tv_more_good).setOnClickListener(v -> {
            popupWindow.dismiss();
            try {
                // The market: URI opens the store page for this package. If no app handles it,
                // startActivity throws and the catch shows a toast instead.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showToast(getActivity(), getStringRes(R.string.tip_not_found_market));
            }
        });
        popupView.findViewById(R.id.tv_more_setting).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ActSetting.class));
            popupWindow.dismiss();
        });
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it, and these need
        // a non-null background. ColorDrawable(0) provides one that draws nothing.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The three network reads run off the main thread and in this order. The flag message is
        // sent last, so by the time the handler shows the icons both URLs have already been
        // fetched.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String sData = fetchFlag();
                int iData;
                try {
                    // A reply that is not a plain integer counts as 0 and leaves the icons hidden.
                    // For example, parseInt rejects " 1" because of the leading space.
                    iData = Integer.parseInt(sData);
                } catch (NumberFormatException e) {
                    iData = 0;
                }
                Log.v("iData",Integer.toString(iData));
                fetchXxUrl();
                fetchQdUrl();
                Message msg = handler.obtainMessage();
                // The parsed flag travels to the handler as msg.what.
                msg.what = iData;
                handler.sendMessage(msg);
            }
        };
        thread.start();
        return view;
    }

    /**
     * Reads the whole flag file and joins its lines with no separator, so a body of "1\n" yields
     * "1". An IOException is logged and whatever was read so far is kept. An empty result is
     * returned as "0" so the caller always gets something to parse.
     */
    private String fetchFlag(){
        try {
            URL url=new URL(server + "/cleanking/xiaomi/1.txt");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");

            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in,"UTf-8"));
            String temp = null;
            while ((temp = reader.readLine()) != null){
                buffer.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("getData",buffer.toString());
        if(buffer.toString().equals("")){
            return "0";
        }
        else {
            return buffer.toString();
        }
    }

    /**
     * Uses the same read pattern as fetchFlag for the first icon's page URL and stores the text as
     * read, so a failed fetch leaves xxUrl as an empty string.
     */
    private void fetchXxUrl(){
        // A fresh buffer keeps the flag text from being prefixed to the URL.
        buffer=new StringBuffer();
        BufferedReader reader = null;
        try {
            URL url=new URL(server + "/cleanking/xxurl.txt");
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            InputStream in=conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in,"UTf-8"));
            String temp = null;
            while ((temp = reader.readLine()) != null){
                buffer.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        xxUrl=buffer.toString();
        Log.v("getData",xxUrl);
    }

    /**
     * Mirrors fetchXxUrl for the second icon, reading qdurl.txt into qdUrl.
     */
    private void fetchQdUrl(){
        // A fresh buffer keeps the previous reply out of this URL.
        buffer=new StringBuffer();
        BufferedReader reader = null;
        try {
            URL url=new URL(server + "/cleanking/qdurl.txt");
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            InputStream in=conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in,"UTf-8"));
            String temp = null;
            while ((temp = reader.readLine()) != null){
                buffer.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        qdUrl=buffer.toString();
        Log.v("getData",qdUrl);
    }

    /**
     * Memory use is (total - available) / total * 100, truncated to an int. For example, 4096 MB
     * total with 1024 MB free gives 75.
     */
    private void refreshStats() {
        long availMemory = AppUtil.getAvailableMemory(context);
        long totalMemory = AppUtil.getTotalMemory(context);
        tvPercentMemory.setStartValue(0);
        // Casting to float before dividing avoids long division, which would give 0 for any usage
        // below 100%.
        float endValue = (int) (((float) (totalMemory - availMemory) / (float) totalMemory) * 100);
        tvPercentMemory.setEndValue(endValue);
        tvPercentMemory.start();

        // Resetting to 0 makes the 2000 ms animation replay from empty on every resume.
        pbMemory.setProgress(0);
        pbMemory.setProgressWithAnimation(endValue, 2000);

        //Storage
        TrafficPair stats;
        long availSize, totalSize;
        // External storage is preferred, and the data directory's figures are used when
        // getExternalStorageSpace returns null. In both pairs txBytes is read as free space and
        // rxBytes as total space.
        stats = StorageUtils.getExternalStorageSpace();
        TrafficPair statsTmp = StorageUtils.getDataDirSpace(context);
        if (stats != null) {
            availSize = stats.txBytes;
            totalSize = stats.rxBytes;
        } else {
            availSize = statsTmp.txBytes;
            totalSize = statsTmp.rxBytes;
        }
        long usedSize = totalSize - availSize;
        // Same truncated percentage as memory. For example, 32 GB total with 8 GB free gives 75.
        int percent = (int) (((float) usedSize / (float) totalSize) * 100);
        tvPercentStore.setEndValue(percent);
        tvPercentStore.start();
        pbStore.setProgress(0);
        pbStore.setProgressWithAnimation(percent, 2000);
        String rest = StorageUtils.formatSize(availSize);
        tvPercentStoreTitle.setText(String.format(getResources().getString(R.string.main_storage_rest), rest));
        // The cleaned-size totals come from the clean history store and are formatted into the two
        // summary strings.
        long totalClean = CleanSizeHistoryDao.getInstance().getTotalSize();
        long todayClean = CleanSizeHistoryDao.getInstance().getToday().size;
        tvTotalCleanSize.setText(formatString(R.string.main_total_clean, StorageUtils.formatSize(totalClean)));
        tvTodayCleanSize.setText(formatString(R.string.main_today_clean, StorageUtils.formatSize(todayClean)));
    }
    /**
     * Shows the transparent placeholder until each GIF arrives from the config server. dontAnimate
     * turns off Glide's transition, so the GIF replaces the placeholder directly.
     */
    private void loadGifs(){
        Glide.with(this).load(server + "/cleanking/bxm_gif/xx.gif").asGif().placeholder(R.drawable.toumin).dontAnimate().into(imgxx);
        Glide.with(this).load(server + "/cleanking/bxm_gif/qd.gif").asGif().placeholder(R.drawable.toumin).dontAnimate().into(imgqd);
        imgxx.setVisibility(View.VISIBLE);
        imgqd.setVisibility(View.VISIBLE);
    }
    /**
     * Created with no Looper argument, so it runs messages on the thread that constructs the
     * fragment. It acts only when the flag is 1 and ignores any other value.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    // The views are gone once the view is destroyed (ButterKnife.reset).
                    if (imgxx != null) {
                        loadGifs();
                    }
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields, which the handler checks before calling loadGifs.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateView updates the gauges after returning from a
        // cleaning screen.
        refreshStats();
    }

    @OnClick(R.id.fl_store)
    void store() {
        startActivity(new Intent(getActivity(), ActStore.class));
    }

    @OnClick(R.id.fl_memory)
    void memory() {
        startActivity(new Intent(getActivity(), MemoryCleanActivity.class));
    }

    @OnClick(R.id.card1)
    void speedUp() {
        // Opens the same activity as the memory gauge, but through openActivity.
        openActivity(MemoryCleanActivity.class);
    }

    @OnClick(R.id.card2)
    void rubbishClean() {
        openActivity(ActRubblishClean.class);
    }

    @OnClick(R.id.card3)
    void AutoStartManage() {
        openActivity(ActSoftManager.class);
    }

    @OnClick(R.id.card4)
    void PrivacyManage() {
        openActivity(ActPrivacyManager.class);
    }

    @OnClick(R.id.iv_setting)
    void setting(View v) {
        // The view is measured with unspecified specs before showing the popup. The offsets place
        // the popup 30 dp left of and 10 dp above the anchor's bottom-left corner.
        v.measure(0, 0);
        popupWindow.showAsDropDown(v, -(int) ScreenUtil.dpToPx(getActivity(), 30), -(int) ScreenUtil.dpToPx(getActivity(), 10));
    }
    @OnClick(R.id.bxm_xx)
    void xiaoxi(){
        word_web_view.getSettings().setJavaScriptEnabled(true);
        word_web_view.setDownloadListener(new ExternalDownloadListener(context));
        word_web_view.loadUrl(xxUrl);
        word_web_view.setWebViewClient(new InAppWebViewClient());
        word_web_view.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.bxm_qd)
    void qiandao(){
        word_web_view.getSettings().setJavaScriptEnabled(true);
        word_web_view.setDownloadListener(new ExternalDownloadListener(context));
        word_web_view.loadUrl(qdUrl);
        word_web_view.setWebViewClient(new InAppWebViewClient());
        word_web_view.setVisibility(View.VISIBLE);
    }

    /**
     * Returning false keeps link navigation inside this WebView instead of passing it to another
     * app.
     */
    private class InAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // let the WebView load every url itself.
            return false;
        }
    }

    /**
     * Passes any download a page starts to the system as an ACTION_VIEW intent for its URL; the
     * other download details are only logged.
     */
    public class ExternalDownloadListener implements DownloadListener {

        private Context context;

        public ExternalDownloadListener(Context context){
            this.context=context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            Log.i("tag", "url="+url);
            Log.i("tag", "userAgent="+userAgent);
            Log.i("tag", "contentDisposition="+contentDisposition);
            Log.i("tag", "mimetype="+mimetype);
            Log.i("tag", "contentLength="+contentLength);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // context is the activity captured in onCreateView, so the intent needs no NEW_TASK
            // flag.
            context.startActivity(intent);
        }
    }
}
