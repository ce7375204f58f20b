package com.netease.mpay.widget;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

/** Makes an ItemAdapter over the items and sets it on the list view. */
public class AdapterBuilder {
    private final ItemAdapter adapter;

    public AdapterBuilder(Activity activity, ListView listView, List<?> items, int layoutId, ItemAdapter.ItemBinder binder) {
        adapter = new ItemAdapter(activity, items, layoutId, binder);
        listView.setAdapter(adapter);
    }

    public ItemAdapter build() {
        return adapter;
    }
}
