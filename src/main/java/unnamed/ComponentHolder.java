package unnamed;

/**
 * A ComponentProvider that also hands out the component it holds for its children.
 */
public interface ComponentHolder extends ComponentProvider {
    Object getComponentHolder();
}
