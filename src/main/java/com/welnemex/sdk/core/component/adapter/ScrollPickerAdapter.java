/*
 * Feeds a ScrollPickerView with rows drawn by an IViewProvider and configured through a builder.
 * build pads the data with null rows, one fewer than selectedItemOffset above and the remainder up
 * to visibleItemNumber below, so that every real item can scroll into the selection row. The
 * adapter remembers the RecyclerView it is attached to, which lets the click handler forward
 * clicks only from the currently selected row. The picker reads the offset, the visible count and
 * the divider colour back through the getters.
 */
package com.welnemex.sdk.core.component.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnemex.sdk.core.ui.widget.ScrollPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of ScrollPickerView. The data list is padded with null rows above and below, so the
 * first and the last item can both reach the selection row.
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<ScrollPickerAdapter.ScrollPickerViewHolder> {

    private final Context context;
    private final List<T> dataList = new ArrayList<>();
    private ScrollPickerView.IViewProvider<T> viewProvider;
    private OnClickListener clickListener;
    // 1-based row of the selection inside the visible window
    private int selectedItemOffset = 1;
    /**
     * With the defaults (offset 1, three rows) build adds no null row at the top and two at the
     * bottom.
     */
    private int visibleItemNumber = 3;
    private int divideLineColor = Color.LTGRAY;
    private RecyclerView recyclerView;

    private ScrollPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ScrollPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewProvider has to be set before the first view is created; every row is inflated from
        // the provider's layout.
        View item = LayoutInflater.from(context).inflate(viewProvider.resLayout(), parent, false);
        // The listener is set once per view, but its check runs at click time, so a recycled view
        // reports only while it is the selected one.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the row in the selection line reports a click.
                if (clickListener != null && recyclerView instanceof ScrollPickerView
                        && ((ScrollPickerView) recyclerView).getSelectedItemView() == v) {
                    clickListener.onSelectedItemClicked(v);
                }
            }
        });
        return new ScrollPickerViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ScrollPickerViewHolder holder, int position) {
        // Padding positions pass null to onBindView, so the provider has to draw an empty row for
        // null.
        viewProvider.onBindView(holder.itemView, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so clicks can be compared with the picker's selected view; cleared on detach, after
        // which clicks are no longer reported.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public void updateView(View item, boolean itemSelected) {
        // The picker calls this as rows move so the provider can restyle the selected and the
        // other rows.
        viewProvider.updateView(item, itemSelected);
    }

    public int getSelectedItemOffset() {
        return selectedItemOffset;
    }

    public int getVisibleItemNumber() {
        return visibleItemNumber;
    }

    public int getDivideLineColor() {
        return divideLineColor;
    }

    public static class ScrollPickerViewHolder extends RecyclerView.ViewHolder {
        ScrollPickerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickListener {
        void onSelectedItemClicked(View item);
    }

    /**
     * The wildcard parameters let a builder made with the diamond take typed lists and providers.
     */
    public static class ScrollPickerAdapterBuilder<T> {
        private final ScrollPickerAdapter<T> adapter;

        public ScrollPickerAdapterBuilder(Context context) {
            adapter = new ScrollPickerAdapter<>(context);
        }

        public ScrollPickerAdapterBuilder<T> setDataList(List<? extends T> list) {
            // The elements are copied into the adapter's own list, so later changes to the
            // caller's list do not reach the adapter; any earlier padding is dropped too.
            adapter.dataList.clear();
            adapter.dataList.addAll(list);
            return this;
        }

        public ScrollPickerAdapterBuilder<T> selectedItemOffset(int offset) {
            adapter.selectedItemOffset = offset;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> visibleItemNumber(int number) {
            adapter.visibleItemNumber = number;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setDivideLineColor(int color) {
            adapter.divideLineColor = color;
            return this;
        }

        @SuppressWarnings("unchecked")
        public ScrollPickerAdapterBuilder<T> setItemViewProvider(ScrollPickerView.IViewProvider<? extends T> provider) {
            // Stored as a provider of T so onBindViewHolder can pass list items to it directly.
            adapter.viewProvider = (ScrollPickerView.IViewProvider<T>) provider;
            return this;
        }

        public ScrollPickerAdapterBuilder<T> setOnClickListener(OnClickListener listener) {
            adapter.clickListener = listener;
            return this;
        }

        /**
         * Call after setDataList: padding is added to the list as it is now, and on each call.
         */
        public ScrollPickerAdapter<T> build() {
            // Example: offset 2 with five visible rows inserts one null at the top (i = 1) and
            // three at the end (i = 2, 3, 4).
            for (int i = 1; i < adapter.selectedItemOffset; i++) {
                adapter.dataList.add(0, null);
            }
            // When visibleItemNumber is not larger than the offset, no bottom padding is added.
            for (int i = adapter.selectedItemOffset; i < adapter.visibleItemNumber; i++) {
                adapter.dataList.add(null);
            }
            return adapter;
        }
    }
}
