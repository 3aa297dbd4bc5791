/*
 * Receives ItemDragCallback's calls when a drag starts and when it is cleared.
 */
package drag;

/**
 * A list item that reacts to being dragged by ItemDragCallback, e.g. by lifting itself while
 * held and saving the new order when dropped.
 */
public interface ItemDragViewHolder {

    void onDragStart();

    void onDragEnd();
}
