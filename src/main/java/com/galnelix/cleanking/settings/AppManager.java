package com.galnelix.cleanking.settings;

import android.content.Context;

import com.galnelix.cleanking.bean.AppConfig;

import java.io.File;

/**
 * The AppConfig is held in memory only and is never stored, so getAppConfig returns null until
 * setConfig runs.
 */
public class AppManager {

    private Context context;

    private static AppManager instance;

    private File file;
    private AppConfig config;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public AppConfig getAppConfig() {
        return config;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

}
