/*
 * Applies the snackbar offset to the miniplayer. The CoordinatorLayout checks each sibling with
 * layoutDependsOn, and when an accepted snackbar moves it calls onDependentViewChanged, which
 * forwards to translateWithSnackbar.
 */
package com.selrirex.allconnect.android.view.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Snackbar behaviour that keeps the miniplayer above a shown snackbar.
 */
public class MiniplayerBehaviour extends CoordinatorLayout.Behavior {
    public MiniplayerBehaviour(Context context, AttributeSet attrs) {

    }

    public boolean isSnackbarDependent(CoordinatorLayout parent, ViewGroup child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    // Moves the child up so it stays above the visible part of the snackbar
    public boolean translateWithSnackbar(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // Example: snackbar height 80 and translation 30 while it slides in gives -50; once it is
        // fully shown at 0 it gives -80.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Throws ClassCastException if this behaviour is set on a view that is not a ViewGroup.
        ViewGroup viewGroup = (ViewGroup) child;
        return isSnackbarDependent(parent, viewGroup, dependency);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        ViewGroup viewGroup = (ViewGroup) child;
        // Returns true on every call because the child's translation is set each time.
        return translateWithSnackbar(parent, viewGroup, dependency);
    }
}
