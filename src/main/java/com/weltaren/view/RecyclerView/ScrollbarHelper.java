/*
 * Estimates scrollbar offset, extent and range from the first and last laid-out children. With the
 * smooth flag off, all three are item counts. With it on, they are pixels, using the average size
 * per item across the children between startChild and endChild. Each returns 0 when either item
 * count is 0 or either child is null. Callers should pass the same flag to all three so that the
 * values share one unit.
 */
package com.weltaren.view.RecyclerView;

import android.view.View;

import com.weltaren.view.RecyclerView.RecyclerView.LayoutManager;

class ScrollbarHelper {

    static int computeScrollOffset(final RecyclerView.State state,
            final OrientationHelper orientation,
            final View startChild, final View endChild, final LayoutManager lm,
            boolean smoothScrollbarEnabled,
            boolean reverseLayout) {
        if (lm.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null
                || endChild == null) {
            return 0;
        }
        final int minPosition = Math.min(lm.getPosition(startChild), lm.getPosition(endChild));
        final int maxPosition = Math.max(lm.getPosition(startChild), lm.getPosition(endChild));
        // In reverse layout, the items before are those after the highest visible position; for
        // example, 50 items with a highest position of 39 gives 10. Otherwise it is the lowest
        // visible position.
        final int itemsBefore = reverseLayout
                ? Math.max(0, state.getItemCount() - maxPosition - 1)
                : minPosition;
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        final int laidOutArea = Math.abs(orientation.getDecoratedEnd(endChild) -
                orientation.getDecoratedStart(startChild));
        final int itemRange = Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1;
        // For example, children spanning 500 px over positions 10 to 14 give 100 px per item.
        final float avgSizePerRow = (float) laidOutArea / itemRange;

        // Adds how far the start child sits before the start padding, e.g. 10 items at 100 px with
        // padding 0 and start -30 gives 1030.
        return Math.round(itemsBefore * avgSizePerRow
                + (orientation.getStartPadding() - orientation.getDecoratedStart(startChild)));
    }

    static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation,
            View startChild, View endChild, LayoutManager lm,
            boolean smoothScrollbarEnabled) {
        if (lm.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null
                || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            // Gives the count of visible items; for example, positions 10 and 14 give 5.
            return Math.abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1;
        }
        final int extent = orientation.getDecoratedEnd(endChild) -
                orientation.getDecoratedStart(startChild);
        // Capped at the usable space, so children reaching past the edges never make the extent
        // larger than the viewport.
        return Math.min(orientation.getTotalSpace(),
                extent);
    }

    static int computeScrollRange(RecyclerView.State state, OrientationHelper orientation,
            View startChild, View endChild, LayoutManager lm,
            boolean smoothScrollbarEnabled) {
        if (lm.getItemCount() == 0 || state.getItemCount() == 0 || startChild == null
                || endChild == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        // smooth scrollbar enabled. try to estimate better.
        final int laidOutArea = orientation.getDecoratedEnd(endChild) -
                orientation.getDecoratedStart(startChild);
        // Estimates the whole list as the average size per item times all items, and the cast
        // drops the fraction. For example, 500 px over 5 items gives 100 px per item, so 50 items
        // give 5000.
        final int laidOutRange = Math
                .abs(lm.getPosition(startChild) - lm.getPosition(endChild)) + 1;
        // estimate a size for full list.
        return (int) (((float) laidOutArea / laidOutRange) * state.getItemCount());
    }
}
