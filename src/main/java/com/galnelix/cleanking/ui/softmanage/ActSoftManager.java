/*
 * Hosts three child activities (uninstall, APK management, transfer) in a TabHost behind three
 * custom tab buttons, plus a title bar that can switch to a search box. Tab button clicks go
 * through selectTab, which keeps the highlighted button in step with the TabHost's current tab.
 * Text typed into the search box is posted as a SearchEvent on the default EventBus. Page changes
 * reported by SoftUninstallViewPageChangedEvent close the search and decide whether the search
 * button shows. The activity registers with EventBus at the end of onCreate and unregisters in
 * onDestroy.
 */
package com.galnelix.cleanking.ui.softmanage;

import de.greenrobot.event.EventBus;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.event.SearchEvent;
import com.galnelix.cleanking.event.SoftUninstallViewPageChangedEvent;

public class ActSoftManager extends TabActivity {
    @InjectView(R.id.edit_search)
    EditText editSearch;
    @InjectView(R.id.tv_nav_title)
    TextView tvTitle;
    @InjectView(R.id.btn_search_clear)
    Button btnSearchClear;
    @InjectView(R.id.ll_search)
    ViewGroup searchBg;

    @InjectView(R.id.btn_nav_search)
    Button btnSearch;

    @InjectViews({R.id.btn_tab_1, R.id.btn_tab_2, R.id.btn_tab_3})
    View tabs[];

    private TabHost tabHost;
    private View selectedTab;
    /**
     * Last page reported by SoftUninstallViewPageChangedEvent; the search button is offered only
     * while it is 0 or 1.
     */
    private int currentPage = 0;

    @OnClick(R.id.btn_nav_back)
    void back() {
        finish();
    }

    /**
     * Swaps the title and search button for the search box; calling it while the box is already
     * shown does nothing.
     */
    @OnClick(R.id.btn_nav_search)
    void search(View v) {
        if (searchBg.getVisibility() == View.GONE) {
            tvTitle.setVisibility(View.GONE);
            v.setVisibility(View.GONE);
            searchBg.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_search_clear)
    void clearSearch() {
        resetSearch();
    }


    /**
     * Clearing the text also fires afterTextChanged, so an empty SearchEvent is posted before the
     * box is hidden.
     */
    private void resetSearch() {
        editSearch.setText("");
        searchBg.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        btnSearch.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Pressing back while the search box is open closes the search and consumes the key
        // instead of finishing the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && searchBg.getVisibility() == View.VISIBLE) {
            resetSearch();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.software_top_bj));
        }
        setContentView(R.layout.act_soft_manager);
        ButterKnife.inject(this);

        tabHost = getTabHost();
        tabHost.getTabWidget().setStripEnabled(false);

        // Tab ids run "1" to "3" and indicators "0" to "2". The tab order matches the tabs array,
        // which selectTab relies on when it passes an index to the TabHost.
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("0")
                .setContent(new Intent(this, ActSoftUninstall.class)));
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("1")
                .setContent(new Intent(this, ActApkManage.class)));
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("2")
                .setContent(new Intent(this, ActSoftTransfer.class)));
        tabHost.setCurrentTab(0);
        tabs[0].setSelected(true);
        selectedTab = tabs[0];

        for (int i = 0; i < tabs.length; i++) {
            // The index is copied on each pass so that every lambda captures its own tab number.
            int index = i;
            tabs[i].setOnClickListener(v -> selectTab(index));
        }

        // While the search box is open the button is left hidden. Otherwise it shows only on tab
        // "1", and only when currentPage is 0 or 1.
        tabHost.setOnTabChangedListener(tabId -> {
            if (tvTitle.getVisibility() == View.GONE)
                return;
            if (tabId.equals("1")) {
                btnSearch.setVisibility(currentPage > 1 ? View.GONE : View.VISIBLE);
            } else
                btnSearch.setVisibility(View.GONE);
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EventBus.getDefault().post(new SearchEvent(s.toString()));
            }
        });

        EventBus.getDefault().register(this);
    }

    /**
     * Reselecting the current tab does nothing. Otherwise the highlight moves from the old button
     * to the new one before the TabHost switches.
     */
    private void selectTab(int index) {
        if (tabHost.getCurrentTab() == index)
            return;
        selectedTab.setSelected(false);
        selectedTab = tabs[index];
        selectedTab.setSelected(true);
        tabHost.setCurrentTab(index);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread. Any open search is closed first, then the page
     * decides whether the search button shows; for example, page 2 hides it.
     */
    public void onEventMainThread(SoftUninstallViewPageChangedEvent event) {
        resetSearch();
        currentPage = event.page;
        btnSearch.setVisibility(event.page <= 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the decor view's window token; if the decor view does not exist yet, nothing is hidden.
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
