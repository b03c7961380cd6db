/*
 * Shows a dialog-style screen that asks whether to delete a list of files, and deletes them once
 * the user confirms. start() packs the paths, app name and size into the intent. onCreate() reads
 * them back, sizes the content box and fills the title with the name and the formatted size.
 * Tapping outside the box or pressing Cancel closes the screen. OK deletes each path, shows the
 * freed total in a toast and closes.
 */
package com.galnelix.cleanking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Confirmation screen that shows the app name and size passed in, deletes the given files and reports the size freed.
 */
public class ActApkDeleteNotify extends BaseActivity {

    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.ll_content)
    ViewGroup llContent;

    private ArrayList<String> paths;
    private String appName;
    private long appSize;

    public static void start(Context context, ArrayList<String> paths, String name, long size){
        Intent intent = new Intent(context, ActApkDeleteNotify.class);
        // NEW_TASK lets start() be called with a context that is not an Activity, such as a
        // service or a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("name", name);
        intent.putExtra("size", size);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apk_delete_notify);

        // The content box takes 80% of the screen width, for example 864 px on a 1080 px wide
        // screen.
        llContent.getLayoutParams().width = (int) (screenWidth * 0.8);

        paths = getIntent().getStringArrayListExtra("paths");
        appName = getIntent().getStringExtra("name");
        appSize = getIntent().getLongExtra("size", 0);
        // With no paths there is nothing to delete, so the screen closes at once with no
        // transition animation.
        if(paths == null || paths.size() == 0){
            finish();
            overridePendingTransition(0, 0);
        }

        tvTitle.setText(
                formatString(R.string.apk_delete_content, appName, StorageUtils.formatSize(appSize))
        );
    }

    @OnClick(R.id.root)
    void rootClicked(){
        finish();
    }

    @OnClick(R.id.btn_cancel)
    void cancel() {
        rootClicked();
    }

    @OnClick(R.id.btn_ok)
    void ok(){
        // Each path is deleted on its own. The toast shows the size of the files delete() removed.
        long freed = 0;
        for(String path : paths){
            File file = new File(path);
            // The length is read before delete() because a file that has been removed reports a
            // length of 0. For example, with files of 3 MB and 2 MB where only the first delete
            // succeeds, freed ends at 3 MB.
            long size = file.length();
            if(file.delete()){
                freed += size;
            }
        }
        ToastUtils.showToast(thisContext, formatString(R.string.apk_delete_success, StorageUtils.formatSize(freed)));
        finish();
    }
}
