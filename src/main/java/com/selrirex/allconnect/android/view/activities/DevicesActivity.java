/*
 * Runs the device-discovery screen: a carousel pager of discovered devices and a navigation
 * drawer, driven by a DevicesPresenter that reports back through the DevicesView callbacks. The
 * lifecycle order matters. onCreate binds views, finds or creates a tagged component fragment and
 * builds the pager adapter. onStart registers receivers and injects the presenter and preferences
 * from that component. onResume attaches the presenter and handles the current intent, and onStop
 * unregisters and detaches. Shared or viewed media becomes a MediaInfo that either opens the
 * device screen at once or is parked as pending in the presenter until a device is chosen or
 * storage permission arrives. The content frame takes turns with the pager to show the no-device
 * or Wi-Fi settings fragment.
 */
package com.selrirex.allconnect.android.view.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.widget.LikeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.NoDeviceDiscoveredFragment;
import com.selrirex.allconnect.android.view.fragments.WifiSettingsFragment;
import com.selrirex.allconnect.android.view.layouts.CircleBackgroundView;
import com.selrirex.allconnect.android.view.layouts.DeviceColumnLayout;
import com.selrirex.allconnect.android.view.layouts.DevicesActivityPageIndicator;
import com.selrirex.allconnect.android.view.utils.WifiStateReceiver;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;
import com.vungle.publisher.VunglePub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.inject.Inject;

import unnamed.CacheException;
import unnamed.ComponentHolder;
import unnamed.DeviceColumnPagerAdapter;
import unnamed.DeviceUtils;
import unnamed.DevicesInjector;
import unnamed.DevicesPresenter;
import unnamed.DevicesView;
import unnamed.FeatureFlags;
import unnamed.ImageUtils;
import unnamed.JoinBetaDialog;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.CarouselPageTransformer;
import unnamed.SnackbarUtils;
import unnamed.MediaType2;
import unnamed.MediaSource;
import unnamed.Device2;
import unnamed.StorageComponentFragment;
import unnamed.TutorialPresenter;
import unnamed.WifiRequirement;

