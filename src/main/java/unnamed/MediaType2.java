/*
 * The three kinds of media that the loaders and MIME helpers sort content into.
 */
package unnamed;

public enum MediaType2 {
    AUDIO,
    VIDEO,
    IMAGE
}
