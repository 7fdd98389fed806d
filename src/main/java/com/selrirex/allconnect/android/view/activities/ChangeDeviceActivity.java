/*
 * Lets the user pick another playback device for the current stream or media item. The presenter
 * discovers devices and reports back through the view callbacks. Those callbacks fill the recycler
 * list, swap the content frame between the Wi-Fi settings and no-device fragments, and drive the
 * loading indicator. A single tap on a row sends that row's device id to the presenter. When a
 * device is selected, the password saved in shared preferences is used, or a dialog asks for one
 * if none is stored; a rejected password is deleted and asked for again. Views are bound in
 * onCreate and the presenter is injected and attached in onStart. The connectivity receiver lives
 * only from onResume to onPause, and onPause also detaches the presenter and empties the list.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.DevicesListAdapter;
import com.selrirex.allconnect.android.view.dialogs.ConnectingDeviceDialog;
import com.selrirex.allconnect.android.view.fragments.NoDeviceDiscoveredFragment;
import com.selrirex.allconnect.android.view.fragments.WifiSettingsFragment;
import com.selrirex.allconnect.android.view.utils.WifiStateReceiver;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ChangeDevicePresenter;
import unnamed.ChangeDeviceComponentFragment;
import unnamed.DeviceView;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.SnackbarUtils;
import unnamed.CacheException;
import unnamed.FeatureFlags;
import unnamed.StreamException;
import unnamed.WifiRequirement;

public class ChangeDeviceActivity extends BaseActivity
        implements DeviceView,
                   RecyclerView.OnItemTouchListener,
                   ConnectingDeviceDialog.CancelListener,
                   WifiStateReceiver.WifiStateListener {

    /**
     * Assigned by componentFragment's component in onStart, so it is still null during onCreate;
     * onCreate does not use it.
     */
    @Inject public ChangeDevicePresenter devicePresenter;

    /**
     * Package-private so the generated injector can assign it when ButterKnife.inject runs in
     * onCreate.
     */
    @InjectView(R.id.tool_bar)
    Toolbar toolbar;

    @InjectView(R.id.content_frame)
    View contentFrame;

    @InjectView(R.id.devices_list)
    RecyclerView recyclerView;

    private GestureDetectorCompat            gestureDetector;
    private DevicesListAdapter               devicesAdapter;
    /**
     * Headless fragment looked up by tag in onCreate, so one already restored by the fragment
     * manager is reused instead of a second being added.
     */
    private ChangeDeviceComponentFragment              componentFragment;
    /**
     * Exists only while the activity is resumed: created in onResume and unregistered and nulled
     * in onPause.
     */
    private WifiStateReceiver wifiStateReceiver;

    /**
     * Taken from the launch intent, but replaced by the saved-state value when the activity is
     * recreated.
     */
    private String currentDeviceId;

    /**
     * One row of the device list; the adapter later maps a tapped position back to its deviceId.
     */
    public static class DeviceItem {
        public String deviceName;
        public String deviceId;

        @DrawableRes
        public int iconId;

        public DeviceItem(String deviceName, String deviceId, int iconId) {
            this.deviceName = deviceName;
            this.deviceId = deviceId;
            this.iconId = iconId;
        }
    }

    private void registerWifiReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // A fresh receiver is made on every resume because onPause drops the previous one.
        wifiStateReceiver = new WifiStateReceiver(this);
        this.registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    public void onWifiSettingsClosed() {
        hideWifiSettings();
    }

    /**
     * Dismisses the URL parsing dialog if visible.
     */
    private void dismissUrlParsingDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("UrlParsingDialog");
        // Only a fragment already added under this tag can be dismissed; when none is shown this
        // does nothing.
        if (dialog != null) {
            ((DialogFragment) dialog).dismiss();
        }
    }

    /**
     * Shows found devices in the list. Removes the "no devices" fragment if visible.
     */
    private void showDeviceList() {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        NoDeviceDiscoveredFragment noDevicesFragment = (NoDeviceDiscoveredFragment) fragmentManager.findFragmentByTag("NoDeviceDiscoveredFragment");

        if (noDevicesFragment != null) {
            fragmentManager
                    .beginTransaction()
                    .remove(noDevicesFragment)
                    .commit();
        }

        // The content frame hosts the Wi-Fi and no-device fragments, so it is hidden while the
        // list is visible.
        contentFrame.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void hideWifiSettings() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag("WifiSettingsFragment");
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
        // Only the frame is hidden here; the list's visibility is left as it was, and
        // showDeviceList is what makes it visible again.
        contentFrame.setVisibility(View.GONE);
    }

    private void showConnectingDialog(String deviceName, String deviceId) {

        // The old dialog's removal and the new dialog's show go through this one transaction, so
        // only one connecting dialog exists afterwards.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ConnectingDeviceDialog");

        if (prev != null) {
            ft.remove(prev);
        }

        ConnectingDeviceDialog dialogFragment =  ConnectingDeviceDialog.newInstance(deviceName, deviceId);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_UrlParsingDialog);

        dialogFragment.show(ft, "ConnectingDeviceDialog");
    }

    /**
     * Saves the password in Shared Preferences
     *
     * @param deviceId device ID
     * @param password device password
     */
    private void savePassword(String deviceId, String password) {
        // Passwords live in a private preferences file named by AllConnectApplication.airplayName,
        // keyed by device id; commit writes synchronously before returning.
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(AllConnectApplication.airplayName, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(deviceId, password);
        sharedPreferences.commit();
    }

    public static Intent newStreamTokenIntent(Context context, StreamToken streamToken, String deviceId) {
        final Intent intent = new Intent(context, ChangeDeviceActivity.class);
        // Only one of the two payload extras is set per intent; onStart checks the stream token
        // first.
        intent.putExtra("STREAM_TOKEN_ARG", streamToken);
        intent.putExtra("CURRENT_DEVICE_ID_ARG", deviceId);
        return intent;
    }

    public static Intent newMediaInfoIntent(Context context, MediaInfo mediaInfo, String deviceId) {
        final Intent intent = new Intent(context, ChangeDeviceActivity.class);
        intent.putExtra("MEDIA_INFO_TOKEN_ARG", mediaInfo);
        intent.putExtra("CURRENT_DEVICE_ID_ARG", deviceId);
        return intent;
    }

    private void refreshDevices(boolean shouldClearAdapter) {
        // A clearing refresh empties the list and resets the presenter before discovery restarts,
        // and the same flag is passed on to startDiscovery.
        if (shouldClearAdapter) {
            devicesAdapter.clear();
            devicePresenter.refresh();
        }

        devicePresenter.startDiscovery(shouldClearAdapter);
    }

    private void showWifiSettings(WifiRequirement wifiRequirement) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        WifiSettingsFragment wifiSettingsFragment = (WifiSettingsFragment)
                fragmentManager.findFragmentByTag("WifiSettingsFragment");

        if (wifiSettingsFragment == null) {
            // The fragment is built only when none is present under its tag, so repeated Wi-Fi
            // prompts keep the existing settings screen. The requirement's state is passed as its
            // enum ordinal.
            wifiSettingsFragment = WifiSettingsFragment.newInstance(wifiRequirement.getState().ordinal(), 1);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, wifiSettingsFragment, "WifiSettingsFragment")
                    .commit();
        }

        // The frame and the list are swapped even when the fragment already existed.
        contentFrame.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void connectToDeviceAt(int position) {
        // Maps the tapped adapter position to the DeviceItem's id and leaves the next step to the
        // presenter.
        devicePresenter.selectDevice(devicesAdapter.getDevice(position).deviceId);
    }

    /**
     * Returns the saved password in Shared Preferences
     *
     * @param deviceId device ID
     */
    private String getSavedPassword(String deviceId) {
        SharedPreferences sharedPreferences = getSharedPreferences(AllConnectApplication.airplayName, Context.MODE_PRIVATE);
        // Returns "" when no password is stored, which onDeviceSelected treats as the cue to
        // prompt.
        return sharedPreferences.getString(deviceId, "");
    }

    /**
     * Builds the password prompt. The entered text, which may be empty, is sent to the presenter
     * with the device id. Declining or cancelling the dialog closes the whole activity.
     */
    private void showPasswordDialog(final String deviceId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.enter_password);
        final EditText edittext = new EditText(this);
        alert.setView(edittext);

        alert.setPositiveButton(R.string.yes_confirmation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Password is stored in this variable
                String password = edittext.getText().toString();
                devicePresenter.connect(deviceId, password);
            }
        });

        alert.setNegativeButton(R.string.no_confirmation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        AlertDialog alertDialog = alert.show();
        // Set after show on the created dialog, so a touch outside does not cancel it and trigger
        // finish; the back key still cancels.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Removes the password from Shared Preferences.
     *
     * @param deviceId device ID
     */
    private void removePassword(String deviceId) {
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(AllConnectApplication.airplayName, Context.MODE_PRIVATE).edit();
        sharedPreferences.remove(deviceId);
        // Removing the key makes getSavedPassword return "" again for this device.
        sharedPreferences.commit();
    }

    public void hideNoDeviceFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        NoDeviceDiscoveredFragment fragment = (NoDeviceDiscoveredFragment)
                fragmentManager.findFragmentByTag("NoDeviceDiscoveredFragment");
        // Does nothing when the no-device fragment is not showing.
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    // WifiState callbacks
    @Override
    public void onConnectivityRestored() {
        // Connectivity changes rebuild the list only while the presenter reports a switch in
        // progress; otherwise they are ignored.
        if (devicePresenter.isSwitching()) {
            refreshDevices(true);
        }
    }

    @Override
    public void onConnectivityLost() {
        // Handled the same way as a restored connection: a clearing refresh, gated on isSwitching.
        if (devicePresenter.isSwitching()) {
            refreshDevices(true);
        }
    }

    @Override
    public void onWifiPrompt() {
        LoadingIndicator.hideLoading(ChangeDeviceActivity.this);
    }

    // Callbacks from Presenter
    @Override
    public void onWifiError(CacheException ce) {
        // A Wi-Fi error puts the spinner back up; onWifiPrompt and onDevicesLoaded are what hide
        // it.
        LoadingIndicator.showLoading(ChangeDeviceActivity.this);
    }

    @Override
    public void onDevicesLoaded() {
        LoadingIndicator.hideLoading(ChangeDeviceActivity.this);
        // With zero rows, only the no-device fragment is removed and the list's visibility is
        // untouched. With one or more rows, showDeviceList reveals the list and removes that
        // fragment as well.
        if (devicesAdapter.getItemCount() <= 0) {
            hideNoDeviceFragment();
        } else {
            showDeviceList();
        }
    }

    @Override
    public void onWifiSettingsRequired(WifiRequirement wifiRequirement) {
        resetAndShowWifi(wifiRequirement);
    }

    @Override
    public void addDevice(String deviceName, @DrawableRes int iconId, String deviceId, boolean isProtected) {
        // Rows are appended as the presenter reports them; the list is emptied only by clear calls
        // elsewhere.
        devicesAdapter.addDevice(new DeviceItem(deviceName, deviceId, iconId));
    }

    @Override
    public void resetAndShowWifi(WifiRequirement wifiRequirement) {
        // Both the visible rows and the presenter's state are dropped before the Wi-Fi screen
        // replaces the list.
        devicesAdapter.clear();
        devicePresenter.clear();
        LoadingIndicator.showLoading(ChangeDeviceActivity.this);
        showWifiSettings(wifiRequirement);
    }

    @Override
    public void onDeviceError(StreamException ex) {
        dismissUrlParsingDialog();
        // The snackbar text comes from the exception's message resource id.
        SnackbarUtils.showSnackbar(this, ex.getMessageResId());
    }

    @Override
    public void onPasswordInvalid(String deviceId) {
        SnackbarUtils.showSnackbar(this, R.string.invalid_password);

        // The stored password is deleted before re-prompting, so a later selection cannot reuse
        // the rejected value.
        removePassword(deviceId);
        showPasswordDialog(deviceId);
    }

    @Override
    public void onDeviceSelected(String deviceId) {
        // With a stored password the presenter connects immediately; with none, the user is
        // prompted first.
        String password = getSavedPassword(deviceId);
        if (TextUtils.isEmpty(password)) {
            showPasswordDialog(deviceId);
        } else {
            devicePresenter.connect(deviceId, password);
        }
    }

    @Override
    public void openDevice(String deviceId) {
        Bundle options = null;
        // Options stay null when transitions are disabled, and startActivity then launches without
        // a scene transition.
        if (FeatureFlags.TRANSITIONS_ENABLED) {
            ActivityOptionsCompat sceneTransitionAnimation = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(ChangeDeviceActivity.this, (Pair[]) null);
            options = sceneTransitionAnimation.toBundle();
        }
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing DeviceActivity in the
        // task, this one included, instead of stacking a second DeviceActivity.
        final Intent intent = DeviceActivity.createIntent(this, deviceId, -1, null, null, "ChangeDeviceActivity");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityCompat.startActivity(ChangeDeviceActivity.this, intent, options);
    }

    @Override
    public void onUrlParsingFinished(String deviceId, String deviceName) {
        dismissUrlParsingDialog();
    }

    @Override
    public void onShowConnecting(String deviceId, String deviceName) {
        // Arguments are passed in the order received from the presenter callback.
        showConnectingDialog(deviceId, deviceName);
    }

    @Override
    public void onSavePassword(String deviceId, String receivedPassword) {
        // Called by the presenter with the password it received, so the next selection of this
        // device skips the prompt.
        savePassword(deviceId, receivedPassword);
    }

    @Override
    public void onChangeDeviceFailed() {
        dismissUrlParsingDialog();
        SnackbarUtils.showSnackbar(this, R.string.change_device_failed);
    }

    // End of presenter callbacks

    // Callback from ConnectingDialog
    @Override
    public void onConnectingCancelled(String deviceId) {
        // Stops the search for the device that was being connected, then lists the devices anew.
        devicePresenter.cancelDeviceSearch(deviceId);
        // Clears the list and restarts discovery, the same as a connectivity change during a
        // switch.
        refreshDevices(true);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the base call finishes the activity; the toolbar's up button
        // also comes through here.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_device);
        // Must follow setContentView, because the injector looks the annotated views up in the
        // inflated layout.
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.change_device);

        currentDeviceId = getIntent().getStringExtra("CURRENT_DEVICE_ID_ARG");

        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity keeps the id it saved in
            // onSaveInstanceState.
            currentDeviceId = savedInstanceState.getString("CURRENT_DEVICE_ID_ARG");
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        componentFragment = (ChangeDeviceComponentFragment) fragmentManager.findFragmentByTag("ChangeDeviceComponentFragment");

        if (componentFragment == null) {
            componentFragment = ChangeDeviceComponentFragment.newInstance(currentDeviceId);
            // Added without a container, so it holds no view; it supplies the component that
            // injects the presenter in onStart.
            fragmentManager.beginTransaction().add(componentFragment, "ChangeDeviceComponentFragment").commit();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the current device id along with the rows it shows.
        devicesAdapter = new DevicesListAdapter(currentDeviceId);
        recyclerView.setAdapter(devicesAdapter);

        // Rows are added and cleared through the adapter, but the list's own size does not depend
        // on them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                final View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                // -1 means the tap had no adapter position, for example below the last row, and is
                // ignored.
                final int itemSelected = recyclerView.getChildAdapterPosition(childView);

                Logger.d("Item %d tapped", itemSelected);

                if (itemSelected != -1) {
                    connectToDeviceAt(itemSelected);
                }

                return super.onSingleTapConfirmed(event);
            }
        });
        // This activity is registered as the item touch listener so that onInterceptTouchEvent
        // feeds every event to the gesture detector.
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returning false never claims the gesture: the list still scrolls and onTouchEvent is
        // never called for this listener.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) { }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final boolean result;
        switch (menuItem.getItemId()) {
            // The toolbar's home arrow behaves like back and so also returns RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The spinner is raised before leaving, so on return it stays up until a presenter
        // callback or Wi-Fi prompt hides it.
        LoadingIndicator.showLoading(ChangeDeviceActivity.this);

        devicePresenter.detach();
        devicesAdapter.clear();

        // Pairs with registerWifiReceiver in onResume; nulling the field makes the next resume
        // register a fresh receiver.
        unregisterReceiver(wifiStateReceiver);
        wifiStateReceiver = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWifiReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate ahead of the intent's value.
        outState.putString("CURRENT_DEVICE_ID_ARG", currentDeviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Injection runs on every start, because the component fragment is only guaranteed to
        // exist once onCreate has run.
        componentFragment.getComponent().inject(this);

        StreamToken streamToken = getIntent().getParcelableExtra("STREAM_TOKEN_ARG");
        MediaInfo mediaInfo = getIntent().getParcelableExtra("MEDIA_INFO_TOKEN_ARG");

        // The presenter is attached with a stream token if the intent carries one, otherwise with
        // media info; if the intent carries neither, it is not attached.
        if (streamToken != null) {
            devicePresenter.attachStreamToken(ChangeDeviceActivity.this, streamToken, getLocalClassName());
        } else if (mediaInfo != null) {
            devicePresenter.attachMediaInfo(ChangeDeviceActivity.this, mediaInfo, getLocalClassName());
        }
    }
}
