// Stand-in for the expandable RecyclerView adapter library's AbstractAdapterItem: the views of one row type.
package com.zaihuishou.expandablerecycleradapter.viewholder;

import android.view.View;

public abstract class AbstractAdapterItem<T> {
    public abstract int getLayoutResId();

    /** Called once with the inflated row view. */
    public abstract void onBindViews(View root);

    /** Called once after onBindViews. */
    public abstract void onSetViews();

    /** Called on every bind with the row's model and its position. */
    public abstract void onUpdateViews(T model, int position);
}
