package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Inject;

/**
 * Resolves a URL through LoginService and stores the resulting login token.
 */
public class UrlResolvePresenter extends BasePresenter {
    private final LoginService resolver;
    private final AllConnectApplication application;


    @Inject
    public UrlResolvePresenter(LoginService resolver, AllConnectApplication application) {
        this.resolver = resolver;
        this.application = application;
    }

    private void showError(Throwable e) {
        ResolveView resolveView = (ResolveView) getView();
        if (resolveView != null) {
            resolveView.showResolveError();
        }
    }

    private void notifyFinished() {
        ResolveView resolveView = (ResolveView) getView();
        if (resolveView != null) {
            resolveView.showResolveFinished();
        }
    }

    /**
     * Every emitted result is cast to String and saved as a login token with the application.
     * Errors and completion reach the view only if one is attached when they arrive.
     */
    public void resolveAndOpen(String urlToResolve, String source) {
        resolver.resolve(urlToResolve, source)
                .b(cfh.aci())
                .a(ccd.abh())
                .a(new cbw() {
                    @Override
                    public void h(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void M(Object result) {
                        handleResult((String) result);
                    }

                    public void handleResult(String loginToken) {
                        LoginHelper.saveLoginToken(loginToken, application);
                    }

                    @Override
                    public void uB() {
                        notifyFinished();
                    }
                });
    }

    protected void attachView(ResolveView view) {
        super.attachView(view);
    }

    public void detachView(ResolveView view) {
        super.detachView(view);
    }

    @Override
    public void detachView(Object o) {
        detachView((ResolveView) o);
    }

    @Override
    protected void attachView(Object o) {
        attachView((ResolveView) o);
    }
}
