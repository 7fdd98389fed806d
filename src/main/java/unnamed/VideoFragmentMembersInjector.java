/*
 * Dagger members injector that assigns a VideoFragment's presenter field from a TrackPresenter
 * provider on every injectMembers call.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.VideoFragment;

import javax.inject.Provider;

public final class VideoFragmentMembersInjector implements MembersInjector<VideoFragment> {
  private final Provider<TrackPresenter> presenterProvider;

  public VideoFragmentMembersInjector(Provider<TrackPresenter> presenterProvider) {  
    // This is checked only with assertions enabled; otherwise a null provider shows up as a
    // failure when injectMembers calls get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  
  }

  public static MembersInjector<VideoFragment> create(Provider<TrackPresenter> presenterProvider) {  
      return new VideoFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(VideoFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
