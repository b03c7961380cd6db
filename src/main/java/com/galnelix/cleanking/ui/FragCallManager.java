/*
 * Lists the call log records of one call type, chosen by the type argument, and deletes the ones
 * the user checks. initViews builds the list and asks the hosting ActCallManager to load; the
 * records arrive through CallDataLoadedEvent. Checks live in checkedStates keyed by call id and
 * are set by row taps and the select-all icon. clear turns them into one delete on the call log
 * provider, removes the rows from the list and posts a CallDeleteEvent. On a CallDeleteEvent the
 * fragment drops any of its records whose id was deleted, whatever their type.
 */
package com.galnelix.cleanking.ui;

import de.greenrobot.event.EventBus;

import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.event.CallDataLoadedEvent;
import com.galnelix.cleanking.event.CallDeleteEvent;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.widget.MyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录管理
 */
public class FragCallManager extends BaseFragment {
    @InjectView(R.id.fl_loading)
    FrameLayout flLoading;
    @InjectView(R.id.pb)
    ViewGroup pb;
    @InjectView(R.id.tv_empty)
    TextView tvEmpty;
    @InjectView(R.id.lv)
    RecyclerView lv;
    @InjectView(R.id.btn_uninstall)
    MyButton btnUninstall;
    @InjectView(R.id.iv)
    ImageView iv;

    // 1:来电    2:已拨     3:未接
    private List<ActCallManager.CallRecord> callItems;
    /**
     * Call type this fragment shows; CallDataLoadedEvent handling ignores events for other types.
     */
    private int callType;

