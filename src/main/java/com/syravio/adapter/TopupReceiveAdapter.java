/*
 * Shows TopupReceiveItem rows in a RecyclerView. onCreateViewHolder inflates the given row layout,
 * and Holder looks up its eight text views once. onBindViewHolder then copies the item at that
 * position into them, one getter per view.
 */
package com.syravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.model.TopupReceiveItem;
import com.syravio.R;

import java.util.ArrayList;

public class TopupReceiveAdapter extends RecyclerView.Adapter<TopupReceiveAdapter.Holder> {
    private final Context context;
    private final ArrayList<TopupReceiveItem> items;
    /**
     * Any row layout can be passed, but it must contain all eight ids Holder looks up; otherwise
     * that field is null and binding throws.
     */
    private final int layout;

    public TopupReceiveAdapter(Context context, ArrayList<TopupReceiveItem> items, int layout) {
        this.context = context;
        // The list is held by reference, not copied, so changes to the caller's list show once the
        // adapter is notified.
        this.items = items;
        this.layout = layout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TopupReceiveItem item = items.get(position);
        // A null item value shows as empty text, since TextView treats null as "".
        holder.orderDate.setText(item.getOrderDate());
        holder.orderAmount.setText(item.getOrderAmount());
        holder.paymentMode.setText(item.getPaymentMode());
        holder.topupDate.setText(item.getTopupDate());
        holder.topupAmount.setText(item.getTopupAmount());
        holder.topupBy.setText(item.getTopupBy());
        holder.wtn.setText(item.getWtn());
        holder.status.setText(item.getStatus());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each view once when the row is created, so rebinding a recycled row needs no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView orderDate, orderAmount, paymentMode, topupDate, topupAmount, topupBy, wtn, status;

        Holder(View view) {
            super(view);
            orderDate = view.findViewById(R.id.orderDate);
            orderAmount = view.findViewById(R.id.orderAmount);
            paymentMode = view.findViewById(R.id.paymentMode);
            topupDate = view.findViewById(R.id.topupDate);
            topupAmount = view.findViewById(R.id.topupAmount);
            topupBy = view.findViewById(R.id.topupBy);
            wtn = view.findViewById(R.id.wtn);
            status = view.findViewById(R.id.status);
        }
    }
}
