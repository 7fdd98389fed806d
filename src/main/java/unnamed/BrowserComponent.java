package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;
import com.selrirex.allconnect.android.view.dialogs.UrlParsingDialog;
import com.selrirex.allconnect.android.view.fragments.BatterySaveModeFragment;

/**
 * Takes its shared objects from an AppComponent instead of creating them.
 */
public final class BrowserComponent implements BrowserComponentApi {
   private javax.inject.Provider<OnlineSourcePresenter> presenterProvider;
   private javax.inject.Provider<StreamManager> navigatorProvider;
   private javax.inject.Provider<AllConnectApplication> applicationProvider;
   private javax.inject.Provider<StreamService> serviceProvider;
   private javax.inject.Provider<BatterySaver> eventBusProvider;
   private avq<BatterySaveModeFragment> batterySaveMembers;
   private avq<UrlParsingDialog> urlDialogMembers;
   private javax.inject.Provider<BrowserPresenter> browserPresenterProvider;
   private avq<BrowserActivity> browserActivityMembers;

   private BrowserComponent(final BrowserComponentBuilder builder) {
      assert builder != null;
      initialize(builder);
   }

   public static BrowserComponentBuilder newBuilder() {
      return new BrowserComponentBuilder();
   }

   private void initialize(final BrowserComponentBuilder builder) {

      // Each of these providers asks appComponent on every get and fails with this message if the
      // answer is null. appComponent is read from the builder only once, here.
      this.eventBusProvider = new avt<BatterySaver>() {
         
         private final AppComponent appComponent = builder.appComponent;

         @Override
         public BatterySaver get() {
            return avv.checkNotNull(appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
         }
      };
      this.batterySaveMembers = BatterySaveModeFragmentMembersInjector.create(this.eventBusProvider);
      this.applicationProvider = new avt<AllConnectApplication>() {
         
         private final AppComponent appComponent = builder.appComponent;

         @Override
         public AllConnectApplication get() {
            return avv.checkNotNull(appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
         }
      };
      // applicationProvider must be set before this line and before browserActivityMembers.
      this.presenterProvider = OnlineSourcePresenterFactory.create(avu.IC(), applicationProvider);
      this.urlDialogMembers = UrlParsingDialogMembersInjector.create(presenterProvider);
      this.navigatorProvider = StreamManagerProviderFactory.create(builder.browserModule);
      this.serviceProvider = new avt<StreamService>() {
         
         private final AppComponent appComponent = builder.appComponent;

         @Override
         public StreamService get() {
            return avv.checkNotNull(appComponent.getService(), "Cannot return null from a non-@Nullable component method");
         }
      };
      // navigatorProvider, eventBusProvider and serviceProvider must already be set.
      this.browserPresenterProvider = avs.d(BrowserPresenterProviderFactory.create(builder.browserModule,
            navigatorProvider,
            eventBusProvider, serviceProvider));
      this.browserActivityMembers = BrowserActivityInjector.create(applicationProvider, browserPresenterProvider);
   }


   /**
    * Injects into the given instance and returns that same object.
    */
   @Override
   public BrowserActivity injectBrowserActivity(BrowserActivity instance) {
      browserActivityMembers.injectMembers(instance);
      return instance;
   }


   @Override
   public UrlParsingDialog injectUrlDialog(UrlParsingDialog instance) {
      urlDialogMembers.injectMembers(instance);
      return instance;
   }


   @Override
   public BatterySaveModeFragment injectBatterySaveMode(BatterySaveModeFragment instance) {
      batterySaveMembers.injectMembers(instance);
      return instance;
   }

   public static final class BrowserComponentBuilder {
      private EngineModule browserModule;
      private AppComponent appComponent;

      private BrowserComponentBuilder() {
      }

      /**
       * browserModule defaults to a new EngineModule. appComponent has no default and must be set.
       */
      public BrowserComponentApi build() {

         if(browserModule == null) {
            this.browserModule = new EngineModule();
         }

         if(appComponent == null) {
            throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
         }


         return new BrowserComponent(this);
      }

      public BrowserComponentBuilder setBrowserModule(EngineModule module) {
         this.browserModule = avv.I(module);
         return this;
      }

      public BrowserComponentBuilder setAppComponent(AppComponent component) {
         this.appComponent = avv.I(component);
         return this;
      }
   }
}
