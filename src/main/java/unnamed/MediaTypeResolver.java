package unnamed;

import java.net.URLConnection;

/**
 * Tells the media type and MIME type of a file from its MIME type, name, path, URL or extension.
 */
public final class MediaTypeResolver {

    private MediaTypeResolver() {
    }

    /**
     * AUDIO, VIDEO or IMAGE for audio/*, video/* and image/* types; null for any other or none.
     */
    public static MediaType2 fromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        } else if (mimeType.startsWith("audio/")) {
            return MediaType2.AUDIO;
        } else if (mimeType.startsWith("video/")) {
            return MediaType2.VIDEO;
        } else if (mimeType.startsWith("image/")) {
            return MediaType2.IMAGE;
        }
        return null;
    }

    public static MediaType2 fromFileName(String fileName) {
        return fileName == null ? null : fromMimeType(guess(fileName));
    }

    /**
     * The MIME type of a path or an extension, "application/octet-stream" when unknown.
     */
    public static String getMimeType(String pathOrExtension) {
        String mimeType = guess(pathOrExtension);
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    public static MediaType2 getMediaType(String extension) {
        return fromMimeType(guess(extension));
    }

    /**
     * The MIME type of the file a URL names, "" when unknown.
     */
    public static String resolveType(String url) {
        String mimeType = guess(url == null ? null : url.split("\\?", 2)[0]);
        return mimeType == null ? "" : mimeType;
    }

    private static String guess(String name) {
        if (name == null) {
            return null;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return URLConnection.guessContentTypeFromName("media." + extension);
    }
}