    private ItemAdapter adapter;
    /**
     * Checked state per call id. Ids may stay here as false after unchecking, and clear keeps only
     * true entries whose record is still listed.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    private SparseArray<Drawable> typeIcons;

    @Override
    public int getLayoutId() {
        return R.layout.frag_call_manager;
    }

    @Override
    public void initViews() {
        callType = getArguments().getInt("type");
        typeIcons = new SparseArray<>();
        // Keys match CallRecord.callType values 1 to 3. Any other type gets no icon.
        typeIcons.put(CallLog.Calls.INCOMING_TYPE, context.getResources().getDrawable(R.drawable.list_phone_answer));
        typeIcons.put(CallLog.Calls.OUTGOING_TYPE, context.getResources().getDrawable(R.drawable.list_phone_dial));
        typeIcons.put(CallLog.Calls.MISSED_TYPE, context.getResources().getDrawable(R.drawable.list_phone_close));

        callItems = new ArrayList<>();

        tvEmpty.setVisibility(View.GONE);
        lv.setLayoutManager(new LinearLayoutManager(context));

        adapter = new ItemAdapter();
        lv.setAdapter(adapter);
        ((ActCallManager) getActivity()).loadIfNeeded();
    }

    @OnClick(R.id.btn_uninstall)
    void clear(Button btn) {
        // callItems is set in initViews, so a click before that does nothing.
        if (callItems == null) {
            return;
        }

        final List<ActCallManager.CallRecord> callSelecteds = new ArrayList<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            int id = checkedStates.keyAt(i);
            boolean checked = checkedStates.get(id, false);

            // Looking the id up in callItems skips ids whose records have already left the list.
            ActCallManager.CallRecord item = CollectionHelper.firstOrNull(callItems, callRecord -> {
                return callRecord.callId == id;
            });
            if (item != null && checked) {
                callSelecteds.add(item);
            }
        }

        if (callSelecteds.size() == 0) {
            showToast(getResString(R.string.select_lessthenone));
            return;
        }

        btnUninstall.setEnabled(false);
        btnUninstall.setText(R.string.cleanning);

        // Builds a comma-separated id list for a single delete where _id is in that list; e.g. ids
        // 12, 15 and 20 give "12,15,20".
        String ids = "";
        for (int i = 0; i < callSelecteds.size(); i++) {
            ids += callSelecteds.get(i).callId;
            if (i < callSelecteds.size() - 1) {
                ids += ",";
            }
        }


        context.getContentResolver().delete(
                CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " in (" + ids + ")", null);

        clearSelection();

        // 少于10条时逐条移除，以显示删除动画
        if (callSelecteds.size() < 10) {
            // A background thread posts each removal to the main thread and then sleeps for the
            // animator's remove plus move duration, so each row's animation can run before the
            // next. For example, three records give three removals spaced by that sum. The event
            // is posted only after the last one.
            new Thread(() -> {
                for (int i = 0; i < callSelecteds.size(); i++) {
                    final int finalI = i;
                    handler.post(() -> removeCallById(callSelecteds.get(finalI).callId));
                    try {
                        Thread.sleep(lv.getItemAnimator().getRemoveDuration() + lv.getItemAnimator().getMoveDuration());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(this::updateViewState);
                }
                EventBus.getDefault().post(new CallDeleteEvent(callSelecteds, callType));
            }).start();
        } else {
            // Ten or more records are removed at once, with a full refresh and no per-row
            // animation.
            callItems.removeAll(callSelecteds);
            adapter.notifyDataSetChanged();
            showToast(getResString(R.string.clean_success));
            updateViewState();
            EventBus.getDefault().post(new CallDeleteEvent(callSelecteds, callType));
        }
    }

    private void removeCallById(int callId) {
        if (callItems.size() == 0) {
            return;
        }

        int removePos = -1;
        // Scans the whole list, so with duplicate ids the last match is the one removed.
        for (int i = 0; i < callItems.size(); i++) {
            if (callItems.get(i).callId == callId) {
                removePos = i;
            }
        }

        if (removePos >= 0) {
            //刷新
            adapter.notifyItemRemoved(removePos);
            //刷新内存
            callItems.remove(removePos);
        }
    }

    private void clearSelection() {
        checkedStates.clear();
        iv.setSelected(false);
    }

    /**
     * Restores the button after a clean and shows the empty text when no records remain.
     */
    private void updateViewState() {
        btnUninstall.setText(R.string.sms_quick_clean);
        btnUninstall.setEnabled(true);
        pb.setVisibility(View.GONE);
        if (callItems.size() == 0) {
            flLoading.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            flLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public Boolean needsEventBus() {
        return true;
    }

    // 数据加载完成刷新adapter
    public void onEventMainThread(CallDataLoadedEvent event) {
        if (event.callType != callType) {
            return;
        }
        // A reload replaces the whole list, and old selections, the select-all icon's too, are
        // dropped with it.
        clearSelection();
        // The list object is kept and refilled, since the adapter reads this same field.
        callItems.clear();
        callItems.addAll(event.callRecords);
        pb.setVisibility(View.GONE);
        if (callItems.size() == 0) {
            flLoading.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            flLoading.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    // 当快速清理删除事件时，应该刷新对应的adapter
    public void onEventMainThread(CallDeleteEvent event) {
        // Unlike the load event, this one is not filtered by callType: any listed record whose id
        // appears in deletedCalls is removed.
        if (event.deletedCalls.isEmpty()) {
            return;
        }
        if (callItems.isEmpty()) {
            return;
        }
        clearSelection();
        List<ActCallManager.CallRecord> callDeletes = new ArrayList<>();
        for (ActCallManager.CallRecord callRecord : callItems) {
            if (CollectionHelper.any(event.deletedCalls, item -> item.callId == callRecord.callId)) {
                callDeletes.add(callRecord);
            }
        }
        // When no listed record matches, the adapter and the button state are left untouched.
        if (callDeletes.isEmpty()) {
            return;
        }
        callItems.removeAll(callDeletes);
        adapter.notifyDataSetChanged();
        updateViewState();
    }

    @OnClick(R.id.iv)
    void selectAll(View view) {
        // Toggles the icon and copies its new state to every current record, so tapping it while
        // selected unchecks all.
        view.setSelected(!view.isSelected());
        ListUtils.forEach(callItems, item -> {
            checkedStates.put(item.callId, view.isSelected());
        });
        adapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.holder_frag_call_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final ActCallManager.CallRecord call = callItems.get(position);

            holder.title.setText(call.getDisplayName());
            holder.icon.setImageDrawable(typeIcons.get(call.callType));
            // Bound from checkedStates rather than the view, since recycled holders carry over the
            // previous row's selection.
            holder.checkBox.setSelected(checkedStates.get(call.callId, false));
            holder.root.setOnClickListener((view) -> {
                holder.checkBox.setSelected(!holder.checkBox.isSelected());
                checkedStates.put(call.callId, holder.checkBox.isSelected());
                // Unchecking any row clears the select-all icon; checking every row by hand does
                // not set it.
                if (!holder.checkBox.isSelected()) {
                    iv.setSelected(false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return callItems == null ? 0 : callItems.size();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private ImageView checkBox;
        private ViewGroup root;

        /**
         * Looks up the row views by id in the inflated item layout; the holder keeps them so
         * binding does no lookups.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_check);
            root = (ViewGroup) itemView.findViewById(R.id.root);
        }
    }
}
