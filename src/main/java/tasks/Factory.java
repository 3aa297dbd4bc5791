/*
 * Holds no state; create returns a new instance on each call.
 */
package tasks;

public class Factory {
    public static Factory create() {
        return new Factory();
    }
}