public class DevicesActivity extends BaseActivity implements ComponentHolder, DevicesView, UrlParsingDialog.UrlParsingListener,
        NoDeviceDiscoveredFragment.RefreshListener, WifiStateReceiver.WifiStateListener {
    /**
     * Filled by the component injection in onStart, so this is null during onCreate.
     */
    @Inject
    public SharedPreferences sharedPreferences;
    /**
     * Also injected in onStart. If that injection fails the activity finishes, which is why onStop
     * checks for null.
     */
    @Inject
    public DevicesPresenter presenter;

    /**
     * The view fields are bound by ButterKnife.inject in onCreate through the generated injector,
     * and every later use depends on that call having run.
     */
    @InjectView(R.id.devices_pager)
    ViewPager pager;
    @InjectView(R.id.indicator) DevicesActivityPageIndicator pagerIndicator;
    @InjectView(R.id.refresh_img)
    ImageView refreshImage;
    @InjectView(R.id.local_device)
    ImageView localDevice;
    @InjectView(R.id.local_device_name)
    TextView localDeviceName;
    @InjectView(R.id.indicator_refresh_container)
    FrameLayout indicatorRefreshContainer;
    @InjectView(R.id.content_frame)
    FrameLayout contentFrame;
    @InjectView(R.id.circle_background)
    CircleBackgroundView circleBackgroundView;
    @InjectView(R.id.nav_drawer_layout)
    DrawerLayout navDrawerLayout;
    @InjectView(R.id.tool_bar)
    Toolbar toolbar;
    @InjectView(R.id.plus_one_button)
    PlusOneButton plusOneButton;
    @InjectView(R.id.like_view)
    LikeView likeButton;
    @Inject
    public AllConnectApplication application;

    /**
     * Found by the tag "DevicesComponentFragment" in onCreate, so a re-created activity reuses the
     * existing fragment and its component instead of adding a second one.
     */
    private StorageComponentFragment componentFragment;
    /**
     * Created and registered in onStart, then unregistered and nulled in onStop. Each start/stop
     * cycle gets a fresh receiver.
     */
    private WifiStateReceiver wifiReceiver;
    private DeviceColumnPagerAdapter devicesAdapter;
    private BroadcastReceiver registrationReceiver;
    /**
     * Guards against registering the local broadcast receiver twice. onStop clears it after
     * unregistering.
     */
    private boolean registrationReceiverRegistered = false;
    final VunglePub vunglePub = VunglePub.getInstance();
    private ActionBarDrawerToggle drawerToggle;
    private Tracker analyticsTracker;
    /**
     * Holds the most recent snackbar that some paths store, so onDeviceConnected can dismiss it
     * before acting. Snackbars shown through other calls are not kept here.
     */
    private Snackbar snackbar;

    @Override
    public void onConnectivityRestored() {
        // Both regaining and losing connectivity trigger a full refresh that clears the list.
        refreshDevices(true);
    }

    @Override
    public void onConnectivityLost() {
        refreshDevices(true);
    }

    @Override
    public void onWifiSettingsClosed() {
        hideWifiSettingsFragment();
    }

    /**
     * hideWifiSettingsFragment already makes the pager visible, so this leaves the pager showing
     * at its first page. The refresh button and loading indicator stay hidden until
     * onDevicesChanged shows the button again.
     */
    @Override
    public void resetDevicePages() {
        hideNoDeviceFragment();
        hideWifiSettingsFragment();
        pager.setCurrentItem(0);

        refreshImage.setVisibility(View.GONE);
        LoadingIndicator.hideLoading(this);
    }

    @Override
    public void onDevicesChanged() {
        LoadingIndicator.hideLoading(this);
        refreshImage.setVisibility(View.VISIBLE);
        pagerIndicator.invalidate();
        devicesAdapter.notifyDataSetChanged();

        if (devicesAdapter.deviceCount() == 0) {
            showNoDeviceFragment();
        } else {
            hideNoDeviceFragment();
        }
    }

    @NonNull
    public DevicesInjector getComponent() {
        return componentFragment.getComponent();
    }

    @Override
    public void onRefreshRequested() {
        refreshDevices(true);
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, the permission handleViewUri requests before reading local
     * media durations.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDeviceConnected(String serviceId, String deviceId, @DrawableRes int icon, @Nullable MediaInfo mediaInfo) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        if (deviceId == null) {
            Logger.error("deviceId is null");
            SnackbarUtils.showSnackbarWithCallback(this, R.string.device_disconnected, new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    onRefreshRequested();
                    super.onDismissed(snackbar, event);
                }
            });
        } else {
            Intent intentToStart;
            View transitionView = localDevice;
            // This literal must match the id openLocalDevice passes to presenter.selectDevice, or
            // the local device would be treated like a remote one.
            if ("LOCAL_DEVICE_ID".equalsIgnoreCase(deviceId)) {
                intentToStart = DeviceActivity.createIntent(this, deviceId, icon, serviceId, null, "DevicesActivity");
            } else {
                intentToStart = DeviceActivity.createIntent(this, deviceId, icon, serviceId, mediaInfo, "DevicesActivity");
            }

            presenter.disconnectDevice(deviceId);

            if (transitionView != null) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DevicesActivity.this, new Pair<View, String>(transitionView, "device:image"));
                // The scene transition is only used when the feature flag is on. Otherwise a null
                // options bundle starts the activity without animation.
                Bundle optionsBundle = FeatureFlags.TRANSITIONS_ENABLED ? options.toBundle() : null;
                // The request code comes from a resource integer, and onActivityResult compares
                // against that same resource to recognise the result.
                ActivityCompat.startActivityForResult(this, intentToStart, getResources().getInteger(R.integer.device_activity_request_code), optionsBundle);
            } else {
                ActivityCompat.startActivityForResult(this, intentToStart, getResources().getInteger(R.integer.device_activity_request_code), null);
            }
        }
    }

    public void onNetworkChanged(WifiRequirement requirement) {
        resetToWifiSettings(requirement);
    }

    @Override
    public void addDevice(@StringRes String name, @DrawableRes int icon, String serviceId, boolean connected) {
        DeviceColumnLayout.DeviceViewInfo info = DeviceColumnLayout.DeviceViewInfo.create(name, icon, serviceId, connected);

        devicesAdapter.showDevice(info, new DeviceClickHandler(presenter));
        schedulePagerNudge(pager);
        pagerIndicator.invalidate();
    }

    @Override
    public void onDiscoveryError(CacheException exception) {
        snackbar = SnackbarUtils.showSnackbar(this, R.string.discovery_error);
    }

    @Override
    public void resetToWifiSettings(WifiRequirement requirement) {
        devicesAdapter.clear();
        presenter.clear();
        showWifiSettings(requirement);
    }

    @Override
    public void onStreamingStarted(String id) {
        // Rebuilding the options menu makes onPrepareOptionsMenu re-evaluate the stop-streaming
        // item. onStreamingStopped does not rebuild it, so that item is updated at the next
        // invalidation.
        devicesAdapter.setDeviceChecked(id, true);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onStreamingStopped(String id) {
        devicesAdapter.setDeviceChecked(id, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getInteger(R.integer.device_activity_request_code)) {
            Logger.debug("Handling streamToDevice stuff");
            if (resultCode == Activity.RESULT_OK) {
                String packageName = data.getStringExtra("PACKAGE_NAME_ARG");
                String deviceId = data.getStringExtra("DEVICE_ID_ARG");
                presenter.disconnectDevice(deviceId);
                launchApp(packageName);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                presenter.disconnectDevice(null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        ButterKnife.inject(this);

        String app_id = getString(R.string.vungle_app_id);
        vunglePub.init(this, app_id);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        setupDrawer();

        likeButton.setObjectId(getString(R.string.allconnect_facebook_url));
        likeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeButton.setLikeViewStyle(LikeView.Style.BUTTON);
        localDeviceName.setText(DeviceUtils.deviceName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag first keeps a single component fragment across
        // configuration changes. A new one is added only when none exists.
        componentFragment = (StorageComponentFragment) fragmentManager.findFragmentByTag("DevicesComponentFragment");
        if (componentFragment == null) {
            componentFragment = StorageComponentFragment.newInstance();
            fragmentManager.beginTransaction().add(componentFragment, "DevicesComponentFragment").commit();
        }
        showBatterySaveMode();
        setupDevicePager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_devices, menu);

        return true;
    }

    @OnClick(R.id.join_beta)
    void onJoinBetaClicked() {
        showJoinBetaDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keep the latest intent so that onResume handles it
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_stop_streaming) {
            confirmStopStreaming(item);
            handled = true;
        }

        handled = handled || super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem stopStreamingMenuItem = menu.findItem(R.id.action_stop_streaming);
        if (stopStreamingMenuItem != null) {
            if (!presenter.hasPlaybackControllers()) {
                stopStreamingMenuItem.setVisible(false);
            } else {
                stopStreamingMenuItem.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @OnClick(R.id.rate_us)
    void onRateUsClicked() {
        String android = "market://details?id=" + getPackageName();
        String amazon = "amzn://apps/android?s=" + getPackageName();

        boolean isKindle = Build.MANUFACTURER.toLowerCase().equals("amazon");
        String uri = isKindle ? amazon : android;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            snackbar = SnackbarUtils.showSnackbar(this, R.string.no_playstore_installed);
        }
    }

    @OnClick(R.id.refresh_img)
    public void onRefreshButtonClicked(final View v) {
        refreshDevices(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 90) {
                MediaInfo mediaInfo = presenter.getPendingMediaInfo();
                if (mediaInfo != null) {
                    if (mediaInfo.getSourceType() == MediaSource.LOCAL && mediaInfo.getMediaType() != MediaType2.IMAGE) {
                        long duration = getMediaDurationMs(mediaInfo.getUrl());
                        if (mediaInfo.getMediaType() == MediaType2.VIDEO) {
                            mediaInfo.getVideoMedia().setDuration(duration);
                        } else if (mediaInfo.getMediaType() == MediaType2.AUDIO) {
                            mediaInfo.getAudioMedia().setDuration(duration);
                        }
                    }
                    trackSharedUrl(mediaInfo.getSourceType(), mediaInfo.getMediaType());
                    openDeviceActivity(mediaInfo);
                } else {
                    // A grant with no pending media means there is nothing to open, so an error is
                    // shown instead.
                    presenter.setPendingMediaInfo(null);
                    SnackbarUtils.showSnackbar(this, R.string.error_load_media);
                }
            }
        } else {
            presenter.setPendingMediaInfo(null);
            SnackbarUtils.showSnackbar(this, R.string.permission_failed);
        }
    }

    @Override
    protected void onResume() {
        // The tutorial shows once. The key's absence means a first run, and writing it, even with
        // false, makes later checks skip the tutorial.
        super.onResume();
        if (shouldShowTutorial(sharedPreferences)) {
            sharedPreferences.edit().putBoolean("SHOULD_SHOW_TUTORIAL", false).apply();
            openTutorial();
        }
        plusOneButton.initialize(getString(R.string.allconnect_googleplus_url), 0);
        // The presenter is attached before the intent is handled, because openDeviceActivity asks
        // it for the current device.
        presenter.attach(this, this.getLocalClassName());

        // The tracker is fetched before handling the intent so trackSharedUrl can send the share
        // event. trackSharedUrl skips sending if the tracker is null.
        analyticsTracker = application.getTracker();
        handleIncomingIntent(getIntent());
        supportInvalidateOptionsMenu();
    }

    @OnClick(R.id.nav_drawer_settings)
    void onSettingsClicked() {
        openSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerWifiReceiver();
        registerTokenReceiver();
        refreshImage.setVisibility(View.VISIBLE);
        try {
            componentFragment.getComponent().inject(this);
        } catch (NullPointerException ex) {
            if (componentFragment.getComponent() == null) {
                Logger.error("componentFragment.getComponent() == null");
            }
            Logger.error(ex.toString());
            finish();
        }
    }

    @Override
    protected void onStop() {
        unregisterReceiver(wifiReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        registrationReceiverRegistered = false;
        LoadingIndicator.showLoading(this);
        wifiReceiver = null;
        if (presenter != null) {
            presenter.detach();
        }
        super.onStop();
    }

    @OnClick(R.id.local_device)
    public void openLocalDevice(View view) {
        presenter.selectDevice("LOCAL_DEVICE_ID");
    }

    @Override
    @NonNull
    public Object getComponentHolder() {
        return getComponent();
    }

    @Override
    public void onRefreshRequested2() {
        refreshDevices(true);
    }

    private void showBatterySaveMode() {
        // Makes sure a battery-save fragment sits in its frame but hidden. An instance already
        // restored under the tag is hidden again, and otherwise a new one is added and hidden in
        // the same transaction.
        Fragment batterySaveModeFrag = getSupportFragmentManager().findFragmentByTag("BatterySaveModeFragment_DevicesActivity");
        if (batterySaveModeFrag != null) {
            getSupportFragmentManager().beginTransaction().hide(batterySaveModeFrag).commit();
        } else {
            Fragment fragment = BatterySaveModeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.battery_save_mode_frame, fragment, "BatterySaveModeFragment_DevicesActivity").hide(fragment).commit();
        }
    }

    private void showNoDeviceFragment() {
        // Adds the no-device fragment only if it is not already present, so repeated calls do not
        // stack copies. Committing with state loss allowed lets presenter callbacks run after
        // state has been saved. The content frame then replaces the pager and indicator.
        FragmentManager fragmentManager = getSupportFragmentManager();
        NoDeviceDiscoveredFragment fragment = (NoDeviceDiscoveredFragment) fragmentManager.findFragmentByTag("NoDeviceDiscoveredFragment");

        if (fragment == null) {
            fragment = NoDeviceDiscoveredFragment.newInstance();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, "NoDeviceDiscoveredFragment");
            transaction.commitAllowingStateLoss();
        }

        contentFrame.setVisibility(View.VISIBLE);
        indicatorRefreshContainer.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
    }

    private void hideNoDeviceFragment() {
        // Removes the fragment if present and always restores pager visibility, so it can be
        // called whether or not the fragment was shown.
        FragmentManager fragmentManager = getSupportFragmentManager();
        NoDeviceDiscoveredFragment noDeviceFragment = (NoDeviceDiscoveredFragment) fragmentManager.findFragmentByTag("NoDeviceDiscoveredFragment");
        if(noDeviceFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(noDeviceFragment);
            transaction.commitAllowingStateLoss();
        }

        contentFrame.setVisibility(View.GONE);
        indicatorRefreshContainer.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    private void hideWifiSettingsFragment() {
        // Same pattern as hideNoDeviceFragment, for the fragment tagged "WifiSettingsFragment".
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment wifiSettingFragment = fragmentManager.findFragmentByTag("WifiSettingsFragment");
        if (wifiSettingFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(wifiSettingFragment);
            transaction.commitAllowingStateLoss();
        }

        contentFrame.setVisibility(View.GONE);
        indicatorRefreshContainer.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
    }

    private void registerWifiReceiver() {
        // Listens for system connectivity broadcasts. The receiver reports back to this activity
        // through its WifiStateListener callbacks.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        wifiReceiver = new WifiStateReceiver(this);
        registerReceiver(wifiReceiver, filter);
    }

    private void setupDrawer() {
        // The toggle links the toolbar's home button to the drawer. Invalidating the menu on open
        // and close reruns onPrepareOptionsMenu so the stop item stays current.
        drawerToggle = new ActionBarDrawerToggle(this, navDrawerLayout, toolbar, R.string.open_nav_drawer, R.string.close_nav_drawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        // The toggle is registered as the drawer listener so it receives the open and close events
        // overridden above. onPostCreate syncs its state again after restoration.
        navDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @OnClick(R.id.nav_drawer_about_us)
    void onAboutUsClicked() {
        openAboutUs();
    }

    @OnClick(R.id.nav_drawer_feedback)
    void onHelpClicked() {
        openFeedback();
    }

    private void showJoinBetaDialog() {
        // Any dialog with the same tag is removed in the same transaction that adds the new one,
        // so only one join-beta dialog exists at a time.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("JoinBetaDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        Fragment joinBetaDialog = new JoinBetaDialog();
        ft.add(joinBetaDialog, "JoinBetaDialog").commitAllowingStateLoss();
    }

    private void setupDevicePager() {
        // Devices per page, pages per screen and total rotation come from resources, so layouts
        // can differ by configuration. The rotation dimen is read through TypedValue.getFloat,
        // which needs the resource to be stored as a plain float.
        int devicesPerPage = getResources().getInteger(R.integer.devices_per_page);
        int pagesPerScreen = getResources().getInteger(R.integer.devices_pages_per_screen);
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.devices_total_rotation, value, true);
        float rotation = value.getFloat();

        devicesAdapter = new DeviceColumnPagerAdapter(this, pagesPerScreen, devicesPerPage);
        pager.setAdapter(devicesAdapter);
        pager.setPageTransformer(true, new CarouselPageTransformer(pagesPerScreen, rotation));
        // The indicator is bound to the pager after the adapter is set, so it has pages to track.
        pagerIndicator.setViewPager(pager);
    }

    private void registerTokenReceiver() {
        // Listens on the local broadcast "registrationComplete" and only logs whether the
        // "sentTokenToServer" preference was set. A new receiver object is created on every call,
        // but it is registered only while the flag is false.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Logger.debug("Token retrieved and sent to server!");
                } else {
                    Logger.debug("An error occurred while either fetching the InstanceID token,\n" +
                            "        sending the fetched token to the server or subscribing to the PubSub topic.");
                }
            }
        };

        if (!registrationReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationComplete"));
            registrationReceiverRegistered = true;
        }
    }

    /**
     * Passed to the adapter for every device added. It turns a tapped column into a presenter
     * selection by device id.
     */
    class DeviceClickHandler implements DeviceColumnLayout.DeviceClickCallback {
        private final DevicesPresenter presenter;

        private DeviceClickHandler(DevicesPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onDeviceClick(View view, DeviceColumnLayout.DeviceViewInfo info) {
            presenter.selectDevice(info.getDeviceId());
        }
    }

    private void showSelectDeviceSnackbar() {
        // The snackbar stays until its action or another dismissal. Its action clears the pending
        // media, and the action bar is hidden while it shows and restored when it goes.
        snackbar = SnackbarUtils.showActionSnackbar(this, getString(R.string.select_device_to_connect), Snackbar.LENGTH_INDEFINITE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.setPendingMediaInfo(null);
                    }
                },
                new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().show();
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().hide();
                        }
                    }
                });
    }

    private void showWifiSettings(WifiRequirement wifiRequirement) {
        // The fragment is created only when absent. An already-showing fragment keeps the state it
        // was created with, even if a newer requirement is passed.
        FragmentManager fragmentManager = getSupportFragmentManager();
        WifiSettingsFragment fragment = (WifiSettingsFragment) fragmentManager.findFragmentByTag("WifiSettingsFragment");

        if (fragment == null) {
            fragment = WifiSettingsFragment.newInstance(wifiRequirement.getState().ordinal(), 2);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, "WifiSettingsFragment");
            transaction.commitAllowingStateLoss();
        }

        contentFrame.setVisibility(View.VISIBLE);
        indicatorRefreshContainer.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
    }

    private void openAboutUs() {
        // The about, settings, tutorial and feedback screens all open with the same pair of slide
        // animations.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.anim_slide_left_right, R.anim.anim_slide_right_left);
        ActivityCompat.startActivity(this, new Intent(this, AboutUsActivity.class), options.toBundle());
    }

    private void openSettings() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.anim_slide_left_right, R.anim.anim_slide_right_left);
        ActivityCompat.startActivity(this, new Intent(this, SettingsActivity.class), options.toBundle());
    }

    private void openTutorial() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.anim_slide_left_right, R.anim.anim_slide_right_left);
        ActivityCompat.startActivity(this, TutorialActivity.createIntent(this, TutorialPresenter.TutorialType.APP), options.toBundle());
    }

    private void openFeedback() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.anim_slide_left_right, R.anim.anim_slide_right_left);
        ActivityCompat.startActivity(this, new Intent(this, FeedBackActivity.class), options.toBundle());
    }

    private void openDeviceActivity(MediaInfo mediaInfo) {
        // Null media means a share that could not be parsed. With no current device, the media is
        // parked as pending and the user is asked to pick a device. Otherwise the device screen
        // opens for the current device, using its image in the pager as the shared element if the
        // adapter can find one.
        if (mediaInfo == null) {
            snackbar = SnackbarUtils.showSnackbar(this, R.string.invalid_share_string);
        } else {
            Logger.debug("online url= " + mediaInfo.getUrl());

            Device2 currentDevice = presenter.getCurrentDevice();
            if (currentDevice == null) {
                presenter.setPendingMediaInfo(mediaInfo);
                showSelectDeviceSnackbar();
            } else {
                final @DrawableRes int iconRes = ImageUtils.getDeviceIcon(currentDevice.getDeviceType());
                final String serviceId = currentDevice.getDeviceId();

                Intent intentToStart = DeviceActivity.createIntent(this, serviceId, iconRes, currentDevice.getDeviceName(),
                        mediaInfo, "DevicesActivity");

                ImageView view = devicesAdapter.findDeviceImage(serviceId);
                if (view != null) {
                    Pair<View, String> pair = Pair.create((View) view, "device:image");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DevicesActivity.this, pair);
                    Bundle optionsBundle = FeatureFlags.TRANSITIONS_ENABLED ? options.toBundle() : null;
                    ActivityCompat.startActivityForResult(this, intentToStart, getResources().getInteger(R.integer.device_activity_request_code), optionsBundle);
                } else {
                    ActivityCompat.startActivityForResult(this, intentToStart, getResources().getInteger(R.integer.device_activity_request_code), null);
                }
            }
        }
    }

    private void confirmStopStreaming(final MenuItem item) {
        // Yes stops all playback, hides the item right away and rebuilds the menu. No, back or a
        // tap outside only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.confirm_stop_all_streaming);
        alertDialogBuilder.setMessage(R.string.dialog_confirmation);

        alertDialogBuilder.setPositiveButton(R.string.yes_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.stopAllPlayback();
                item.setVisible(false);
                supportInvalidateOptionsMenu();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.no_confirmation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show().setCanceledOnTouchOutside(true);
    }

    private static void performPagerFakeDrag(ViewPager pager) {
        // beginFakeDrag returns false while the user is already dragging, and then nothing
        // happens. A zero-distance drag moves nothing but runs the pager's scroll pass, which
        // reapplies the page transformer. An IndexOutOfBoundsException from that pass is logged
        // instead of crashing.
        if (pager.beginFakeDrag()) {
            try {
                pager.fakeDragBy(0);
                pager.endFakeDrag();
            } catch (IndexOutOfBoundsException e) {
                Logger.exception(e, "Prevented crash from Google code");
            }
        }
    }

    // Nudges the pager on the next message loop iteration
    private void schedulePagerNudge(final ViewPager pager) {
        // The Handler is created on the calling thread's looper, so the nudge runs on that thread
        // after the current adapter update has been processed.
        new Handler().post(() -> nudgePager(pager));
    }

    private void trackSharedUrl(MediaSource mediaSource, MediaType2 mediaType) {
        // The label joins the enum names, for example "LOCAL - VIDEO". Nothing is sent when
        // onResume has not yet fetched the tracker.
        if (analyticsTracker != null) {
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("track_shared_url")
                    .setAction("action_shared_url")
                    .setLabel(mediaSource.name() + " - " + mediaType.name())
                    .build());
        }
    }

    private boolean shouldShowTutorial(SharedPreferences sharedPreferences) {
        // Only the key's presence matters, and its stored value is never read.
        return !sharedPreferences.contains("SHOULD_SHOW_TUTORIAL");
    }

    private String extractFileName(String path) {
        // Returns the text after the last slash. For example, "/sdcard/Music/song.mp3" gives
        // "song.mp3" and a path ending in "/" gives an empty name. A path without any slash is
        // logged and titled "Shared Media".
        int index = path.lastIndexOf("/");
        String name = path;
        if (index == -1) {
            Logger.error("Weird filepath=%s", path);
            name = "Shared Media";
        } else {
            name = path.substring(index + 1);
        }
        return name;
    }

    private long getMediaDurationMs(String absoluteFilePath) {
        // The path is turned into a file URI. A null player means the file could not be opened,
        // and the duration stays 0. MediaPlayer reports milliseconds, and the player is released
        // right after reading.
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse("file://" + absoluteFilePath));
        int duration = 0;
        if (mp != null) {
            duration = mp.getDuration();
            mp.reset();
            mp.release();
        }
        return duration;
    }

    private void launchApp(String packageName) {
        // A package name containing "youtube" on a device whose manufacturer string contains
        // "Amazon", case-sensitive, only shows a snackbar. Otherwise the app opens if it has a
        // launch intent, or the store page opens.
        if (packageName.contains("youtube") && Build.MANUFACTURER.contains("Amazon")) {
            snackbar = SnackbarUtils.showSnackbar(this, R.string.youtube_not_supported_on_kindle);
        } else if (isAppInstalled(packageName)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(launchIntent);
        } else {
            openPlayStore(packageName);
        }
    }

    private boolean isAppInstalled(String packageName) {
        // Counts as installed only if the package exposes a launch intent, so installed apps
        // without a launcher entry go to the store.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        return launchIntent != null;
    }

    private void openPlayStore(String packageName) {
        // The market scheme is tried first. When no app handles it, the web store page opens in
        // whatever handles https.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void showUrlParsingDialog(String url) {
        // A previous parsing dialog is replaced in the same transaction. The parsed result comes
        // back through onUrlParsed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("UrlParsingDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogFragment urlProgressDialog = UrlParsingDialog.newInstance(url);
        urlProgressDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_UrlParsingDialog);
        ft.add(urlProgressDialog, "UrlParsingDialog").commitAllowingStateLoss();
    }

    @Override
    public void onUrlParsed(MediaInfo mediaInfo) {
        openDeviceActivity(mediaInfo);
    }

    private void handleViewUri(Uri uri, String type) {
        if (!TextUtils.isEmpty(uri.toString())) {
            try {
                String sourceUrl = URLDecoder.decode(uri.toString(), "UTF-8");
                String mediaUrl = uri.toString();
                MediaSource mediaSource = MediaSource.ONLINE;

                if (uri.toString().contains("file://")) {
                    String delims = "://";
                    String[] tokens = sourceUrl.split(delims);
                    mediaUrl = tokens.length > 1 ? tokens[1] : uri.toString();
                    mediaSource = MediaSource.LOCAL;
                }

                String title = extractFileName(mediaUrl);
                MediaType2 mediaType = null;
                if (type.startsWith("audio")) {
                    mediaType = MediaType2.AUDIO;
                } else if (type.startsWith("video")) {
                    mediaType = MediaType2.VIDEO;
                } else if (type.startsWith("image")) {
                    snackbar = SnackbarUtils.showSnackbar(this, R.string.image_share_string);
                    return;
                }

                // Duration is read only for local media when permission is already granted.
                // Without permission the media is parked with duration 0, and a request with code
                // 90 continues in onRequestPermissionsResult.
                if (mediaType != null) {
                    long duration = 0;
                    if (mediaSource == MediaSource.LOCAL && hasStoragePermission()) {
                        duration = getMediaDurationMs(mediaUrl);
                    }
                    MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(mediaType, mediaSource, mediaUrl, type)
                            .setTitle2(title)
                            .setDuration(duration)
                            .build();
                    if (mediaSource == MediaSource.LOCAL && !hasStoragePermission()) {
                        presenter.setPendingMediaInfo(mediaInfo);
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 90);
                    } else {
                        trackSharedUrl(mediaInfo.getSourceType(), mediaInfo.getMediaType());
                        openDeviceActivity(mediaInfo);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Logger.error(e.toString());
                snackbar = SnackbarUtils.showSnackbar(this, R.string.invalid_share_string);
            }
        }
    }

    private void handleSendIntent(Intent intent, String type) {
        // Only plain-text shares with EXTRA_TEXT are handled. Action and type are blanked first so
        // that later onResume calls, which handle getIntent() again, do not reopen the dialog.
        if ("text/plain".equals(type)) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                intent.setAction("");
                intent.setType("");
                showUrlParsingDialog(sharedText);
            }
        }
    }

    private void handleViewIntent(Intent intent, String type) {
        // The action is blanked and EXTRA_TEXT removed so the same intent is not handled again on
        // the next onResume. Intents without data are left untouched.
        Uri uri = intent.getData();
        if (uri != null) {
            intent.setAction("");
            intent.removeExtra(Intent.EXTRA_TEXT);
            handleViewUri(uri, type);
        }
    }

    private void handleIncomingIntent(Intent intent) {
        // Both action and type must be non-null. Only VIEW and SEND are acted on, and launcher
        // intents without a type do nothing.
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            Logger.debug("type=%s, action=%s, data=%s", intent.getType(), intent.getAction(), intent.getData());

            if (action != null && type != null) {
                if (Intent.ACTION_VIEW.equals(action) && type != null) {
                    handleViewIntent(intent, type);
                } else if (Intent.ACTION_SEND.equals(action) && type != null) {
                    handleSendIntent(intent, type);
                }
            }
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DevicesActivity.class);
    }

    private void refreshDevices(boolean clear) {
        // Every caller passes true, which empties the adapter and refreshes the presenter before
        // scanning. With either value the refresh button and loading indicator are hidden until
        // onDevicesChanged shows the button again.
        if (clear) {
            devicesAdapter.clear();
            presenter.refresh();
        }
        refreshImage.setVisibility(View.GONE);
        LoadingIndicator.hideLoading(this);
        presenter.scanForDevices(clear);
    }

    public static void nudgePager(ViewPager pager) {
        // Public static entry point for the nudge, which delegates to the private fake-drag
        // helper.
        DevicesActivity.performPagerFakeDrag(pager);
    }
}
