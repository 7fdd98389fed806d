package unnamed;

/**
 * Stand-in for the AllPlay SDK's player (one speaker), known by id.
 */
public class Player {

    private final String id;

    public Player(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
