/*
 * A bottom-anchored dialog that acts as the view of a SourcesPresenter: the presenter pushes
 * discovery state and found sources into it, and it sends refresh and selection requests back.
 * onCreateView binds the widgets, builds the list with its adapter and installs a gesture detector
 * for taps on rows. It then receives the presenter by injection through the host activity's
 * component. The presenter is attached in onResume and detached in onStop. A confirmed tap on a
 * row dismisses the dialog and asks the presenter to select that device, and results reach the
 * host activity through Callback.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.allconnect.android.view.adapters.SourcesListAdapter;
import com.selrirex.streambels.R;

import javax.inject.Inject;

import unnamed.CacheException;
import unnamed.ComponentHolder;
import unnamed.Logger;
import unnamed.SourcesPresenter;
import unnamed.SourcesView;

/**
 * The dialog for the selection of an available DMS.
 *
 * <p>
 * It shows the list of available DMS sources. When a DMS is selected then the dialog will be closed and the
 * selection is passed on to the presenter.
 * </p>
 */
public class DmsSelectionDialog extends DialogFragment implements SourcesView, RecyclerView.OnItemTouchListener {

    /**
     * Dependency injection point.
     */
    public interface Component {
        /**
         * Called by onCreateView with this dialog, to fill the injected presenter field.
         */
        DmsSelectionDialog inject(DmsSelectionDialog dialog);
    }

    /**
     * Created in onCreateView. addSource appends to it and refreshSources clears it.
     */
    private SourcesListAdapter adapter;

    /**
     * Null until onCreateView runs the component injection, so presenter calls depend on the view
     * having been created.
     */
    @Inject
    public SourcesPresenter presenter;

    @InjectView(R.id.bottom_sheet_title)
    TextView title;
    @InjectView(R.id.listRecyclerView)
    RecyclerView sourcesList;
    @InjectView(R.id.refresh_sources_img)
    ImageView refreshImg;
    @InjectView(R.id.loading_animation_container)
    FrameLayout indicatorRefreshContainer;
    @InjectView(R.id.loading_animation)
    ProgressBar loadingAnimation;

    /**
     * The host activity, cast in onAttach, so it must implement Callback.
     */
    private Callback callback;

    /**
     * Turns the raw touches passed in by onInterceptTouchEvent into confirmed single taps.
     */
    private GestureDetectorCompat gestureDetector;

    public interface Callback {
        /**
         * Called when a source has been selected.
         *
         * @param targetDeviceId Target ID of the selected source.
         */
        void onDmsSelected(String targetDeviceId);

        /**
         * Reached from showConnectionFailure with the failure and the id of the source that
         * failed.
         */
        void onSourceSelected(CacheException exception, String deviceId);

    }

    public static DmsSelectionDialog newInstance() {
        return new DmsSelectionDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = (Callback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside closes the dialog without selecting anything.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_source_selection, container, false);
        ButterKnife.inject(this, view);
        title.setText(R.string.select_dms);

        adapter = new SourcesListAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        sourcesList.setLayoutManager(layoutManager);
        sourcesList.setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // re-measuring itself.
        sourcesList.setHasFixedSize(true);

        gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View child = sourcesList.findChildViewUnder(e.getX(), e.getY());
                int position = sourcesList.getChildAdapterPosition(child);

                // Taps that do not resolve to an adapter position select nothing.
                if (position != RecyclerView.NO_POSITION) {
                    SourcesListAdapter.Source source = adapter.getSource(position);
                    Logger.debug("Item %s tapped", source.getDeviceName());

                    selectSource(source);
                }

                // onInterceptTouchEvent ignores the detector's result, so this return value has no
                // effect on touch handling.
                return super.onSingleTapConfirmed(e);
            }
        });

        // The dialog watches the list's whole touch stream itself instead of setting click
        // listeners on each row.
        sourcesList.addOnItemTouchListener(this);

        ((Component) ((ComponentHolder) getActivity()).getComponent()).inject(this);

        // By this point the host activity, which must implement ComponentHolder and return a
        // Component, has injected the presenter that onResume relies on.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // From here the presenter can call back into this view, and it is given the host
        // activity's local class name as well.
        presenter.attach(this, getActivity().getLocalClassName());
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then no sizing is
        // applied.
        if (dialog != null) {
            int maxDialogHeight = getResources().getDimensionPixelSize(R.dimen.sources_selection_max_height);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            // The height is half the screen, capped by the max-height dimension. For example, a
            // 1920 px screen with a 700 px cap gives min(960, 700) = 700.
            int dialogHeightInPixels = Math.min(heightPixels / 2, maxDialogHeight);

            // Apply the new parameters, first set the position based on gravity and then set the size of the dialog.
            params.x = 0;
            params.y = 0;

            // Spans the full screen width and sits on the bottom edge, like a bottom sheet.
            params.width = widthPixels;
            params.height = dialogHeightInPixels;
            params.gravity = Gravity.BOTTOM;

            dialog.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStop() {
        // Detaches before the superclass stop runs, which ends the attachment made in onResume.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void showDiscoveryStarted() {
        // While discovery runs, the spinner replaces the refresh button, so no new refresh can be
        // started until showDiscoveryCompleted.
        loadingAnimation.setVisibility(View.VISIBLE);
        refreshImg.setVisibility(View.GONE);
    }

    @Override
    public void showDiscoveryCompleted() {
        loadingAnimation.setVisibility(View.GONE);
        refreshImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(CacheException exception) {}

    @Override
    public void addSource(String id, @DrawableRes int drawableId, String deviceName) {
        // Each reported source is appended to the list; only refreshSources clears it.
        adapter.add(SourcesListAdapter.Source.create(id, deviceName, drawableId));
    }

    @Override
    public void showConnectionFailure(CacheException exception, String sourceId) {
        // Hands the presenter's failure for that source to the host activity.
        callback.onSourceSelected(exception, sourceId);
    }

    @Override
    public void openSource(String dmsId) {
        // Passes the id the presenter chose to open to the host activity.
        callback.onDmsSelected(dmsId);
    }

    @OnClick(R.id.refresh_sources_img)
    public void onRefreshButtonClicked() {
        refreshSources();
    }

    private void refreshSources() {
        // Clears the list first so the new discovery's sources are not added after the old ones.
        adapter.clear();
        presenter.startRefreshing();
    }

    private void selectSource(SourcesListAdapter.Source source) {
        // Closes the dialog, then gives the presenter only the device id of the tapped source.
        dismiss();
        presenter.selectSource(source.getDeviceId());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Every touch is fed to the detector, but returning false leaves the event with the list,
        // so scrolling works as usual.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Nothing needs to be done here.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
