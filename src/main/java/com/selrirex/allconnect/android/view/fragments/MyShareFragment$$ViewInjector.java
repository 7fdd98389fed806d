/*
 * Binds five views from the share layout into MyShareFragment and hooks the sign-in button's
 * click. inject finds each view by id and casts it to its field's type. reset nulls every bound
 * field.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

import unnamed.LoginButtonClickListener;

public class MyShareFragment$$ViewInjector<T extends MyShareFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.media_list, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.media_list, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.aws_sign_in_text, "field 'awsLoginText'");
        target.awsLoginText = finder.castView(view, R.id.aws_sign_in_text, "field 'awsLoginText'");
        // The description names both the field and onLoginClicked, because this one view both
        // fills a field and gets a click handler.
        view = finder.findRequiredView(source, R.id.aws_sign_in_btn, "field 'awsLoginBtn' and method 'onLoginClicked'");
        // Cast to TextView, the declared type of awsLoginBtn.
        target.awsLoginBtn = finder.castView(view, R.id.aws_sign_in_btn, "field 'awsLoginBtn'");
        // The click listener is built from this injector and the target fragment, and it is set on
        // the same view just bound to awsLoginBtn.
        view.setOnClickListener(new LoginButtonClickListener(this, target));
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.cognito_login_layout, "field 'loginLayout'");
        target.loginLayout = finder.castView(view, R.id.cognito_login_layout, "field 'loginLayout'");
    }

    /**
     * Nulls all five fields; the click listener set during inject stays on the view object.
     */
    @Override public void reset(T target) {
        target.recyclerView = null;
        target.awsLoginText = null;
        target.awsLoginBtn = null;
        target.swipeRefreshLayout = null;
        target.loginLayout = null;
    }
}
