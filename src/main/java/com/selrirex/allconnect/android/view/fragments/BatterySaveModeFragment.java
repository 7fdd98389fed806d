/*
 * Shows or hides this fragment as a banner that reports the system's battery saver state. A call
 * to showDeviceInfo reads PowerManager and passes the result to setBatterySaveModeVisible, which
 * runs a show or hide fragment transaction on the host's support fragment manager. The injected
 * EventBus is wrapped in a BusAwarePresenter in onActivityCreated, attached in onStart and
 * detached in onStop, so events reach this view only between those two calls. The hidden flag
 * follows onHiddenChanged and survives recreation in the saved-state bundle under the HIDDEN key.
 */
package com.selrirex.allconnect.android.view.fragments;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.BatterySaveModeView;
import unnamed.BusAwarePresenter;
import unnamed.ComponentProvider;
import unnamed.Logger;

public class BatterySaveModeFragment extends Fragment implements BatterySaveModeView {

    public interface BatterySaveModeInjector {
        BatterySaveModeFragment inject(BatterySaveModeFragment batterySaveModeFragment);
    }

    @Inject
    public EventBus presenter;

    BusAwarePresenter presenterBinder;

    /**
     * Starts as true and is overwritten in onCreate only when a saved bundle exists.
     */
    private boolean hidden = true;

    @InjectView(R.id.noti_text)
    TextView textView;

    public static Fragment newInstance() {
        return new BatterySaveModeFragment();
    }

    @Deprecated
    public BatterySaveModeFragment() {
    }

    private void hideFragment() {
        if (null != getActivity()) {
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, where a plain commit would throw; the hide may then be lost if the
            // activity is recreated.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    private void showFragment() {
        // The text is set even when the fragment has no activity; textView is bound only in
        // onViewCreated, so this path needs the view to have been created.
        textView.setText(getString(R.string.battery_save_mode_on));
        if (null != getActivity()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .show(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setBatterySaveModeVisible(boolean isVisible) {
        if (isVisible) {
            showFragment();
        } else {
            hideFragment();
        }
    }

    /**
     * A device event shows the banner while the system saves battery, and hides it otherwise.
     */
    @Override
    public void showDeviceInfo(String deviceId) {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Below API 21 the && short-circuits, so isPowerSaveMode, which exists only from Lollipop
        // on, is never called and the banner is hidden.
        setBatterySaveModeVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BatterySaveModeInjector) ((ComponentProvider) getActivity()).getComponent()).inject(this);
        // Built after injection so that it wraps the injected bus; the attach in onStart relies on
        // this having run first.
        presenterBinder = new BusAwarePresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            hidden = savedInstanceState.getBoolean("HIDDEN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_save_mode, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putBoolean("HIDDEN", hidden);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenterBinder.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onStop() {
        Logger.debug("onStop(TAG=%s)", getTag());
        presenterBinder.detach();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }
}
