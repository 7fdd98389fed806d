/*
 * Stand-in for the Dropbox v1 SDK's DropboxAPI (not served): the calls the app makes, answered
 * from the Dropbox stand-in's folder (standins.DropboxStandIn).
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standins.DropboxStandIn;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    /**
     * fileLimit, hash and rev are ignored, so the whole folder is always listed and no
     * not-modified result is given, which the v1 SDK reports when the hash is unchanged.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = file(path);
        if (!file.exists()) {
            // Failures here are plain DropboxExceptions with the status in the message, whereas
            // the v1 SDK throws subclasses such as DropboxServerException or
            // DropboxUnlinkedException.
            throw new DropboxException("404 not found: " + path);
        }
        Entry entry = entry(file, path);
        if (entry.isDir && list) {
            entry.contents = new ArrayList<>();
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                if (!child.isHidden()) {
                    entry.contents.add(entry(child, (path.endsWith("/") ? path : path + "/") + child.getName()));
                }
            }
        }
        return entry;
    }

    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        if (!file(path).isFile()) {
            throw new DropboxException("404 not found: " + path);
        }
        return new DropboxLink(DropboxStandIn.link(path), new Date(System.currentTimeMillis() + 4 * 3600 * 1000L));
    }

    public Account accountInfo() throws DropboxException {
        file("/");
        return new Account(DropboxStandIn.displayName());
    }

    private File file(String path) throws DropboxException {
        String token = session.getOAuth2AccessToken();
        if (token == null || token.isEmpty() || DropboxStandIn.root() == null) {
            throw new DropboxException("401 unauthorized");
        }
        return new File(DropboxStandIn.root(), path);
    }

    private static Entry entry(File file, String path) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        entry.bytes = file.isFile() ? file.length() : 0;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        entry.mimeType = entry.isDir ? null : type == null ? "application/octet-stream" : type;
        entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(file.lastModified()));
        return entry;
    }

    public static class Entry {
        public boolean isDir;
        public List<Entry> contents;
        public String path;
        public String mimeType;
        public String modified;
        public long bytes;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public String parentPath() {
            if ("/".equals(path) || path.isEmpty()) {
                return "";
            }
            return path.substring(0, path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxLink {
        public final String url;
        public final Date expires;

        DropboxLink(String url, Date expires) {
            this.url = url;
            this.expires = expires;
        }
    }

    public static class Account {
        public final String displayName;

        Account(String displayName) {
            this.displayName = displayName;
        }
    }
}
