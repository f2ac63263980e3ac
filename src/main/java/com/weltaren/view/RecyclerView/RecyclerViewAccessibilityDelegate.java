/*
 * Exposes the RecyclerView and its items to accessibility services by passing each query on to the
 * current layout manager. An action goes first to the base delegate, and the layout manager is
 * asked only if the base did not handle it. With no layout manager the result is false. A second
 * delegate, returned by getItemDelegate, does the same for single item views through the per-item
 * layout manager hooks.
 */
package com.weltaren.view.RecyclerView;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat {

    /**
     * The layout manager is fetched from this view on each call, so a manager set after
     * construction is still used.
     */
    final RecyclerView recyclerView;

    final AccessibilityDelegateCompat itemDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host,
                AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(host,
                        info);
            }
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            // The base handling wins; the layout manager sees only actions the base did not
            // consume.
            if (super.performAccessibilityAction(host, action, args)) {
                return true;
            }
            return recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager()
                    .performAccessibilityActionForItem(host, action, args) : false;
        }
    };

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        return recyclerView.getLayoutManager() != null ? recyclerView.getLayoutManager()
                .performAccessibilityAction(action, args) : false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Reports the class name as RecyclerView, whatever subclass the host is.
        info.setClassName(RecyclerView.class.getName());
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfo(info);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(RecyclerView.class.getName());
        // Reads the layout manager from the event's host rather than from the stored view. A host
        // that is not a RecyclerView gets only the base event data and the class name.
        if (host instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) host;
            if (rv.getLayoutManager() != null) {
                rv.getLayoutManager().onInitializeAccessibilityEvent(event);
            }
        }
    }

    AccessibilityDelegateCompat getItemDelegate() {
        return itemDelegate;
    }
}
