/*
 * Runs the login call with a URL and source on an IO thread and handles the outcome on the main
 * thread. Each emitted value is taken as a login token string and saved with the application
 * context; completion tells the view it finished, and an error tells it the resolve was cancelled.
 * The Object attach and detach overloads cast to ResolveView and forward.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UrlResolvePresenter extends BasePresenter {
    private final LoginService resolver;
    private final AllConnectApplication application;


    @Inject
    public UrlResolvePresenter(LoginService resolver, AllConnectApplication application) {
        this.resolver = resolver;
        this.application = application;
    }

    private void showError(Throwable e) {
        // The error itself is not passed on; the view only learns the resolve was cancelled.
        ResolveView resolveView = (ResolveView) getView();
        if (resolveView != null) {
            resolveView.onResolveCancelled();
        }
    }

    private void notifyFinished() {
        ResolveView resolveView = (ResolveView) getView();
        if (resolveView != null) {
            resolveView.notifyFinished();
        }
    }

    public void resolveAndOpen(String urlToResolve, String source) {
        // Both view callbacks look up the view when called and skip the view call when none is
        // attached.
        resolver.login(urlToResolve, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(Object result) {
                        // The raw Observer gets Object, so every emitted item must be a String or
                        // the cast throws.
                        handleResult((String) result);
                    }

                    public void handleResult(String loginToken) {
                        SubtitleUtils.saveLoginToken(loginToken, application);
                    }

                    @Override
                    public void onCompleted() {
                        notifyFinished();
                    }
                });
    }

    protected void onAttach(ResolveView view) {
        super.onAttach(view);
    }

    public void onDetach(ResolveView view) {
        super.onDetach(view);
    }

    /**
     * The Object overloads cast to ResolveView, so any other view type throws ClassCastException.
     */
    @Override
    public void onDetach(Object o) {
        onDetach((ResolveView) o);
    }

    @Override
    protected void onAttach(Object o) {
        onAttach((ResolveView) o);
    }
}
