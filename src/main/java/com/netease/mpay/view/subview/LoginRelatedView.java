/*
 * Renders a login screen listing the accounts related to a mobile number. render shows the help
 * icon only when the info carries a mobile number, then hands off to the subclass's onBindItems.
 * Each subclass row is filled through bindAccountItem, which sets the avatar, name and new-user
 * tag and sends row clicks to the listener's onItemSelected with that row's userId and type. The
 * create factory always builds a SingleRelatedView.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

public abstract class LoginRelatedView extends SubView {

    public LoginRelatedView(Activity activity, View rootView, RelatedInfo values, RelatedListener listener) {
        super(activity, rootView, values, listener);
    }

    @Override
    public void render() {
        // Looked up on the whole activity rather than on rootView, so the icon does not have to
        // sit inside this subview's layout.
        View helpIcon = activity.findViewById(R.id.netease_mpay__icon_help);
        // A null or empty mobile hides the icon; otherwise a click calls the listener's onHelp.
        if(TextUtils.isEmpty(((RelatedInfo) data).mobile)){
            helpIcon.setVisibility(View.GONE);
        }else {
            helpIcon.setVisibility(View.VISIBLE);
            helpIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((RelatedListener)listener).onHelp();
                }
            });
        }
        // Runs after the help icon is set up, so subclasses only have to bind their rows.
        onBindItems();
    }

    public abstract void onBindItems();

    /**
     * Shared by every row a subclass binds; the avatar is loaded by the listener from the type
     * code, not from the username.
     */
    public void bindAccountItem(View itemView,int type,String username,boolean isnew,String userId,boolean requestLogin) {

        ImageView avatar = (ImageView) itemView.findViewById(R.id.netease_mpay__login_user_avatar);
        TextView nameText = (TextView) itemView.findViewById(R.id.netease_mpay__login_username);
        View tagView = itemView.findViewById(R.id.netease_mpay__tag_new_user);
        ((RelatedListener)listener).loadAvatar(avatar, type);

        // type 7 is a mobile number account
        if (7 == type) {
            // Only the displayed text is reformatted; the click callback still receives userId and
            // type, never this name.
            username = AccountUtils.toDisplayPhone(username);
        }
        nameText.setText(username);

        // userId may be null, as for the mobile row bound by SingleRelatedView, and onItemSelected
        // then gets null.
        final String parameter = userId;
        tagView.setVisibility(isnew  ? View.VISIBLE : View.GONE);

        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((RelatedListener) listener).onItemSelected(parameter, type);
            }
        }.toListener());

        // Analytics records the click under a name derived from the same type code that chose the
        // avatar.
        AnalyticsTracker.getInstance().trackViewClick(itemView, AnalyticsTracker.codeToName(type));
    }

    /**
     * Fields are package-private and are read by subclasses in this package through casts of data.
     */
    public static abstract class RelatedInfo {
        String account;
        boolean isNew;
        String mobile;
        protected ArrayList users;

        public RelatedInfo(String account, boolean isNew, String mobile, ArrayList users) {
            this.account = account;
            this.isNew = isNew;
            this.mobile = mobile;
            this.users = users;
        }
    }

    public static interface RelatedListener extends SubViewListener {
        void loadAvatar(ImageView imageView, int loginType);

        void onHelp();

        void onItemSelected(String userId, int loginType);
    }

    /**
     * The only implementation returned is SingleRelatedView, whatever the contents of values.
     */
    public static LoginRelatedView create(Activity activity, LoginRelatedView.RelatedInfo values, LoginRelatedView.RelatedListener listener){
        return new SingleRelatedView(activity, values, listener);
    }
}
