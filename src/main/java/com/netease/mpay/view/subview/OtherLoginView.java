/*
 * Shows other-login channel entries from the first channel group in the data. They appear either
 * as a row of inflated icons or as text entries, with the layout chosen by channel count. Each
 * entry reports its login type to the callback's onChannelClick when tapped, and is registered
 * with the analytics tracker under a name derived from that type. The callback draws the icons and
 * labels; this view only chooses containers and visibility and wires up clicks. In icon mode,
 * login type 10001 is handled on its own.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class OtherLoginView extends AccountAuthView {

    public OtherLoginView(Activity activity, ChannelListState channelListState, OtherChannelCallback callback) {
        super(activity, channelListState, callback);
    }

    @Override
    public void render() {
        // The base render runs first; after that the critical warning is hidden and the channels
        // are bound.
        super.render();

        hideCriticalWarning(true);

        AccountInfo2.AccountListData channelInfo = ((ChannelListState) data).channelInfo;
        if (channelInfo != null) {
            // Only the first group is shown. Missing channel info or an empty group list shows no
            // channels.
            ArrayList<AccountInfo2.ChannelGroup> groups = channelInfo.groups;
            if (groups != null && groups.size() > 0) {
                showChannelsByMode(groups.get(0));
            }
        }
    }

    private void showChannelsByMode(AccountInfo2.ChannelGroup group) {
        if (group == null) {
            return;
        }
        // The mode flag from ChannelListState decides which container is shown and which binder
        // runs.
        if (((ChannelListState) data).iconMode) {
            // 图标模式
            View root = rootView.findViewById(R.id.netease_mpay__login_other_channel_mode2);
            ViewUtils.show(activity, root);
            showIconModeChannels(group);
        } else {
            // 文本模式
            View root = rootView.findViewById(R.id.netease_mpay__login_other_channel_mode1);
            ViewUtils.show(activity, root);
            showTextModeChannels(group);
        }
    }

    private void showIconModeChannels(AccountInfo2.ChannelGroup group) {
        ArrayList<AccountInfo2> channels = group.getChannels();
        // 只有一个 10001 渠道时，显示文本入口
        if (channels.size() == 1 && channels.get(0).loginType == 10001) {
            // In this case only the text entrance is shown and its tap reports type 10001; the
            // icon container is not shown.
            View rootEntranceText = rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_text);
            // The view returned by ViewUtils.show replaces the one found, and the entrance is
            // looked up inside it.
            rootEntranceText = ViewUtils.show(activity, rootEntranceText);
            View ufpMoreEntrance = rootEntranceText.findViewById(R.id.netease_mpay__login_with_other);
            ufpMoreEntrance.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((OtherChannelCallback) listener).onChannelClick(10001);
                }
            }.build());
            return;
        }

        // Otherwise each channel, including any type 10001, gets an inflated icon appended to the
        // icon container in list order.
        View rootEntranceIcon = rootView.findViewById(R.id.netease_mpay__login_other_channels_mode2_icon);
        rootEntranceIcon = ViewUtils.show(activity, rootEntranceIcon);
        ViewGroup parentEntranceIcon = (ViewGroup) rootEntranceIcon;

        for (final AccountInfo2 channel : channels) {
            // Inflating with the parent but attachToRoot false gives the item the parent's layout
            // params; addView below attaches it.
            View itemEntranceIcon = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_other_channels_mode2_icon_item, parentEntranceIcon, false);
            // Type 10001 gets a fixed background and click effect; the callback draws every other
            // type.
            if (channel.loginType == 10001) {
                itemEntranceIcon.setBackgroundResource(R.drawable.netease_mpay__img_src_btn_more2_small);
                ViewUtils.applyClickEffect(itemEntranceIcon);
            } else {
                ((OtherChannelCallback) listener).onChannelIconBind(itemEntranceIcon, channel);
            }
            // channel is final, so each listener reports its own channel's type.
            itemEntranceIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((OtherChannelCallback) listener).onChannelClick(channel.loginType);
                }
            }.build());

            parentEntranceIcon.addView(itemEntranceIcon);
            // Each icon is registered for click tracking under the name codeToName gives for its
            // login type.
            AnalyticsTracker.getInstance().trackViewClick(itemEntranceIcon, AnalyticsTracker.codeToName(channel.loginType));
        }
    }

    /**
     * Chooses a layout by channel count. Counts 1 to 4 bind entries; any other count, including 0
     * or 5, shows nothing.
     */
    private void showTextModeChannels(AccountInfo2.ChannelGroup group) {
        ArrayList<AccountInfo2> channels = group.getChannels();
        int size = channels.size();
        switch (size) {
            // A single channel reuses the three-slot layout. The first and third slots and both
            // spacers are hidden, so the channel sits in the middle slot.
            case 1: {
                View root = rootView.findViewById(R.id.netease_mpay__login_other_channels_three);
                root = ViewUtils.show(activity, root);
                View oneOfTwo = root.findViewById(R.id.netease_mpay__login_other_channel_second);
                final AccountInfo2 accountInfo0 = channels.get(0);
                root.findViewById(R.id.netease_mpay__login_other_channel_first).setVisibility(View.GONE);
                root.findViewById(R.id.netease_mpay__login_other_channel_third).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.GONE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.GONE);
                bindChannelWithText(oneOfTwo, accountInfo0);
            }
            break;
            // Two channels use the two-slot layout; no spacers are touched here.
            case 2: {
                View root = rootView.findViewById(R.id.netease_mpay__login_other_channel_two);
                root = ViewUtils.show(activity, root);
                View first = root.findViewById(R.id.netease_mpay__login_other_channel_first);
                View second = root.findViewById(R.id.netease_mpay__login_other_channel_second);
                final AccountInfo2 accountInfo0 = channels.get(0);
                final AccountInfo2 accountInfo1 = channels.get(1);
                bindChannelWithText(first, accountInfo0);
                bindChannelWithText(second, accountInfo1);
            }
            break;
            // Three channels fill all three slots and show both spacers, which the one-channel
            // case hides.
            case 3: {
                View root = rootView.findViewById(R.id.netease_mpay__login_other_channels_three);
                root = ViewUtils.show(activity, root);
                View first = root.findViewById(R.id.netease_mpay__login_other_channel_first);
                View second = root.findViewById(R.id.netease_mpay__login_other_channel_second);
                View third = root.findViewById(R.id.netease_mpay__login_other_channel_third);
                final AccountInfo2 accountInfo0 = channels.get(0);
                final AccountInfo2 accountInfo1 = channels.get(1);
                final AccountInfo2 accountInfo2 = channels.get(2);
                bindChannelWithText(first, accountInfo0);
                bindChannelWithText(second, accountInfo1);
                bindChannelWithText(third, accountInfo2);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
            }
            break;
            // Four channels fill the three text slots and put the fourth in an icon-only slot
            // bound by bindChannelIcon, with three spacers shown.
            case 4: {
                View root = rootView.findViewById(R.id.netease_mpay__login_other_channels_three_and_more);
                root = ViewUtils.show(activity, root);
                View first = root.findViewById(R.id.netease_mpay__login_other_channel_first);
                View second = root.findViewById(R.id.netease_mpay__login_other_channel_second);
                View third = root.findViewById(R.id.netease_mpay__login_other_channel_third);
                View more = root.findViewById(R.id.netease_mpay__login_other_channel_fourth_more);
                final AccountInfo2 accountInfo0 = channels.get(0);
                final AccountInfo2 accountInfo1 = channels.get(1);
                final AccountInfo2 accountInfo2 = channels.get(2);
                final AccountInfo2 accountInfo3 = channels.get(3);
                bindChannelWithText(first, accountInfo0);
                bindChannelWithText(second, accountInfo1);
                bindChannelWithText(third, accountInfo2);
                bindChannelIcon(more, accountInfo3);

                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_01).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_02).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.netease_mpay__login_entrance_item_space_03).setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Icon-only binding. The image in the slot reports the channel's type on tap and gets the
     * click effect and tracking, then the slot is made visible. A null slot or channel leaves it
     * untouched.
     */
    private void bindChannelIcon(View root, final AccountInfo2 channel) {

        if (root == null || channel == null) {
            return;
        }

        ImageView icon = (ImageView) root.findViewById(R.id.netease_mpay__login_type_name);
        icon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((OtherChannelCallback) listener).onChannelClick(channel.loginType);
            }
        }.build());

        ViewUtils.applyClickEffect(icon);
        root.setVisibility(View.VISIBLE);

        AnalyticsTracker.getInstance().trackViewClick(icon, AnalyticsTracker.codeToName(channel.loginType));
    }

    /**
     * Text binding. The callback draws the icon and the name, only the icon gets the tap listener,
     * and the name view is the one registered for tracking. The slot is then made visible; null
     * arguments leave it untouched.
     */
    private void bindChannelWithText(View root, final AccountInfo2 channel) {
        if (root == null || channel == null) {
            return;
        }

        ImageView icon = (ImageView) root.findViewById(R.id.netease_mpay__login_type_icon);
        TextView name = (TextView) root.findViewById(R.id.netease_mpay__login_type_name);
        ((OtherChannelCallback) listener).bindChannelView(icon, name, channel);
        icon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((OtherChannelCallback) listener).onChannelClick(channel.loginType);
            }
        }.build());

        root.setVisibility(View.VISIBLE);

        AnalyticsTracker.getInstance().trackViewClick(name, AnalyticsTracker.codeToName(channel.loginType));
    }


    /**
     * Data for this view: entries go to the base builder, iconMode selects the layout, and
     * channelInfo supplies the channel groups.
     */
    public static class ChannelListState extends AccountLoginBuilder {
        boolean iconMode;
        AccountInfo2.AccountListData channelInfo;

        public ChannelListState(ArrayList entries, boolean iconMode, AccountInfo2.AccountListData channelInfo) {
            super(entries);
            this.iconMode = iconMode;
            this.channelInfo = channelInfo;
        }
    }

    /**
     * onChannelClick receives the tapped channel's login type. onChannelIconBind draws icon-mode
     * items other than type 10001, and bindChannelView draws text-mode entries.
     */
    public interface OtherChannelCallback extends AccountAuthView.Callback, AccountLoginView.Callback {
        void onChannelClick(int channelType);

        void onChannelIconBind(View channelIcon, AccountInfo2 channelInfo);

        void bindChannelView(View channelIcon, TextView channelName, AccountInfo2 channelInfo);
    }
}
