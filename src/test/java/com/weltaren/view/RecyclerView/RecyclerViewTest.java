/*
 * Tests the offer grid's copied RecyclerView parts: the staggered column layout, dragging with
 * holder recycling, scrollbar estimates, accessibility paging, and the OrientationHelper and
 * ScrollbarHelper maths on their own. Setup builds 40 offers whose descriptions vary in length, so
 * items in the two columns end at different heights. The grid is laid out at exactly 480 x 800
 * with unequal paddings. The last two tests build bare RecyclerViews and fake children with fixed
 * bounds, so that every helper figure can be traced by hand.
 */
package com.weltaren.view.RecyclerView;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
import static android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewTest {

    private static final int OFFERS = 40;
    private Activity activity;
    private OffersRecyclerView grid;
    private RecyclerView.LayoutManager layout;
    private int spacing;

    /** 40 offers in a 480 x 800 grid with paddings 12, 20, 8, 30; videos have no description. */
    @Before
    public void showOffers() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Density is static and drives the item spacing, so it must match this activity's display
        // before the grid is built.
        WeltarenUtils.density = activity.getResources().getDisplayMetrics().density;
        // Spacing is 5 dp in pixels; items are inset by it on each side.
        spacing = (int) (5 * WeltarenUtils.density);
        WeltarenOffer[] offers = new WeltarenOffer[OFFERS];
        // i % 4 * 3 + 1 gives 1, 4, 7 or 10 repeated sentences for i = 0, 1, 2, 3; every third
        // offer, starting at 0, is a VIDEO.
        for (int i = 0; i < OFFERS; i++)
            offers[i] = new WeltarenOffer(new JSONObject("{adId: '" + i + "', title: 'Offer " + i
                    + "', description: '" + "Install and play. ".repeat(1 + i % 4 * 3) + "', type: '"
                    + (i % 3 == 0 ? "VIDEO" : "INSTALL") + "', squareImageUrl: 'none', clickUrl: 'none'}"), null);
        // The grid starts with two columns.
        grid = new OffersRecyclerView(activity, 2);
        grid.setPadding(12, 20, 8, 30);
        grid.setAdsData(offers);
        layOut(grid, 480, 800);
        layout = grid.getLayoutManager();
    }

    /**
     * Exact measure specs force the grid to the given size, which its padding then shrinks.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** How far scroll moves the lowest item (in view after a move of up to a page). */
    private int moveOf(Runnable scroll) {
        // Remembers the lowest child, meaning the one with the greatest bottom, before scrolling.
        View bottom = grid.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getBottom() > bottom.getBottom())
                bottom = grid.getChildAt(i);
        int position = layout.getPosition(bottom), top = bottom.getTop();
        scroll.run();
        // The same position is looked up again afterwards; it must still be attached, otherwise
        // findViewByPosition gives null. The result is positive when content moves up.
        return top - layout.findViewByPosition(position).getTop();
    }

    @Test
    public void itemsGoUnderTheShortestColumnFromThePaddingAndRelayOnANewColumnCount() {
        // Each column spans (480 - 12 - 8) / 2 = 230 px, and both columns start at the top padding
        // of 20.
        int span = (480 - 12 - 8) / 2;
        int[] ends = {20, 20};
        assertTrue(grid.getChildCount() > 4 && grid.getChildCount() < OFFERS);
        for (int position = 0; position < grid.getChildCount(); position++) {
            View item = layout.findViewByPosition(position);
            // An item goes under the column that ends higher, and on a tie it goes to column 0.
            int column = ends[1] < ends[0] ? 1 : 0;
            assertEquals(12 + column * span + spacing, item.getLeft());
            assertEquals(span - 2 * spacing, item.getWidth());
            assertEquals(ends[column] + spacing, item.getTop());
            // A column's end is the item's bottom plus spacing, so items in one column are 2 *
            // spacing apart.
            ends[column] = item.getBottom() + spacing;
        }
        // With descriptions of different lengths, the two columns end at different heights.
        assertTrue(ends[0] != ends[1]);
        // DefaultItemAnimator fades the new items in from 0.
        assertEquals(0f, grid.getChildAt(0).getAlpha(), 0f);

        grid.setNumberOfColumns(3);
        layOut(grid, 480, 800);
        Set<Integer> lefts = new HashSet<Integer>();
        for (int i = 0; i < grid.getChildCount(); i++)
            lefts.add(grid.getChildAt(i).getLeft());
        assertEquals(3, lefts.size());
        // With three columns each span is 460 / 3 = 153 px, and each item is that span less 2 *
        // spacing.
        assertEquals((480 - 12 - 8) / 3 - 2 * spacing, grid.getChildAt(0).getWidth());
    }

    @Test
    public void aDragScrollsRebindsRecycledHoldersAndMovesTheScrollbar() {
        // An identity set counts distinct view objects, not equal ones.
        Set<View> views = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
        for (int i = 0; i < grid.getChildCount(); i++)
            views.add(grid.getChildAt(i));
        // On an item, which is clickable; the first move passes the touch slop.
        long time = SystemClock.uptimeMillis();
        // The finger goes down at 700, moves to 690, then to 400 and 100, and lifts at 100; the
        // expected move is the whole 600 px.
        int[] ys = {700, 690, 400, 100, 100};
        assertEquals(600, moveOf(() -> {
            for (int i = 0; i < ys.length; i++)
                grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN
                        : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 120, ys[i], 0));
        }));
        // first and last start at opposite extremes so that min and max can narrow them.
        int first = OFFERS, last = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            views.add(item);
            first = Math.min(first, layout.getPosition(item));
            last = Math.max(last, layout.getPosition(item));
            OfferItemView offer = (OfferItemView) ((ViewGroup) item).getChildAt(0);
            // Each shown item's title matches its current position, so recycled holders were bound
            // again.
            assertEquals("Offer " + layout.getPosition(item), offer.getOfferTitleTextView().getText().toString());
        }
        // Every position up to the last one shown has had a view.
        assertTrue(first > 0 && views.size() < last + 1);

        // The decorated start of the first shown item is its top less spacing.
        int start = layout.findViewByPosition(first).getTop() - spacing;
        int area = layout.findViewByPosition(last).getBottom() + spacing - start;
        float perItem = (float) area / (last - first + 1);
        // The offset counts first items at the average size, plus how far the first item's start
        // lies above the top padding.
        assertEquals(Math.round(first * perItem + 20 - start), grid.computeVerticalScrollOffset());
        // The extent is the shown area, capped at the padded height 800 - 20 - 30 = 750.
        assertEquals(Math.min(800 - 20 - 30, area), grid.computeVerticalScrollExtent());
        // The range estimates all 40 items at the average size, with the fraction cut off.
        assertEquals((int) (perItem * OFFERS), grid.computeVerticalScrollRange());
    }

    @Test
    public void accessibilityScrollsForwardAndBackwardByAPage() {
        AccessibilityNodeInfo info = grid.createAccessibilityNodeInfo();
        assertTrue(info.isScrollable());
        // At the top only forward scrolling is offered.
        assertEquals(ACTION_SCROLL_FORWARD, info.getActions() & (ACTION_SCROLL_FORWARD | ACTION_SCROLL_BACKWARD));
        assertNotNull(grid.getChildAt(0).getAccessibilityDelegate());
        // A forward action scrolls one padded page, 750 px.
        assertEquals(800 - 20 - 30, moveOf(() -> assertTrue(grid.performAccessibilityAction(ACTION_SCROLL_FORWARD, null))));
        assertTrue((grid.createAccessibilityNodeInfo().getActions() & ACTION_SCROLL_BACKWARD) != 0);
    }

    /** A child at position, laid out, with no decorations. */
    private View child(int position, int left, int top, int right, int bottom) {
        View view = new View(activity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(0, 0);
        params.holder = new RecyclerView.ViewHolder(view) {};
        params.holder.position = position;
        view.setLayoutParams(params);
        view.layout(left, top, right, bottom);
        return view;
    }

    /** 1080 x 1920 with paddings 24, 0, 16, 48, as in the helpers' comments. */
    private RecyclerView.LayoutManager paddedLayout() {
        RecyclerView view = new RecyclerView(activity);
        // One span, so the helpers see a single-column manager inside the given paddings.
        view.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
        view.setPadding(24, 0, 16, 48);
        layOut(view, 1080, 1920);
        return view.getLayoutManager();
    }

    /**
     * Returns offset, extent and range, with reverse always false.
     */
    private static String figures(OrientationHelper helper, View start, View end, boolean smooth) {
        RecyclerView.LayoutManager manager = helper.layoutManager;
        RecyclerView.State state = manager.recyclerView.state;
        return ScrollbarHelper.computeScrollOffset(state, helper, start, end, manager, smooth, false) + " "
                + ScrollbarHelper.computeScrollExtent(state, helper, start, end, manager, smooth) + " "
                + ScrollbarHelper.computeScrollRange(state, helper, start, end, manager, smooth);
    }

    private static String measures(OrientationHelper helper, View item) {
        return helper.getStartAfterPadding() + " " + helper.getEndAfterPadding() + " " + helper.getTotalSpace() + " "
                + helper.getDecoratedMeasurement(item) + " " + helper.getDecoratedStart(item) + " "
                + helper.getDecoratedEnd(item);
    }

    /** An item 100 x 200 at (50, 100), decorations 10 left and right, margins 4, 8, 6, 8. */
    @Test
    public void orientationHelpersMeasureInsideThePaddingsWithDecorationsAndMargins() {
        RecyclerView.LayoutManager manager = paddedLayout();
        View item = child(0, 50, 100, 150, 284);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
        params.insets.set(10, 0, 10, 0);
        params.setMargins(4, 8, 6, 8);
        item.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(200, EXACTLY));
        // Horizontally the start is 24, the end 1080 - 16 = 1064, the space 1040, and the
        // measurement 100 + 10 + 10 + 4 + 6 = 130. Start is 50 - 10 - 4 = 36 and end is 150 + 10 +
        // 6 = 166.
        assertEquals("24 1064 1040 130 36 166", measures(OrientationHelper.createOrientationHelper(manager, 0), item));
        // Vertically the start is 0, the end 1920 - 48 = 1872, and the measurement is the measured
        // height 200 plus margins 8 + 8 = 216. Start is 100 - 8 = 92 and end is the laid-out
        // bottom 284 + 8 = 292.
        assertEquals("0 1872 1872 216 92 292", measures(OrientationHelper.createOrientationHelper(manager, 1), item));
        // Only orientations 0 and 1 are accepted.
        assertThrows(IllegalArgumentException.class, () -> OrientationHelper.createOrientationHelper(manager, 2));
    }

    /** 600 px over positions 10 to 15 (100 px an item) of 50, the first starting 30 px early. */
    @Test
    public void scrollbarHelperEstimatesInPixelsOrCountsItems() {
        RecyclerView.LayoutManager manager = paddedLayout();
        RecyclerView.State state = manager.recyclerView.state;
        state.itemCount = 50;
        OrientationHelper helper = OrientationHelper.createVerticalHelper(manager);
        View start = child(10, 0, -30, 100, 70), end = child(15, 0, 470, 100, 570);
        // Smooth: 600 px over 6 items is 100 each, so the offset is 10 * 100 + 30 = 1030, the
        // extent min(1872, 600) = 600, and the range 100 * 50 = 5000.
        assertEquals("1030 600 5000", figures(helper, start, end, true));
        // Counting items: the offset is the first position 10, the extent 15 - 10 + 1 = 6, and the
        // range the item count 50.
        assertEquals("10 6 50", figures(helper, start, end, false));
        // Reversed, the 34 items past position 15 come first.
        assertEquals(3430, ScrollbarHelper.computeScrollOffset(state, helper, start, end, manager, true, true));
        // The extent is capped at the padded space and the range's fraction is cut off (1940 / 6 * 50).
        assertEquals("3263 1872 16166", figures(helper, start, child(15, 0, 1900, 100, 1910), true));
        // With a missing start view, all three figures are 0.
        assertEquals("0 0 0", figures(helper, null, end, true));
        state.itemCount = 0;
        // With no items, all three figures are 0 as well.
        assertEquals("0 0 0", figures(helper, start, end, true));
    }
}
