/*
 * Lists apps that have boot receivers and lets the user allow or block auto-start for each one.
 * onCreate() loads the apps on an io thread. Then, on the main thread, it splits them into an
 * allowed list and a blocked list by AppItem.isHidden(), and shows two expandable groups whose
 * rows are those lists. Flipping a row's switch first checks for root, then runs a Shell command.
 * On success the app moves between the two lists, the group list is rebuilt and the allowed count
 * is updated. enabledApps, disabledApps and listItems are changed only on the main thread, by the
 * loader's subscribe body and by the two toggle result handlers.
 */
package com.galnelix.cleanking.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;

import com.kyleduo.switchbutton.SwitchButton;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppItem;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.util.BootReceiverUtil;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.ToastUtils;
import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;
import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <br/>Description:自启动管理
 */
public class ActAutoStartManage extends BaseActivity {
    private AutoStartAdapter adapter;
    @InjectView(R.id.textCounter)
    TextView textCounter;
    //分组项
    private List<GroupItem> allItems = new ArrayList<>();
    //已允许的启动项
    private List<AppItem> enabledApps = new ArrayList<>();
    //已禁止的启动项
    private List<AppItem> disabledApps = new ArrayList<>();
    //已安装并配置了自启动项的所有应用
    private List<AppItem> installedApps = new ArrayList<>();
    /**
     * Read once at creation. A switch change goes ahead when either this value or a fresh
     * RootUtils.isRooted() check is true.
     */
    private boolean rootAvailable;

