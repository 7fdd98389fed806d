/*
 * Injects two fields into MiniPlayerFragment on every injectMembers call. playbackController gets
 * a MiniPlayerPresenter and imageLoader gets an AlbumArtLoader, each read from its own provider,
 * stored at construction.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import javax.inject.Provider;

public final class MiniPlayerFragment_MembersInjector implements MembersInjector<MiniPlayerFragment> {
  private final Provider<MiniPlayerPresenter> presenterProvider;
  /**
   * This provider supplies the AlbumArtLoader that is written to imageLoader.
   */
  private final Provider<AlbumArtLoader> playerProvider;

  public MiniPlayerFragment_MembersInjector(Provider<MiniPlayerPresenter> presenterProvider, Provider<AlbumArtLoader> playerProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert playerProvider != null;
    this.playerProvider = playerProvider;
  }

  public static MembersInjector<MiniPlayerFragment> create(Provider<MiniPlayerPresenter> presenterProvider, Provider<AlbumArtLoader> playerProvider) {
    return new MiniPlayerFragment_MembersInjector(presenterProvider, playerProvider);
  }

  @Override
  public void injectMembers(MiniPlayerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // After the null check, the providers are read in field order, the presenter first.
    instance.playbackController = presenterProvider.get();
    instance.imageLoader = playerProvider.get();
  }
}
