/*
 * Lifts the attached view above a snackbar in a CoordinatorLayout. layoutDependsOn marks snackbars
 * as dependencies, and each time one moves the layout calls onDependentViewChanged, which applies
 * translateWithSnackbar.
 */
package com.selrirex.allconnect.android.view.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BatterySaveModeBehaviour extends CoordinatorLayout.Behavior {
    public BatterySaveModeBehaviour(Context context, AttributeSet attrs) {
    }

    public boolean isSnackbarDependent(CoordinatorLayout parent, ViewGroup child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    // Moves the child up so it stays above the visible part of the snackbar
    public boolean translateWithSnackbar(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // Example: a 100 px snackbar at translation 0 gives -100; while sliding out at 40 it gives
        // -60; from 100 on, min keeps the child at 0 and never pushes it down.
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
        return translateWithSnackbar(parent, viewGroup, dependency);
    }
}