    @InjectView(R.id.lv)
    RecyclerView lv;
    //列表展示的数据
    private List<Object> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds,
        // which is why the flag is added before it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_yellow));
        }
        setContentView(R.layout.act_autostart_manage);
        rootAvailable = Shell.isRooted();

        lv.setLayoutManager(new LinearLayoutManager(thisContext));
        // With no item animator, rows that are rebound after updateData() or
        // notifyDataSetChanged() change in place without animating.
        lv.setItemAnimator(null);

        // doOnNext runs the package scan on the io scheduler. The subscribe body then runs on the
        // main thread, where the views and the shared lists are touched.
        Observable.just(1).doOnNext(integer -> {
            installedApps.clear();
            for (AppItem app : BootReceiverUtil.getBootReceivers(context)) {
                // Only apps whose isChecked() is false are kept.
                if (!app.isChecked()) {
                    installedApps.add(app);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            disabledApps.clear();
            enabledApps.clear();
            listItems.clear();
            // Group type 0 is the allowed group and type 1 is the blocked group. Both start
            // expanded.
            allItems.add(new GroupItem(0, true));
            allItems.add(new GroupItem(1, true));

            // listItems holds only the group items. Each group's rows come from GroupItem.getChildItemList().
            listItems.addAll(allItems);
            for (AppItem appItem : installedApps) {
                // isHidden() true means auto-start is allowed. The toggle methods keep this flag
                // in step with the list the app sits in.
                if (appItem.isHidden()) {
                    enabledApps.add(appItem);
                } else {
                    disabledApps.add(appItem);
                }
            }
            // The counter shows how many apps are allowed to auto-start.
            textCounter.setText(enabledApps.size() + "");
            adapter = new AutoStartAdapter(listItems);
            lv.setAdapter(adapter);
        });
    }

    /**
     * 展开，收起一级列表
     */
    private class GroupItem implements ExpandableListItem {
        /**
         * 0 selects enabledApps as the children. Any other value selects disabledApps.
         */
        private int groupType;
        private boolean checked = false;
        public boolean expandedState = false;

        public GroupItem(int groupType, boolean expanded) {
            this.groupType = groupType;
            this.expandedState = expanded;
        }

        @Override
        public List<?> getChildItemList() {
            // Returns the list field itself, so moving an app between the lists changes this
            // group's children the next time updateData() is called.
            if (groupType == 0) {
                return enabledApps;
            } else {
                return disabledApps;
            }
        }

        @Override
        public void setExpanded(boolean b) {

            this.expandedState = b;
        }

        @Override
        public boolean isExpanded() {
            return expandedState;
        }
    }

    /**
     * Row for one app, showing its icon, its name and an auto-start switch. Tapping anywhere on
     * the row flips the switch.
     */
    private class AppItemHolder extends AbstractAdapterItem {
        private ImageView icon;
        private TextView nameView;
        private SwitchButton switchButton;
        private ViewGroup rootView;

        @Override
        public int getLayoutResId() {
            return R.layout.holder_autostart_manage_sub_item;
        }

        @Override
        public void onBindViews(View view) {
            icon = (ImageView) view.findViewById(R.id.image);
            nameView = (TextView) view.findViewById(R.id.name);
            switchButton = (SwitchButton) view.findViewById(R.id.cb);
            rootView = (ViewGroup)view.findViewById(R.id.root);
        }

        @Override
        public void onUpdateViews(Object o, int i) {
            final AppItem appItem = (AppItem) o;
            icon.setImageDrawable(appItem.getIcon());
            nameView.setText(appItem.getName());

            // The listener is cleared before the state is set. Otherwise a recycled holder would
            // report the change against the app it showed before.
            switchButton.setOnCheckedChangeListener(null);
            // The switch is on when hidden is true, that is, when auto-start is allowed.
            switchButton.setCheckedImmediately(appItem.hidden);
            switchButton.setOnCheckedChangeListener((switchButtonChanged, checkState) -> {
                // Without root from either check, the change is refused: the root dialog is shown
                // and the switch is set back to its previous state.
                if (!RootUtils.isRooted() && !rootAvailable) {
                    showRootDialog();
                    switchButton.setCheckedImmediately(!checkState);
                } else {
                    if (checkState) {
                        // The second argument is true when RootUtils.isRooted() is false. That
                        // choice picks Shell.setPackagesEnabledAsync over
                        // Shell.setPackagesEnabled.
                        enableAutoStart(appItem, !RootUtils.isRooted());
                    } else {
                        disableAutoStart(appItem, !RootUtils.isRooted());
                    }
                }
            });
            rootView.setOnClickListener(view -> {
                // setChecked fires the listener above, so a tap on the row follows the same path
                // as a touch on the switch.
                switchButton.setChecked(!switchButton.isChecked());
            });
        }

        @Override
        public void onSetViews() {

        }
    }

    /**
     * Header row of a group. Tapping it calls doExpandOrUnexpand() to show or hide that group's
     * apps.
     */
    private class GroupHeaderHolder extends AbstractExpandableAdapterItem {
        private boolean expanded = false;
        private TextView titleView;
        private ImageView arrowView;
        private View dividerView;

        @Override
        public int getLayoutResId() {
            return R.layout.holder_autostart_manage_expand_item;
        }

        @Override
        public void onBindViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            arrowView = (ImageView) view.findViewById(R.id.iv_arraw);
            dividerView = view.findViewById(R.id.divider);
            view.setOnClickListener(v -> doExpandOrUnexpand());
        }

        @Override
        public void onUpdateViews(Object o, int i) {
            super.onUpdateViews(o, i);
            GroupItem groupItem = (GroupItem) o;
            // Group 0 gets an enabled title with the allowed-apps text. Group 1 gets a disabled
            // title with the blocked-apps text.
            if (groupItem.groupType == 0) {
                titleView.setEnabled(true);
                titleView.setText(getStringRes(R.string.autostart_allow_start_app));
            } else {
                titleView.setEnabled(false);
                titleView.setText(getStringRes(R.string.autostart_disable_start_app));
            }

            // When the row is rebound, the divider and the arrow selection follow the group's
            // stored expanded state.
            if (groupItem.isExpanded()) {
                dividerView.setVisibility(View.VISIBLE);
                arrowView.setSelected(true);
            } else {
                dividerView.setVisibility(View.GONE);
                arrowView.setSelected(false);
            }
        }

        @Override
        public void onExpansionToggled(boolean status) {
            expanded = status;
            if (status) {
                // After 100 ms the header's top position is read. If the header is not the first
                // row and sits below the list's top edge, the list scrolls by that distance so the
                // header lands at the top. For example, index 1 with a top of 420 px scrolls by
                // 420 px.
                handler.postDelayed(() -> {
                    int top = lv.findViewHolderForAdapterPosition(getItemIndex()).itemView.getTop();
                    if (getItemIndex() > 0&& top > 0) {
                        lv.smoothScrollBy(0, top);
                    }
                }, 100);
            }
            arrowView.setSelected(status);
        }

        @Override
        public void onSetViews() {

        }
    }

    private class AutoStartAdapter extends
            BaseExpandableAdapter {
        protected AutoStartAdapter(List list) {
            super(list);
        }

        @NonNull
        @Override
        public AbstractAdapterItem<Object> getItemView(Object type) {
            // 999 marks group headers and 998 app rows. getItemViewType() below must return the same values.
            if ((int) type == 999) {
                return new GroupHeaderHolder();
            } else {
                return new AppItemHolder();
            }
        }

        /**
         * Any item that is not a GroupItem is drawn as an app row. Here those items are the
         * AppItem children.
         */
        @Override
        public Object getItemViewType(Object item) {
            if (item instanceof GroupItem) {
                return 999;
            }
            return 998;
        }

    }

    /**
     * 禁用自动启动
     */
    private void disableAutoStart(final AppItem appItem, boolean useRootPermission) {
        (useRootPermission ?
                Shell.setPackagesEnabledAsync(appItem, false) :
                Shell.setPackagesEnabled(appItem, false)).subscribeOn(Schedulers.computation())
                .delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The command runs on the computation scheduler, and its result reaches the
                    // main thread 200 ms later. An exit code of 0 marks the app as not allowed and
                    // moves it from the allowed list to the blocked list.
                    if (result.exitCode == 0) {
                        appItem.setHidden(false);
                        enabledApps.remove(appItem);
                        disabledApps.add(appItem);
                        // listItems is rebuilt from the same two groups, whose children are the
                        // updated lists, and handed back so both sections redraw.
                        listItems.clear();
                        listItems.addAll(allItems);
                        adapter.updateData(listItems);
                    } else {
                        ToastUtils.showLongToast(context, appItem.getName() + getStringRes(R.string.autostart_disable_start_app_fail));
                        // Rebinding puts the switch back to the state the app really has.
                        adapter.notifyDataSetChanged();
                    }
                    // This runs after both success and failure, so the counter matches enabledApps
                    // either way.
                    textCounter.setText(enabledApps.size() + "");
                });
    }

    /**
     * 允许自动启动
     */
    private void enableAutoStart(final AppItem appItem, boolean useRootPermission) {
        (useRootPermission ?
                Shell.setPackagesEnabledAsync(appItem, true) :
                Shell.setPackagesEnabled(appItem, true)).subscribeOn(Schedulers.computation())
                .delay(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On success the app becomes allowed. For example, 3 allowed and 5 blocked
                    // become 4 and 4.
                    if (result.exitCode == 0) {
                        appItem.setHidden(true);
                        disabledApps.remove(appItem);
                        enabledApps.add(appItem);
                        listItems.clear();
                        listItems.addAll(allItems);
                        adapter.updateData(listItems);
                    } else {
                        ToastUtils.showLongToast(context, appItem.getName() + getStringRes(R.string.autostart_enable_fail));
                        // Rebinding puts the switch back to the state the app really has.
                        adapter.notifyDataSetChanged();
                    }
                    textCounter.setText(enabledApps.size() + "");
                });
    }

    /**
     * 显示Root警告弹窗
     */
    private void showRootDialog() {
        // Both buttons only dismiss the dialog. Pressing back or touching outside also closes it.
        final Dialog dialog = new Dialog(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_autostart_root, null);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        tvOk.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // requestWindowFeature has to come before setContentView, otherwise the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }
}
