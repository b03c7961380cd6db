// Stand-in for the expandable RecyclerView adapter library's BaseExpandableAdapter: a flat row list in which each expanded group is followed by its children.
package com.zaihuishou.expandablerecycleradapter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpandableAdapter extends RecyclerView.Adapter<BaseExpandableAdapter.ItemHolder> {
    private List<Object> dataList;
    /** The type objects from getItemViewType(Object); a view type is an index into this list. */
    private final List<Object> types = new ArrayList<>();

    /** The children of expanded groups are inserted into the given list, which becomes the adapter's list. */
    public BaseExpandableAdapter(List data) {
        dataList = expand(data);
    }

    public abstract AbstractAdapterItem<Object> getItemView(Object type);

    public Object getItemViewType(Object item) {
        return -1;
    }

    public List<Object> getDataList() {
        return dataList;
    }

    public void updateData(List<Object> data) {
        dataList = expand(data);
        notifyDataSetChanged();
    }

    /** Shows or hides the rows under the group at position. */
    public void setGroupExpanded(int position, boolean expanded) {
        ExpandableListItem group = (ExpandableListItem) dataList.get(position);
        if (group.isExpanded() == expanded) {
            return;
        }
        List<Object> rows = new ArrayList<>();
        addRows(group.getChildItemList(), rows);
        group.setExpanded(expanded);
        if (expanded) {
            dataList.addAll(position + 1, rows);
            notifyItemRangeInserted(position + 1, rows.size());
        } else {
            dataList.subList(position + 1, position + 1 + rows.size()).clear();
            notifyItemRangeRemoved(position + 1, rows.size());
        }
    }

    private static List<Object> expand(List data) {
        List<Object> items = new ArrayList<>(data);
        data.clear();
        addRows(items, data);
        return data;
    }

    private static void addRows(List<?> items, List<Object> rows) {
        for (Object item : items) {
            rows.add(item);
            if (item instanceof ExpandableListItem && ((ExpandableListItem) item).isExpanded()) {
                addRows(((ExpandableListItem) item).getChildItemList(), rows);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object type = getItemViewType(dataList.get(position));
        if (!types.contains(type)) {
            types.add(type);
        }
        return types.indexOf(type);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractAdapterItem<Object> item = getItemView(types.get(viewType));
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        if (item instanceof AbstractExpandableAdapterItem) {
            ((AbstractExpandableAdapterItem<Object>) item).setAdapter(this);
        }
        item.onBindViews(view);
        item.onSetViews();
        return new ItemHolder(view, item);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.item.onUpdateViews(dataList.get(position), position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final AbstractAdapterItem<Object> item;

        ItemHolder(View itemView, AbstractAdapterItem<Object> item) {
            super(itemView);
            this.item = item;
        }
    }
}
