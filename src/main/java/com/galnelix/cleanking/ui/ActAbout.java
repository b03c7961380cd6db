/*
 * Fills two text views once in onCreate, after setContentView so findViewById finds them: the name
 * string resource, and "V" followed by the version name that AppUtil returns for this context.
 */
package com.galnelix.cleanking.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.util.AppUtil;

/**
 * About screen: the app's name and its installed version name.
 */
public class ActAbout extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        ((TextView) findViewById(R.id.tv_app_name)).setText(getStringRes(R.string.app_name));
        ((TextView) findViewById(R.id.tv_version)).setText("V" + AppUtil.getVersionName(thisContext));
    }
}
