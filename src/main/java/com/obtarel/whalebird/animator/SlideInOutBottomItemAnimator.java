/*
 * Slides RecyclerView items up from below the list's bottom edge when they are added and back down
 * while fading out when they are removed. prepareAddAnimation records the item's offset to the
 * bottom edge in shared fields before animateAddImpl runs, and animateRemoveImpl reuses that
 * offset. Each animation registers its holder in the base class's tracking lists, dispatches start
 * and finish events to the base ItemAnimator, and calls dispatchFinishedWhenDone at the end.
 */
package com.obtarel.whalebird.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SlideInOutBottomItemAnimator extends BaseItemAnimator {

    /**
     * Decorated top of the item last passed to recordItemPosition, in pixels relative to the
     * RecyclerView.
     */
    private float itemTop;
    /**
     * Distance from that item's top to the bottom of the RecyclerView, recomputed only on add, so
     * a remove slides by the distance recorded for the most recently added item.
     */
    private float slideDistance;

    public SlideInOutBottomItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    // Places the item below the bottom edge of the list before it slides in
    @Override protected void prepareAddAnimation(RecyclerView.ViewHolder holder) {
        recordItemPosition(holder);
        ViewCompat.setTranslationY(holder.itemView, slideDistance);
    }

    /**
     * Example: a 1000px tall list with an item whose decorated top is 400 gives slideDistance 600,
     * so translating by 600 puts the item's top exactly on the bottom edge.
     */
    private void recordItemPosition(RecyclerView.ViewHolder holder){
        itemTop = recyclerView.getLayoutManager().getDecoratedTop(holder.itemView);
        slideDistance = recyclerView.getHeight() - itemTop;
    }

    @Override protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
        // The holder stays in addAnimations until onAnimationEnd removes it, just before
        // dispatchFinishedWhenDone is called.
        addAnimations.add(holder);
        animation.translationY(0).alpha(1)
                .setDuration(getAddDuration())
                .setListener(new BaseItemAnimator.VpaListenerAdapter() {
                    @Override public void onAnimationStart(View view) {
                        dispatchAddStarting(holder);
                    }

                    // A cancelled slide leaves the view at its resting position and fully opaque
                    // instead of part-way.
                    @Override public void onAnimationCancel(View view) {
                        ViewCompat.setAlpha(view, 1);
                        ViewCompat.setTranslationY(view, 0);
                    }

                    @Override public void onAnimationEnd(View view) {
                        // The animator returned by ViewCompat.animate belongs to the view, so the
                        // listener is cleared to keep it from firing on later animations of the
                        // same view.
                        animation.setListener(null);
                        ViewCompat.setAlpha(view, 1);
                        ViewCompat.setTranslationY(view, 0);
                        dispatchAddFinished(holder);
                        addAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
        removeAnimations.add(holder);
        // Fades to transparent while sliding down by slideDistance, the value recorded by the last
        // prepareAddAnimation.
        animation.setDuration(getRemoveDuration())
                .alpha(0).translationY(slideDistance)
                .setListener(new BaseItemAnimator.VpaListenerAdapter() {
                    @Override public void onAnimationStart(View view) {
                        dispatchRemoveStarting(holder);
                    }

                    @Override public void onAnimationEnd(View view) {
                        animation.setListener(null);
                        // Alpha and translation are reset, so a recycled view comes back in
                        // place and unfaded.
                        ViewCompat.setAlpha(view, 1);
                        ViewCompat.setTranslationY(view, 0);
                        dispatchRemoveFinished(holder);
                        removeAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }
}
