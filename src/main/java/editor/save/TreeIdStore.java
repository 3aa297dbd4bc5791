/*
 * Keeps a single string under one key in the preference store named storage_tree. The store is
 * reached through one shared instance created when the class loads, so every caller reads and
 * writes the same value.
 */
package editor.save;

import app.prefs.PreferenceStore;

/**
 * Remembers the id of the secondary storage document tree the user granted access to, so saves
 * to that storage can reopen it without asking again.
 */
public class TreeIdStore extends PreferenceStore {
    private static final String KEY_TREE_ID = "external_tree_id";
    private static final TreeIdStore instance = new TreeIdStore();

    private TreeIdStore() {
        super("storage_tree");
    }

    public static TreeIdStore getInstance() {
        return instance;
    }

    /**
     * Empty until a tree was granted.
     */
    public String getTreeId() {
        return getString(KEY_TREE_ID, "");
    }

    /**
     * The value is stored as given, without a check, and replaces any earlier id.
     */
    public void setTreeId(String treeId) {
        putString(KEY_TREE_ID, treeId);
    }
}
