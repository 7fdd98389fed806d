/*
 * Lists subtitle search results for one media item and lets the user download one. newInstance
 * packs a language id, the media item and a quick suggestion into arguments, which onAttach reads
 * back into fields. onResume starts the injected presenter with them, and the presenter reports
 * through the SubtitleSearchView methods to show loading, fill the adapter or announce download
 * progress. A tapped row asks the presenter to download that subtitle, and a finished download
 * goes to the host activity's Callbacks.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.android.view.adapters.SelectSubtitleAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.ComponentHolder;
import unnamed.LoadingIndicator;
import unnamed.SearchSubtitles;
import unnamed.SubtitlePresenter2;
import unnamed.SubtitleSearchView;

public class SelectSubtitleFragment extends Fragment implements SubtitleSearchView {

    /**
     * These keys are written in newInstance and read in onAttach, so both must use the same
     * constants.
     */
    private static final String SUB_LANGUAGE_ID_ARG = "SUB_LANGUAGE_ID_ARG";
    private static final String QUICK_SUGGEST_ARG = "QUICK_SUGGEST_ARG";
    private static final String MEDIA_INFO_ARG = "MEDIA_INFO_ARG";

    private String languageId;
    /**
     * Host activity, cast in onAttach and set to null in onDetach; onSubtitleReady and onViewReady
     * skip it while it is null.
     */
    private Callbacks callbacks;
    private SelectSubtitleAdapter adapter;
    private QuickSuggest quickSuggest;
    private MediaInfo mediaInfo;

    @InjectView(R.id.found_subtitles)
    /* package */ RecyclerView foundSubtitles;


    @Inject
    public SubtitlePresenter2 presenter;

    public SelectSubtitleFragment() {
        // Required empty public constructor
    }

    public interface Callbacks {
        void onViewReady();

        void onSubtitleSelected(SubtitleInfo subtitleInfo);
    }

    public interface Injector {
        SelectSubtitleFragment inject(SelectSubtitleFragment fragment);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param languageId lang ID
     * @param mediaInfo media the subtitles are searched for
     * @param quickSuggest quick suggested subtitle
     * @return A new instance of fragment SelectSubtitleFragment.
     */
    public static Fragment newInstance(String languageId, MediaInfo mediaInfo, QuickSuggest quickSuggest) {
        SelectSubtitleFragment fragment = new SelectSubtitleFragment();
        // The values go into arguments because a fragment's arguments are restored when the
        // fragment is re-created, while plain fields are not.
        Bundle args = new Bundle();
        args.putString(SUB_LANGUAGE_ID_ARG, languageId);
        args.putParcelable(MEDIA_INFO_ARG, mediaInfo);
        args.putParcelable(QUICK_SUGGEST_ARG, quickSuggest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showSubtitles(List<SearchSubtitles> foundSubtitles) {
        // Hides the indicator started by showLoading before the results are added.
        LoadingIndicator.hide(getView());
        adapter.addAll(foundSubtitles);
    }

    @Override
    public void onSubtitleReady(SubtitleInfo subtitle) {
        if (callbacks != null) {
            callbacks.onSubtitleSelected(subtitle);
        }
    }

    @Override
    public void onDownloadStarted(SearchSubtitles subtitle) {
        Toast.makeText(getActivity(), getString(R.string.subtitle_download_started), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadFailed(Throwable error) {
        // A failed download also hides the indicator, so the screen does not stay in its loading
        // state.
        LoadingIndicator.hide(getView());
        Toast.makeText(getActivity(), getString(R.string.subtitle_download_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearSubtitles() {
        adapter.clear();
    }

    @Override
    public void showLoading() {
        LoadingIndicator.showLoadingView(getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the activity being a ComponentHolder whose component implements this
        // fragment's Injector; either cast throws otherwise.
        Injector injector = (Injector) ((ComponentHolder) getActivity()).getComponent();
        injector.inject(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Callbacks; reading arguments here fills mediaInfo before
        // onCreateView needs it.
        callbacks = (Callbacks) activity;
        Bundle args = getArguments();
        if (args != null) {
            languageId = args.getString(SUB_LANGUAGE_ID_ARG);
            quickSuggest = args.getParcelable(QUICK_SUGGEST_ARG);
            mediaInfo = args.getParcelable(MEDIA_INFO_ARG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_subtitle, container, false);
        ButterKnife.inject(this, view);
        // mediaInfo must be non-null here since its title goes to the adapter, so the fragment has
        // to be built by newInstance with a media item.
        adapter = new SelectSubtitleAdapter(mediaInfo.getTitle());
        adapter.setListener(new SelectSubtitleAdapter.SubtitleClickListener() {
            @Override
            public void onSubtitleClicked(SearchSubtitles subtitle) {
                // The download uses the same media item that came in through the arguments.
                presenter.downloadSubtitle(subtitle, mediaInfo);
            }
        });
        foundSubtitles.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        foundSubtitles.setLayoutManager(layoutManager);
        foundSubtitles.setHasFixedSize(true);
        foundSubtitles.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // detach pairs with the start call in onResume, so the presenter holds this view only
        // while the screen is resumed.
        presenter.detach();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume with the stored arguments and a fixed name, and the presenter
        // reports through this fragment's view methods.
        presenter.start(this, languageId, mediaInfo, quickSuggest, "SelectSubtitleFragment");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host the layout, adapter and list setup from onCreateView are in place.
        if (callbacks != null) {
            callbacks.onViewReady();
        }
    }
}
