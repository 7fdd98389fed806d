package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * What the billing manager needs: the application and the store's public key.
 */
public class BillingConfig {

    private final AllConnectApplication application;
    private final String base64PublicKey;

    public BillingConfig(AllConnectApplication application, String base64PublicKey) {
        this.application = application;
        this.base64PublicKey = base64PublicKey;
    }

    public AllConnectApplication getApplication() {
        return application;
    }

    public String getBase64PublicKey() {
        return base64PublicKey;
    }
}
