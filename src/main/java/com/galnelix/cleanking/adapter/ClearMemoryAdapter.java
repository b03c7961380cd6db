/*
 * Shows running app processes as list rows with an icon, a name, formatted memory and a selection
 * toggle, and tapping a row opens a dialog to act on that process. The whitelist, stop, ok and
 * successful silent-uninstall actions remove the entry from the caller's list, call
 * notifyDataSetChanged and then tell the optional DataChangeListener, so the host can refresh its
 * totals. Stop and ok record the process memory in the clean-size history and then kill the
 * package. Uninstall opens the system uninstall screen on unrooted devices, or asks for
 * confirmation and runs a shell uninstall off the main thread when root is present.
 */
package com.galnelix.cleanking.adapter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 内存加速清理
 */
public class ClearMemoryAdapter extends BaseAdapter {

    /**
     * Optional; every callback site checks it for null, so the adapter works before setListener is
     * called.
     */
    private DataChangeListener listener;
    /**
     * Fetched once in the constructor and used only by killBackgroundProcesses.
     */
    private ActivityManager activityManager;

    //定义接口来进行监听数据改变事件
    public interface DataChangeListener {
        void onChanged();
    }

    LayoutInflater layoutInflater = null;

    private Context mContext;
    /**
     * Held as given, so the removals made by the dialog handlers also change the caller's list.
     */
    public List<AppProcessInfo> mlistAppInfo;

    /**
     * Static and shared by every instance; each constructor call replaces it with a new empty
     * list.
     */
    public static List<Integer> clearIds;

    public ClearMemoryAdapter(Context context, List<AppProcessInfo> list) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        clearIds = new ArrayList<>();
        mlistAppInfo = list;
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Builds a new dialog on each row tap; every handler captures the tapped entry and removes it
     * with List.remove(Object).
     */
    private void showDialog(AppProcessInfo appProcessInfo) {
        final Dialog dialog = new Dialog(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_memory_speedup, null);
        ImageView iv = (ImageView) contentView.findViewById(R.id.iv);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        TextView tv_memory = (TextView) contentView.findViewById(R.id.tv_memory);
        TextView tv_white = (TextView) contentView.findViewById(R.id.tv_white);
        TextView tv_stop = (TextView) contentView.findViewById(R.id.tv_stop);
        TextView tv_uninstall = (TextView) contentView.findViewById(R.id.tv_uninstall);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);

        iv.setImageDrawable(appProcessInfo.icon);
        tv_name.setText(appProcessInfo.appName);
        tv_memory.setText("内存占用：" + StorageUtils.formatSize(appProcessInfo.memory));

        // Whitelisting removes the row without killing it or recording its memory; getView later
        // disables the toggle for whitelisted names.
        tv_white.setOnClickListener(v -> {
            PackageWhiteList.getInstance().addToWhiteList(appProcessInfo.processName);
            mlistAppInfo.remove(appProcessInfo);
            notifyDataSetChanged();
            dialog.dismiss();

            if (listener != null) {
                listener.onChanged();
            }
        });

