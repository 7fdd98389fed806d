package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Pairs each presenter with the source it needs. Four methods build a source from the application,
 * and four wrap a given source in a presenter; createCache is the only one of these that also
 * takes the app. No method keeps state, so every call returns a new object.
 */
public class StorageModule {

    /**
     * Takes the Storage built by createStorageSource, for example through StorageFactory.
     */
    SubtitlePresenter createStorage(Storage storage) {
        return new SubtitlePresenter(storage);
    }

    UrlResolvePresenter createCache(LoginService source, AllConnectApplication app) {
        return new UrlResolvePresenter(source, app);
    }

    QuickSuggestPresenter createStore(SubtitleLanguageSource source) {
        return new QuickSuggestPresenter(source);
    }

    SubtitlePresenter2 createPreferences(SubtitleService source) {
        return new SubtitlePresenter2(source);
    }

    Storage createStorageSource(AllConnectApplication app) {
        return new DefaultStorage(app);
    }

    LoginService createCacheSource(AllConnectApplication app) {
        return new OpenSubtitlesLoginService(app);
    }

    SubtitleLanguageSource createStoreSource(AllConnectApplication app) {
        return new SubtitleLanguageProvider(app);
    }

    SubtitleService createPreferencesSource(AllConnectApplication app) {
        return new SubtitleDownloader(app);
    }
}
