/*
 * Shows a caller-supplied view as a bottom sheet laid over the whole activity window, with a
 * backdrop that fades in and content that slides up from below. show adds the fragment with a
 * back-stack entry. onCreateView then inflates the sheet layout straight into the decor view
 * instead of returning it as the fragment's view. When the fragment is removed, by dismiss or by
 * popping the back stack, onDestroyView runs the out animations and detaches the layout after a
 * delay. mDismissed lets show and dismiss act only once per showing.
 */
package com.galnelix.cleanking.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galnelix.cleanking.R;

public class SheetFragment extends Fragment{
    private static final int ALPHA_DURATION = 300;
    private static final int TRANSLATE_DURATION = 200;

    private Animation createAlphaInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(ALPHA_DURATION);
        return alphaAnimation;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ALPHA_DURATION);
        // Keeps the faded-out state until the layout is detached, so the backdrop stays hidden for
        // the rest of the delay.
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    private Animation createTranslationInAnimation() {
        // Starts one full own height below the resting place and ends at it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(TRANSLATE_DURATION);
        return animation;
    }

    private Animation createTranslationOutAnimation() {
        // Reverse of the in slide, ending one own height below and held there.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(TRANSLATE_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Inflated sheet layout; it stays null until setupView runs, and onDestroyView uses that to
     * skip the out animation.
     */
    private View view;

    LinearLayout contentView;
    View rootView;

    private ViewGroup mGroup;

    private View userView;

    protected void setupView(LayoutInflater inflater){
        // Closes the soft keyboard, if one is open for the focused view, before the sheet appears.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getActivity().getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // the sheet is attached directly to the activity's decor view
        mGroup = ((ViewGroup) getActivity().getWindow().getDecorView());
        view = inflater.inflate(R.layout.frag_sheet, null);
        contentView = view.findViewById(R.id.content);
        rootView = view.findViewById(R.id.root);
        rootView.setOnClickListener(v->dismiss());
        // userView is placed inside the sheet at full width; addView throws if userView already
        // has a parent.
        contentView.addView(userView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mGroup.addView(view);
        rootView.setClickable(true);
        rootView.startAnimation(createAlphaInAnimation());
        contentView.startAnimation(createTranslationInAnimation());
    }
    public SheetFragment(View userView) {
        this.userView = userView;
    }

    /**
     * Used when the framework recreates the fragment; userView stays null, and onCreateView
     * handles that case.
     */
    public SheetFragment() {
    }

    /**
     * True while not shown; show sets it false and dismiss sets it back, so repeated calls do
     * nothing.
     */
    private boolean mDismissed = true;
    public void dismiss(){
        if(mDismissed){
            return;
        }
        mDismissed = true;
        // Pops the entry that show added, then also removes this fragment in its own transaction.
        getFragmentManager().popBackStack();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Rebuilt by the framework (e.g. after rotation) without the view it was given: nothing to
        // show, so the sheet closes.
        if (userView == null) {
            // Cleared first so that dismiss does not return early before removing the fragment.
            mDismissed = false;
            dismiss();
            return null;
        }
        setupView(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (view == null) {
            super.onDestroyView();
            return;
        }
        // The layout is detached after 300 ms, which matches ALPHA_DURATION and outlasts the 200
        // ms slide.
        contentView.startAnimation(createTranslationOutAnimation());
        rootView.startAnimation(createAlphaOutAnimation());
        view.postDelayed(() -> {
            contentView.removeView(userView);
            mGroup.removeView(view);
        },300);
        super.onDestroyView();
    }

    /**
     * The back-stack entry lets the back key remove the sheet, which then leads to onDestroyView.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        if(!mDismissed){
            return;
        }
        mDismissed = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
