/*
 * Each getInstance call builds and returns a new object, and the private constructor blocks direct
 * construction.
 */
package app.event;

public class SharedInstance {
    public static SharedInstance getInstance() {
        return new SharedInstance();
    }

    private SharedInstance() {
    }
}
