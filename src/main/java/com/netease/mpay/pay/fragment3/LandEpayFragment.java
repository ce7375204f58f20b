/*
 * Shows the landscape e-pay card: a header with the channel's icon, name, hot tag and discount
 * text, and a RecyclerView of that channel's pay methods. Picks made in the adapter go through a
 * wrapped listener that marks the card selected and then forwards to data.listener. An ACTION_DOWN
 * outside the list selects the first method if none is picked. selectMethod lets the parent set or
 * clear the selection.
 */
package com.netease.mpay.pay.fragment3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.pay.adapter.EpayItemListAdapter;
import com.netease.mpay.pay.fragment3.data.ChannelState;
import com.netease.mpay.pay.fragment3.util.PayChannelUtil;
import com.netease.mpay.pay.listener.PayChannelListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class LandEpayFragment extends Fragment {

    private View rootView;
    private EpayItemListAdapter adapter;
    private Context context;
    /**
     * Supplied by create. Its listener is the outer one, which the wrapper built in onCreateView
     * forwards to.
     */
    private ChannelState data = ChannelState.DEFAULT;

    public static LandEpayFragment create(ChannelState data) {
        LandEpayFragment epayFragment = new LandEpayFragment();
        epayFragment.data = data;
        return epayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.netease_mpay__pay_v3_land_epay, parent, false);
        // An empty subtitle picks the first card background; any other subtitle picks the second.
        boolean isEMpay = TextUtils.isEmpty(data.selectedChannel.subtitle);
        ViewUtils.setBackground(rootView, isEMpay ? R.drawable.netease_mpay__img_pay_v3_card_epay_selector : R.drawable.netease_mpay__img_pay_v3_card_epay2_selector);
        bindHeader(rootView);
        RecyclerView recyclerView = rootView.findViewById(R.id.netease_mpay__pay_rv_epay_list);
        setupRecyclerView(recyclerView);
        // The adapter gets the copy carrying the wrapper listener, while data keeps the outer
        // listener the wrapper calls.
        ChannelState params = data.copy();
        params.listener = new PayChannelListener() {
            @Override
            public void onPayMethodSelected(OrderInit.PayMethod method) {
                rootView.setSelected(true);
                data.listener.onPayMethodSelected(method);
            }
        };
        adapter = new EpayItemListAdapter(context, recyclerView, params);
        recyclerView.setAdapter(adapter);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a press outside the method list is consumed; touches inside pass through to
                // the list's own rows.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && !ViewUtils.isInside(recyclerView, motionEvent)){
                    Logger2.log("LandSelectorV3Fragment: 触摸事件不在recyclerView内部");
                    selectDefaultMethod();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Acts only when nothing is selected. When the channel has no first method, nothing happens.
     */
    private void selectDefaultMethod(){
        if(adapter.getSelectedItem() == null){
            String methodId = getDefaultMethodId();
            if(!TextUtils.isEmpty(methodId)){
                selectMethod(methodId);
            }
        }
    }

    /**
     * Returns null when the channel has no first method, which selectMethod then treats as no
     * match.
     */
    private String getDefaultMethodId(){
        OrderInit.PayMethod method = data.getFirstDetail();
        return method == null ? null : method.id;
    }

    private void bindHeader(View rootView){
        ImageView iconView = rootView.findViewById(R.id.netease_mpay__channel_icon);
        TextView labelView = rootView.findViewById(R.id.netease_mpay__channel_name);
        // The icon is loaded at twice the ic_22 dimension, with the channel's default icon as
        // fallback.
        int size = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_22) * 2;
        ImageRequest.loadInto(iconView, data.selectedChannel.iconUrl, size, data.selectedChannel.getDefaultIcon());
        labelView.setText(data.selectedChannel.name);
        TextView hotView = rootView.findViewById(R.id.netease_mpay__channel_hot1);
        PayChannelUtil.showHotTag(data.selectedChannel, hotView);
        TextView discountView = rootView.findViewById(R.id.netease_mpay__epay_channel_discount_info);
        // Limited to one line before the discount text is set.
        discountView.setMaxLines(1);
        PayChannelUtil.showDiscountInfo(data.selectedChannel.discountInfo, discountView);
    }

    private void setupRecyclerView(RecyclerView recyclerView){
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
    }

    /**
     * Does nothing before onCreateView. "epay" is replaced by the first method's id. A null or
     * unknown id finds no method, so the card loses its selected state; the id is still passed to
     * the adapter. LandSelectorFragment passes null this way to clear the card.
     */
    public void selectMethod(String methodId){
        if(rootView == null || adapter == null){
            return;
        }
        if ("epay".equals(methodId)) {
            methodId = getDefaultMethodId();
        }
        OrderInit.PayMethod targetMethod = data.selectedChannel.findMethod(methodId);
        // 选中追加选中态
        rootView.setSelected(targetMethod != null);
        adapter.selectItem(methodId);
    }
}
