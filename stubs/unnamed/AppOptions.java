package unnamed;

/**
 * Stand-in for the crash reporter's options (Crashlytics shape): only whether it is disabled.
 */
public class AppOptions {
    private final boolean disabled;

    private AppOptions(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public AppOptions build() {
            return new AppOptions(disabled);
        }
    }
}
