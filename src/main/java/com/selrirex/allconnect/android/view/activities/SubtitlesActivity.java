/*
 * Runs a flow of fragments in content_frame, each screen reporting back through a listener
 * interface this activity implements. It starts on ChooseSubtitlesFragment. Adding subtitles
 * checks the OpenSubtitles login off the main thread, then opens either the search
 * (QuickSuggestFragment) or the login screen; picking a search result opens
 * SelectSubtitleFragment. A ComponentFragment, found or added by tag, supplies the injection
 * component that getComponent and getComponentHolder hand out. The flow ends in finishWithChoice,
 * which returns the edited MediaInfo with RESULT_OK.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;
import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;
import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;
import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.ComponentFragment;
import unnamed.ComponentHolder;
import unnamed.ComponentProvider;
import unnamed.DefaultComponent;
import unnamed.SubtitleUtils;

/**
 * Hosts the subtitle screens for one video: the subtitles downloaded earlier, the OpenSubtitles
 * sign-in, the movie search and the subtitle list. The chosen subtitle goes back in the MediaInfo
 * of the result.
 */
public class SubtitlesActivity extends BaseActivity implements ComponentHolder, ComponentProvider,
        ChooseSubtitlesFragment.SubtitlesListener, QuickSuggestFragment.SubtitleListener,
        SelectSubtitleFragment.Callbacks, OpenSubtitleLoginFragment.LoginListener {

    /**
     * Key for both the launch extra and the result extra, so callers read the edited MediaInfo
     * under the same name.
     */
    public static final String MEDIA_INFO_ARG = "MEDIA_INFO_ARG";

    @Inject
    public AllConnectApplication application;

    private ComponentFragment componentFragment;
    /**
     * The MediaInfo that the subtitle callbacks edit and that finishWithChoice returns.
     */
    private MediaInfo mediaInfo;

    public static Intent createIntent(Context context, MediaInfo mediaInfo) {
        Intent intent = new Intent(context, SubtitlesActivity.class);
        intent.putExtra(MEDIA_INFO_ARG, mediaInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitles);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.subtitles_title);

        mediaInfo = getIntent().getParcelableExtra(MEDIA_INFO_ARG);

        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag first, so a recreated activity reuses the existing fragment and its
        // component instead of adding a second one.
        componentFragment = (ComponentFragment) fm.findFragmentByTag("SubtitlesComponentFragment");
        if (componentFragment == null) {
            componentFragment = ComponentFragment.newInstance();
            fm.beginTransaction().add(componentFragment, "SubtitlesComponentFragment").commit();
        }
        // Only on a fresh start; after recreation the fragment manager restores the current screen
        // and its back stack.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, ChooseSubtitlesFragment.newInstance(mediaInfo)).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        componentFragment.getComponent().injectSubtitlesActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back: it pops to the previous subtitle screen if one is stacked,
            // otherwise it closes the activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public DefaultComponent getComponent() {
        return componentFragment.getComponent();
    }

    @Override
    public Object getComponentHolder() {
        return getComponent();
    }

    /**
     * Each screen replaces the current one and joins the back stack, so Back returns to the
     * previous step.
     */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void finishWithChoice() {
        Intent result = new Intent();
        result.putExtra(MEDIA_INFO_ARG, mediaInfo);
        // The result carries mediaInfo as edited by the callback that called this.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onAddSubtitlesClicked() {
        // The login check runs on an io thread, and its result is handled on the main thread,
        // where the fragment transaction is made. A true result opens the search; false or any
        // error opens the login screen.
        SubtitleUtils.checkLogin(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean loggedIn) {
                        showScreen(loggedIn ? QuickSuggestFragment.newInstance(mediaInfo)
                                : OpenSubtitleLoginFragment.newInstance());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showScreen(OpenSubtitleLoginFragment.newInstance());
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void onSubtitleSelected(SubtitleInfo subtitle) {
        // The subtitle is added to the media and its ISO code recorded as the selected value
        // before returning.
        mediaInfo.addSubtitle(subtitle);
        mediaInfo.setSelectedSubtitleUri(subtitle.getIsoCode());
        finishWithChoice();
    }

    @Override
    public void onSubtitlesListUpdated() {
        // After the list is edited, the selection is cleared to an empty string and the activity
        // returns at once.
        mediaInfo.setSelectedSubtitleUri("");
        finishWithChoice();
    }

    @Override
    public void onFragmentReady() {
    }

    @Override
    public void onSubtitleSearchReady() {
    }

    @Override
    public void onSubtitleChosen(String iso639_3, QuickSuggest subsfile) {
        showScreen(SelectSubtitleFragment.newInstance(iso639_3, mediaInfo, subsfile));
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onLoginSucceeded() {
        // The login screen is popped first, so Back from the search skips it and goes to the
        // screen before it.
        getSupportFragmentManager().popBackStack();
        showScreen(QuickSuggestFragment.newInstance(mediaInfo));
    }

    @Override
    public void onLoginCancelled() {
        // Cancelling only shows a toast; the login screen stays until the user leaves it.
        Toast.makeText(this, R.string.open_subtitle_login_failed, Toast.LENGTH_LONG).show();
    }
}
