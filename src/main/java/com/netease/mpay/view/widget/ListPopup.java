package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A popup list under an anchor view: one row a item, at most maxRows rows high before it
 * scrolls, with an optional spacer header and a footer row the subclass binds.
 */
public abstract class ListPopup<T> extends BasePopup {
    public static class Header {
        final int heightRid;

        public Header(int heightRid) {
            this.heightRid = heightRid;
        }
    }

    public static class Footer {
        final int viewId;
        final int heightRid;
        final int dividerId;
        final int dividerHeightRid;

        public Footer(int viewId, int heightRid, int dividerId, int dividerHeightRid) {
            this.viewId = viewId;
            this.heightRid = heightRid;
            this.dividerId = dividerId;
            this.dividerHeightRid = dividerHeightRid;
        }
    }

    private final ArrayList<T> items;
    private final int popupLayout;
    private final int listId;
    private final int itemLayout;
    private final int itemHeightRid;
    private final int dividerHeightRid;
    private final int maxRows;
    private final int selectedPosition;
    private final Header header;
    private final Footer footer;
    private final View anchor;
    private final int offsetXRid;
    private final int offsetYRid;
    private final int shadowId;
    private ListView listView;
    private BaseAdapter adapter;

    public ListPopup(ArrayList<T> items, int popupLayout, int listId, int itemLayout, int itemHeightRid, int dividerHeightRid,
                     int maxRows, int selectedPosition, View anchor, int offsetXRid, int offsetYRid, int shadowId) {
        this(items, popupLayout, listId, itemLayout, itemHeightRid, dividerHeightRid, maxRows, selectedPosition, null, null,
                anchor, offsetXRid, offsetYRid, shadowId);
    }

    public ListPopup(ArrayList<T> items, int popupLayout, int listId, int itemLayout, int itemHeightRid, int dividerHeightRid,
                     int maxRows, int selectedPosition, Header header, Footer footer, View anchor, int offsetXRid, int offsetYRid,
                     int shadowId) {
        this.items = items != null ? items : new ArrayList<T>();
        this.popupLayout = popupLayout;
        this.listId = listId;
        this.itemLayout = itemLayout;
        this.itemHeightRid = itemHeightRid;
        this.dividerHeightRid = dividerHeightRid;
        this.maxRows = maxRows;
        this.selectedPosition = selectedPosition;
        this.header = header;
        this.footer = footer;
        this.anchor = anchor;
        this.offsetXRid = offsetXRid;
        this.offsetYRid = offsetYRid;
        this.shadowId = shadowId;
    }

    public abstract void bindItem(View itemRoot, T item, int position);

    public void bindFooter(View footerRoot) {
    }

    @Override
    protected View createContent(final Activity activity) {
        View content = LayoutInflater.from(activity).inflate(popupLayout, null);
        listView = (ListView) content.findViewById(listId);
        if (header != null) {
            View spacer = new View(activity);
            spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(activity, header.heightRid)));
            listView.addHeaderView(spacer, null, false);
        }
        if (footer != null) {
            View footerView = content.findViewById(footer.viewId);
            footerView.getLayoutParams().height = px(activity, footer.heightRid);
            content.findViewById(footer.dividerId).getLayoutParams().height = px(activity, footer.dividerHeightRid);
            bindFooter(footerView);
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(itemLayout, parent, false);
                bindItem(row, items.get(position), position);
                return row;
            }
        };
        listView.setAdapter(adapter);
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            listView.setSelection(selectedPosition + listView.getHeaderViewsCount());
        }
        fitHeight(activity);
        content.findViewById(shadowId).setClickable(true);
        return content;
    }

    private void fitHeight(Activity activity) {
        int rows = Math.min(items.size(), maxRows);
        int height = rows * px(activity, itemHeightRid) + Math.max(rows - 1, 0) * px(activity, dividerHeightRid);
        if (header != null) {
            height += px(activity, header.heightRid);
        }
        listView.getLayoutParams().height = height;
        listView.setDividerHeight(px(activity, dividerHeightRid));
        listView.requestLayout();
    }

    private static int px(Activity activity, int dimenRid) {
        return activity.getResources().getDimensionPixelSize(dimenRid);
    }

    @Override
    protected View getAnchor() {
        return anchor;
    }

    @Override
    protected int getOffsetX(Activity activity) {
        return px(activity, offsetXRid);
    }

    @Override
    protected int getOffsetY(Activity activity) {
        return px(activity, offsetYRid);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Redraws the rows; dropLast first takes off the last row (the add row while editing).
     */
    public void refreshList(Activity activity, boolean dropLast) {
        if (dropLast && !items.isEmpty()) {
            items.remove(items.size() - 1);
        }
        redraw(activity);
    }

    public void appendItem(Activity activity, T item, boolean dropLast) {
        if (dropLast && !items.isEmpty()) {
            items.remove(items.size() - 1);
        }
        items.add(item);
        redraw(activity);
    }

    public T removeItem(Activity activity, int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        T removed = items.remove(position);
        redraw(activity);
        return removed;
    }

    private void redraw(Activity activity) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            fitHeight(activity);
        }
    }
}
