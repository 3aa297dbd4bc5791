/*
 * Contract for reading gallery images and groups and for writing back a changed image, so
 * EditorLauncher can use either a caller's source or the default.
 */
package app.settings;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public interface GalleryDataSource {
    List getImages();

    List getImagesIn(GroupEntity group);

    List getGroups();

    void updateImage(ImageEntity image, boolean replace);
}
