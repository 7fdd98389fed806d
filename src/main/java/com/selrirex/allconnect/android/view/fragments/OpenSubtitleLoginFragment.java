/*
 * Shows a login form for the subtitle service and hands the entered credentials to an injected
 * UrlResolvePresenter. The presenter is injected in onActivityCreated from the activity's
 * component, attached in onResume and detached in onPause. It reports back through the ResolveView
 * methods, which this fragment passes on to the host's LoginListener. The sign-up button opens a
 * URL from resources in an outside app.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ComponentHolder;
import unnamed.ResolveView;
import unnamed.UrlResolvePresenter;

public class OpenSubtitleLoginFragment extends Fragment implements ResolveView {

    /**
     * Implemented by the host activity; onAttach casts the activity to it and onDetach clears it,
     * so each callback checks for null first.
     */
    public interface LoginListener {
        void onViewReady();

        void onLoginSucceeded();

        void onLoginCancelled();
    }

    public interface LoginComponent {
        OpenSubtitleLoginFragment inject(OpenSubtitleLoginFragment fragment);
    }

    /**
     * Filled in onActivityCreated; it must be set before onResume attaches it.
     */
    @Inject public UrlResolvePresenter loginPresenter;

    @InjectView(R.id.open_subtitle_username) TextView username;
    @InjectView(R.id.open_subtitle_password) TextView password;

    private LoginListener listener;

    public static Fragment newInstance() {
        return new OpenSubtitleLoginFragment();
    }

    @Override
    public void onResolveCancelled() {
        if (listener != null) {
            listener.onLoginCancelled();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must implement ComponentHolder, and its getComponent must return a
        // LoginComponent, or this cast throws.
        LoginComponent component = (LoginComponent) ((ComponentHolder) getActivity()).getComponent();
        component.inject(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = (LoginListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_subtitle_login, container, false);
        ButterKnife.inject(this, view);

        // Lets the fragment take part in the host's options menu.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @OnClick(R.id.login_open_subtitle)
    void onLoginClicked() {
        // Passes the raw text of both fields, empty strings included; any checking of the values
        // is left to the presenter.
        loginPresenter.resolveAndOpen(username.getText().toString(), password.getText().toString());
    }

    @Override
    public void onPause() {
        loginPresenter.detach();
        super.onPause();
    }

    @OnClick(R.id.open_subtitle_sign_up)
    void onSignUpClicked() {
        // ACTION_VIEW on the URL lets the system pick an app; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_subtitle_sign_up_url)));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on resume and detached on pause, so presenter results reach this fragment only
        // while it is resumed.
        loginPresenter.attach(this, getActivity().getLocalClassName());
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView has bound the fields, so the host is told only
        // once the form exists.
        if (listener != null) {
            listener.onViewReady();
        }
    }

    @Override
    public void notifyFinished() {
        if (listener != null) {
            listener.onLoginSucceeded();
        }
    }
}
