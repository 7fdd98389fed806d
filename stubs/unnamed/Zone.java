package unnamed;

/**
 * Stand-in for the AllPlay SDK's zone (a group of speakers playing together), known by id.
 */
public class Zone {

    private final String id;

    public Zone(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Zone && id.equals(((Zone) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
