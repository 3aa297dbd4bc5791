/*
 * Default GalleryDataSource, used when init receives none: each method looks up the GalleryManager
 * singleton on every call and delegates to it. Results are therefore whatever that manager
 * currently holds, and this class keeps no state of its own.
 */
package app.settings;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import data.GalleryManager;

public class GalleryDataSourceImpl implements GalleryDataSource {
    @Override
    public List getImages() {
        return GalleryManager.getInstance().getAllImages();
    }

    @Override
    public List getImagesIn(GroupEntity group) {
        return GalleryManager.getInstance().getGroupImages(group);
    }

    @Override
    public List getGroups() {
        return GalleryManager.getInstance().getGroups();
    }

    @Override
    public void updateImage(ImageEntity image, boolean replace) {
        GalleryManager.getInstance().updateImage(image);
    }
}
