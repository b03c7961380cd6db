/*
 * Lists the files passed in through the launching intent and deletes the ones the user ticks.
 * start packs the paths and a title into the intent. onCreate reads them back, and keeps only the
 * paths that exist, each as an unchecked CheckableModel row. Tapping a row flips its checked flag.
 * clean deletes the checked files on an io thread, removing each deleted file's row through the
 * handler, and then records the freed size in CleanSizeHistoryDao. The files list is shared by the
 * adapter, the item click handler and the delete steps.
 */
package com.galnelix.cleanking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.bean.CheckableModel;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActFileManager extends BaseActivity {
    @InjectView(R.id.tv_nav_title)
    TextView tvNavTitle;
    @InjectView(R.id.lv)
    ListView lv;
    private List<String> paths;
    private List<CheckableModel<File>> files;
    private FileAdapter adapter;
    /**
     * Holds the running delete job so onDestroy can stop it; each clean call replaces it.
     */
    Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消 标题栏 顶部 默认黑色背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_yellow));
        }
        setContentView(R.layout.act_file_manager);
        tvNavTitle.setText(getIntent().getStringExtra("title"));
        // loadFiles runs before the adapter is created, so the first getCount already sees the
        // rows.
        loadFiles();
        adapter = new FileAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            // Only the model's flag is toggled and the list redrawn; nothing is deleted until
            // clean.
            CheckableModel<File> model = (CheckableModel<File>) adapterView.getAdapter().getItem(i);
            model.checked = !model.checked;
            adapter.notifyDataSetChanged();
        });
    }


    @Override
    protected void onDestroy() {
        // Disposing stops a delete run still in progress, so its later steps don't run after the
        // screen is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void loadFiles() {
        paths = getIntent().getStringArrayListExtra("paths");
        // A missing extra gives an empty list and an empty screen.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            // Paths that don't exist are dropped, so each row starts as a file that was present at
            // load time.
            if (!file.exists()) {
                continue;
            }
            files.add(new CheckableModel<>(file, false));
        }

    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getFileModel(i);
        }

        public CheckableModel<File> getFileModel(int index) {
            return files.get(index);
        }

        @Override
        public int getCount() {
            if (files == null) {
                return 0;
            }
            return files.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            FileHolder fileHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.holder_file_manager_item, viewGroup, false);
                fileHolder = new FileHolder(view);
                view.setTag(fileHolder);
            } else {
                fileHolder = (FileHolder) view.getTag();
            }

            CheckableModel<File> model = files.get(position);
            fileHolder.nameView.setText(model.t.getName());
            fileHolder.pathView.setText(model.t.getAbsolutePath());
            // The length is read from disk on each bind.
            fileHolder.sizeView.setText(StorageUtils.formatSize(model.t.length()));
            // The check mark is drawn from the image's selected state.
            fileHolder.checkView.setSelected(model.checked);


            return view;
        }

        protected class FileHolder {
            private TextView nameView;
            private TextView pathView;
            private TextView sizeView;
            private ImageView checkView;

            public FileHolder(View root) {
                nameView = (TextView) root.findViewById(R.id.tv_title);
                pathView = (TextView) root.findViewById(R.id.tv_sub_title);
                sizeView = (TextView) root.findViewById(R.id.tv_size);
                checkView = (ImageView) root.findViewById(R.id.iv_check);
            }

        }

    }

    @OnClick(R.id.btn_clean)
    void clean(Button button) {
        // Only ticked rows are cleaned; with none ticked a toast asks for at least one and nothing
        // else happens.
        List<CheckableModel<File>> toClean = CollectionHelper.filter(files, model -> model.checked);
        if (toClean.size() == 0) {
            ToastUtils.showToast(thisContext, "请至少选择一项进行清理");
            return;
        }
        // The button stays disabled until the run ends, which keeps a second run from starting
        // over the same files.
        button.setEnabled(false);
        button.setText("正在清理");
        // Summed before any delete, because length() reads 0 once a file is gone. For example, 3
        // MB + 1 MB records 4 MB. Files that delete() could not remove are taken off at the end.
        long cleanSize = ListUtils.sum(toClean, model -> model.t.length());
        // The checked files are handled one after another on an io thread, and toList holds the
        // final step until all of them are done.
        disposable = Observable.fromIterable(toClean).subscribeOn(Schedulers.io()).doOnNext(model -> {
            // A file that could not be deleted keeps its row.
            if (!model.t.delete()) return;
            // The row removal and notifyDataSetChanged are posted together through the handler
            // rather than run on this io thread.
            handler.post(() -> {

                files.remove(model);
                adapter.notifyDataSetChanged();
            });
            try {
                // There is a 50 ms pause after each deleted file, so 20 deleted files take at
                // least one second. An interrupt only prints its stack trace and the run goes on.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Adds cleanSize, fixed before any file was deleted, less the files still there.
            CleanSizeHistoryDao.getInstance().addSize(cleanSize - ListUtils.sum(result, model -> model.t.length()));
            ToastUtils.showToast(thisContext, "清理完成");
            // The rows left can be cleaned in another run.
            button.setEnabled(true);
            button.setText(R.string.clean_immediately);
        });
    }

    /**
     * Puts the paths and title under the keys that loadFiles and onCreate read back.
     */
    public static void start(Context context, ArrayList<String> paths, String title) {
        Intent intent = new Intent(context, ActFileManager.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
