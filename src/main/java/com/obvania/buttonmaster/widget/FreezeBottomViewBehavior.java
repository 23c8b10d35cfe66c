/*
 * Keeps its child pinned to the bottom of the CoordinatorLayout and gives the scrolling sibling (a
 * ViewPager2 or NestedScrollView) bottom padding equal to the child's height, so content can
 * scroll clear of it. onDependentViewChanged pins the child and records the scrolling view and
 * child pair. onLayoutChild uses that pair to reapply the padding on later layouts. Both return
 * false, so the parent still performs its default layout.
 */
package com.obvania.buttonmaster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.core.view.ViewCompat;

public class FreezeBottomViewBehavior extends CoordinatorLayout.Behavior<View> {

    public View scrollableView;
    public View bottomView;

    public FreezeBottomViewBehavior() {
    }

    public FreezeBottomViewBehavior(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(
            CoordinatorLayout parent, View child,
            View dependency) {
        // Only these two scrolling containers count as dependencies, so other siblings never
        // trigger repositioning.
        return dependency instanceof ViewPager2 || dependency instanceof NestedScrollView;
    }

    @Override
    public final boolean onDependentViewChanged(
            CoordinatorLayout parent,
            View child,
            View dependency) {
        // Pin the child to the parent's bottom and keep the scrolling content clear of it
        if (ViewCompat.isLaidOut(parent)) {
            // Example: parent height 1920 and child height 160 put the child's top at 1760.
            child.setY(parent.getHeight() - child.getHeight());
            // Left, top and right padding are kept; with the 160 px child, the scrolling view gets
            // 160 px of bottom padding.
            dependency.setPadding(
                    dependency.getPaddingLeft(),
                    dependency.getPaddingTop(),
                    dependency.getPaddingRight(),
                    child.getHeight());
            if (dependency instanceof ViewPager2 || dependency instanceof NestedScrollView) {
                scrollableView = dependency;
                bottomView = child;
            }
        }

        // False tells the parent that this callback did not change the child's size or position.
        return false;
    }

    @Override
    public final boolean onLayoutChild(
            CoordinatorLayout coordinatorLayout,
            View child,
            int axes) {
        if (ViewCompat.isLaidOut(coordinatorLayout)) {
            // Acts only after a pair was recorded and only for that same child, syncing the
            // padding to the child's current height.
            if (scrollableView != null && bottomView == child) {
                scrollableView.setPadding(
                        scrollableView.getPaddingLeft(),
                        scrollableView.getPaddingTop(),
                        scrollableView.getPaddingRight(),
                        child.getHeight());
            }
        }
        return false;
    }
}
