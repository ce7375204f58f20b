package com.netease.mpay.usercenter.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.storage.module.UserCenterConfig;
import com.netease.mpay.storage.module.UserCenterUpdateItem;
import com.netease.mpay.widget.ItemAdapter;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The user center's entry grid: one cell per config entry, labelled by the entry's id (the string
 * netease_mpay__uc_entry_ID when the app has one, else the id itself); a tap goes to the listener.
 */
public class EntryAdapter {
    public interface EntryClickListener {
        void onEntryClick(UserCenterConfig.Entry entry);
    }

    private final Activity activity;
    private final UserCenterConfig config;
    private final EntryClickListener listener;

    public EntryAdapter(Activity activity, String gameId, String uid, UserCenterConfig config,
                        UserCenterUpdateItem updates, int numColumns, EntryClickListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    public ListAdapter build() {
        return new ItemAdapter(activity, config.entries, R.layout.netease_mpay__user_center_entry, new ItemAdapter.ItemBinder() {
            @Override
            public void bindItem(View view, Object item, int position) {
                final UserCenterConfig.Entry entry = (UserCenterConfig.Entry) item;
                ((TextView) view.findViewById(R.id.netease_mpay__entry_name)).setText(getLabel(entry.id));
                view.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (listener != null) {
                            listener.onEntryClick(entry);
                        }
                    }
                }.toListener());
            }
        });
    }

    private String getLabel(String id) {
        int res = id == null ? 0 : activity.getResources().getIdentifier("netease_mpay__uc_entry_" + id, "string", activity.getPackageName());
        return res != 0 ? activity.getString(res) : String.valueOf(id);
    }
}
