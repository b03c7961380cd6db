package com.galnelix.cleanking.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

/**
 * Base fragment: inflates getLayoutId(), binds views with ButterKnife and optionally registers
 * with EventBus while the view exists.
 */
public abstract class FragBase extends Fragment{
    /**
     * Created at construction, so fragments must be constructed on a thread with a Looper.
     */
    protected Handler handler = new Handler();
    protected Context context ;
    protected LayoutInflater inflater;

    protected String loadString(int resId){
        return getResources().getString(resId);
    }

    protected String formatString(int resId, Object... formatArgs){
        return String.format(getResources().getString(resId),formatArgs);
    }

    protected void showToast(String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    public abstract int getLayoutId();
    public abstract void initViews();
    public Boolean isRegisterEventBus() {return false;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(getLayoutId(),container,false);
        ButterKnife.bind(this,view);
        // context stays null until onCreateView, so showToast cannot be used earlier.
        context = getActivity();
        // Registration is paired with unregistration in onDestroyView, once per created view.
        if (isRegisterEventBus()){
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (isRegisterEventBus()){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, so bound fields are already set in initViews().
        initViews();
    }
}
