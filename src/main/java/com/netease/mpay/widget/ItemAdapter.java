package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter over the caller's own list: each row is the item layout, filled by the binder. */
public class ItemAdapter extends BaseAdapter {
    public interface ItemBinder {
        void bindItem(View view, Object item, int position);
    }

    private final Context context;
    private final List<?> items;
    private final int layoutId;
    private final ItemBinder binder;

    public ItemAdapter(Context context, List<?> items, int layoutId, ItemBinder binder) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        binder.bindItem(view, getItem(position), position);
        return view;
    }

    /** Takes the item out of the list and redraws the rows. */
    public void remove(Object item) {
        if (items != null && items.remove(item)) {
            notifyDataSetChanged();
        }
    }
}
