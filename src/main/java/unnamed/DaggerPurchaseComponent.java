/*
 * Wires the purchase options screen: the application and billing manager come from the app
 * component on every request. A single presenter is built from the purchase module with both of
 * them and cached by DoubleCheck, and the activity injector receives the application and that
 * presenter. The builder needs only the app component; a missing purchase module is replaced with
 * a default PurchaseModule. Each built component holds its own cached presenter, so a new
 * component yields a new presenter.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity;

import javax.inject.Provider;

public final class DaggerPurchaseComponent implements NotificationComponent {
  private Provider<AllConnectApplication> application;

  private Provider<BillingManager> billingManager;

  private Provider<PurchaseOptionsPresenter> iapRepository;

  private MembersInjector<PurchaseOptionsActivity> purchaseOptionsActivityInjector;

  private DaggerPurchaseComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.application =
        new Factory_AppComponent_getApplication(
          builder.appComponent);
       this.billingManager =
        new Factory_AppComponent_getStorage(
          builder.appComponent);
       // Cached once per component, so injecting the same or another activity through this
       // component gives the same presenter.
       this.iapRepository =
        DoubleCheck.provider(
            ProviderFactory.create(
              builder.purchaseModule, application, billingManager));
       this.purchaseOptionsActivityInjector =
        PurchaseOptionsActivityInjector.create(
          application,
          iapRepository);
  }

  @Override
  public PurchaseOptionsActivity injectPurchaseOptionsActivity(
      PurchaseOptionsActivity purchaseOptionsActivity) {
    purchaseOptionsActivityInjector.injectMembers(purchaseOptionsActivity);
    return purchaseOptionsActivity;
  }

  public static final class Builder {
    private AppComponent appComponent;
    private PurchaseModule purchaseModule;
    
    private Builder() {  
    }
    
    /**
     * Unlike the tutorial and media builders, a missing module is defaulted here instead of
     * failing; only the app component is required, and setAppComponent rejects null up front.
     */
    public NotificationComponent build() {
      if (purchaseModule == null) {
         this.purchaseModule = new PurchaseModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerPurchaseComponent(this);
    }
    
    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  
  private static class Factory_AppComponent_getApplication implements dagger.internal.Factory<AllConnectApplication> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getApplication(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public AllConnectApplication get() {  
      return Preconditions.checkNotNull(
              appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
    }
  }

  
  /**
   * Reads the billing manager from the app component's getStorage getter each time; a null result
   * throws NullPointerException with the component-method message.
   */
  private static class Factory_AppComponent_getStorage implements dagger.internal.Factory<BillingManager> {
    private final AppComponent appComponent;
  
    Factory_AppComponent_getStorage(AppComponent appComponent) {  
      this.appComponent = appComponent;
    }
  
    @Override
    public BillingManager get() {  
      return Preconditions.checkNotNull(
              appComponent.getStorage(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
