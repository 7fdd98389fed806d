/*
 * Injects a subtitle presenter into ChooseSubtitlesFragment. The provider passed to the
 * constructor or to create() is kept, and each injectMembers call asks it for a presenter and
 * assigns that to the fragment's presenter field.
 */
package unnamed;

import dagger.MembersInjector;

import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;

import javax.inject.Provider;

public final class ChooseSubtitlesFragment_MembersInjector
    implements MembersInjector<ChooseSubtitlesFragment> {
  private final Provider<SubtitlePresenter> injectorProvider;

  public ChooseSubtitlesFragment_MembersInjector(
      Provider<SubtitlePresenter> injectorProvider) {
    assert injectorProvider != null;
    this.injectorProvider = injectorProvider;
  }

  public static MembersInjector<ChooseSubtitlesFragment> create(
      Provider<SubtitlePresenter> injectorProvider) {
    return new ChooseSubtitlesFragment_MembersInjector(injectorProvider);
  }

  @Override
  public void injectMembers(ChooseSubtitlesFragment instance) {
    // A null target fails fast with a NullPointerException before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = injectorProvider.get();
  }
}
