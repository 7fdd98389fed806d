/*
 * Dagger members injector that fills a SongsListFragment's presenter and album art loader fields
 * from two providers, each read again on every injectMembers call.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.SongsListFragment;

import javax.inject.Provider;

public final class SongsListFragmentMembersInjector implements MembersInjector<SongsListFragment> {
  private final Provider<MusicListPresenter> presenterProvider;
  private final Provider<AlbumArtLoader> settingsProvider;

  public SongsListFragmentMembersInjector(Provider<MusicListPresenter> presenterProvider, Provider<AlbumArtLoader> settingsProvider) {  
    // assert checks run only when assertions are enabled, so otherwise a null provider passes here
    // and fails later in injectMembers.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;  
  }

  public static MembersInjector<SongsListFragment> create(Provider<MusicListPresenter> presenterProvider, Provider<AlbumArtLoader> settingsProvider) {  
      return new SongsListFragmentMembersInjector(presenterProvider, settingsProvider);
  }

  @Override
  public void injectMembers(SongsListFragment instance) {  
    // A null fragment is rejected with NullPointerException before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.songsPresenter = presenterProvider.get();
    instance.albumArtLoader = settingsProvider.get();
  }
}
