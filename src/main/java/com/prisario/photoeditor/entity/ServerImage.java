/*
 * Every field starts unset (false, 0 or null) and is filled in through the setters. A row with
 * line set is a group header, and any other row is an image with its own paths and thumbnail.
 */
package com.prisario.photoeditor.entity;

/**
 * One entry of the downloadable image list (server_images.xml): either a group header line or an
 * image zip on the resource server with its thumbnail and local save and unzip paths.
 */
public class ServerImage {
    /**
     * True marks a group header rather than an image.
     */
    private boolean line;
    /**
     * Index of the group the row belongs to; it is 0 until set.
     */
    private int groupIndex;
    private String folder;
    private String downloadPath;
    private String savePath;
    private String unzipPath;
    private String thumb;

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
