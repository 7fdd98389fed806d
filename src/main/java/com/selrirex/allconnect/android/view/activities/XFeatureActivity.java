/*
 * Hosts a pager of media fragments for one device and acts as the listener for its list fragments
 * and for the login flow. onCreate binds the toolbar, reads the device id and start position from
 * the launching intent, and finds or adds a fragment without a container that owns the
 * AuthSession. getSession and getComponent both read through that fragment, so they rely on
 * onCreate having run. Picking a stream opens a photo player, picking a tag swaps in a top-rated
 * list on the back stack, and an auth error opens the login dialog. Login state changes are passed
 * on to the pager's share fragments.
 */
package com.selrirex.allconnect.android.view.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.streambels.R;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.dialogs.SupportedLoginsDialog;
import com.selrirex.allconnect.android.view.fragments.LatestUploadsFragment;
import com.selrirex.allconnect.android.view.fragments.MyShareFragment;
import com.selrirex.allconnect.android.view.fragments.TagsFragment;
import com.selrirex.allconnect.android.view.fragments.TopRatedFragment;
import com.selrirex.allconnect.android.view.fragments.XFeaturePagerFragment;

import unnamed.LoginCallbacks;
import unnamed.AuthSession;
import unnamed.XFeatureComponentFragment;
import unnamed.MediaType2;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceDiscovery;

public class XFeatureActivity extends AWSLoginActivity
        implements LatestUploadsFragment.StreamListener, MyShareFragment.Listener,
                   TagsFragment.TagListener, TopRatedFragment.StreamListener,
                   LoginCallbacks {

    @Override
    public Object getComponent() { return getSession(); }

    /**
     * Intent extra keys used by both factories and read back in onCreate.
     */
    private static final String CALLING_CLASS_NAME_ARG = "CALLING_CLASS_NAME_ARG";
    private static final String DEVICE_ID_ARG = "DEVICE_ID_ARG";
    private static final String START_POSITION = "START_POSITION";

    /**
     * Same as createIntentAt with a start position of 0.
     */
    public static Intent createIntent(Context context, String callingClassName, String deviceId) {
        Intent intent = new Intent(context, XFeatureActivity.class);
        intent.putExtra(CALLING_CLASS_NAME_ARG, callingClassName);
        intent.putExtra(DEVICE_ID_ARG, deviceId);
        intent.putExtra(START_POSITION, 0);
        return intent;
    }

    public static Intent createIntentAt(Context context, String callingClassName, String deviceId, int startPosition) {
        Intent intent = new Intent(context, XFeatureActivity.class);
        intent.putExtra(CALLING_CLASS_NAME_ARG, callingClassName);
        intent.putExtra(DEVICE_ID_ARG, deviceId);
        intent.putExtra(START_POSITION, startPosition);
        return intent;
    }

    @InjectView(R.id.toolbar) Toolbar toolbar;

    private String deviceId;
    private XFeatureComponentFragment componentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xfeature);
        // Binding has to follow setContentView and come before setSupportActionBar, which would
        // otherwise receive a null toolbar.
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.xfeature_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        deviceId = getIntent().getStringExtra(DEVICE_ID_ARG);
        int startPosition = getIntent().getIntExtra(START_POSITION, 0);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the component fragment, so it is looked
        // up by tag first and only created when absent, keeping a single session owner.
        componentFragment = (XFeatureComponentFragment) fm
                .findFragmentByTag("DeviceComponentFragment");
        if (componentFragment == null) {
            componentFragment = XFeatureComponentFragment.newInstance(deviceId);
            fm.beginTransaction()
                    .add(componentFragment, "DeviceComponentFragment")
                    .commit();
        }

        // The pager is added only on a fresh start, and on recreation the restored pager is kept,
        // so startPosition takes effect only on the first launch.
        if (savedInstanceState == null) {
            Fragment pagerFragment = XFeaturePagerFragment.newInstance(startPosition);
            fm.beginTransaction()
                    .add(R.id.container, pagerFragment, "XFeaturePagerFragment")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_content, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_camera_content) {
            // Without storage permission a request is raised and the menu event falls through
            // without opening the media screen.
            if (!checkStoragePermission()) {
                return super.onOptionsItemSelected(item);
            }

            // A null pair array gives a scene transition with no shared elements.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null);
            Intent intent = MediaContentActivity.createIntent(this, deviceId, MediaType2.IMAGE);
            ActivityCompat.startActivity(this, intent, options.toBundle());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshLoginState() {
        refreshLoginUi();
    }

    @Override
    protected void refreshLoginUi() {
        // The instanceof test also covers the case where no fragment has that tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("XFeaturePagerFragment");
        if (fragment instanceof XFeaturePagerFragment) {
            ((XFeaturePagerFragment) fragment).refreshShareFragments();
        }
    }

    @Override
    public PendingIntent buildAuthIntent(@NonNull Context context,
                                         @NonNull AuthorizationRequest authRequest,
                                         @Nullable AuthorizationServiceDiscovery authServiceDiscovery) {
        // Relaunches this activity at start position 3, and CLEAR_TOP closes any activities above
        // an existing instance in the task.
        Intent intent = XFeatureActivity
                .createIntentAt(this, CALLING_CLASS_NAME_ARG, deviceId, 3)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (authServiceDiscovery != null) {
            // The discovery document travels as JSON text under the authServiceDiscovery extra.
            intent.putExtra("authServiceDiscovery",
                    authServiceDiscovery.docJson.toString());
        }
        // The request's hash serves as the request code, so different authorization requests get
        // separate PendingIntents instead of matching and reusing one.
        return PendingIntent.getActivity(context, authRequest.hashCode(), intent, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the session is re-attached to this activity each time it returns
        // to the foreground.
        componentFragment.getSession().attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(DEVICE_ID_ARG, deviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The pager gets the first chance to handle back, and the default handling, such as
        // popping the top-rated list, runs only when the pager does not consume the press.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("XFeaturePagerFragment");
        boolean consumed = false;
        if (fragment instanceof XFeaturePagerFragment) {
            XFeaturePagerFragment pagerFragment = (XFeaturePagerFragment) fragment;
            consumed = pagerFragment.onBackPressed();
        }

        if (!consumed) {
            super.onBackPressed();
        }
    }

    public AuthSession getSession() { return componentFragment.getSession(); }

    @Override
    public void onStreamTokenSelected(StreamToken token) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (Pair[]) null);
        Intent intent = PhotoPlayerActivity.createIntent(this, token);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    @Override
    public void onContentEmpty() {
        // NOP
    }

    @Override
    public void onAuthError() {
        onLoginRequested();
    }

    @Override
    public void onTagSelected(String tagId) {
        showTopRated(tagId);
    }

    private void showTopRated(String tagId) {
        Fragment fragment = TopRatedFragment.newInstanceWithTagId(tagId);
        // Replacing the container and adding the change to the back stack lets back return to the
        // pager.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "TopRatedFragment")
                .addToBackStack("TopRatedFragment")
                .commit();
    }

    @Override
    public void onLoginRequested() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under this tag is removed in the same transaction that shows
        // the new one, so this method never leaves two on screen.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SupportedLoginsDialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        SupportedLoginsDialog dialog = SupportedLoginsDialog.newInstance(getResources().getStringArray(R.array.amazon_login_providers_display_names));
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlutterDialogTheme);
        dialog.show(fragmentTransaction, "SupportedLoginsDialog");
    }

    public boolean checkStoragePermission() {
        boolean hasPermission = false;
        // Returns true only when write access is already granted; otherwise it asks for it with
        // request code 89 and returns false at once, since the answer arrives later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 89);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }
}
