/*
 * Lists the SMS messages of one thread and deletes the ones the user ticks. onCreate reads the
 * thread id and an optional contact name from the intent and sets up the list with SmsAdapter;
 * loadMessages then fetches the messages on an I/O thread and delivers them on the main thread.
 * The adapter and both click handlers share the messages list and each message's checked flag. Row
 * taps and selectAll set the flags, and clear deletes the checked messages from the SMS provider,
 * updates the list and counter, and posts an SMSDeleteEvent.
 */
package com.galnelix.cleanking.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.github.simonpercic.collectionhelper.Predicate;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.bean.SMSMsg;
import com.galnelix.cleanking.util.ScreenUtil;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.util.SMSUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.event.SMSDeleteEvent;
import com.galnelix.cleanking.widget.MyButton;

import java.util.ArrayList;
import java.util.List;

public class ActSmsDetail extends BaseActivity {
    @InjectView(R.id.header)
    RelativeLayout header;
    @InjectView(R.id.textCounter)
    TextView textCounter;
    @InjectView(R.id.tv_suffix)
    TextView tvSuffix;
    @InjectView(R.id.lv)
    RecyclerView lv;
    @InjectView(R.id.btn_uninstall)
    MyButton btnUninstall;
    @InjectView(R.id.iv)
    ImageView iv;

    /**
     * The thread whose messages are shown, 0 when the intent has no "thread_id" extra. It is also
     * sent in SMSDeleteEvent.
     */
    public int threadId;
    /**
     * Created once in onCreate and afterwards only changed in place, because the adapter reads
     * this same list.
     */
    private List<SMSMsg> messages;
    private SmsAdapter adapter;
    /**
     * When non-empty, this name is shown instead of each message's address.
     */
    private String contact;

    private void loadMessages() {
        // The query runs on Schedulers.io, and the result arrives on the main thread, where the
        // list contents are replaced and the adapter and counter are refreshed.
        Observable.fromCallable(() -> SMSUtils.getSMSMsgs(thisContext, threadId)).subscribeOn(Schedulers.io()).cache().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List smsMsgs) throws Exception {
                        messages.clear();
                        messages.addAll(smsMsgs);
                        adapter.notifyDataSetChanged();
                        updateCounter();
                    }

                });
    }

    private void updateCounter() {
        textCounter.setText(messages.size() + "");
    }


    @OnClick(R.id.btn_uninstall)
    void clear(View btn) {
        if (messages == null)
            return;
        List<SMSMsg> selectes = CollectionHelper.filter(messages, new Predicate<SMSMsg>() {

            @Override
            public boolean apply(SMSMsg msg) {
                return msg.checked;
            }
        });
        if (selectes.size() == 0) {
            ToastUtils.showToast(thisContext, getStringRes(R.string.select_lessthenone));
            return;
        }
        btn.setEnabled(false);
        // Joins the selected ids with commas. For example, ids 12 and 15 give "12,15" and the
        // selection "_id in (12,15)".
        String ids = "";
        for (int i = 0; i < selectes.size(); i++) {
            ids += selectes.get(i).id;
            if (i < selectes.size() - 1)
                ids += ",";
        }
        // The delete runs on the main thread. The button stays disabled until the local list and
        // counter are updated. A provider that refuses the delete (e.g. when this is not the default
        // SMS app) removes no row; then no message leaves the list, and the toast and event count 0.
        int deleted = thisContext.getContentResolver().delete(Uri.parse("content://sms"), "_id in (" + ids + ")", null);
        if (deleted == 0)
            selectes.clear();
        // Any nonzero result removes every selected message from the list, and the toast and event
        // report the number selected.
        messages.removeAll(selectes);
        adapter.notifyDataSetChanged();
        updateCounter();
        ToastUtils.showToast(thisContext, formatString(R.string.sms_clean_successful, selectes.size()));
        btn.setEnabled(true);
        EventBus.getDefault().post(new SMSDeleteEvent(selectes.size(), threadId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //实现5.0以上效果
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_blue));
        }
        setContentView(R.layout.act_sms_detail);
        contact = getIntent().getStringExtra("contact");

        textCounter.setTypeface(Typeface.createFromAsset(getAssets(), "font/ITCBook.ttf"));

        // Read before loadMessages, which queries by this id.
        threadId = getIntent().getIntExtra("thread_id", 0);
        lv.setLayoutManager(new LinearLayoutManager(thisContext));
        messages = new ArrayList<>();
        adapter = new SmsAdapter();
        lv.setAdapter(adapter);
        // Called after the adapter is attached, so the result callback can notify it.
        loadMessages();
    }

    /**
     * Adapter over the activity's messages list. Rows reuse the call-manager item layout with the
     * icon hidden.
     */
    private class SmsAdapter extends RecyclerView.Adapter<SmsViewHolder> {

        public SmsViewHolder createHolder(ViewGroup parent, int viewType) {
            return new SmsViewHolder(getLayoutInflater().inflate(R.layout.holder_frag_call_manager_item, parent, false));
        }

        /**
         * Margins of 5dp, 15sp text and a fixed color are set on every bind because holders are
         * reused. The title joins the contact, or the address when no contact was passed, with a
         * full-width colon and the message body.
         */
        public void bindHolder(final SmsViewHolder holder, int position) {
            final SMSMsg msg = messages.get(position);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
            layoutParams.topMargin = (int) ScreenUtil.dpToPx(thisContext, 5.0F);
            layoutParams.bottomMargin = (int) ScreenUtil.dpToPx(thisContext, 5.0F);
            holder.title.setLayoutParams(layoutParams);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.title.setTextColor(0xff3b3c3c);
            String address = msg.address;
            String name = TextUtils.isEmpty(contact) ? address : contact;
            holder.title.setText(name + "：" + msg.body);
            holder.icon.setVisibility(View.GONE);
            holder.check.setSelected(msg.checked);
            // A row tap flips the check icon and copies its state to the message, so clear and
            // selectAll see the change.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.check.setSelected(!holder.check.isSelected());
                    msg.checked = holder.check.isSelected();
                }
            });
            // Only the last row hides its divider. For example, with three messages, rows 0 and 1
            // show it.
            holder.divider.setVisibility(position < messages.size() - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // The list is null until onCreate creates it.
            if (messages == null)
                return 0;
            return messages.size();
        }

        @Override
        public void onBindViewHolder(SmsViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public SmsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Looks up each row view by ID once, so binding does not search the layout again.
     */
    private class SmsViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private ImageView check;
        private ViewGroup root;
        private View divider;

        public SmsViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            check = (ImageView) itemView.findViewById(R.id.iv_check);
            root = (ViewGroup) itemView.findViewById(R.id.root);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @OnClick(R.id.iv)
    void selectAll(View btn) {
        btn.setSelected(!btn.isSelected());
        ListUtils.forEach(messages, new ListUtils.Caller<SMSMsg>() {
            @Override
            public void call(SMSMsg instance) {
                instance.checked = btn.isSelected();
            }
        });
        adapter.notifyDataSetChanged();
    }
}
