/*
 * A search screen: text typed into the edit field is lower-cased and passed both to the list
 * adapter and to an injected presenter. The presenter answers through the SearchView methods,
 * clearing and adding suggestion rows or opening a chosen artist, album, playlist, media item or
 * stream. Taps on list rows are caught by a gesture detector fed from the RecyclerView's touch
 * interception, and a confirmed single tap sends the tapped suggestion to the presenter.
 * Navigation and error display go to the host activity, which must implement Callbacks and
 * ComponentHolder; the presenter is attached in onResume and detached in onPause.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.adapters.SearchListAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.ComponentHolder;
import unnamed.FragmentListener;
import unnamed.Logger;
import unnamed.SearchPresenter2;
import unnamed.SearchView;

/**
 * The item-touch listener is used only to watch touches: onInterceptTouchEvent always returns
 * false, so the list keeps its own scrolling.
 */
public class SearchListFragment extends Fragment implements SearchView, RecyclerView.OnItemTouchListener {
    private SearchListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Host activity, cast in onAttach and set to null in onDetach; showMedia and playStream check
     * it for null before use.
     */
    private Callbacks callbacks;
    /**
     * Built in onCreateView and fed each touch the list intercepts; it reports confirmed single
     * taps.
     */
    private GestureDetectorCompat gestureDetector;

    @InjectView(R.id.search_list)
    /* package */ RecyclerView listView;

    @InjectView(R.id.search_text)
    /* package */ EditText editText;

    /**
     * Filled by the activity's component in onActivityCreated, which runs before onResume attaches
     * it.
     */
    @Inject
    public SearchPresenter2 presenter;

    @Deprecated
    public SearchListFragment() {
    }