        tv_stop.setOnClickListener(v -> {
            dialog.dismiss();

            // Memory is recorded before the kill and counted even if the kill fails, because
            // killBackgroundProcesses catches its own errors.
            CleanSizeHistoryDao.getInstance().addSize(appProcessInfo.memory);

            killBackgroundProcesses(appProcessInfo.processName);

            mlistAppInfo.remove(appProcessInfo);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onChanged();
            }
        });

        tv_uninstall.setOnClickListener(v -> {
            dialog.dismiss();
            // Without root, the memory is recorded at once and the system uninstall screen is
            // launched; the row stays because that screen's result is not observed here. With
            // root, memory is recorded only after the user confirms.
            boolean hasPermission = RootUtils.isRooted();
            if (!hasPermission) {
                CleanSizeHistoryDao.getInstance().addSize(appProcessInfo.memory);
                try {
                    // ACTION_DELETE takes the target as a "package:" URI; a failure to start the
                    // activity is only printed.
                    Uri uri = Uri.parse("package:" + appProcessInfo.processName);
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("是否卸载该应用？")
                        .setPositiveButton("确定", (confirmDialog, which) -> {
                            CleanSizeHistoryDao.getInstance().addSize(appProcessInfo.memory);
                            uninstallSilent(appProcessInfo);
                        })
                        .setNegativeButton("取消", (cancelDialog, which) -> {
                        })
                        .create()
                        .show();
            }

        });

        tv_cancel.setOnClickListener(v -> dialog.dismiss());

        // Runs the same record, kill, remove and notify sequence as the stop action.
        tv_ok.setOnClickListener(v -> {
            dialog.dismiss();

            CleanSizeHistoryDao.getInstance().addSize(appProcessInfo.memory);

            killBackgroundProcesses(appProcessInfo.processName);

            mlistAppInfo.remove(appProcessInfo);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onChanged();
            }
        });

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(contentView);
        dialog.show();
    }

    private void uninstallSilent(final AppProcessInfo appProcessInfo) {
        List<String> stringList = new ArrayList<>();
        // Keeps the part before any colon, so "com.example.app:push" becomes "com.example.app"; a
        // name without a colon is kept whole.
        stringList.add(appProcessInfo.processName.split(":")[0]);

        // The shell call runs on the io scheduler, and both handlers run on the main thread so
        // that list and adapter updates happen on the UI thread.
        Shell.uninstallPackagesAsync(stringList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only exit code 0 removes the row; any other code, or a thrown error, shows a
                    // toast and leaves the list unchanged.
                    if (result.exitCode == 0) {
                        mlistAppInfo.remove(appProcessInfo);
                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onChanged();
                        }
                    } else {
                        ToastUtils.showToast(mContext, "卸载失败，请重试！");
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtils.showToast(mContext, "卸载失败，请重试！");
                });
    }

    @Override
    public int getCount() {
        return mlistAppInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return mlistAppInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids shift when earlier rows are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so the lookups run only when a row
        // is first inflated.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.listview_memory_clean, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.memory = (TextView) view.findViewById(R.id.memory);
            holder.root = (ViewGroup) view.findViewById(R.id.root);

            holder.choiceRadio = (ImageView) view.findViewById(R.id.choice_radio);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final AppProcessInfo appdata = (AppProcessInfo) getItem(i);
        holder.icon.setImageDrawable(appdata.icon);
        holder.name.setText(appdata.appName);

        holder.memory.setText(StorageUtils.formatSize(appdata.memory));

        // Re-enabled first because a recycled view may have been disabled while it showed a
        // whitelisted row.
        holder.choiceRadio.setEnabled(true);
        // A whitelisted process is shown unselected and disabled, whatever its checked flag holds.
        if (PackageWhiteList.getInstance().isWhiteListed(appdata.processName)) {  //白名单里边不可选择
            holder.choiceRadio.setSelected(false);
            holder.choiceRadio.setEnabled(false);
        } else if (appdata.checked) {
            holder.choiceRadio.setSelected(true);
        } else {
            holder.choiceRadio.setSelected(false);
        }

        // Listeners are reassigned on every bind so that a recycled view acts on its current item;
        // a toggle flips the model flag and redraws so the selected state follows appdata.checked.
        holder.choiceRadio.setOnClickListener(v -> {

            appdata.checked = !appdata.checked;

            notifyDataSetChanged();
        });

        holder.root.setOnClickListener(v -> {
            showDialog(appdata);
        });

        return view;
    }

    class ViewHolder {
        ImageView icon;// 软件图标
        TextView name;// 软件名
        TextView memory;// 内存
        ViewGroup root;
        ImageView choiceRadio;

        public ImageView getCb() {
            return choiceRadio;
        }

        public void setCb(ImageView cb) {
            this.choiceRadio = cb;
        }
    }

    /**
     * Strips any ":suffix", asks the system to kill the package's background processes, then looks
     * up and calls forceStopPackage by reflection. Any exception, such as a missing method, a
     * denied permission or a null name, is printed and swallowed, so callers always go on to
     * update the list.
     */
    public void killBackgroundProcesses(String packageName) {
        try {
            if (packageName.indexOf(":") != -1) {
                packageName = packageName.split(":")[0];
            }

            activityManager.killBackgroundProcesses(packageName);
            Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(activityManager, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any previous listener; passing null turns notifications off.
     */
    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }
}
