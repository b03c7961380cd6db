/*
 * Shows one row per file type in FileScanner.typeExtensions and lets the user mark each type in
 * LargeFileIgnoreList. onCreate builds a LargeFileItem for each key, with the type's name, its
 * extensions joined into one string, and its current state read from LargeFileIgnoreList. Tapping
 * a row flips its check mark and writes the change straight to LargeFileIgnoreList, so the screen
 * has no separate save step.
 */
package com.galnelix.cleanking.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.settings.LargeFileIgnoreList;
import com.galnelix.cleanking.util.scan.FileScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 忽略大文件设置
 */
public class ActIgnoreLargeFile extends BaseActivity {
    @InjectView(R.id.lv)
    RecyclerView lv;
    private List<LargeFileItem> items;
    private LargeFileAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消 标题栏 顶部 默认黑色背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_green));
        }
        setContentView(R.layout.act_ingore_largefile);
        items = new ArrayList<>();
        // Rows follow the index order of typeExtensions: index i gives the key, and the key gives
        // the extensions array.
        for (int i = 0; i < FileScanner.typeExtensions.size(); i++) {
            int type = FileScanner.typeExtensions.keyAt(i);
            String[] ext = FileScanner.typeExtensions.get(type);
            String exts = "";
            // Extensions are joined with no separator, so {"mp4","avi"} gives ".mp4.avi", and an
            // empty array gives an empty subtitle.
            for (int j = 0; j < ext.length; j++) {
                exts += "." + ext[j];
            }
            LargeFileItem item = new LargeFileItem();
            item.type = type;
            item.title = FileScanner.typeNames.get(type);
            item.extensions = exts;
            // A type starts selected when LargeFileIgnoreList already has it.
            item.selected = LargeFileIgnoreList.getInstance().isIgnored(type);
            items.add(item);
        }
        lv.setLayoutManager(new LinearLayoutManager(thisContext));
        adapter = new LargeFileAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * One row's data; selected mirrors whether the ignore list holds type, and the row click keeps
     * the two in step.
     */
    private class LargeFileItem {
        int type;
        String title;
        String extensions;
        boolean selected;
    }

    private class LargeFileHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView checkView;
        private ViewGroup rootView;

        public LargeFileHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            rootView = (ViewGroup) itemView.findViewById(R.id.root);
        }


    }

    private class LargeFileAdapter extends RecyclerView.Adapter {
        public LargeFileHolder createHolder(ViewGroup parent, int viewType) {
            return new LargeFileHolder(getLayoutInflater().inflate(R.layout.holder_ingore_largefile, parent, false));
        }


        /**
         * A new click listener is attached on each bind and captures this row's item, so a
         * recycled holder acts on its current row.
         */
        public void bindHolder(LargeFileHolder holder, int position) {
            LargeFileItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.extensions);
            holder.checkView.setSelected(item.selected);
            holder.rootView.setOnClickListener(view -> {
                // The view's selected state is flipped first and then copied into item, so the
                // screen and the item agree before the list is written.
                holder.checkView.setSelected(!holder.checkView.isSelected());
                item.selected = holder.checkView.isSelected();
                if (item.selected) {
                    LargeFileIgnoreList.getInstance().addIgnore(item.type);
                } else {
                    LargeFileIgnoreList.getInstance().removeIgnore(item.type);
                }
            });
        }


        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        /**
         * The adapter uses the raw type, so the holder is cast here; onCreateViewHolder only ever
         * creates LargeFileHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((LargeFileHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
