package com.selrirex.allconnect.android;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.streambels.R;

import java.util.Map;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;
import unnamed.AppComponent;
import unnamed.AppComponent2;
import unnamed.AppModule;
import unnamed.DeviceListenerRegistry;
import unnamed.ScreenEvent;
import unnamed.StreamController;
import unnamed.TrackingEvent;

/**
 * Builds the app component at process start and sends the presenters' tracking and screen events
 * to the analytics tracker.
 */
public class AllConnectApplication extends Application {
    /**
     * Name of the private preferences file that keeps the AirPlay passwords.
     */
    public static final String airplayName = "airplay_passwords";

    private static AppComponent component;

    @Inject
    public EventBus eventBus;
    @Inject
    public DeviceListenerRegistry deviceListenerRegistry;
    @Inject
    public Map<StreamToken, StreamController> streamControllers;

    private Tracker tracker;

    public static AppComponent getComponent() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        component = AppComponent2.newBuilder().setAppModule(new AppModule(this)).build();
        component.injectApplication(this);
        eventBus.register(this);
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public boolean isRemoveAdsPurchased() {
        return getComponent().getStorage().isPurchased(getString(R.string.remove_ads_sku));
    }

    public void onEvent(TrackingEvent event) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .build());
    }

    public void onEvent(ScreenEvent event) {
        Tracker screenTracker = getTracker();
        screenTracker.setScreenName(event.getName());
        screenTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
