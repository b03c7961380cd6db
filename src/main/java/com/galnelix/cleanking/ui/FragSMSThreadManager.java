/*
 * Shows one type of SMS conversation threads in a RecyclerView, lets the user tick single threads
 * or all of them, and deletes the ticked ones from the MMS and SMS content providers. Rows arrive
 * through SMSThreadLoadedEvent after initViews asks the activity to load, and deletions are
 * announced over EventBus as SMSThreadDeletedEvent. threads holds the rows the adapter draws and
 * selectedMap maps a thread id to its tick; the handlers edit these two and then call
 * notifyDataSetChanged so the adapter redraws from them.
 */
package com.galnelix.cleanking.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.SMSThread;
import com.galnelix.cleanking.event.SMSReloadEvent;
import com.galnelix.cleanking.event.SMSThreadDeletedEvent;
import com.galnelix.cleanking.event.SMSThreadLoadedEvent;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.widget.MyButton;

import java.util.ArrayList;
import java.util.List;

public class FragSMSThreadManager extends BaseFragment {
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

    private List<SMSThread> threads;
    /**
     * Keys are thread ids, not list positions, so ticks stay with their threads when removals
     * shift rows; a missing key reads as unticked.
     */
    private SparseArray<Boolean> selectedMap = new SparseArray<>();
    private int threadType;
    @InjectView(R.id.iv)
    ImageView iv;
    private SMSThreadAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.frag_call_manager;
    }

    @Override
    public void initViews() {
        // The fragment must be created with arguments; a missing "type" reads as 0.
        threadType = getArguments().getInt("type");
        tvEmpty.setText(R.string.sms_empty);
        // threads exists before the adapter is attached, so the first layout sees an empty list.
        threads = new ArrayList<>();
        tvEmpty.setVisibility(View.GONE);
        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SMSThreadAdapter();
        // Loading is requested only after threads and the adapter exist, since
        // SMSThreadLoadedEvent fills that list and notifies this adapter.
        lv.setAdapter(adapter);
        ((ActSMSManager) getActivity()).ensureLoaded();
    }


    /**
     * Collects ticked ids that still match a row in threads, deletes their messages, then removes
     * those rows and their ticks and broadcasts them. Ticked ids with no matching row are skipped;
     * with nothing ticked it only shows a toast.
     */
    @OnClick(R.id.btn_uninstall)
    void clear() {
        if (threads == null) {
            return;
        }

        List<SMSThread> beDeleted = new ArrayList<>();
        for (int i = 0; i < selectedMap.size(); i++) {
            int key = selectedMap.keyAt(i);
            boolean checked = selectedMap.get(key, false);
            SMSThread innerThread = CollectionHelper.firstOrNull(threads, smsThread -> smsThread.id == key);
            if (innerThread != null && checked) {
                beDeleted.add(innerThread);
            }
        }

        if (beDeleted.size() == 0) {
            showToast(getResString(R.string.select_lessthenone));
            return;
        }

        btnUninstall.setText(R.string.cleanning);
        // Builds the IN list, e.g. ids 4, 9 and 12 give "4,9,12" and the selection thread_id in
        // (4,9,12).
        String args = "";
        for (int i = 0; i < beDeleted.size(); i++) {
            args += beDeleted.get(i).id;
            if (i < beDeleted.size() - 1) {
                args += ",";
            }
        }
        // Both deletes use the same id list and run synchronously on the calling thread, MMS
        // first. When they remove no row (e.g. this is not the default SMS app), no thread leaves
        // the list and the toast counts 0.
        int deleted = context.getContentResolver().delete(Uri.parse("content://mms/"), "thread_id in (" + args + ")", null);
        deleted += context.getContentResolver().delete(Uri.parse("content://sms"), "thread_id in (" + args + ")", null);
        if (deleted == 0) {
            beDeleted.clear();
        }
        // The objects in beDeleted were taken from threads itself, so removeAll finds them.
        threads.removeAll(beDeleted);
        for (SMSThread thread : beDeleted) {
            selectedMap.remove(thread.id);
        }
        // Also drops ticks on rows that were not deleted and unselects iv.
        clearSelection();
        adapter.notifyDataSetChanged();
        btnUninstall.setText(R.string.sms_clean);
        // The number shown is the sum of count_mms over the removed threads, e.g. threads with 3
        // and 5 give 8.
        showToast(formatResString(R.string.sms_clean_successful, ListUtils.sum(beDeleted, thread -> thread.count_mms)));

        // Posted after the local removal, so if this fragment's own handler gets it, its lookups
        // find nothing left to remove.
        EventBus.getDefault().post(new SMSThreadDeletedEvent(beDeleted));
        updateEmptyState();
    }

    @Override
    public Boolean needsEventBus() {
        return true;
    }

    /**
     * onEventMainThread is EventBus's name for handlers run on the main thread. A reload only
     * resets ticks here; threads keeps its rows until an SMSThreadLoadedEvent arrives.
     */
    public void onEventMainThread(SMSReloadEvent event) {
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Deleted threads are matched by id, not by object, so an event carrying instances from
     * another list still removes the right rows.
     */
    public void onEventMainThread(SMSThreadDeletedEvent event) {
        // An empty event, such as one from a clear that deleted nothing, returns here and keeps
        // the current ticks.
        if (event.threads.isEmpty()) {
            return;
        }

        clearSelection();
        List<SMSThread> beDeleted = new ArrayList<>();
        for (SMSThread threadDeleted : event.threads) {
            SMSThread innerThread = CollectionHelper.firstOrNull(threads, smsThread -> smsThread.id == threadDeleted.id);
            if (innerThread != null) {
                beDeleted.add(innerThread);
            }
        }

        threads.removeAll(beDeleted);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public void onEventMainThread(SMSThreadLoadedEvent event) {
        // Events whose threadType differs from this one's are ignored, so several instances can share the
        // bus.
        if (event.threadType != threadType) {
            return;
        }
        // Clearing first makes a repeated load replace rows instead of appending them; selectedMap
        // is not cleared, so ids still in the new list stay ticked.
        threads.clear();
        threads.addAll(event.threads);

        pb.setVisibility(View.GONE);
        if (threads.size() == 0) {
            flLoading.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            flLoading.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv)
    void selectAll(View view) {
        view.setSelected(!view.isSelected());

        ListUtils.forEach(threads, thread -> {
            selectedMap.put(thread.id, view.isSelected());
        });

        adapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        selectedMap.clear();
        iv.setSelected(false);
    }

    /**
     * Same visibility rules as the loaded handler, applied after rows are removed.
     */
    private void updateEmptyState() {
        pb.setVisibility(View.GONE);
        if (threads.size() == 0) {
            flLoading.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            flLoading.setVisibility(View.GONE);
        }
    }

    private class SMSThreadAdapter extends RecyclerView.Adapter<SMSThreadViewHolder> {

        @Override
        public SMSThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SMSThreadViewHolder(getLayoutInflater().inflate(R.layout.holder_frag_call_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SMSThreadViewHolder holder, int position) {

            // position indexes threads directly, so the list must match the last
            // notifyDataSetChanged.
            final SMSThread thread = threads.get(position);
            String phone = thread.phone;
            // With no contact name the phone number is shown, e.g. phone 12345 with count_mms 3
            // gives "12345(3)".
            String displayName = !TextUtils.isEmpty(thread.contact) ?
                    thread.contact
                    : phone;
            holder.titleView.setText(String.format("%s(%d)", displayName, thread.count_mms));
            holder.icon.setImageResource(R.drawable.list_privacy_messge);
            holder.checkBox.setSelected(selectedMap.get(thread.id, false));
            // The listener is replaced on each bind and captures this bind's thread, so a recycled
            // holder toggles the right id. Unticking a row also unselects iv, but ticking every
            // row one by one does not select it.
            holder.checkBox.setOnClickListener(view -> {
                holder.checkBox.setSelected(!holder.checkBox.isSelected());
                selectedMap.put(thread.id, holder.checkBox.isSelected());
                if (!holder.checkBox.isSelected()) {
                    iv.setSelected(false);
                }
            });

            holder.rootView.setOnClickListener(view -> {
                Intent intent = new Intent(context, ActSmsDetail.class);

                if (!TextUtils.isEmpty(thread.contact)) {
                    intent.putExtra("contact", thread.contact);
                }
                intent.putExtra("thread_id", thread.id);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return threads == null ? 0 : threads.size();
        }
    }

    /**
     * Finds the four row views once per inflated row; R.id.iv is looked up inside the row, apart
     * from the fragment's iv field.
     */
    private class SMSThreadViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private ImageView checkBox;
        private ViewGroup rootView;

        public SMSThreadViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_check);
            rootView = (ViewGroup) itemView.findViewById(R.id.root);
        }
    }
}
