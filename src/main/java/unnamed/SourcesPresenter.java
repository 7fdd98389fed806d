/*
 * Lists media sources for a SourcesView by running source discovery three times, one second apart,
 * and showing each newly found source once. Found sources are kept by id in devices, and
 * selectSource looks them up there. Only sources found since the last startRefreshing can
 * therefore be opened.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SourcesPresenter extends BasePresenter<SourcesView> {

    private final SourceDiscovery discovery;
    /**
     * Cleared at each startRefreshing. A source is added and shown only the first time its id
     * appears.
     */
    private final Map<String, Device2> devices = new HashMap<>();

    private final SourceDiscoveryListener discoveryListener = new SourceDiscoveryListener() {
        @Override
        public void onDiscoveryStarted() {

            SourcesPresenter.this.onDiscoveryStarted();
        }

        @Override
        public void onSourceDiscovered(Device2 device) {

            Logger.debug("onMediaServerDiscovered(name: %s, type: %s)",
                    device.getDeviceName(), device.getDeviceType());
            if (devices.containsKey(device.getDeviceId())) {
                Logger.debug("DMS %s already discovered.", device.getDeviceName());
            } else {
                devices.put(device.getDeviceId(), device);
                showSourceDiscovered(device);
            }
        }

        @Override
        public void onSourceUpdated(Device2 device) {

            Logger.debug("onMediaServerUpdated(%s)", device);
        }

        @Override
        public void onDiscoveryCompleted() {

            SourcesPresenter.this.onDiscoveryCompleted();
        }
    };

    @Inject public SourcesPresenter(SourceDiscovery discovery) {

        this.discovery = discovery;
    }

    private void reportError(CacheException error) {

        SourcesView sourcesView = getView();
        if (sourcesView != null)
            sourcesView.showError(error);
    }

    private void reportConnectionFailure(CacheException error, String deviceId) {

        SourcesView sourcesView = getView();
        if (sourcesView != null)
            sourcesView.showConnectionFailure(error, deviceId);
    }

    /**
     * Runs once per timer tick and restarts discovery with the shared listener. A CacheException
     * from starting discovery is shown on the view.
     */
    final void onRefreshTick(Long tick) {

        try {
            discovery.startDiscovery(discoveryListener);
        } catch (CacheException error) {
            reportError(error);
        }
    }

    private void showSourceDiscovered(Device2 source) {

        SourcesView sourcesView = getView();
        if (sourcesView != null) {
            Logger.debug("informSourceDiscovered: %s", source.getDeviceName());
            sourcesView.addSource(source.getDeviceName(), ImageUtils.getServerIcon(source), source.getDeviceId());
        }
    }

    private void onSourceSelected(Device2 device2) {

        SourcesView sourcesView = getView();
        if (sourcesView != null)
            sourcesView.openSource(device2.getDeviceId());
    }

    private void onDiscoveryStarted() {

        SourcesView sourcesView = getView();
        if (sourcesView != null)
            sourcesView.showDiscoveryStarted();
    }

    private void onDiscoveryCompleted() {

        SourcesView sourcesView = getView();
        if (sourcesView != null)
            sourcesView.showDiscoveryCompleted();
    }

    @Override protected void onAttach(SourcesView sourcesView) {bindView(sourcesView);}

    @Override public void onDetach(SourcesView sourcesView) {unbindView(sourcesView);}

    protected void bindView(SourcesView sourcesView) {
        super.onAttach(sourcesView);
        startRefreshing();
    }

    public void unbindView(SourcesView sourcesView) {
        discovery.stopDiscovery();
        super.onDetach(sourcesView);
    }

    /**
     * An id that is not in devices produces a CacheException with the message "Can't connect to
     * [id]". That error is reported together with the id, and no source is opened.
     */
    public void selectSource(final String deviceId) {
        Device2 device2 = devices.get(deviceId);
        if (device2 == null) {
            CacheException error = new CacheException("Can't connect to [" + deviceId + "]", null);
            reportConnectionFailure(error, deviceId);
            return;
        }

        onSourceSelected(device2);
    }

    /**
     * Ticks arrive at 0, 1000 and 2000 ms, and each is moved to the Android main thread before
     * onRefreshTick runs. The sequence then completes after take(3). Clearing devices first lets
     * sources found again in this round be shown anew.
     */
    public void startRefreshing() {
        devices.clear();

        // run discovery three times, one second apart
        Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                .take(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshTick);
    }
}