    /**
     * toggleSoftInput toggles, so if the keyboard is already showing this call hides it;
     * SHOW_FORCED keeps it open until it is explicitly hidden.
     */
    private void showSoftInput() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The null check makes this a no-op once the fragment has no activity; the window token of the
     * activity's content root names the window whose keyboard is hidden.
     */
    private void hideSoftInput() {
        if (getActivity() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public static Fragment newInstance() {
        return new SearchListFragment();
    }

    /**
     * Lower-cases once so adapter and presenter see the same text, e.g. "Beatles" reaches both as
     * "beatles"; toLowerCase uses the default locale.
     */
    private void filter(String text) {
        text = text.toLowerCase();
        adapter.setQuery(text);
        presenter.onQueryChanged(text);
    }

    /**
     * Hides the keyboard before the presenter acts on the chosen suggestion, which may lead to one
     * of the show methods opening another screen.
     */
    private void onItemClicked(int position) {
        hideSoftInput();
        presenter.onSuggestionSelected(adapter.getItem(position));
    }

    /**
     * This, showDeviceUnavailable, showConnectionError and showAuthenticationRequired all end in
     * the same onContentError call, so the host cannot tell them apart.
     */
    @Override
    public void showDisconnected() {
        callbacks.onContentError();
    }

    @Override
    public void showDeviceUnavailable() {
        callbacks.onContentError();
    }

    @Override
    public void onLoadFailed(Throwable throwable) {

    }

    @Override
    public void showMessage(String query) {

    }

    @Override
    public void clearItems() {
        adapter.clear();
    }

    @Override
    public void addResult(SearchPresenter2.Suggestion suggestion) {
        adapter.addItem(suggestion);
    }

    @Override
    public void showContent() {

    }

    @Override
    public void hideContent() {

    }

    @Override
    public void showArtist(ArtistInfo artistInfo) {
        callbacks.onArtistSelected(artistInfo);
    }

    @Override
    public void showAlbum(AlbumInfo albumInfo) {
        callbacks.onAlbumSelected(albumInfo);
    }

    @Override
    public void showPlaylist(PlaylistInfo playlistInfo) {
        callbacks.onPlaylistSelected(playlistInfo);
    }

    @Override
    public void showMedia(MediaInfo mediaInfo) {
        if (callbacks != null) {
            callbacks.onMediaSelected(mediaInfo);
        }
    }

    /**
     * Only IMAGE and OTHER stream types are handled; any other type does nothing, as does any
     * token while no host is attached. OTHER opens with showBrowser set to true.
     */
    @Override
    public void playStream(StreamToken token) {
        if (callbacks != null) {
            if (StreamToken.StreamType.IMAGE == token.getStreamType()) {
                callbacks.showImage(token);
            } else if (StreamToken.StreamType.OTHER == token.getStreamType()) {
                callbacks.openStream(token, true);
            }
        }
    }

    @Override
    public void showConnectionError() {
        callbacks.onContentError();
    }

    @Override
    public void showAuthenticationRequired() {
        callbacks.onContentError();
    }

    @Override
    public void showConnected() {

    }

    @Override
    public void showDeviceReady() {

    }

    /**
     * Injection relies on the activity being a ComponentHolder whose component also implements
     * this fragment's Injector; either cast throws otherwise.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Injector injector = (Injector) ((ComponentHolder) getActivity()).getComponent();
        injector.inject(this);
    }

    /**
     * The host activity must implement Callbacks or this cast throws a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks = (Callbacks) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.inject(this, view);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip re-measuring itself.
        listView.setHasFixedSize(true);
        listView.setItemAnimator(new DefaultItemAnimator());
        gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tap's coordinates pick the row under the finger; NO_POSITION covers touches
                // whose row has no current adapter position.
                View view = listView.findChildViewUnder(e.getX(), e.getY());
                int itemPosition = listView.getChildAdapterPosition(view);
                Logger.log("Item %d tapped", itemPosition);
                if (itemPosition != RecyclerView.NO_POSITION) {
                    onItemClicked(itemPosition);
                }
                // The result is ignored, because onInterceptTouchEvent discards the detector's
                // return value.
                return super.onSingleTapConfirmed(e);
            }
        });
        // Touches reach the gesture detector only through this registration and
        // onInterceptTouchEvent.
        listView.addOnItemTouchListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("Edit text onTextChanged");
                // Each keystroke re-runs filter on the whole field text, so the adapter and
                // presenter get the full query on every change.
                filter(editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true; other actions
                // return false so default handling goes on. The query sent here matches the one
                // already sent while typing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.log("Edit text search text changed");
                    filter(editText.getText().toString());
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        // Set to null before super.onDetach so later presenter results skip the host in the
        // null-checked methods.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false lets RecyclerView keep scrolling and means onTouchEvent below is never
        // called.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onPause() {
        // detach pairs with the attach in onResume, so the presenter holds this view only while
        // the screen is resumed.
        presenter.detach();
        hideSoftInput();
        super.onPause();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches this fragment as the view, with the activity's local class name as a second
        // argument whose use is up to the presenter.
        presenter.attach(this, getActivity().getLocalClassName());
        showSoftInput();
        editText.requestFocus();
        // Re-sends a query left in the field, for instance on returning to the screen, so the
        // freshly attached presenter gets it; an empty field sends nothing.
        String filter = editText.getText().toString();
        if (!TextUtils.isEmpty(filter)) {
            filter(filter);
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter exists only from here on, so filter, clearItems, addResult and onItemClicked
        // need the view to have been created.
        adapter = new SearchListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Implemented by the activity's component and called in onActivityCreated to fill the
     * presenter field.
     */
    public interface Injector {
        SearchListFragment inject(SearchListFragment fragment);
    }

    /**
     * Host contract; onContentError, used for every error state, comes from FragmentListener.
     */
    public interface Callbacks extends FragmentListener {
        void openStream(StreamToken token, boolean showBrowser);

        void onPlaylistSelected(PlaylistInfo playlistInfo);
        void showImage(StreamToken token);

        void onAlbumSelected(AlbumInfo albumInfo);

        void onArtistSelected(ArtistInfo artistInfo);

        void onMediaSelected(MediaInfo mediaInfo);
    }
}
