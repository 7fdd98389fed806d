/*
 * The origin of a media item or directory, used to pick its loader.
 */
package unnamed;

public enum MediaSource {
    LOCAL,
    DMS,
    DROPBOX,
    FACEBOOK,
    YOUTUBE,
    ONLINE
}
