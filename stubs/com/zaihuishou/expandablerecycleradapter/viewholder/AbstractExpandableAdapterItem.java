// Stand-in for the expandable RecyclerView adapter library's AbstractExpandableAdapterItem: a group row that expands and collapses its children.
package com.zaihuishou.expandablerecycleradapter.viewholder;

import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;
import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;

public abstract class AbstractExpandableAdapterItem<T> extends AbstractAdapterItem<T> {
    private BaseExpandableAdapter adapter;
    private ExpandableListItem item;

    /** Set by the adapter when it creates this row. */
    public void setAdapter(BaseExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onUpdateViews(T model, int position) {
        item = (ExpandableListItem) model;
    }

    /** Called after the group was expanded (true) or collapsed (false). */
    public abstract void onExpansionToggled(boolean expanded);

    public ExpandableListItem getExpandableListItem() {
        return item;
    }

    /** The group's current position in the adapter's list. */
    public int getItemIndex() {
        return adapter.getDataList().indexOf(item);
    }

    public void doExpandOrUnexpand() {
        boolean expand = !item.isExpanded();
        adapter.setGroupExpanded(getItemIndex(), expand);
        onExpansionToggled(expand);
    }
}
