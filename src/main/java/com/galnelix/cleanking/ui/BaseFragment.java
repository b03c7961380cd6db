/*
 * Base for pager-page fragments whose lazy load waits on two events in either order: the pager's
 * onPageSelected and this fragment's onViewCreated. Each event sets its flag and calls
 * tryLazyLoad, which fires the three hooks only once both flags are set. Because lazyLoaded is
 * never cleared, the hooks run at most once per instance, even if the view is destroyed and
 * recreated. EventBus registration and ButterKnife injection are tied to the view's lifetime, not
 * the fragment's.
 */
package com.galnelix.cleanking.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import com.galnelix.cleanking.fragment.FragmentCallback;

/**
 * Base fragment: inflates getLayoutId(), injects views with ButterKnife and optionally registers
 * with EventBus while the view exists. As a pager page it loads lazily: the first onPageSelected
 * with the view created calls the lazy hooks once.
 */
public abstract class BaseFragment extends Fragment implements FragmentCallback {
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it.
     */
    protected Handler handler = new Handler();
    /**
     * Null until onCreateView runs, so showToast must not be called before that.
     */
    protected Context context ;
    protected LayoutInflater inflater;
    private boolean pageSelected;
    private boolean viewCreated;
    /**
     * Set once and never reset.
     */
    private boolean lazyLoaded;

    protected String getResString(int resId){
        return getResources().getString(resId);
    }

    /**
     * A call with only a resource id picks the fixed-arity overload above, so this one only runs
     * when format arguments are passed.
     */
    protected String getResString(int resId, Object... formatArgs){
        return formatResString(resId, formatArgs);
    }

    protected String formatResString(int resId, Object... formatArgs){
        return String.format(getResources().getString(resId),formatArgs);
    }

    protected void showToast(String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    public abstract int getLayoutId();
    public abstract void initViews();
    /**
     * Read in both onCreateView and onDestroyView, so it must return the same value across both
     * calls to keep register and unregister paired.
     */
    public Boolean needsEventBus() {return false;}

    public void onLazyLoad() {}
    public void lazyLoad() {}
    public void loadData() {}

    @Override
    public void onPageSelected() {
        pageSelected = true;
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // Either event may arrive first; whichever comes second passes this check.
        if (!pageSelected || !viewCreated || lazyLoaded) {
            return;
        }
        // Set before the hooks run so a hook that triggers onPageSelected again cannot start a
        // second load.
        lazyLoaded = true;
        onLazyLoad();
        lazyLoad();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(getLayoutId(),container,false);
        ButterKnife.inject(this,view);
        context = getActivity();
        if (needsEventBus()){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (needsEventBus()){
            EventBus.getDefault().unregister(this);
        }
        // A page selected after this point loads nothing new, because lazyLoaded stays true.
        viewCreated = false;
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after injection, so injected fields are already set in initViews().
        initViews();
        // Set after initViews so the lazy hooks see views that are already set up.
        viewCreated = true;
        tryLazyLoad();
    }
}
