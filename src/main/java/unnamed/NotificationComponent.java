/*
 * Injector for the purchase options activity. Factory builds it from the application component
 * through the generated DaggerPurchaseComponent builder.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity;

/**
 * Component of the purchase options screen.
 */
public interface NotificationComponent {
  PurchaseOptionsActivity injectPurchaseOptionsActivity(PurchaseOptionsActivity activity);

  final class Factory {
    public static NotificationComponent create(AppComponent appComponent) {
      return DaggerPurchaseComponent.builder()
          .setAppComponent(appComponent)
          .build();
    }
  }
}
