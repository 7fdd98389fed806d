/*
 * A BrowserSource that adds no members of its own.
 */
package unnamed;

public class DefaultBrowserSource implements BrowserSource {
}
