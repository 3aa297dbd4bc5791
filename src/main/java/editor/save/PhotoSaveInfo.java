/*
 * Holds the fields of one pending photo save. MediaSaveHelper.createSaveInfo fills it, and
 * bindEntity may then tie it to an existing gallery entity. The output targets and MediaSaveHelper
 * read it when writing the file, the MediaStore row and the gallery entity.
 */
package editor.save;

import com.prisario.gallery.entity.ImageEntity;

import common.AppContext;
import storage.StorageUtils;

import java.io.File;

public class PhotoSaveInfo {
    private String folder; // 照片文件夹路径
    private String filePath; // 文件路径
    private String displayName; // 文件名
    private String mimeType; // 文件的mimeType，例如image/jpg
    private long dateModified; // 文件编辑时间
    private int width;
    private int height;
    /**
     * Set only under scoped storage, and otherwise null.
     */
    private String relativePath;
    private ImageEntity entity;
    /**
     * Mode 1 makes commit pass true as updateImage's addToMediaStore flag; mode 2 makes
     * createImageEntity reset mediaId.
     */
    private int mode;

    public String getFilePath() {
        return filePath;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFolder() {
        return folder;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public int getMode() {
        return mode;
    }

    public ImageEntity getEntity() {
        return entity;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * A null entity stores only the mode. Mode 1 writes over the entity's own path and takes the
     * folder from its original path when private. Other modes move only a private entity's file
     * path to the StorageUtils output path and keep the old folder.
     */
    public void bindEntity(int mode, ImageEntity entity) {
        this.mode = mode;
        this.entity = entity;
        if (this.entity != null) {
            String filePath = entity.getPath();
            if (mode == 1) {
                File file = this.entity.isPrivate() ? new File(this.entity.getOriginalPath()) : new File(filePath);
                setFolder(file.getParent());
                setFilePath(filePath);
            } else if (this.entity.isPrivate()) { //私密文件
                setFilePath(StorageUtils.getOutputPath(AppContext.getInstance().getContext(), this.entity.getOriginalPath(), 1));
            }
        }

    }
}
