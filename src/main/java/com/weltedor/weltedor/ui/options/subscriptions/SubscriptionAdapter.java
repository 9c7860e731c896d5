/*
 * Adapter over a list that the screen replaces as a whole. Rows are bound by position from that
 * list, and a tap passes the exact item bound to that row.
 */
package com.weltedor.weltedor.ui.options.subscriptions;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltedor.weltedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each subscription item as a button with its name; a tap hands the item to the click
 * listener.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {

    public interface ClickListener {
        void onClick(Subscription subscription);
    }

    /**
     * Starts empty, so no rows show until setSubscriptions is called.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private ClickListener clickListener;

    public void setSubscriptions(List<Subscription> subscriptions) {
        // Keeps the caller's list itself, not a copy, and redraws every row.
        this.subscriptions = subscriptions;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subscription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Subscription subscription = subscriptions.get(position);
        holder.nameButton.setText(subscription.getName());
        // The listener field is read when the button is tapped, so a listener set after binding
        // still applies. The lambda keeps the item bound here, not the position.
        holder.nameButton.setOnClickListener(v -> clickListener.onClick(subscription));
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final Button nameButton;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so rebinding only changes the text and the listener.
            nameButton = itemView.findViewById(R.id.subscriptionName);
        }
    }
}
