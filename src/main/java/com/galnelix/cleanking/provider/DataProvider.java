package com.galnelix.cleanking.provider;

import android.content.Context;

import com.galnelix.cleanking.bean.AppConfig;

import java.io.File;

/**
 * The AppConfig is held in memory only and is never stored, so getConfig returns null until
 * setConfig runs.
 */
public class DataProvider {

    private Context context;

    private static DataProvider dataProvider;

    private File file;
    private AppConfig config;

    public static synchronized DataProvider getInstance() {
        if (dataProvider == null) {
            dataProvider = new DataProvider();
        }
        return dataProvider;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

}
