package com.weltaren.view.RecyclerView;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.ArrayList;

/**
 * Lays items out in spans (columns when vertical, rows when horizontal). Each item goes under the
 * span that ends first, at the span's size across and its own size along the scroll axis. Where
 * each laid-out position went is remembered, so only items that meet the viewport are attached.
 */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    private final int orientation;
    // Along the scroll axis and across it.
    private final OrientationHelper mainHelper;
    private final OrientationHelper crossHelper;
    private int spanCount;
    private int[] spanEnds;
    // Per laid-out position: {span, start, end} along the scroll axis, in pixels from the
    // content's start, margins and decorations included.
    private final ArrayList<int[]> records = new ArrayList<int[]>();
    // The content pixel shown at the start after padding.
    private int scroll;
    private int lastCrossSpace = -1;

    /**
     * Orientation 0 scrolls horizontally and 1 vertically.
     */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.orientation = orientation;
        mainHelper = OrientationHelper.createOrientationHelper(this, orientation);
        crossHelper = OrientationHelper.createOrientationHelper(this, 1 - orientation);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        onItemsChanged();
        requestLayout();
    }

    @Override
    public void onItemsChanged() {
        records.clear();
        spanEnds = new int[spanCount];
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == 0;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == 1;
    }

    @Override
    public void onLayoutChildren(RecyclerView.State state) {
        if (crossHelper.getTotalSpace() != lastCrossSpace) {
            lastCrossSpace = crossHelper.getTotalSpace();
            onItemsChanged();
        }
        // An attached item whose size changed (an image arrived, say) moves all after it.
        int firstChanged = records.size();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            measure(child);
            if (position < records.size() && mainHelper.getDecoratedMeasurement(child)
                    != records.get(position)[2] - records.get(position)[1]) {
                firstChanged = Math.min(firstChanged, position);
            }
        }
        records.subList(firstChanged, records.size()).clear();
        spanEnds = new int[spanCount];
        for (int[] record : records) {
            spanEnds[record[0]] = record[2];
        }
        fill(0);
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
        attachVisible(true);
    }

    @Override
    public int scrollBy(int delta, RecyclerView.State state) {
        fill(Math.max(0, delta));
        int target = Math.max(0, Math.min(scroll + delta, maxScroll()));
        int moved = target - scroll;
        scroll = target;
        mainHelper.offsetChildren(-moved);
        attachVisible(false);
        return moved;
    }

    /**
     * Lays out positions in turn until the shortest span reaches extra pixels past the viewport.
     */
    private void fill(int extra) {
        while (records.size() < getItemCount()) {
            int span = 0;
            for (int i = 1; i < spanCount; i++) {
                if (spanEnds[i] < spanEnds[span]) {
                    span = i;
                }
            }
            if (toScreen(spanEnds[span]) >= mainHelper.getEndAfterPadding() + extra) {
                return;
            }
            int position = records.size();
            View child = findViewByPosition(position);
            if (child == null) {
                child = getViewForPosition(position);
            }
            measure(child);
            int start = spanEnds[span];
            spanEnds[span] = start + mainHelper.getDecoratedMeasurement(child);
            records.add(new int[] {span, start, spanEnds[span]});
            place(child, position);
        }
    }

    /**
     * Recycles the attached items outside the viewport and attaches the recorded ones inside it.
     */
    private void attachVisible(boolean placeAll) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position >= records.size() || !isVisible(position)) {
                removeAndRecycleView(child);
            }
        }
        for (int position = 0; position < records.size(); position++) {
            if (isVisible(position)) {
                View child = findViewByPosition(position);
                if (child == null) {
                    child = getViewForPosition(position);
                    measure(child);
                    place(child, position);
                } else if (placeAll) {
                    place(child, position);
                }
            }
        }
    }

    private boolean isVisible(int position) {
        int[] record = records.get(position);
        return toScreen(record[1]) < mainHelper.getEndAfterPadding()
                && toScreen(record[2]) > mainHelper.getStartAfterPadding();
    }

    private int toScreen(int contentPosition) {
        return mainHelper.getStartAfterPadding() + contentPosition - scroll;
    }

    // Until every item is laid out the end is unknown, so there is no limit yet.
    private int maxScroll() {
        if (records.size() < getItemCount()) {
            return Integer.MAX_VALUE;
        }
        int end = 0;
        for (int spanEnd : spanEnds) {
            end = Math.max(end, spanEnd);
        }
        return Math.max(0, end - mainHelper.getTotalSpace());
    }

    /**
     * Across: exactly the span's size less decorations and margins. Along: the item's own size,
     * unless its params give an exact one.
     */
    private void measure(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        Rect insets = recyclerView.updateInsets(child);
        int spanSize = crossHelper.getTotalSpace() / spanCount;
        if (orientation == 1) {
            child.measure(MeasureSpec.makeMeasureSpec(spanSize - insets.left - insets.right
                    - params.leftMargin - params.rightMargin, MeasureSpec.EXACTLY),
                    ownSize(params.height));
        } else {
            child.measure(ownSize(params.width), MeasureSpec.makeMeasureSpec(spanSize - insets.top
                    - insets.bottom - params.topMargin - params.bottomMargin, MeasureSpec.EXACTLY));
        }
    }

    private static int ownSize(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private void place(View child, int position) {
        int[] record = records.get(position);
        int crossStart = crossHelper.getStartAfterPadding()
                + record[0] * (crossHelper.getTotalSpace() / spanCount);
        int crossEnd = crossStart + crossHelper.getDecoratedMeasurement(child);
        if (orientation == 1) {
            layoutDecoratedWithMargins(child, crossStart, toScreen(record[1]), crossEnd,
                    toScreen(record[2]));
        } else {
            layoutDecoratedWithMargins(child, toScreen(record[1]), crossStart, toScreen(record[2]),
                    crossEnd);
        }
    }

    // The attached child with the lowest position, or with the highest when last is true.
    private View edgeChild(boolean last) {
        View found = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (found == null || (getPosition(child) > getPosition(found)) == last) {
                found = child;
            }
        }
        return found;
    }

    @Override
    public int computeScrollOffset(RecyclerView.State state) {
        return ScrollbarHelper.computeScrollOffset(state, mainHelper, edgeChild(false),
                edgeChild(true), this, true, false);
    }

    @Override
    public int computeScrollExtent(RecyclerView.State state) {
        return ScrollbarHelper.computeScrollExtent(state, mainHelper, edgeChild(false),
                edgeChild(true), this, true);
    }

    @Override
    public int computeScrollRange(RecyclerView.State state) {
        return ScrollbarHelper.computeScrollRange(state, mainHelper, edgeChild(false),
                edgeChild(true), this, true);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        info.setScrollable(true);
        if (scroll > 0) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
        if (scroll < maxScroll()) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
    }

    /**
     * Scroll forward and backward move the items by a page, the space inside the paddings.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        int page = action == AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD
                ? mainHelper.getTotalSpace()
                : action == AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD
                ? -mainHelper.getTotalSpace() : 0;
        int before = scroll;
        // The RecyclerView takes the delta on the axis this manager scrolls along.
        recyclerView.scrollBy(page, page);
        return scroll != before;
    }
}
