/*
 * Shadows MediaSession, MediaController and MediaController.TransportControls so that they talk to
 * each other inside a Robolectric test. Each session that is constructed is recorded in a shared
 * static list. A controller built from a token searches that list, attaches itself to the matching
 * session and copies that session's current metadata and playback state. After that, the session
 * pushes metadata and state changes to every attached controller, and presses on the controller's
 * transport controls travel back to the session's callback on the session's handler.
 */
package com.selrirex.allconnect.android.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's media session service, which Robolectric leaves out: a MediaController made from a
 * session's token sees that session's metadata and state, and its transport controls reach the
 * session's callback.
 */
public final class PhoneMediaSessions {

    /**
     * Shared by every test in the JVM, and a session leaves it only through release. Because it is
     * a copy-on-write list, a controller can scan it while a session is added or removed without a
     * ConcurrentModificationException.
     */
    static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();

    private PhoneMediaSessions() {
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession session;
        /**
         * Controllers built from this session's token; entries are never removed, not even on
         * release.
         */
        final List<Controller> controllers = new ArrayList<>();
        MediaSession.Callback callback;
        Handler handler;
        MediaMetadata metadata;
        PlaybackState state;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            // Registering here is what lets a later MediaController constructor find this session
            // by its token.
            SESSIONS.add(this);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback) {
            setCallback(callback, null);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            // The no-argument Handler binds to the calling thread's Looper, so callbacks run on
            // the thread that set the callback. Once a callback exists, Transport.send relies on
            // this handler being non-null.
            this.handler = handler != null ? handler : new Handler();
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            // Each attached controller keeps the value in its shadow for getMetadata, then runs
            // its registered callbacks. Controllers made later get the stored value when they are
            // constructed.
            for (Controller controller : controllers) {
                controller.setMetadata(metadata);
                controller.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
            for (Controller controller : controllers) {
                controller.setPlaybackState(state);
                controller.executeOnPlaybackStateChanged(state);
            }
        }

        @Implementation
        protected void release() {
            SESSIONS.remove(this);
            // Controllers hear onSessionDestroyed but stay in the list, and new controllers can no
            // longer find this session.
            for (Controller controller : controllers) {
                controller.executeOnSessionDestroyed();
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        Session session;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // Sessions are matched by token equality. A token with no recorded session leaves
            // session null, and that controller's transport controls then do nothing.
            for (Session candidate : SESSIONS) {
                if (candidate.session.getSessionToken().equals(token)) {
                    session = candidate;
                    candidate.controllers.add(this);
                    // Copies the current values, which may still be null, so a controller made
                    // after setMetadata or setPlaybackState still sees them.
                    setMetadata(candidate.metadata);
                    setPlaybackState(candidate.state);
                }
            }
        }
    }

    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class Transport {
        @RealObject
        Object controls;

        private void send(final String action, final long position) {
            try {
                // this$0 is the field javac adds to a non-static inner class to hold its enclosing
                // instance, here the MediaController these controls belong to. The shadow of that
                // controller is the Controller above.
                Field outer = controls.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                Controller controller = Shadow.extract(outer.get(controls));
                final Session session = controller.session;
                // With no matching session, or no callback set, the press is dropped without
                // error.
                if (session == null || session.callback == null) {
                    return;
                }
                // The call is posted rather than made directly, so the callback runs only when the
                // handler's looper is run, for example when a test idles the main looper.
                session.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (action) {
                            case "play":
                                session.callback.onPlay();
                                break;
                            case "pause":
                                session.callback.onPause();
                                break;
                            case "stop":
                                session.callback.onStop();
                                break;
                            case "next":
                                session.callback.onSkipToNext();
                                break;
                            case "previous":
                                session.callback.onSkipToPrevious();
                                break;
                            // Only seekTo reaches this branch. For example, seekTo(5000) becomes
                            // send("seek", 5000) and calls onSeekTo(5000); every other action
                            // passes position 0, which is ignored.
                            default:
                                session.callback.onSeekTo(position);
                                break;
                        }
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void play() {
            send("play", 0);
        }

        @Implementation
        protected void pause() {
            send("pause", 0);
        }

        @Implementation
        protected void stop() {
            send("stop", 0);
        }

        @Implementation
        protected void skipToNext() {
            send("next", 0);
        }

        @Implementation
        protected void skipToPrevious() {
            send("previous", 0);
        }

        @Implementation
        protected void seekTo(long position) {
            send("seek", position);
        }
    }
}
