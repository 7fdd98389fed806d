/*
 * Routes come only from addRoute and removeRoute, which the support library lacks; getInstance
 * ignores the context, whereas the library throws on null.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support media router: one router per process holding the routes that a run
 * adds and removes (addRoute/removeRoute, e.g. an in-process Cast receiver); callbacks hear of the
 * changes on the main thread.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public synchronized List<RouteInfo> getRoutes() {
        return new ArrayList<>(routes);
    }

    /**
     * The selector and flags are ignored, so every callback hears of every route; the library
     * delivers only routes that match the selector and honours the discovery flag.
     */
    public synchronized void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void addRoute(final RouteInfo route) {
        synchronized (this) {
            routes.add(route);
        }
        notify(route, true);
    }

    public void removeRoute(final RouteInfo route) {
        synchronized (this) {
            if (!routes.remove(route)) {
                return;
            }
        }
        notify(route, false);
    }

    private void notify(final RouteInfo route, final boolean added) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Callback> current;
                synchronized (MediaRouter.this) {
                    current = new ArrayList<>(callbacks);
                }
                for (Callback callback : current) {
                    if (added) {
                        callback.onRouteAdded(MediaRouter.this, route);
                    } else {
                        callback.onRouteRemoved(MediaRouter.this, route);
                    }
                }
            }
        });
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final String name;
        private final List<String> controlCategories;
        private final Bundle extras;

        public RouteInfo(String name, List<String> controlCategories, Bundle extras) {
            this.name = name;
            this.controlCategories = controlCategories;
            this.extras = extras;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories()) {
                if (controlCategories.contains(category)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "RouteInfo{ name=" + name + " }";
        }
    }
}
