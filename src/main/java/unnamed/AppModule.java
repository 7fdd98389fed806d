/*
 * Supplies the application-wide objects: a billing manager built from a billing config that holds
 * the application and a public key, a media repository and shared preferences tied to the
 * application, an event bus, a device listener registry with its app id and device name, a stream
 * map, an album art loader and a local device. Every provider except newScheduler and
 * getApplication carries @Singleton. provideBillingManager, provideAppSettings and
 * provideSharedPreferences take their input as a parameter, so the caller must resolve it first.
 * The other providers read the application field set in the constructor.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.streambels.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

public final class AppModule {

  private final AllConnectApplication application;

  public AppModule(AllConnectApplication application) {
    this.application = application;
  }

  @Singleton
  BillingManager provideBillingManager(BillingConfig storage) {
    return new BillingManager(storage);
  }

  @Singleton
  MediaRepository provideAppSettings(AllConnectApplication application) {
    return MediaRepository.create(application);
  }

  @Singleton
  SharedPreferences provideSharedPreferences(AllConnectApplication application) {
    // Opens the preferences file "myapp" in private mode, so only this app can read it; Android
    // returns the same SharedPreferences object for the same name.
    return application.getSharedPreferences("myapp", Context.MODE_PRIVATE);
  }

  @Singleton
  ControllerRegistry provideLocalStorage() {
    return ControllerRegistry.create();
  }

  /**
   * Builds a bus with the same settings as provideScheduler but has no scope annotation, so each
   * call gives a separate bus whose subscribers never see events posted on another.
   */
  EventBus newScheduler() {
    return EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
  }

  /**
   * The bus neither logs nor posts events that have no subscriber.
   */
  @Singleton
  EventBus provideScheduler() {
    return EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
  }

    @Singleton
  BillingConfig provideBillingConfig() {
    final String base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
    return new BillingConfig(application, base64PublicKey);
  }

  AllConnectApplication getApplication() {
    return application;
  }

  @Singleton
  DeviceListenerRegistry provideChromecastManager() {
    DeviceListenerRegistry manager = new DeviceListenerRegistry.Builder(application).build();
    // The app id comes from a string resource and the device name is set before returning, so
    // consumers receive a registry that is already configured.
    manager.setAppId(application.getString(R.string.chromecast_id));
    manager.setDeviceName("AllConnect");
    return manager;
  }

  @Singleton
  Map<StreamToken, StreamController> provideStreamMap() {
    // Keyed by stream token; the concurrent map lets several threads add and remove controllers
    // without outside locking. Initial capacity 4, load factor 0.75 and concurrency level 4 size
    // it for a handful of streams.
    return new ConcurrentHashMap<>(4,
                                   0.75f,
                                   4);
  }

  @Singleton
  AlbumArtLoader provideAudioDatabase() {
    return AlbumArtLoader.create(application.getString(R.string.key_audio_db));
  }

  @Singleton
  LocalDevice provideSessionCache() {
    return new LocalDevice();
  }
}
