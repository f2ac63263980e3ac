package com.weltaren.view.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

/**
 * A ViewGroup that shows an adapter's items through a LayoutManager. Only the items the layout
 * manager places in view are attached; the holders of items that leave are kept in a pool and
 * bound again to the items that come in.
 */
public class RecyclerView extends ViewGroup {

    private final RecyclerViewAccessibilityDelegate accessibilityDelegate;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final ArrayList<ViewHolder> pool = new ArrayList<ViewHolder>();
    private final Rect decorationRect = new Rect();
    private final int touchSlop;
    final State state = new State();
    Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator;
    // Positions at or past this one are animated when added; set to the old item count by a data
    // change and cleared by the next layout pass.
    private int animateFrom = Integer.MAX_VALUE;
    private float lastX, lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        accessibilityDelegate = new RecyclerViewAccessibilityDelegate(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
    }

    /**
     * The view's size never depends on its items here (onMeasure ignores them), so this holds
     * nothing.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        recycleAll();
        layout = layoutManager;
        layout.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter newAdapter) {
        recycleAll();
        pool.clear();
        adapter = newAdapter;
        adapter.recyclerView = this;
        state.itemCount = adapter.getItemCount();
        if (layout != null) {
            layout.onItemsChanged();
        }
        requestLayout();
    }

    void onDataSetChanged() {
        animateFrom = Math.min(animateFrom, state.itemCount);
        state.itemCount = adapter.getItemCount();
        // Every item is bound again when the layout pass asks for it.
        recycleAll();
        if (layout != null) {
            layout.onItemsChanged();
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null || adapter == null) {
            return;
        }
        state.itemCount = adapter.getItemCount();
        layout.onLayoutChildren(state);
        animateFrom = Integer.MAX_VALUE;
        invalidate();
    }

    /**
     * Scrolls the items through the layout manager along the axis it scrolls on.
     */
    @Override
    public void scrollBy(int x, int y) {
        if (layout == null || adapter == null) {
            return;
        }
        int delta = layout.canScrollVertically() ? y : layout.canScrollHorizontally() ? x : 0;
        if (delta != 0) {
            state.itemCount = adapter.getItemCount();
            layout.scrollBy(delta, state);
            invalidate();
        }
    }

    @Override
    public int computeVerticalScrollOffset() {
        return layout != null && layout.canScrollVertically()
                ? layout.computeScrollOffset(state) : 0;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return layout != null && layout.canScrollVertically()
                ? layout.computeScrollExtent(state) : 0;
    }

    @Override
    public int computeVerticalScrollRange() {
        return layout != null && layout.canScrollVertically()
                ? layout.computeScrollRange(state) : 0;
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return layout != null && layout.canScrollHorizontally()
                ? layout.computeScrollOffset(state) : 0;
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return layout != null && layout.canScrollHorizontally()
                ? layout.computeScrollExtent(state) : 0;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return layout != null && layout.canScrollHorizontally()
                ? layout.computeScrollRange(state) : 0;
    }

