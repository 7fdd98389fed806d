/*
 * Dagger component for the browser screens that takes the event bus, application and stream
 * service from a parent AppComponent instead of from modules. initialize wraps each of those three
 * AppComponent getters in a small Factory, then builds the presenters and members injectors on top
 * of them. The inject methods fill the fields of a BrowserActivity, UrlParsingDialog or
 * BatterySaveModeFragment.
 */
package unnamed;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

public final class BrowserComponent implements ConnectionComponent {
   private javax.inject.Provider<OnlineSourcePresenter> presenterProvider;
   private javax.inject.Provider<BrowserSource> navigatorProvider;
   private javax.inject.Provider<AllConnectApplication> applicationProvider;
   private javax.inject.Provider<StreamService> serviceProvider;
   private javax.inject.Provider<EventBus> eventBusProvider;
   private MembersInjector<BatterySaveModeFragment> batterySaveMembers;
   private MembersInjector<UrlParsingDialog> urlDialogMembers;
   private javax.inject.Provider<BrowserPresenter> browserPresenterProvider;
   private MembersInjector<BrowserActivity> browserActivityMembers;

   private BrowserComponent(final BrowserComponentBuilder builder) {
      assert builder != null;
      initialize(builder);
   }

   public static BrowserComponentBuilder newBuilder() {
      return new BrowserComponentBuilder();
   }

   private void initialize(final BrowserComponentBuilder builder) {

      // Bridges to the parent component: each get calls appComponent again, and a null result
      // throws NullPointerException with this message, so null never reaches an injected field.
      this.eventBusProvider = new dagger.internal.Factory<EventBus>() {
         
         // Copied from the builder when the factory is made, so later changes to the builder do
         // not affect this component.
         private final AppComponent appComponent = builder.appComponent;

         @Override
         public EventBus get() {
            return Preconditions.checkNotNull(appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
         }
      };
      this.batterySaveMembers = BatterySaveModeFragmentMembersInjector.create(this.eventBusProvider);
      this.applicationProvider = new dagger.internal.Factory<AllConnectApplication>() {
         
         private final AppComponent appComponent = builder.appComponent;

         @Override
         public AllConnectApplication get() {
            return Preconditions.checkNotNull(appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
         }
      };
      // The presenter gets no members of its own injected, and it is not cached, so each
      // UrlParsingDialog injection asks the factory again.
      this.presenterProvider = OnlineSourcePresenterFactory.create(MembersInjectors.noOp(), applicationProvider);
      this.urlDialogMembers = UrlParsingDialogMembersInjector.create(presenterProvider);
      this.navigatorProvider = BrowserSourceProviderFactory.create(builder.browserModule);
      this.serviceProvider = new dagger.internal.Factory<StreamService>() {
         
         private final AppComponent appComponent = builder.appComponent;

         @Override
         public StreamService get() {
            return Preconditions.checkNotNull(appComponent.getService(), "Cannot return null from a non-@Nullable component method");
         }
      };
      // Cached, so every BrowserActivity injected by this component shares one BrowserPresenter.
      // It is built from the module's BrowserSource provider plus the event bus and service
      // bridges.
      this.browserPresenterProvider = DoubleCheck.provider(BrowserPresenterProviderFactory.create(builder.browserModule,
            navigatorProvider,
            eventBusProvider, serviceProvider));
      // Built last, because it needs both the application bridge and the cached presenter
      // provider.
      this.browserActivityMembers = BrowserActivityInjector.create(applicationProvider, browserPresenterProvider);
   }


   @Override
   public BrowserActivity inject(BrowserActivity instance) {
      browserActivityMembers.injectMembers(instance);
      return instance;
   }


   @Override
   public UrlParsingDialog inject(UrlParsingDialog instance) {
      urlDialogMembers.injectMembers(instance);
      return instance;
   }


   @Override
   public BatterySaveModeFragment inject(BatterySaveModeFragment instance) {
      batterySaveMembers.injectMembers(instance);
      return instance;
   }

   public static final class BrowserComponentBuilder {
      private EngineModule browserModule;
      private AppComponent appComponent;

      private BrowserComponentBuilder() {
      }

      public ConnectionComponent build() {

         // browserModule may be left unset and then defaults to a new EngineModule, but
         // appComponent must be set or build throws IllegalStateException.
         if(browserModule == null) {
            this.browserModule = new EngineModule();
         }

         if(appComponent == null) {
            throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
         }


         return new BrowserComponent(this);
      }

      public BrowserComponentBuilder setBrowserModule(EngineModule module) {
         this.browserModule = Preconditions.checkNotNull(module);
         return this;
      }

      public BrowserComponentBuilder setAppComponent(AppComponent component) {
         // A null component is rejected here with NullPointerException.
         this.appComponent = Preconditions.checkNotNull(component);
         return this;
      }
   }
}
