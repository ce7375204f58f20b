/*
 * The LoginRelatedView that create returns. onBindItems binds one fixed row for the mobile
 * account, then sizes a ListView for the related users and attaches an adapter that binds each
 * user through bindAccountItem.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.RelatedUsersResponse;
import com.netease.mpay.view.widget.ListLayoutHelper;
import com.netease.mpay.widget.AdapterBuilder;
import com.netease.mpay.widget.ItemAdapter;

class SingleRelatedView extends LoginRelatedView {

    public SingleRelatedView(Activity activity, LoginRelatedView.RelatedInfo values, LoginRelatedView.RelatedListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile_single_related), values, listener);
    }

    @Override
    public void onBindItems() {
        View view = rootView.findViewById(R.id.netease_mpay__login_mobile_item);
        // The mobile row uses type 7, so the account name shows as a formatted phone number; its
        // userId is null, so selecting it calls onItemSelected with null.
        bindAccountItem(view, 7, ((RelatedInfo)data).account, ((RelatedInfo)data).isNew, null, false);

        ListView userListView = (ListView) rootView.findViewById(R.id.netease_mpay__user_list2);
        ItemAdapter.ItemBinder binder = new ItemAdapter.ItemBinder() {
            @Override
            public void bindItem(View view, Object item, int position) {
                // Every element of users is cast to RelatedUsersResponse.User, so the list must
                // hold only that type.
                bindUser(view, (RelatedUsersResponse.User) item, position);
            }

            @SuppressWarnings("unused")
            public void bindUser(View view, RelatedUsersResponse.User item, int position) {
                // Each user row uses its own login type and userId and never shows the new-user
                // tag.
                SingleRelatedView.this.bindAccountItem(view, item.loginType, item.name, false, item.userId, true);
            }
        };

        // The list is sized from the user count and item height before the adapter is attached.
        ListLayoutHelper.adjustListLayout(activity, null, userListView, ((RelatedInfo) data).users.size(),
                R.dimen.netease_mpay__list_item_03_height, R.dimen.netease_mpay__space_0, 2.75);

        new AdapterBuilder(activity, userListView,
                ((RelatedInfo) data).users, R.layout.netease_mpay__login_related_item, binder);
    }

}