    // Item layouts are clickable, so a drag is taken from them once it passes the touch slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    private boolean drag(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - e.getX());
                int dy = (int) (lastY - e.getY());
                // Only a move along the scroll axis starts a drag.
                int along = layout != null && layout.canScrollVertically() ? dy : dx;
                if (!dragging && Math.abs(along) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Only the whole pixels are used, the fractions stay in lastX and lastY.
                    lastX -= dx;
                    lastY -= dy;
                    scrollBy(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /**
     * Binds the item at position to a pooled or new holder and attaches its view.
     */
    View obtainView(int position) {
        ViewHolder holder;
        if (pool.isEmpty()) {
            holder = adapter.onCreateViewHolder(this, 0);
            ViewCompat.setAccessibilityDelegate(holder.itemView,
                    accessibilityDelegate.getItemDelegate());
        } else {
            holder = pool.remove(pool.size() - 1);
        }
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
        addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams(), true);
        ((LayoutParams) holder.itemView.getLayoutParams()).holder = holder;
        if (itemAnimator != null && position >= animateFrom) {
            itemAnimator.animateAdd(holder);
        }
        return holder.itemView;
    }

    void recycle(View child) {
        ViewHolder holder = ((LayoutParams) child.getLayoutParams()).holder;
        if (itemAnimator != null) {
            itemAnimator.endAnimation(holder);
        }
        removeViewInLayout(child);
        pool.add(holder);
    }

    private void recycleAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycle(getChildAt(i));
        }
    }

    /**
     * Sums every decoration's offsets for child into its LayoutParams' insets.
     */
    Rect updateInsets(View child) {
        Rect insets = ((LayoutParams) child.getLayoutParams()).insets;
        insets.setEmpty();
        for (ItemDecoration decoration : decorations) {
            decorationRect.setEmpty();
            decoration.getItemOffsets(decorationRect, child, this, state);
            insets.left += decorationRect.left;
            insets.top += decorationRect.top;
            insets.right += decorationRect.right;
            insets.bottom += decorationRect.bottom;
        }
        return insets;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) params)
                : new LayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.onDataSetChanged();
            }
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            return position;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;
        // The decorations' offsets around the item, filled before it is measured.
        final Rect insets = new Rect();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static abstract class ItemAnimator {
        /**
         * Starts the animation of an item added after a data change.
         */
        public abstract void animateAdd(ViewHolder holder);

        /**
         * Ends any animation of holder at once, as it is recycled.
         */
        public void endAnimation(ViewHolder holder) {
        }
    }

    /**
     * Places the items. It works in its own scroll axis, takes views with getViewForPosition,
     * gives them back with removeAndRecycleView, and sizes them with their decorations.
     */
    public static abstract class LayoutManager {
        RecyclerView recyclerView;

        /**
         * Lays out the items from scratch for the current size, data and scroll position.
         */
        public abstract void onLayoutChildren(State state);

        /**
         * Scrolls by delta pixels along the scroll axis; returns how far it moved.
         */
        public int scrollBy(int delta, State state) {
            return 0;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        /**
         * Called when the adapter or its data changes: all remembered layout is stale.
         */
        public void onItemsChanged() {
        }

        // Scrollbar figures along the scroll axis.
        public int computeScrollOffset(State state) {
            return 0;
        }

        public int computeScrollExtent(State state) {
            return 0;
        }

        public int computeScrollRange(State state) {
            return 0;
        }

        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        }

        public boolean performAccessibilityAction(int action, Bundle args) {
            return false;
        }

        public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        }

        public void onInitializeAccessibilityNodeInfoForItem(View host,
                AccessibilityNodeInfoCompat info) {
        }

        public boolean performAccessibilityActionForItem(View host, int action, Bundle args) {
            return false;
        }

        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        public int getWidth() {
            return recyclerView.getWidth();
        }

        public int getHeight() {
            return recyclerView.getHeight();
        }

        public int getPaddingLeft() {
            return recyclerView.getPaddingLeft();
        }

        public int getPaddingTop() {
            return recyclerView.getPaddingTop();
        }

        public int getPaddingRight() {
            return recyclerView.getPaddingRight();
        }

        public int getPaddingBottom() {
            return recyclerView.getPaddingBottom();
        }

        public int getItemCount() {
            return recyclerView.state.itemCount;
        }

        public int getChildCount() {
            return recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView.getChildAt(index);
        }

        public int getPosition(View child) {
            return ((LayoutParams) child.getLayoutParams()).holder.position;
        }

        public View findViewByPosition(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getPosition(getChildAt(i)) == position) {
                    return getChildAt(i);
                }
            }
            return null;
        }

        /**
         * Returns a bound, attached, not yet measured view for the item at position.
         */
        public View getViewForPosition(int position) {
            return recyclerView.obtainView(position);
        }

        public void removeAndRecycleView(View child) {
            recyclerView.recycle(child);
        }

        public void offsetChildrenHorizontal(int dx) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
        }

        public void offsetChildrenVertical(int dy) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(dy);
            }
        }

        /**
         * Lays child out in the box that holds it with its decorations and margins.
         */
        public void layoutDecoratedWithMargins(View child, int left, int top, int right,
                int bottom) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            child.layout(left + params.insets.left + params.leftMargin,
                    top + params.insets.top + params.topMargin,
                    right - params.insets.right - params.rightMargin,
                    bottom - params.insets.bottom - params.bottomMargin);
        }

        public int getDecoratedMeasuredWidth(View child) {
            return child.getMeasuredWidth() + insets(child).left + insets(child).right;
        }

        public int getDecoratedMeasuredHeight(View child) {
            return child.getMeasuredHeight() + insets(child).top + insets(child).bottom;
        }

        public int getDecoratedLeft(View child) {
            return child.getLeft() - insets(child).left;
        }

        public int getDecoratedTop(View child) {
            return child.getTop() - insets(child).top;
        }

        public int getDecoratedRight(View child) {
            return child.getRight() + insets(child).right;
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom() + insets(child).bottom;
        }

        private static Rect insets(View child) {
            return ((LayoutParams) child.getLayoutParams()).insets;
        }
    }
}
