/*
 * Wires LocalVideoPlayerActivity with only the application taken from a parent AppComponent. The
 * builder requires just that AppComponent, and the application provider fetches from it on each
 * get() without caching.
 */
package unnamed;

import dagger.MembersInjector;

import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

import javax.inject.Provider;

public final class LocalVideoPlayerComponent implements LocalVideoPlayerInjector {
  private Provider<AllConnectApplication> applicationProvider;

  private MembersInjector<LocalVideoPlayerActivity> localVideoPlayerMembers;

  private LocalVideoPlayerComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The application provider must be assigned before the activity injector that takes it; in the
    // reverse order the injector would hold null.
    this.applicationProvider =
        new dagger.internal.Factory<AllConnectApplication>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public AllConnectApplication get() {
            return Preconditions.checkNotNull(
                appComponent.getApplication(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.localVideoPlayerMembers =
        LocalVideoPlayerActivityInjector.create(this.applicationProvider);
  }

  @Override
  public LocalVideoPlayerActivity inject(LocalVideoPlayerActivity activity) {
    localVideoPlayerMembers.injectMembers(activity);
    return activity;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException naming AppComponent if setAppComponent was never called.
     * Passing null to the setter already throws NullPointerException.
     */
    public LocalVideoPlayerInjector build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new LocalVideoPlayerComponent(this);
    }
  }
}
