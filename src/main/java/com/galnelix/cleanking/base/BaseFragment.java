package com.galnelix.cleanking.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Base of the home fragment: resource strings and starting an activity by class.
 */
public class BaseFragment extends Fragment {

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public String formatString(int resId, Object... formatArgs) {
        return String.format(getResources().getString(resId), formatArgs);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
