package unnamed;

/**
 * The source BrowserPresenter is given by EngineModule.
 */
public interface BrowserSource {
}
