/*
 * Exposes the application's shared objects: the event bus, the token-to-controller map, the
 * session registry, repositories, the art loader, the stream service, preferences and billing. It
 * also injects fields into the application and the mini player fragment, and inherits the media
 * player service's injector.
 */
package unnamed;

import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The application-wide component. Screen components take it and read its singletons.
 */
public interface AppComponent extends MediaPlayerService.ServiceInjector {
  EventBus getEventBus();

  Map<StreamToken, StreamController> getStreamTokens();

  DeviceListenerRegistry getSessionManager();

  MediaRepository getPreferences();

  AllConnectApplication getApplication();

  LocalDevice getLocalDevice();

  AlbumArtLoader getHelper();

  StreamService getService();

  SharedPreferences getSharedPreferences();

  BillingManager getStorage();

  MiniPlayerFragment injectMiniPlayerFragment(MiniPlayerFragment instance);

  AllConnectApplication injectApplication(AllConnectApplication instance);
}
