/*
 * Keeps the collage picker's picked images as one mutable list that adapters share by reference.
 * Adds, removes and clears go through this class so the single listener hears the new size. Drag
 * reordering shifts items in place without a callback. Duplicates are allowed, so entries are
 * addressed by index, not by identity.
 */
package app.gallery.album;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ordered image list of the collage picker. Unlike a set selection, the same image may be in
 * it more than once, and the order (which the user can drag) is the order the editor gets. The
 * list object never changes, so adapters may hold it; every change is reported to the listener.
 */
public class ImageListSource {

    /** Told after every change with the new number of images. */
    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * There is only one listener: setListener replaces it, and null stops notifications.
     */
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /** The live list; the same object for the whole life of this source. */
    public List<ImageEntity> getImages() {
        return images;
    }

    /**
     * Returns the same live list as getImages, not a copy, because every image in this list counts
     * as selected.
     */
    public List<ImageEntity> getSelectedImages() {
        return images;
    }

    public boolean contains(ImageEntity image) {
        return images.contains(image);
    }

    public void add(ImageEntity image) {
        // A null image is ignored and nothing is reported.
        if (image == null) {
            return;
        }
        images.add(image);
        notifyChanged();
    }

    /** Removes the image at index; an index out of range changes nothing. */
    public void remove(int index) {
        if (index < 0 || index >= images.size()) {
            return;
        }
        images.remove(index);
        notifyChanged();
    }

    /** A tap on the check of a picked image takes it out of the list. */
    public void selectItem(int position) {
        // Position is an index into the list, so when an image appears twice only that one
        // occurrence is removed.
        remove(position);
    }

    /**
     * Moves the image at fromPosition to toPosition, shifting the ones between. The count stays
     * the same and the dragging list moves its own rows, so the listener is not told.
     */
    public void move(int fromPosition, int toPosition) {
        int size = images.size();
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= size || toPosition >= size || fromPosition == toPosition) {
            return;
        }
        if (fromPosition < toPosition) {
            // Adjacent swaps walk the item along: moving 0 to 2 in [A,B,C] gives [B,A,C] and then
            // [B,C,A].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(images, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(images, i, i - 1);
            }
        }
    }

    public void clear() {
        // Clearing an already empty list sends no notification.
        if (images.isEmpty()) {
            return;
        }
        images.clear();
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSelectionChanged(images.size());
        }
    }
}
