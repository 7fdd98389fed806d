package com.selrirex.allconnect.android.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.dialogs.DmsSelectionDialog;
import com.selrirex.allconnect.android.view.dialogs.SupportedOnlinesDialog;
import com.selrirex.allconnect.android.view.dialogs.SupportedSourcesDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.Arrays;

import javax.inject.Inject;

import unnamed.AppUtils;
import unnamed.CacheException;
import unnamed.ComponentHolder;
import unnamed.DeviceComponentFragment;
import unnamed.DeviceDisconnectedException;
import unnamed.Logger;
import unnamed.MainMenuPresenter;
import unnamed.MainMenuView;
import unnamed.MediaType2;
import unnamed.SessionStatusCallbackImpl;
import unnamed.SnackbarUtils;

/**
 * The main menu of one device. The presenter fills the menu with the media the device plays; the
 * items open the media lists, the media servers, the online channels and the web browser. Media
 * handed over in the intent is streamed to the device once it is shown.
 */
public class DeviceActivity extends BaseActivity implements ComponentHolder, MainMenuView, DmsSelectionDialog.Callback,
        SupportedOnlinesDialog.SourceSelectionListener, SupportedSourcesDialog.SourceListener, MiniPlayerFragment.PlayerCallbacks {
    private static final String DEVICE_ID_ARG = "DEVICE_ID_ARG";
    private static final String DEVICE_ICON_ARG = "DEVICE_ICON_ARG";
    private static final String DEVICE_NAME_ARG = "DEVICE_NAME_ARG";
    private static final String MEDIA_INFO_ARG = "MEDIA_INFO_ARG";
    private static final String CALLER_ARG = "CALLER_ARG";

    @Inject
    public AllConnectApplication application;
    @Inject
    public MainMenuPresenter presenter;

    private DeviceComponentFragment componentFragment;
    private String deviceId;
    private ImageView deviceIcon;
    private ViewGroup menuItems;
    private boolean passwordTried;
    private AlertDialog passwordDialog;

    public static Intent createIntent(Context context, String deviceId, @DrawableRes int iconRes, String idOrName,
                                      MediaInfo mediaInfo, String caller) {
        return new Intent(context, DeviceActivity.class)
                .putExtra(DEVICE_ID_ARG, deviceId)
                .putExtra(DEVICE_ICON_ARG, iconRes)
                .putExtra(DEVICE_NAME_ARG, idOrName)
                .putExtra(MEDIA_INFO_ARG, mediaInfo)
                .putExtra(CALLER_ARG, caller);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceId = getIntent().getStringExtra(DEVICE_ID_ARG);
        deviceIcon = (ImageView) findViewById(R.id.device_image);
        ViewCompat.setTransitionName(deviceIcon, "device:image");
        int iconRes = getIntent().getIntExtra(DEVICE_ICON_ARG, -1);
        if (iconRes > 0) {
            deviceIcon.setImageResource(iconRes);
        }
        menuItems = (ViewGroup) findViewById(R.id.menu_items);

        FragmentManager fragmentManager = getSupportFragmentManager();
        componentFragment = (DeviceComponentFragment) fragmentManager.findFragmentByTag("DeviceComponentFragment");
        if (componentFragment == null) {
            componentFragment = DeviceComponentFragment.newInstance(deviceId);
            fragmentManager.beginTransaction().add(componentFragment, "DeviceComponentFragment").commit();
        }

        if (savedInstanceState == null) {
            // The mini players start hidden and show themselves while their stream plays.
            Fragment batterySaveMode = BatterySaveModeFragment.newInstance();
            Fragment audioVideoPlayer = MiniPlayerFragment.newInstance(StreamToken.fromDeviceId(deviceId, MediaType2.AUDIO));
            Fragment photoPlayer = MiniPlayerFragment.newInstance(StreamToken.fromDeviceId(deviceId, MediaType2.IMAGE));
            fragmentManager.beginTransaction()
                    .replace(R.id.battery_save_mode_frame, batterySaveMode, "BatterySaveModeFragment_DeviceActivity")
                    .replace(R.id.miniplayer_frame, audioVideoPlayer, "MiniPlayerFragment_audiovideo")
                    .replace(R.id.miniplayer_frame_photo, photoPlayer, "MiniPlayerFragment_photo")
                    .hide(batterySaveMode)
                    .hide(audioVideoPlayer)
                    .hide(photoPlayer)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        componentFragment.getComponent().inject(this);
        presenter.attach(this, getLocalClassName());

        String name = presenter.getDeviceName();
        getSupportActionBar().setTitle(TextUtils.isEmpty(name) ? getIntent().getStringExtra(DEVICE_NAME_ARG) : name);
        menuItems.removeAllViews();
        presenter.buildMenu();
        presenter.checkStreamAvailability();
        streamSharedMedia();
    }

    @Override
    protected void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The media is removed from the intent once it is handed on, so it is streamed only once.
     */
    private void streamSharedMedia() {
        MediaInfo mediaInfo = getIntent().getParcelableExtra(MEDIA_INFO_ARG);
        if (mediaInfo == null) {
            return;
        }
        try {
            StreamToken token = presenter.createStreamToken(mediaInfo);
            getIntent().removeExtra(MEDIA_INFO_ARG);
            AppUtils.playAdIfNeeded(vungle, token, true, application.isRemoveAdsPurchased());
            if (mediaInfo.getMediaType() == MediaType2.IMAGE) {
                onStreamSelected(token);
            } else {
                onStreamChanged(token, false);
            }
        } catch (DeviceDisconnectedException e) {
            SnackbarUtils.showDisconnectedSnackbar(this);
        }
    }

    private void showDialog(DialogFragment dialog, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous == null) {
            dialog.show(fragmentManager, tag);
        }
    }

    private void openOnlineChannel(String source) {
        if ("dropbox".equalsIgnoreCase(source)) {
            startActivity(FileBrowserActivity.newDropboxIntent(this, deviceId));
        } else if ("facebook".equalsIgnoreCase(source)) {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                startActivity(FacebookMediaContentActivity.createIntent(this, deviceId, MediaType2.IMAGE, session.getAccessToken()));
            } else {
                Session.openActiveSession(this, true, Arrays.asList("public_profile", "user_photos"), SessionStatusCallbackImpl.create(this));
            }
        } else {
            Intent result = new Intent()
                    .putExtra("PACKAGE_NAME_ARG", getChannelPackage(source))
                    .putExtra("DEVICE_ID_ARG", deviceId);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    private String getChannelPackage(String source) {
        String[] names = getResources().getStringArray(R.array.supported_onlines);
        String[] packages = getResources().getStringArray(R.array.supported_online_packages);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(source)) {
                return packages[i];
            }
        }
        return source;
    }

    @Override
    public void addItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener listener) {
        View item = LayoutInflater.from(this).inflate(R.layout.device_menu_item, menuItems, false);
        ((ImageView) item.findViewById(R.id.icon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.title)).setText(titleRes);
        item.setOnClickListener(listener);
        menuItems.addView(item);
    }

    @Override
    public void setDeviceIcon(@DrawableRes int iconRes) {
        deviceIcon.setImageResource(iconRes);
    }

    /**
     * The servers item: the media servers of the network.
     */
    @Override
    public void showBrowser() {
        showDialog(DmsSelectionDialog.newInstance(), "DmsSelectionDialog");
    }

    /**
     * The online item: the channels and the cloud storage.
     */
    @Override
    public void showVideos() {
        showDialog(SupportedOnlinesDialog.newInstance(getResources().getStringArray(R.array.supported_onlines)), "SupportedOnlinesDialog");
    }

    /**
     * The browser item: the web browser.
     */
    @Override
    public void showPhotos() {
        startActivity(BrowserActivity.createIntent(this, deviceId, getLocalClassName()));
    }

    @Override
    public void showMusic() {
        startActivity(MediaContentActivity.createIntent(this, deviceId, MediaType2.AUDIO));
    }

    @Override
    public void showVideoList() {
        startActivity(MediaContentActivity.createIntent(this, deviceId, MediaType2.VIDEO));
    }

    @Override
    public void showPhotoList() {
        startActivity(MediaContentActivity.createIntent(this, deviceId, MediaType2.IMAGE));
    }

    @Override
    public void showConnectionError() {
        SnackbarUtils.showDisconnectedSnackbar(this);
    }

    @Override
    public void showConnected() {
        presenter.postDeviceEvent();
        streamSharedMedia();
    }

    /**
     * The device is not connected (yet): a connect is on its way.
     */
    @Override
    public void showDisconnected() {
        SnackbarUtils.showSnackbar(this, R.string.device_connecting);
    }

    @Override
    public void showDeviceReady() {
    }

    /**
     * A password saved for the device (AllConnectApplication.airplayName) is tried first; else, or
     * when it was refused, the password is asked for and saved.
     */
    @Override
    public void showAuthenticationRequired() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            return;
        }
        final SharedPreferences passwords = getSharedPreferences(AllConnectApplication.airplayName, Context.MODE_PRIVATE);
        String saved = passwords.getString(deviceId, "");
        if (!passwordTried && !TextUtils.isEmpty(saved)) {
            passwordTried = true;
            presenter.setPassword(saved);
            return;
        }
        if (passwordTried) {
            passwords.edit().remove(deviceId).commit();
            SnackbarUtils.showSnackbar(this, R.string.invalid_password);
        }
        passwordTried = true;
        final EditText input = new EditText(this);
        input.setId(R.id.device_password);
        passwordDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.enter_password)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_confirmation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = input.getText().toString();
                        passwords.edit().putString(deviceId, password).commit();
                        presenter.setPassword(password);
                    }
                })
                .setNegativeButton(R.string.no_confirmation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The device is gone or was disconnected from the menu: back to the device list.
     */
    @Override
    public void showDeviceUnavailable() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDmsSelected(String targetDeviceId) {
        startActivity(FileBrowserActivity.newDmsIntent(this, deviceId, targetDeviceId));
    }

    @Override
    public void onSourceSelected(CacheException exception, String deviceId) {
        SnackbarUtils.showSnackbar(this, R.string.fail_connect_dms);
    }

    @Override
    public void onSourceSelected(String source) {
        openOnlineChannel(source);
    }

    @Override
    public void onSourceConnectRequested(String source) {
        openOnlineChannel(source);
    }

    @Override
    public void onDropboxSourceSelected(String source) {
        startActivity(FileBrowserActivity.newDropboxIntent(this, deviceId));
    }

    @Override
    public void onStreamChanged(StreamToken token, boolean fromMiniPlayer) {
        startActivity(FullScreenPlayerActivity.createIntent(this, token, false));
    }

    @Override
    public void onStreamSelected(StreamToken token) {
        startActivity(PhotoPlayerActivity.createIntent(this, token));
    }

    /**
     * A Facebook session change: a failed sign-in is reported on the screen, an opened session shows its photos.
     */
    public static void onSessionStatusChanged(DeviceActivity activity, Session session, SessionState state, Exception exception) {
        Logger.debug("Facebook session state=%s", state);
        if (exception != null) {
            Logger.error(exception, "Facebook session failed");
            SnackbarUtils.showSnackbar(activity, R.string.fail_connect_source);
        } else if (state == SessionState.OPENED) {
            activity.startActivity(FacebookMediaContentActivity.createIntent(activity, activity.deviceId, MediaType2.IMAGE, session.getAccessToken()));
        }
    }

    @NonNull
    @Override
    public Object getComponent() {
        return componentFragment.getComponent();
    }

    @NonNull
    @Override
    public Object getComponentHolder() {
        return getComponent();
    }
}
