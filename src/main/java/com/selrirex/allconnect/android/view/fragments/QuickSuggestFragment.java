/*
 * Lets the user pick a subtitle for one MediaInfo using a title field, a language spinner and a
 * list of suggestions for that title and language. onAttach takes the media from the arguments,
 * onCreateView builds the views and fills the title, and onResume attaches the
 * QuickSuggestPresenter with the media. The presenter sends the available languages to
 * showSuggestions, which preselects the device language. A language pick, the search button or the
 * keyboard search action then calls search with the language and the typed title. Results fill the
 * suggestion list, and a tapped suggestion goes with the current language to the host's
 * onSubtitleChosen.
 */
package com.selrirex.allconnect.android.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.android.view.adapters.QuickSuggestAdapter;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import unnamed.ComponentProvider;
import unnamed.LanguageAdapter;
import unnamed.LoadingIndicator;
import unnamed.Logger;
import unnamed.QuickSuggestPresenter;
import unnamed.QuickSuggestView;
import unnamed.SubtitleEntry;

/**
 * A QuickSuggestFragment to show a list of subtitle.
 */
public class QuickSuggestFragment extends Fragment implements QuickSuggestView {
	/**
	 * Injected in onActivityCreated; the spinner, editor and button handlers call it, so they
	 * depend on injection having run.
	 */
	@Inject
	public QuickSuggestPresenter presenter;

	@InjectView(R.id.subtitle_title)
	EditText subtitleTitle;
	@InjectView(R.id.languages_spinner)
	Spinner spinner;
	@InjectView(R.id.quick_suggests)
	RecyclerView quickSuggests;

	/**
	 * Created in onCreateView, so the presenter callbacks that use it need the view to exist.
	 */
	private QuickSuggestAdapter suggestAdapter;
	private LanguageAdapter languageAdapter;
	private SubtitleListener listener;

	/**
	 * Read from the arguments in onAttach; populateTitle and onResume both expect it, and
	 * newInstance is what puts it there.
	 */
	private MediaInfo mediaInfo;

	public interface SubtitleListener {
		void onSubtitleSearchReady();

		void onSubtitleChosen(String iso639_3, QuickSuggest subsfile);
	}

	public interface QuickSuggestComponent {
		QuickSuggestFragment inject(QuickSuggestFragment fragment);
	}

