/*
 * Sets three fields of the application from providers. The constructor checks the providers with
 * assert, which runs only when assertions are enabled, so a null provider otherwise fails later at
 * get(). injectMembers takes any object and casts it, so the raw interface accepts objects it
 * cannot inject.
 */
package unnamed;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

/**
 * Injects eventBus, deviceListenerRegistry and streamControllers into the application, calling each
 * provider's get() on every injection.
 */
public final class ApplicationMembersInjector implements MembersInjector {
  private final Provider<EventBus> eventBusProvider;
  private final Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;
  private final Provider<Map<StreamToken, StreamController>> streamControllersProvider;

  public ApplicationMembersInjector(Provider<EventBus> eventBusProvider, Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
                                    Provider<Map<StreamToken, StreamController>> streamControllersProvider) {
    // Checked only when assertions are enabled. Otherwise a null provider is stored and fails with
    // a NullPointerException at the first injection.
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert deviceListenerRegistryProvider != null;
    this.deviceListenerRegistryProvider = deviceListenerRegistryProvider;
    assert streamControllersProvider != null;
    this.streamControllersProvider = streamControllersProvider;
  }

  public static MembersInjector<AllConnectApplication> create(Provider<EventBus> eventBusProvider, Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
                                                              Provider<Map<StreamToken, StreamController>> streamControllersProvider) {
    return new ApplicationMembersInjector(eventBusProvider, deviceListenerRegistryProvider, streamControllersProvider);
  }

  public void injectApplication(AllConnectApplication instance) {
    // Fails with a clear message before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether two injections share one bus depends on the
    // provider.
    instance.eventBus = eventBusProvider.get();
    instance.deviceListenerRegistry = deviceListenerRegistryProvider.get();
    instance.streamControllers = streamControllersProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // A non-application object throws ClassCastException here.
    injectApplication((AllConnectApplication) instance);
  }
}
