/*
 * Holds a single String for the whole process in an instance created on the first getInstance
 * call. value stays null until setValue is called.
 */
package app.store;

public class ValueStore {
    private String value;
    private static ValueStore instance;

    private ValueStore() {

    }

    public static ValueStore getInstance() {
        if (instance == null) {
            instance = new ValueStore();
        }
        return instance;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
