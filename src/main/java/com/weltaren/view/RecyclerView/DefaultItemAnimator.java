/*
 * Fades each added item from transparent to opaque over 120 ms, and on recycling cancels the fade
 * and restores full opacity, so a reused view never stays half transparent.
 */
package com.weltaren.view.RecyclerView;

import android.view.View;

/**
 * Fades added items in.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    private static final long ADD_DURATION = 120;

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(ADD_DURATION);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1);
    }
}
