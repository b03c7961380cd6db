// Stand-in for the expandable RecyclerView adapter library's ExpandableListItem: a group row that owns child rows.
package com.zaihuishou.expandablerecycleradapter.model;

import java.util.List;

public interface ExpandableListItem {
    List<?> getChildItemList();

    void setExpanded(boolean expanded);

    boolean isExpanded();
}
