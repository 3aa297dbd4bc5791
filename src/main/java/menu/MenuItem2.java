/*
 * Holds an item's id, its dialog and tint kinds, and a mutable enabled flag that MenuHelper reads
 * to grey out rows and to decide whether they take clicks. createTinted also sets the dialog kind,
 * so tinted items get the trailing ellipsis too.
 */
package menu;

/**
 * One entry of a popup menu: its id is the string resource of its title. Dialog items (and the
 * optional/tinted kinds) open a further choice and show a trailing "…" in the list.
 */
public class MenuItem2 {

    private final int id;
    private final boolean opensDialog;
    private final boolean tinted;
    /**
     * New items start enabled; this flag is the only state that changes after construction.
     */
    private boolean enabled = true;

    protected MenuItem2(int id, boolean opensDialog, boolean tinted) {
        this.id = id;
        this.opensDialog = opensDialog;
        this.tinted = tinted;
    }

    /** A plain item titled by the string resource id. */
    public static MenuItem2 create(int id) {
        return new MenuItem2(id, false, false);
    }

    /** An item that opens a further choice. */
    public static MenuItem2 createDialogItem(int id) {
        return new MenuItem2(id, true, false);
    }

    /** An item that opens a further choice, drawn in the accent color. */
    public static MenuItem2 createTinted(int id) {
        return new MenuItem2(id, true, true);
    }

    public int getId() {
        return id;
    }

    /** String resource of the title (the id). */
    public int getTitleId() {
        return id;
    }

    public boolean opensDialog() {
        return opensDialog;
    }

    public boolean isTinted() {
        return tinted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the id, so items of different subclasses or titles that share
        // an id are equal, for example in contains or indexOf.
        return o instanceof MenuItem2 && ((MenuItem2) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
