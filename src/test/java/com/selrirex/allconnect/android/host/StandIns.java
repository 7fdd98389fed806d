package com.selrirex.allconnect.android.host;

import android.app.Application;

/**
 * Starts the stand-in servers and devices of stubs/ on 127.0.0.1 for the host, with their data from
 * the folder given on the command line, and stops them at the end.
 */
final class StandIns {

    private StandIns() {
    }

    private static standins.OpenSubtitlesServer openSubtitles;
    private static standins.FeedServer feed;
    private static final java.util.List<standins.DlnaStandIn> dlna = new java.util.ArrayList<>();
    private static standins.WebStandIn web;
    private static standins.GraphStandIn graph;
    private static standins.AirPlayReceiver airPlay;
    private static standins.TvReceiver tv;

    static void start(Application app, String dataFolder) {
        // The phone's media store over <data>/media.txt (see MediaStoreProvider).
        MediaStoreProvider.register(dataFolder == null ? null : new java.io.File(dataFolder));
        // The phone's media player plays any file it is given, as long as media.txt says, else as it measures (three minutes
        // when unknown); a null path it refuses. Robolectric keeps the path in the source's private field.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String uri = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            if (uri == null) {
                return null;
            }
            String path = uri.startsWith("file:") ? android.net.Uri.parse(uri).getPath() : uri;
            long length = MediaStoreProvider.duration(path);
            length = length > 0 ? length : standins.MediaLength.of(path);
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (length > 0 ? length : 180000), 0);
        });
        try {
            // OpenSubtitles XML-RPC over <data>/opensubtitles; the app finds it through its base URL preference.
            openSubtitles = new standins.OpenSubtitlesServer(dataFolder == null ? null : new java.io.File(dataFolder, "opensubtitles"), 0);
            app.getSharedPreferences(app.getPackageName(), 0).edit().putString("KEY_OPENSUBTITLE_BASE_URL", openSubtitles.url()).commit();
            // Sharing feed REST API and its OpenID provider over <data>/feed; the app finds them through their preferences.
            feed = new standins.FeedServer(dataFolder == null ? java.nio.file.Files.createTempDirectory("feed").toFile() : new java.io.File(dataFolder, "feed"), 0, 12);
            feed.pointAt(android.preference.PreferenceManager.getDefaultSharedPreferences(app));
            // A Facebook session opened with the stand-in token of <data>/feed/facebook_token.txt: the logins sheet signs in with it.
            java.io.File facebookToken = dataFolder == null ? null : new java.io.File(dataFolder, "feed/facebook_token.txt");
            if (facebookToken != null && facebookToken.isFile()) {
                com.facebook.Settings.setApplicationId("0");
                com.facebook.Session.openActiveSessionWithAccessToken(app, com.facebook.AccessToken.createFromExistingAccessToken(
                        new String(java.nio.file.Files.readAllBytes(facebookToken.toPath())).trim(), null, null,
                        com.facebook.AccessTokenSource.TEST_USER, null), null);
            }
            // The Twitter SDK's active session from <data>/feed/twitter_token.txt (token, secret, user name; TAB-separated): the logins sheet signs in with it.
            java.io.File twitterToken = dataFolder == null ? null : new java.io.File(dataFolder, "feed/twitter_token.txt");
            if (twitterToken != null && twitterToken.isFile()) {
                String[] t = new String(java.nio.file.Files.readAllBytes(twitterToken.toPath())).trim().split("\t");
                com.twitter.sdk.android.Twitter.getSessionManager().setActiveSession(new com.twitter.sdk.android.core.TwitterSession(
                        new com.twitter.sdk.android.core.TwitterAuthToken(t[0], t[1]), t[2]));
            }
            if (dataFolder != null) {
                // Dropbox over <data>/dropbox; Facebook Graph over <data>/facebook, at FacebookManager's graphUrl.
                standins.DropboxStandIn.start(new java.io.File(dataFolder, "dropbox"));
                graph = new standins.GraphStandIn(new java.io.File(dataFolder, "facebook"), 0);
                com.selrirex.allconnect.contentmanager.internal.FacebookManager.graphUrl = graph.url();
                // The Facebook SDK's own calls (the me-request) go to https://graph.<its domain setting>: that setting makes the URL's
                // host the stand-in's TLS side ("graph.facebook.com@127.0.0.1:port"). The phone's https connections are OkHttp's,
                // as on Android (the JVM's refuses the SDK's chunked GET), and trust the stand-in's certificate.
                com.facebook.Settings.setFacebookDomain("facebook.com@" + graph.secureHost());
                com.squareup.okhttp.OkUrlFactory phone = new com.squareup.okhttp.OkUrlFactory(
                        new com.squareup.okhttp.OkHttpClient().setSslSocketFactory(graph.tls.getSocketFactory()));
                java.net.URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? phone.createURLStreamHandler(protocol) : null);
                // Web pages, youtube-dl, YouTube, Vimeo and TED over <data>/web (if there), on the port of their settings.
                try {
                    web = !new java.io.File(dataFolder, "web").isDirectory() ? null : new standins.WebStandIn(new java.io.File(dataFolder, "web"), 8790);
                } catch (java.net.BindException e) {
                    System.out.println("! web stand-in not started: port 8790 is in use (another host?)");
                }
            }
            // DLNA renderers and media servers described by <data>/dlna (see DlnaStandIn.fromFolder).
            if (dataFolder != null) {
                for (standins.DlnaStandIn device : standins.DlnaStandIn.fromFolder(new java.io.File(dataFolder, "dlna"), 6)) {
                    addSsdpTarget(app, device.start());
                    dlna.add(device);
                }
            }
            // AirPlay receiver, TV receivers, a Cast device and an AllPlay zone as <data>/receivers.properties names them.
            java.io.File receivers = dataFolder == null ? null : new java.io.File(dataFolder, "receivers.properties");
            if (receivers != null && receivers.isFile()) {
                startReceivers(app, receivers);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** airplay.name, airplay.password (optional), airplay.first (raop|airplay: announced 20 s before the other), tv.name, cast.name, allplay.zone; each one optional. */
    static void startReceivers(Application app, java.io.File file) throws java.io.IOException {
        java.util.Properties p = new java.util.Properties();
        try (java.io.Reader in = new java.io.FileReader(file)) {
            p.load(in);
        }
        if (p.getProperty("airplay.name") != null) {
            // Announced by mDNS on 127.0.0.1; the app's responder binds there through the dnssd_address preference.
            airPlay = new standins.AirPlayReceiver(p.getProperty("airplay.name"), p.getProperty("airplay.password"));
            airPlay.first = p.getProperty("airplay.first");
            airPlay.start();
            airPlay.announce();
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dnssd_address", "127.0.0.1").commit();
        }
        if (p.getProperty("tv.name") != null) {
            tv = new standins.TvReceiver(p.getProperty("tv.name"));
            addSsdpTarget(app, tv.start());
        }
        if (p.getProperty("cast.name") != null) {
            android.os.Bundle extras = new android.os.Bundle();
            new com.google.android.gms.cast.CastDevice("cast-" + p.getProperty("cast.name").hashCode(), p.getProperty("cast.name"),
                    java.net.InetAddress.getByName("127.0.0.1")).putInBundle(extras);
            android.support.v7.media.MediaRouter.getInstance(app).addRoute(new android.support.v7.media.MediaRouter.RouteInfo(
                    p.getProperty("cast.name"), java.util.Collections.singletonList(
                    com.google.android.gms.cast.CastMediaControlIntent.categoryForCast("CC1AD845")), extras));
        }
        if (p.getProperty("allplay.zone") != null) {
            AllPlayLibrary.addZone("zone-1", p.getProperty("allplay.zone"));
        }
    }

    /** Points the app's SSDP search (preference ssdp_target) also at this port on 127.0.0.1: there is no multicast here. */
    static void addSsdpTarget(Application app, int port) {
        android.content.SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        String targets = preferences.getString("ssdp_target", null);
        preferences.edit().putString("ssdp_target", (targets == null ? "" : targets + ",") + "127.0.0.1:" + port).commit();
    }

    /** standin stop NAME: a DLNA stand-in stops answering (SSDP, description, actions), as a device switched off; standin state NAME: a renderer's transport. */
    static void standIn(String command, String name) {
        for (standins.DlnaStandIn device : dlna) {
            if (device.name.equals(name)) {
                if (command.equals("stop")) {
                    device.stop();
                    System.out.println("= stand-in " + name + " stopped");
                } else if (command.equals("slow") && device instanceof standins.DlnaRenderer) {
                    ((standins.DlnaRenderer) device).connectDelayMs = 8000;
                    System.out.println("= stand-in " + name + " answers a connect after 8 s");
                } else if (device instanceof standins.DlnaRenderer) {
                    standins.DlnaRenderer renderer = (standins.DlnaRenderer) device;
                    System.out.println("= stand-in " + name + ": " + renderer.state + " " + renderer.uri + " at " + renderer.position() + " ms");
                }
                return;
            }
        }
        System.out.println("! no stand-in " + name);
    }

    static void stop() {
        if (openSubtitles != null) {
            openSubtitles.stop();
        }
        if (feed != null) {
            feed.stop();
        }
        standins.DropboxStandIn.stop();
        if (graph != null) {
            graph.stop();
        }
        if (web != null) {
            web.stop();
        }
        for (standins.DlnaStandIn device : dlna) {
            device.stop();
        }
        if (airPlay != null) {
            airPlay.stop();
        }
        if (tv != null) {
            tv.stop();
        }
    }
}
