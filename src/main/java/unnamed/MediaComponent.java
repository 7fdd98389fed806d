/*
 * Declares the injection entry points for the media screens by extending each fragment's injector
 * interface plus two activity methods, so a fragment can be handed this component through the
 * narrower interface it declares. The nested factory builds a DaggerMediaComponent in two ways
 * that differ only in the content module: local media of the given type, or a list identified by
 * listId. Both wrap configId in a new ConnectionModule and require a non-null app component.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.FacebookMediaContentActivity;
import com.selrirex.allconnect.android.view.activities.MediaContentActivity;
import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SearchListFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.allconnect.android.view.fragments.VideoFragment;

public interface MediaComponent extends TabPagerAdapter.Attachable, AlbumFragment.AlbumFragmentComponent, ArtistsFragment.ArtistsFragmentComponent, BatterySaveModeFragment.BatterySaveModeInjector, MiniPlayerFragment.FragmentComponent, PhotoFragment.PhotoComponent,
    PlaylistsFragment.PlaylistsComponent, SearchListFragment.Injector, SongsListFragment.SongsListInjector, TimelineFragment.TimelineInjector, VideoFragment.VideoFragmentComponent {
  MediaContentActivity injectMediaContentActivity(MediaContentActivity content);

  FacebookMediaContentActivity injectFacebookMediaContentActivity(FacebookMediaContentActivity facebookMediaContentActivity);

  final class MediaComponentFactory {
    /**
     * Builds a new component on every call, so cached presenters and repositories are not shared
     * between two calls, even with the same arguments.
     */
    public static MediaComponent createLocal(AppComponent appComponent, String configId, MediaType2 type) {
      return DaggerMediaComponent.builder()
          .setMediaModule(new ContentModule(type, MediaSource.LOCAL))
          .setUserConfig(new ConnectionModule(configId))
          .setAppComponent(appComponent)
          .build();
    }

    /**
     * Same as createLocal except the content module carries MediaSource.FACEBOOK and listId.
     */
    public static MediaComponent createFacebook(AppComponent appComponent, String configId, MediaType2 type, String listId) {
      return DaggerMediaComponent.builder()
          .setMediaModule(new ContentModule(type, MediaSource.FACEBOOK, listId))
          .setUserConfig(new ConnectionModule(configId))
          .setAppComponent(appComponent)
          .build();
    }
  }

}
