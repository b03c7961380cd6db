/*
 * Shows a storage breakdown screen: a pie chart, four rows for media, app data, other and free
 * space, and a percentage each for internal and external storage. onCreate sizes and styles the
 * views from the screen width, fills the two percentages at once and puts a calculating text in
 * every row, then starts loadStorageSizes. That load measures sizes on a computation thread and
 * writes them and their fractions into shared fields. Then, on the main thread, it fills the rows
 * and calls updateChart, which turns percents into the pie. onDestroy disposes the load so its
 * result is dropped once the screen is gone.
 */
package com.galnelix.cleanking.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.InjectViews;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.TrafficPair;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.util.ScreenUtil;
import com.galnelix.cleanking.util.StorageHelper;
import com.galnelix.cleanking.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class ActStore extends BaseActivity {

    @InjectView(R.id.chart1)
    PieChart mChart;
    @InjectView(R.id.chart_bg)
    View chartBg;

    @InjectView(R.id.tv_internal_app)
    TextView tv_internal_app;
    @InjectView(R.id.tv_external_app)
    TextView tv_external_app;
    @InjectView(R.id.tv_sd_type)
    TextView tvSDType;
    @InjectViews({R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4})
    ViewGroup[] lls;
    @InjectViews({R.id.tv_space_1, R.id.tv_space_2, R.id.tv_space_3, R.id.tv_space_4})
    TextView[] tvSpaces;

    /**
     * Per-slice fractions in the same order as labels and colors (media, app data, other, free);
     * loadStorageSizes overwrites all four before updateChart reads them.
     */
    private float[] percents = new float[] {1, 44, 15, 40,};

    private String[] labels = new String[] {"图片、视频", "应用数据", "其他", "可用空间"};

    /**
     * Slice colors in ARGB; index i colours slice i of percents.
     */
    private int[] colors = new int[] {
            0xFF517AFD,
            0xFFFF8500,
            0xFFFF3662,
            0xFF7FFB05
    };

    private String[] mediaExtensions = new String[] {".jpg", ".jpeg", ".bmp", ".gif", ".png", ".webp", ".avi", ".mov",
            ".rmvb", ".mkv", ".rm", ".mpeg", ".mp4", ".asf", ".3gp", ".mpe", ".mpa", ".m15", ".m1v", ".mp2", ".flv"};

    /**
     * Byte counts written on the computation thread in loadStorageSizes and read on the main
     * thread after observeOn hands the emission over.
     */
    private long mediaSize;
    private long appSize;
    private long otherSize;
    private long freeSize;

    private StorageHelper storageHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the version check; the flag is needed
        // for the color to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_green));
        }

        setContentView(R.layout.act_store);

        //读取类型标签
        labels = new String[] {
                getStringRes(R.string.storage_media), getStringRes(R.string.storage_app_data),
                getStringRes(R.string.storage_other),
                getStringRes(R.string.storage_avaiable_space)
        };
        //显示SD卡类型标签
        tvSDType.setText(Environment.isExternalStorageRemovable() ? getStringRes(R.string.storage_extener_sd) : getStringRes(R.string.storage_intener_sd));

        storageHelper = new StorageHelper(thisContext);

        //偶数行左边距为屏宽的1/8，奇数行为1/10
        for (int i = 0; i < lls.length; i++) {
            // On a 1080 px wide screen, rows 0 and 2 get 135 px and rows 1 and 3 get 108 px.
            lls[i].setPadding((int) (i % 2 == 0 ? screenWidth / 8.0F : screenWidth / 10.0F), 0, 0, 0);
        }

        //根据导航栏是否显示，宽度比例设置不同
        float width = ScreenUtil.hasNavigationBar(this) ? 0.6f : 0.7f;

        //无数据文字显示为计算中
        mChart.setNoDataText(getStringRes(R.string.storage_calculating));
        mChart.setNoDataTextColor(0xffaaaaaa);
        // The chart is square; on a 1080 px screen without a navigation bar it becomes 756 by 756
        // px.
        mChart.getLayoutParams().width = (int) (screenWidth * width);
        mChart.getLayoutParams().height = mChart.getLayoutParams().width;

        // The background is a square 5 dp smaller than the chart, e.g. 756 minus 15 px at a
        // density of 3 gives 741 px.
        chartBg.getLayoutParams().width = (int) (mChart.getLayoutParams().width - ScreenUtil.dpToPx(this, 5.0F));
        chartBg.getLayoutParams().height = chartBg.getLayoutParams().width;

        mChart.setDrawEntryLabels(false);//不绘制每块表示名称
        mChart.setUsePercentValues(true);//使用百分比显示数值
        mChart.setRotationEnabled(false);//禁止旋转
        mChart.setDrawHoleEnabled(false);//不绘制中心圆
        mChart.setDescription("");

        mChart.setHighlightPerTapEnabled(false);
        Legend legend = mChart.getLegend();
        legend.setXEntrySpace(0.0F);
        legend.setYEntrySpace(0.0F);
        legend.setYOffset(0.0F);
        legend.setEnabled(true);

        mChart.setDrawCenterText(false);

        // The text shows (rxBytes minus txBytes) / rxBytes of the data directory as a percentage
        // with one decimal; e.g. 64 and 16 give a fraction of 0.75.
        TrafficPair internalPair = StorageUtils.getDataDirSpace(thisContext);
        String use = StorageUtils.formatSize(internalPair.txBytes);
        String total = StorageUtils.formatSize(internalPair.rxBytes);
        float percent = (float) (internalPair.rxBytes - internalPair.txBytes) / internalPair.rxBytes;
        tv_internal_app.setText(StorageUtils.formatPercent(percent, "0.0"));

        TrafficPair externalPair = StorageUtils.getExternalStorageSpace();
        // When getExternalStorageSpace returns null, the external text is left as laid out.
        if (externalPair != null) {
            use = StorageUtils.formatSize(externalPair.txBytes);
            total = StorageUtils.formatSize(externalPair.rxBytes);
            percent = (float) (externalPair.rxBytes - externalPair.txBytes) / externalPair.rxBytes;
            tv_external_app.setText(StorageUtils.formatPercent(percent, "0.0"));
        }

        // Every row reads as calculating until the background load finishes.
        for (TextView tvSpace : tvSpaces) {
            tvSpace.setText(R.string.storage_calculating);
        }

        //计算media
        List<String> filePathIgnores = new ArrayList<>();
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());//相机
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());//电影
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());//图片
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath());//播客
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath());//闹钟
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());//音乐
        try {
            filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());//文档
        } catch (Exception e) {
        }
        filePathIgnores.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());//下载

        // Starts the size load last, after every view it later writes to is set up.
        loadStorageSizes();
    }

    @Override
    protected void onDestroy() {
        // A size load still running no longer calls back into the closed screen.
        if (sizesLoad != null) sizesLoad.dispose();
        super.onDestroy();
    }

    /**
     * Handle of the running size load, kept so onDestroy can dispose it; null until
     * loadStorageSizes runs.
     */
    private Disposable sizesLoad;

    /**
     * 加载存储大小
     */
    private void loadStorageSizes() {
        // just(1) gives a single emission, so the size work in doOnNext runs once per call, on a
        // computation thread.
        sizesLoad = Observable
                .just(1)
                .subscribeOn(Schedulers.computation())
                .doOnNext(i -> {
                    mediaSize = storageHelper.getVideoSize() + storageHelper.getImageSize();
                    TrafficPair appPair = StorageUtils.getDataDirSpace(thisContext);
                    // App size is the data directory's rxBytes minus txBytes, the same difference
                    // onCreate shows as a share.
                    appSize = appPair.rxBytes - appPair.txBytes;

                    TrafficPair externalPair = StorageUtils.getExternalStorageSpace();
                    // Other is the external total minus free and media, so media, other and free
                    // add up to the external total. With no external storage both stay 0.
                    if (externalPair != null) {
                        freeSize = externalPair.txBytes;
                        otherSize = externalPair.rxBytes - freeSize - mediaSize;
                    }

                    // Each fraction is its size over the sum of all four; e.g. media 2, app 3,
                    // free 10 and other 5 GB give a total of 20 and fractions 0.10, 0.15, 0.25
                    // (other) and 0.50 (free).
                    float total = mediaSize + appSize + freeSize + otherSize;

                    percents[0] = mediaSize / total;
                    percents[1] = appSize / total;
                    percents[2] = otherSize / total;
                    percents[3] = freeSize / total;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Each row pairs the formatted size with its fraction at two decimals, in the
                    // same index order as percents.
                    tvSpaces[0].setText(StorageUtils.formatSize(mediaSize) + " " + StorageUtils.formatPercent(percents[0], "0.00"));
                    tvSpaces[1].setText(StorageUtils.formatSize(appSize) + " " + StorageUtils.formatPercent(percents[1], "0.00"));
                    tvSpaces[2].setText(StorageUtils.formatSize(otherSize) + " " + StorageUtils.formatPercent(percents[2], "0.00"));
                    tvSpaces[3].setText(StorageUtils.formatSize(freeSize) + " " + StorageUtils.formatPercent(percents[3], "0.00"));
                    // The chart is filled only here, after the fractions exist; until then it
                    // shows the calculating no-data text.
                    updateChart();
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * 更新图表
     */
    private void updateChart() {
        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < percents.length; i++) {
            // Each entry carries an empty label and its index as data; slice labels are not drawn
            // anyway.
            yVals1.add(new PieEntry(percents[i], "", i));
        }
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            xVals.add(labels[i]);
        }

        PieDataSet dataSet = new PieDataSet(yVals1, getStringRes(R.string.storage_space));
        dataSet.setSliceSpace(0f);

        dataSet.setColors(colors);

        // With setUsePercentValues on, the chart scales the values to their share of the sum, and
        // PercentFormatter appends a percent sign.
        PieData pieData = new PieData(dataSet);
        pieData.setHighlightEnabled(false);

        //百分比显示
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(14.0F);
        pieData.setValueTextColor(Color.WHITE);
        mChart.setData(pieData);

        mChart.invalidate();
    }
}
