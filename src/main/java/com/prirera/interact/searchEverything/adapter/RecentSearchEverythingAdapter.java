/*
 * Shows a mixed list of header rows and record rows in a RecyclerView, choosing each row's layout
 * from the runtime class of its entry. getItemViewType returns the layout resource id itself,
 * which onCreateViewHolder inflates directly and the view holder compares to decide which view
 * takes clicks. Clicks are forwarded to one shared listener with the holder's adapter position.
 * setItems and clear replace or empty the backing list and redraw every row.
 */
package com.prirera.interact.searchEverything.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirera.interact.R;
import com.prirera.interact.main.BaseRecentsSearchAdapter;
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchEverythingAdapter extends BaseRecentsSearchAdapter {

    /**
     * Holds only Header and Item entries; any other type makes getItemViewType throw an Error.
     */
    private List items = new ArrayList<>();
    private SearchResultsAdapter.ClickListener clickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is a layout id, so it doubles as the resource to inflate.
        return new CustomViewHolder(inflater.inflate(viewType, parent, false), viewType);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Header) {
            return R.layout.recent_search_header_view;
        } else if (item instanceof Item) {
            return R.layout.recent_search_record_view;
        } else {
            throw new Error("DEV ERROR: Unexpected type");
        }
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public void setItems(ArrayList items) {
        // The caller's list is kept by reference, so a later clear() also empties that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Header) {
            ((TextView) holder.itemView.findViewById(R.id.header)).setText(((Header) item).getTitle());
        } else if (item instanceof Item) {
            Item recordItem = (Item) item;
            ((TextView) holder.itemView.findViewById(R.id.item_text)).setText(recordItem.getRecord().getTerm());
            // The stored type is compared with the enum's ordinal; any other type clears the icon
            // so a recycled view does not keep an old one.
            if (recordItem.getRecord().getType() == RecentSearchEverythingRecords.RecordType.SearchEverythingTerm.ordinal()) {
                ((ImageView) holder.itemView.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_tab_search);
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.item_icon)).setImageDrawable(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(SearchResultsAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomViewHolder(View itemView, int viewType) {
            super(itemView);
            // A record row is clickable as a whole, while a header reacts only through its clear
            // view; the listener receives the tapped view to tell them apart.
            if (viewType == R.layout.recent_search_record_view) {
                itemView.setOnClickListener(this);
            } else if (viewType == R.layout.recent_search_header_view) {
                itemView.findViewById(R.id.clear).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are dropped.
            if (clickListener != null) {
                // Ignore clicks while the holder has no adapter position.
                if (getAdapterPosition() >= 0) {
                    clickListener.onItemClick(getAdapterPosition(), view);
                }
            }
        }
    }
}
