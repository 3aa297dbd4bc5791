/*
 * Mutable holder filled in by the check. The flag starts false, so a result nobody sets reports no
 * update.
 */
package app.update;

/**
 * Outcome of a settings-screen update check: enabled when Play offers an update this app can
 * install in place.
 */
public class UpdateCheckResult {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
