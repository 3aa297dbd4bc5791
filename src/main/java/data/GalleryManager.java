/*
 * Acts as a singleton facade over the media database and album helper, supplying all images, the
 * album groups and one group's images, and saving an edited image.
 */
package data;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDatabase;
import event.DataChangeEvent;
import event.EventBus;
import common.AppContext;

/**
 * The gallery data the photo editor reads when it runs without a host-supplied source: all
 * media, the albums and one album's media, all from the gallery database.
 */
public class GalleryManager {

    private static final GalleryManager instance = new GalleryManager();

    private GalleryManager() {
    }

    public static GalleryManager getInstance() {
        return instance;
    }

    public List<ImageEntity> getAllImages() {
        return MediaDatabase.getInstance().getAllPhotos();
    }

    public List<ImageEntity> getGroupImages(GroupEntity group) {
        return MediaDatabase.getInstance().getGroupImages(group);
    }

    /** The album list of the album screen, photos and videos. */
    public List getGroups() {
        // Returns a raw List whose element type is whatever AlbumHelper gives; the context comes
        // from AppContext, which AppBootstrap.init attaches.
        return AlbumHelper.getVideoAndAllAlbums(AppContext.getInstance().getContext());
    }

    /** Stores an edited image's row and tells the screens to refresh. */
    public void updateImage(ImageEntity image) {
        if (image == null) {
            return;
        }
        // The row is saved before the event is posted, so screens that react to the
        // DataChangeEvent on the default bus read the updated data.
        MediaDatabase.getInstance().saveImage(image);
        EventBus.getDefault().post(DataChangeEvent.of(0));
    }
}
