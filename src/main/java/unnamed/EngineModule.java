/*
 * Dagger module for the browser engine that constructs a new DefaultBrowserSource and a new
 * BrowserPresenter on each call.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public class EngineModule {
    BrowserPresenter provideBrowserPresenter(BrowserSource browserSource, EventBus batterySaver, StreamService streamService) {
        return new BrowserPresenter(browserSource, batterySaver, streamService);
    }

    BrowserSource provideBrowserSource() {
        return new DefaultBrowserSource();
    }
}
