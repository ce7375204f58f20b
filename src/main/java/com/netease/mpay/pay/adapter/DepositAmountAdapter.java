package com.netease.mpay.pay.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

/**
 * The grid of preset top-up amounts (in yuan); a tap on one reports it.
 */
public class DepositAmountAdapter extends RecyclerView.Adapter<DepositAmountAdapter.AmountHolder> {
    private final Context context;
    private final int[] amounts;
    private final OnAmountClickListener listener;

    public interface OnAmountClickListener {
        void onAmountClick(String amount);
    }

    static class AmountHolder extends RecyclerView.ViewHolder {
        final TextView amountView;

        AmountHolder(TextView itemView) {
            super(itemView);
            amountView = itemView;
        }
    }

    public DepositAmountAdapter(Context context, int[] amounts, OnAmountClickListener listener) {
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return amounts == null ? 0 : amounts.length;
    }

    @NonNull
    @Override
    public AmountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_8);
        view.setPadding(padding, padding, padding, padding);
        return new AmountHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AmountHolder holder, int position) {
        final String amount = String.valueOf(amounts[position]);
        holder.amountView.setText(context.getString(R.string.netease_mpay__price_unit_rmb) + amount);
        holder.amountView.setTag("deposit_" + amount);
        holder.amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAmountClick(amount);
            }
        });
    }
}
