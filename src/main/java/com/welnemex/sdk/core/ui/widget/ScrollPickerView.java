/*
 * Makes a RecyclerView act as a wheel picker. It sizes itself to the adapter's visible row count
 * times the height of one measured row, and draws two divider lines around the selection row. When
 * scrolling stops, it snaps so a whole row sits at the top. After each scroll and layout, it tells
 * the ScrollPickerAdapter which child is in the selection row. All of this needs a
 * ScrollPickerAdapter; with any other adapter it acts as a plain RecyclerView. itemHeight stays 0
 * until the first measure with a non-empty adapter, and while it is 0 the lines, selection and
 * snapping are off.
 */
package com.welnemex.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnemex.sdk.core.component.adapter.ScrollPickerAdapter;

/**
 * A vertical picker on RecyclerView. It shows the adapter's visible row count, snaps rows to the
 * selection line and tells the row provider which row is selected while scrolling.
 */
public class ScrollPickerView extends RecyclerView {
    private final Paint linePaint = new Paint();
    /**
     * Height of one row in pixels, cached from the first measure; 0 means no row has been measured
     * yet.
     */
    private int itemHeight;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    snapToRow();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateItemViews();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Reset so that the rows of the new adapter are measured again.
        itemHeight = 0;
        super.setAdapter(adapter);
    }

    private ScrollPickerAdapter<?> pickerAdapter() {
        Adapter adapter = getAdapter();
        return adapter instanceof ScrollPickerAdapter ? (ScrollPickerAdapter<?>) adapter : null;
    }

    /**
     * The height is the visible row count times the height of one row.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        if (itemHeight == 0) {
            // A throwaway holder of view type 0 is created and measured at the picker's exact
            // width with unbounded height; every row is taken to be that height.
            ViewHolder holder = adapter.createViewHolder(this, 0);
            holder.itemView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = holder.itemView.getMeasuredHeight();
        }
        // For example, 48 px rows with five visible rows give a picker 240 px tall.
        setMeasuredDimension(getMeasuredWidth(), itemHeight * adapter.getVisibleItemNumber());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateItemViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null || itemHeight == 0) {
            return;
        }
        // One line above and one below the selection row.
        linePaint.setColor(adapter.getDivideLineColor());
        // The selected offset counts rows from 1 at the top: offset 3 with 48 px rows puts the
        // lines at y = 96 and y = 144.
        float top = (adapter.getSelectedItemOffset() - 1) * itemHeight;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    /**
     * The row in the selection line, or null.
     */
    public View getSelectedItemView() {
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null || itemHeight == 0) {
            return null;
        }
        // Hit-tests the middle of the selection row, for example y = 120 for offset 3 and 48 px
        // rows, so it finds whichever child covers that point now.
        float centerY = (adapter.getSelectedItemOffset() - 1) * itemHeight + itemHeight / 2f;
        return findChildViewUnder(getWidth() / 2f, centerY);
    }

    private void updateItemViews() {
        ScrollPickerAdapter<?> adapter = pickerAdapter();
        if (adapter == null) {
            return;
        }
        View selected = getSelectedItemView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every attached child is restyled on each scroll step, with at most one of them
            // marked as selected.
            adapter.updateView(child, child == selected);
        }
    }

    /**
     * Scrolls the nearer row edge onto the top, so a whole row sits in the selection line.
     */
    private void snapToRow() {
        if (itemHeight == 0 || getChildCount() == 0) {
            return;
        }
        // While the list is scrolled, the first child's top is 0 or negative, and its magnitude is
        // how much of that row is hidden.
        int top = getChildAt(0).getTop();
        if (top == 0) {
            return;
        }
        // With more than half of the row hidden, it scrolls forward to the next row: top −30 with
        // 48 px rows scrolls by 18. Otherwise it scrolls back by top, so −20 moves 20 px toward
        // the start.
        if (-top > itemHeight / 2) {
            smoothScrollBy(0, itemHeight + top);
        } else {
            smoothScrollBy(0, top);
        }
    }

    /**
     * Supplies a row's layout, binds data to a row and restyles a row when its selected state
     * changes.
     */
    public interface IViewProvider<T> {
        int resLayout();

        void updateView(View item, boolean itemSelected);

        void onBindView(View item, T data);
    }
}
