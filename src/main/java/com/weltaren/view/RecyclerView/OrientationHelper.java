/*
 * Answers layout questions along one axis: where the start and end edges lie inside the padding,
 * how large a child is and where its edges lie including decoration and margins, how much space
 * can be used, and how to shift all children. With this, scroll and layout code can work the same
 * way for rows and columns. createOrientationHelper returns the horizontal helper for 0 and the
 * vertical one for 1, and throws for any other value. Each helper is an anonymous subclass that
 * reads left/right or top/bottom values from the layout manager at call time, so its results
 * follow later size and padding changes.
 */
package com.weltaren.view.RecyclerView;

import android.view.View;

import com.weltaren.view.RecyclerView.RecyclerView.LayoutManager;
import com.weltaren.view.RecyclerView.RecyclerView.LayoutParams;

public abstract class OrientationHelper {

    /**
     * Read by the anonymous subclasses; every value they return comes from it.
     */
    protected final LayoutManager layoutManager;

    private int lastSize = Integer.MIN_VALUE;

    public static OrientationHelper createOrientationHelper(LayoutManager layoutManager,
            int orientation) {
        switch (orientation) {
            case 0: // horizontal
                return createHorizontalHelper(layoutManager);
            case 1: // vertical
                return createVerticalHelper(layoutManager);
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    /**
     * Private, so only code inside this class can create helpers.
     */
    private OrientationHelper(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public static OrientationHelper createHorizontalHelper(LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getEndAfterPadding() {
                // Gives the end edge inside the padding; for example, width 1080 with right
                // padding 20 gives 1060.
                return layoutManager.getWidth() - layoutManager.getPaddingRight();
            }

            @Override
            public void offsetChildren(int amount) {
                layoutManager.offsetChildrenHorizontal(amount);
            }

            @Override
            public int getStartPadding() {
                // Returns the same value as getStartAfterPadding, on both axes.
                return layoutManager.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(final View view) {
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                // Adds the margins on top of the decorated width; for example, a decorated width
                // of 220 with margins of 5 and 5 gives 230.
                return layoutManager.getDecoratedMeasuredWidth(view)
                        + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getDecoratedEnd(final View view) {
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                // Start and end both include the margins, so the span from start to end matches
                // getDecoratedMeasurement.
                return layoutManager.getDecoratedRight(view) + params.rightMargin;
            }

            @Override
            public int getDecoratedStart(final View view) {
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }

            @Override
            public int getTotalSpace() {
                // Gives the space between the paddings; for example, 1080 minus 20 and 20 gives
                // 1040.
                return layoutManager.getWidth() - layoutManager.getPaddingLeft()
                        - layoutManager.getPaddingRight();
            }

            public int getEndPadding() {
                return layoutManager.getPaddingRight();
            }
        };
    }

    public static OrientationHelper createVerticalHelper(LayoutManager layoutManager) {
        return new OrientationHelper(layoutManager) {
            @Override
            public int getStartAfterPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getEndAfterPadding() {
                return layoutManager.getHeight() - layoutManager.getPaddingBottom();
            }

            @Override
            public void offsetChildren(int amount) {
                layoutManager.offsetChildrenVertical(amount);
            }

            @Override
            public int getStartPadding() {
                return layoutManager.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(final View view) {
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                // Vertical counterpart of the width case: decorated height plus the top and bottom
                // margins.
                return layoutManager.getDecoratedMeasuredHeight(view)
                        + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getDecoratedEnd(final View view) {
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedBottom(view) + params.bottomMargin;
            }

            @Override
            public int getDecoratedStart(final View view) {
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                return layoutManager.getDecoratedTop(view) - params.topMargin;
            }

            @Override
            public int getTotalSpace() {
                // Gives the height left after the top and bottom padding.
                return layoutManager.getHeight() - layoutManager.getPaddingTop()
                        - layoutManager.getPaddingBottom();
            }

            public int getEndPadding() {
                return layoutManager.getPaddingBottom();
            }
        };
    }

    public abstract int getStartAfterPadding();

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    /**
     * Shifts every child along this helper's axis by amount pixels.
     */
    public abstract void offsetChildren(int amount);

    public abstract int getStartPadding();

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedStart(View view);

    public abstract int getDecoratedEnd(View view);

    public abstract int getTotalSpace();
}
