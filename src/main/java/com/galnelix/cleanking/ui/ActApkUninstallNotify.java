/*
 * Asks whether to delete a set of folders passed in by the caller, and deletes them with their
 * contents once the user confirms. start() puts the paths, app name and size into the intent.
 * onCreate() reads them back, fills the title with its own string resource and closes at once if
 * no paths came. Tapping outside the box or pressing Cancel closes the screen. OK removes each
 * folder, adds up what disappeared and shows the total in a toast.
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

public class ActApkUninstallNotify extends BaseActivity {

    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.ll_content)
    ViewGroup llContent;

    private ArrayList<String> paths;
    private String appName;
    private long appSize;

    public static void start(Context context, ArrayList<String> paths, String name, long size){
        Intent intent = new Intent(context, ActApkUninstallNotify.class);
        // NEW_TASK lets callers outside an Activity, such as a receiver, start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("name", name);
        intent.putExtra("size", size);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as ActApkDeleteNotify, so both screens depend on the same view ids
        // that their injectors look up.
        setContentView(R.layout.act_apk_delete_notify);

        // Takes 80% of the screen width, for example 576 px on a 720 px screen.
        llContent.getLayoutParams().width = (int) (screenWidth * 0.8);

        paths = getIntent().getStringArrayListExtra("paths");
        appName = getIntent().getStringExtra("name");
        appSize = getIntent().getLongExtra("size", 0);
        if(paths == null || paths.size() == 0){
            finish();
            overridePendingTransition(0, 0);
        }
        tvTitle.setText(
                formatString(R.string.apk_uninstall_notify_content, appName, StorageUtils.formatSize(appSize))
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
        // The paths are leftover folders, so they are deleted with their contents. The toast
        // reports the size that is gone from them.
        long freed = 0;
        for(String path : paths){
            File dir = new File(path);
            long size = StorageUtils.getFileSize(dir);
            StorageUtils.deleteRecursively(dir);
            // Measuring again after the delete counts only what was removed. For example, a 10 MB
            // folder with 2 MB left behind adds 8 MB.
            freed += size - StorageUtils.getFileSize(dir);
        }
        ToastUtils.showToast(thisContext, formatString(R.string.apk_uninstall_notify_success, StorageUtils.formatSize(freed)));
        finish();
    }
}
