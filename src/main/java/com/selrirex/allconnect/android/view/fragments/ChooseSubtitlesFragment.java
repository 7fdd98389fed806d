/*
 * Lists the subtitles a presenter finds for one media item and forwards the user's choices to the
 * host activity. newInstance stores the MediaInfo in the arguments; onAttach reads it back and
 * casts the activity to SubtitlesListener. onViewCreated builds a SubtitlesAdapter whose callbacks
 * are relayed to that listener. The presenter is attached with the media item in onResume and
 * detached in onPause, where the adapter is also cleared, so the list is refilled through
 * onSubtitlesLoaded each time the fragment resumes.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.android.view.adapters.SubtitlesAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import unnamed.ComponentProvider;
import unnamed.SubtitlePresenter;
import unnamed.SubtitleView;

public class ChooseSubtitlesFragment extends Fragment implements SubtitleView {

    private SubtitlesAdapter subtitlesAdapter;

    @InjectView(R.id.available_subtitles)
    RecyclerView subtitlesRecyclerView;

    @InjectView(R.id.tv_no_subtitles_found)
    TextView noSubtitles;

    @Inject
    public SubtitlePresenter presenter;

    private MediaInfo mediaInfo;

    public interface SubtitlesListener {
        void onAddSubtitlesClicked();

        void onSubtitleSelected(SubtitleInfo subtitle);
        void onSubtitlesListUpdated();
        void onFragmentReady();
    }

    private SubtitlesListener listener;

    public static Fragment newInstance(MediaInfo mediaInfo) {
        ChooseSubtitlesFragment fragment = new ChooseSubtitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable("MEDIA_INFO_ARG", mediaInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public interface ChooseSubtitlesInjector {
        ChooseSubtitlesFragment inject(ChooseSubtitlesFragment chooseSubtitlesFragment);
    }

    @Override
    public void onSubtitlesLoaded(List<SubtitleInfo> subtitles) {

        // An empty result shows the message and hides the list, but leaves the adapter's contents
        // as they are.
        if (subtitles.isEmpty()) {
            subtitlesRecyclerView.setVisibility(View.GONE);
            noSubtitles.setVisibility(View.VISIBLE);
        } else {

            // Append an empty subtitle entry
            subtitles.add(new SubtitleInfo.SubtitleInfoBuilder("", "", new HashMap<SubtitleInfo.SubtitleFormat, String>()).build());

            // The passed list itself gains the blank entry, so it must accept add. For three
            // loaded subtitles the adapter receives four rows.
            subtitlesAdapter.addAll(subtitles);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ChooseSubtitlesInjector)((ComponentProvider)getActivity()).getComponent()).inject(this);
    }

    @OnClick(R.id.add_subtitles)
    void onAddSubtitlesClicked() {
        if (listener != null) {
            listener.onAddSubtitlesClicked();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SubtitlesListener, or this cast throws
        // ClassCastException.
        listener = (SubtitlesListener) activity;
        Bundle args = getArguments();
        if (args != null) {
            mediaInfo = (MediaInfo) args.getParcelable("MEDIA_INFO_ARG");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_subtitles, container, false);
        ButterKnife.inject(this, view);

        // Set the text on no subtitles found
        String noSubtitlesFoundText = getResources().getString(R.string.no_subtitles_found, mediaInfo.getTitle());
        // Relies on onAttach having read mediaInfo from the newInstance arguments, since its title
        // fills the message.
        noSubtitles.setText(noSubtitlesFoundText);

        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        presenter.detach();
        // Clearing here keeps the reload in onResume from appending onto rows left over from the
        // previous session.
        subtitlesAdapter.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is non-null while the fragment is resuming, and the presenter was already
        // injected in onActivityCreated.
        presenter.attachWithMediaInfo(this, mediaInfo, getActivity().getLocalClassName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host is told the fragment is ready before the adapter and layout manager below
        // exist.
        if (listener != null)
            listener.onFragmentReady();

        subtitlesAdapter = new SubtitlesAdapter(mediaInfo);

        // Turning a subtitle off is reported to the host as a list update. A selection passes the
        // chosen SubtitleInfo through unchanged.
        subtitlesAdapter.setListener(new SubtitlesAdapter.SubtitleSelectionListener() {
            @Override
            public void onTurnOffSubtitle() {
                if (listener != null) {
                    listener.onSubtitlesListUpdated();
                }
            }

            @Override
            public void onSubtitleSelected(SubtitleInfo subtitle) {
                if (listener != null) {
                    listener.onSubtitleSelected(subtitle);
                }
            }
        });
        subtitlesRecyclerView.setAdapter(subtitlesAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subtitlesRecyclerView.setLayoutManager(layoutManager);

        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        subtitlesRecyclerView.setHasFixedSize(true);
        subtitlesRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void updateEmptyState() {
        // Any row counts, including the blank entry appended in onSubtitlesLoaded.
        if (subtitlesAdapter.getItemCount() > 0) {
            noSubtitles.setVisibility(View.GONE);
            subtitlesRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noSubtitles.setVisibility(View.VISIBLE);
            subtitlesRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearSubtitles() {
        // Only the adapter is emptied; updateEmptyState is what sets the visibility.
        subtitlesAdapter.clear();
    }
}
