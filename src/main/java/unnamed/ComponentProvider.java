package unnamed;

/**
 * Implemented by activities and retained fragments that hold a Dagger component.
 */
public interface ComponentProvider {
    Object getComponent();
}