	/**
	 * Selection changes reach onItemSelected, including one made in code by showSuggestions. Each
	 * runs a search with the entry's getFileName value as the language and the title as typed at
	 * that moment.
	 */
	private void setupLanguageSpinner() {
		languageAdapter = new LanguageAdapter(getActivity(), R.layout.list_item_one_line_txt);
		spinner.setAdapter(languageAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SubtitleEntry entry = (SubtitleEntry) parent.getItemAtPosition(position);
				String lang = entry.getFileName();

				presenter.search(lang, subtitleTitle.getText().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Fills the title field with the media title so that the first search uses it unless the user
	 * edits it.
	 */
	private void populateTitle() {
		subtitleTitle.setText(mediaInfo.getTitle());
	}

	public static Fragment newInstance(MediaInfo mediaInfo) {
		Fragment fragment = new QuickSuggestFragment();
		Bundle b = new Bundle();
		b.putParcelable("MEDIA_INFO_ARG", mediaInfo);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Hides the loader and empties the suggestion list before the toast, so no earlier suggestions
	 * stay visible.
	 */
	@Override
	public void showSubtitleNotDiscovered() {
		LoadingIndicator.hide(getView());
		suggestAdapter.clear();

		Toast.makeText(getActivity(), getString(R.string.subtitle_not_discovered), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Languages are appended, then the entry matching the device language's three-letter ISO 639
	 * code is selected; an English locale, for example, gives eng. When nothing matches,
	 * indexOfItem returns -1 and the spinner keeps its current selection. Passing false skips
	 * animating.
	 */
	@Override
	public void showSuggestions(List<SubtitleEntry> subtitleEntries) {
		LoadingIndicator.hide(getView());

		languageAdapter.addItems(subtitleEntries);

		Locale deviceLocale = Locale.getDefault();
		Logger.debug("deviceLocale.getLanguage()=%s", deviceLocale.getISO3Language());
		int index = languageAdapter.indexOfItem(deviceLocale.getISO3Language());
		if (index > -1) {
			spinner.setSelection(index, false /*animate*/);
		}
	}

	/**
	 * The list is cleared first, so a null or empty result leaves it empty and only shows the
	 * toast; a duration of 0 is Toast.LENGTH_SHORT.
	 */
	@Override
	public void showQuickSuggestions(List<QuickSuggest> suggests) {
		LoadingIndicator.hide(getView());
		suggestAdapter.clear();

		if (suggests == null || suggests.size() == 0) {
			Toast.makeText(getActivity(), "no subtitle found", 0).show();
			return;
		}

		for (QuickSuggest suggest: suggests) {
			suggestAdapter.addSuggestion(suggest);
		}
	}

	/**
	 * The activity must implement ComponentProvider and its component QuickSuggestComponent, or
	 * the casts throw.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((QuickSuggestComponent) ((ComponentProvider) getActivity()).getComponent()).inject(this);
	}

	/**
	 * Throws ClassCastException if the activity is not a SubtitleListener; without arguments
	 * mediaInfo stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (SubtitleListener) activity;

		Bundle bundle = getArguments();
		if (bundle != null) {
			mediaInfo = bundle.getParcelable("MEDIA_INFO_ARG");
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quick_suggest, container, false);
		ButterKnife.inject(this, view);

		subtitleTitle.requestFocus();
		subtitleTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// Only the keyboard search action is consumed; other actions return false and get
				// default handling. With no language selected the search is skipped, but focus and
				// the soft keyboard are still dismissed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SubtitleEntry entry = (SubtitleEntry) spinner.getSelectedItem();
					if (entry != null) {
						String lang = entry.getFileName();

						presenter.search(lang, subtitleTitle.getText().toString());
					}

					subtitleTitle.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(subtitleTitle.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		suggestAdapter = new QuickSuggestAdapter();
		suggestAdapter.setListener(new QuickSuggestAdapter.SuggestionClickListener() {
			@Override
			public void onSuggestionClicked(QuickSuggest alias) {
				if (listener != null) {
					// The spinner's current entry supplies the language passed with the chosen
					// suggestion; nothing is sent once onDetach has cleared the listener.
					SubtitleEntry entry = (SubtitleEntry) spinner.getSelectedItem();
					String lang = entry.getFileName();
					listener.onSubtitleChosen(lang, alias);
				}
			}
		});
		quickSuggests.setAdapter(suggestAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		quickSuggests.setLayoutManager(layoutManager);
		quickSuggests.setHasFixedSize(true);
		quickSuggests.setItemAnimator(new DefaultItemAnimator());

		// Runs after ButterKnife.inject because both steps use the bound spinner and title field.
		setupLanguageSpinner();
		populateTitle();

		return view;
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Pairs with attachMedia in onResume, so the presenter updates this view only while it is
		// resumed.
		presenter.detach();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attaches under the fixed tag QuickSuggestFragment with the media read in onAttach.
		presenter.attachMedia(this, mediaInfo, "QuickSuggestFragment");
	}

	@OnClick(R.id.search_subtitle)
	void onSearchSubtitleClicked() {
		// Does nothing until a language is selected, for example before showSuggestions has filled
		// the spinner.
		SubtitleEntry entry = (SubtitleEntry)spinner.getSelectedItem();
		if (entry == null) {
			return;
		}
		String lang = entry.getFileName();
		presenter.search(lang, subtitleTitle.getText().toString());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Tells the host that the search view exists, once per created view, while a listener is
		// attached.
		if (listener != null) {
			listener.onSubtitleSearchReady();
		}
	}

	@Override
	public void clearMedia() {
		// Clears both the suggestions and the languages, so showSuggestions must refill the
		// spinner before the next search can run.
		suggestAdapter.clear();
		languageAdapter.clear();
	}

	@Override
	public void showLoading() {
		// showLoading and showSearchLoading show the same indicator over the fragment's root view;
		// the result and error callbacks hide it again.
		LoadingIndicator.showLoadingView(getView());
	}

	@Override
	public void showLoadError() {
		LoadingIndicator.hide(getView());
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(getActivity(), getString(R.string.subtitle_language_discovery_failed), 0).show();
	}

	@Override
	public void showSearchLoading() {
		LoadingIndicator.showLoadingView(getView());
	}
}
