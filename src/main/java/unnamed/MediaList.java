/*
 * A plain ArrayList with a type of its own, adding no behavior.
 */
package unnamed;

import java.util.ArrayList;

public class MediaList<T> extends ArrayList<T> {
}
