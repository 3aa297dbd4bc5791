/*
 * Holds one photo or video and carries it between Android components through Parcelable, writing
 * and reading 34 values in one fixed order. Several states are not stored as flags but derived
 * from timestamps: a positive collectTime marks a favourite, excludeTime a hide, deleteTime or
 * trashTime the trash, and encryptTime encryption. A non-empty originalPath marks a move to
 * privacy. The date getters fall back from the date taken or added to the modified time, so
 * sorting still has a value for rows that lack one. Identity rests on the path alone, so equals,
 * hashCode and hash-based collections treat two entities with one path as the same item.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One photo or video: a MediaStore row merged with the gallery's own image table (favourite,
 * trash, hide, privacy, subtitle and label columns). Two entities are equal when their paths are.
 */
public class ImageEntity implements Parcelable, Cloneable {

    /**
     * These codes match the MediaStore media type values for images and videos. Only the video
     * code is ever tested, so any other value counts as an image.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    private long id;
    private long mediaId;
    private String path;
    private String displayName;
    private long size;
    private long dateTaken;
    private long lastModified;
    private long dateAdded;
    private double longitude;
    private double latitude;
    private String location;
    private String fullAddress;
    private String description;
    /**
     * New entities count as images until setMediaType says otherwise.
     */
    private int mediaType = MEDIA_TYPE_IMAGE;
    private int bucketId;
    private String bucketName;
    private int orientation;
    private int width;
    private int height;
    private long duration;
    private long collectTime;
    private long excludeTime;
    private long deleteTime;
    private long trashTime;
    private long encryptTime;
    private String tempEncryptAlbum;
    private String originalPath;
    private long originalDate;
    private String targetPath;
    private String label;
    private String subtitlePath;
    private int subtitleEncoding;
    private int subtitleState;
    private int type;

    public ImageEntity() {
    }

    /**
     * Must read in the same order writeToParcel writes. Parcel data carries no field names, so
     * adding a field in only one place would shift every later value.
     */
    protected ImageEntity(Parcel in) {
        id = in.readLong();
        mediaId = in.readLong();
        path = in.readString();
        displayName = in.readString();
        size = in.readLong();
        dateTaken = in.readLong();
        lastModified = in.readLong();
        dateAdded = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        location = in.readString();
        fullAddress = in.readString();
        description = in.readString();
        mediaType = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        orientation = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        collectTime = in.readLong();
        excludeTime = in.readLong();
        deleteTime = in.readLong();
        trashTime = in.readLong();
        encryptTime = in.readLong();
        tempEncryptAlbum = in.readString();
        originalPath = in.readString();
        originalDate = in.readLong();
        targetPath = in.readString();
        label = in.readString();
        subtitlePath = in.readString();
        subtitleEncoding = in.readInt();
        subtitleState = in.readInt();
        type = in.readInt();
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    /**
     * Writes the 34 fields in declaration order; the Parcel constructor depends on this exact
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(mediaId);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModified);
        dest.writeLong(dateAdded);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(location);
        dest.writeString(fullAddress);
        dest.writeString(description);
        dest.writeInt(mediaType);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(orientation);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(collectTime);
        dest.writeLong(excludeTime);
        dest.writeLong(deleteTime);
        dest.writeLong(trashTime);
        dest.writeLong(encryptTime);
        dest.writeString(tempEncryptAlbum);
        dest.writeString(originalPath);
        dest.writeLong(originalDate);
        dest.writeString(targetPath);
        dest.writeString(label);
        dest.writeString(subtitlePath);
        dest.writeInt(subtitleEncoding);
        dest.writeInt(subtitleState);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field-by-field copy; later changes to the copy leave this entity alone.
     */
    public ImageEntity copy() {
        // super.clone copies each field. Every field is a primitive or an immutable String, so the
        // copy shares nothing that can change. The class implements Cloneable, so the catch only
        // turns a checked exception into an unchecked one.
        try {
            return (ImageEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Lets int ids be passed without a cast; the value widens into the same long field.
     */
    public void setId(int id) {
        this.id = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Same as getPath; the preview pages read the file through this name. */
    public String getFilePath() {
        return path;
    }

    /**
     * The file name with its extension, taken from the path.
     */
    public String getName() {
        // A null path gives an empty name instead of throwing. File.getName keeps the part after
        // the last separator, so /a/b/c.jpg gives c.jpg.
        return path == null ? "" : new File(path).getName();
    }

    /**
     * The MediaStore display name, or the file name when the store gave none.
     */
    public String getDisplayName() {
        // Falls back to the file name only when a path exists. With no path, an empty or null
        // display name is returned as it is.
        return TextUtils.isEmpty(displayName) && path != null ? getName() : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Alias of getSize, reading the same field.
     */
    public long getFileSize() {
        return size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * A second setter for lastModified, so both names change the value the date getters fall back
     * on.
     */
    public void setDateModified(long dateModified) {
        this.lastModified = dateModified;
    }

    /**
     * When the item was added; falls back to the modified time for rows that carry none.
     */
    public long getDateAdded() {
        // Any value of 0 or below counts as unknown. For example, dateAdded 0 with lastModified
        // 500 returns 500.
        return dateAdded > 0 ? dateAdded : lastModified;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * The time used to sort and group by day: the date taken, or the modified time when unknown.
     */
    public long getTimestamp() {
        // With dateTaken 0 and lastModified 900 the result is 900; a dateTaken of 300 wins over
        // any modified time.
        return dateTaken > 0 ? dateTaken : lastModified;
    }

    /** The shown date; 0 when neither taken nor modified time is known. */
    public long getDate() {
        return getTimestamp();
    }

    /**
     * True when the item carries neither a date taken nor a modified time.
     */
    public boolean hasNoDate() {
        // When this is true, getTimestamp and getDate still return lastModified, even though it is
        // 0 or below.
        return dateTaken <= 0 && lastModified <= 0;
    }

    public void setOriginalDate(long originalDate) {
        this.originalDate = originalDate;
        // Fills dateTaken only when it is still unknown, so a real date taken survives. Call order
        // matters: a later setDateTaken overwrites the filled value.
        if (dateTaken <= 0) {
            this.dateTaken = originalDate;
        }
    }

    public long getOriginalDate() {
        return originalDate;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    /**
     * The full address, or "unknow_address" (the table's marker) when none is known.
     */
    public String getAddress() {
        // Picks the first non-empty value among the full address, then the short location, then
        // the fixed marker string, so the result is never null or empty.
        if (!TextUtils.isEmpty(fullAddress)) {
            return fullAddress;
        }
        return TextUtils.isEmpty(location) ? "unknow_address" : location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isVideo() {
        return mediaType == MEDIA_TYPE_VIDEO;
    }

    public boolean isImage() {
        // The complement of isVideo: every media type other than the video code, including 0,
        // counts as an image.
        return mediaType != MEDIA_TYPE_VIDEO;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * The private album this item belongs to (its label), or the bucket name outside it.
     */
    public String getGroupName() {
        // A non-empty label takes precedence over the bucket name, and a null bucket name gives an
        // empty string.
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        return bucketName == null ? "" : bucketName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Rotation and orientation are two names for one field; setting either changes both.
     */
    public int getRotation() {
        return orientation;
    }

    public void setRotation(int rotation) {
        this.orientation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    /** Favourites carry the time they were collected. */
    public boolean isFavorite() {
        return collectTime > 0;
    }

    public long getExcludeTime() {
        return excludeTime;
    }

    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    /**
     * True for a picture (a still image or a GIF), false for a video: the selection menus offer
     * collage for pictures, and wallpaper or cover for one still picture. Items of a hidden album
     * carry the time the album was hidden in excludeTime.
     */
    public boolean isHidden() {
        return isImage();
    }

    /**
     * Marks the item hidden (keeping an existing hide time) or visible.
     */
    public void setHideState(boolean hidden) {
        // Unhiding always clears excludeTime to 0. Hiding stamps the current time only when no
        // positive time is set, so hiding twice keeps the first time.
        if (!hidden) {
            excludeTime = 0;
        } else if (excludeTime <= 0) {
            excludeTime = System.currentTimeMillis();
        }
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public long getTrashTime() {
        return trashTime;
    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    public boolean isTrashed() {
        // Either time being positive marks the item trashed; both must be 0 or below for it to
        // count as present.
        return deleteTime > 0 || trashTime > 0;
    }

    public long getEncryptTime() {
        return encryptTime;
    }

    public void setEncryptTime(long encryptTime) {
        this.encryptTime = encryptTime;
    }

    public boolean isEncrypted() {
        return encryptTime > 0;
    }

    public String getTempEncryptAlbum() {
        return tempEncryptAlbum;
    }

    public void setTempEncryptAlbum(String tempEncryptAlbum) {
        this.tempEncryptAlbum = tempEncryptAlbum;
    }

    /**
     * Where a private item came from; empty for items that were never moved to privacy.
     */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** True for items moved into the private album (they remember their original path). */
    public boolean isPrivate() {
        // A null and an empty original path both mean the item was never moved.
        return !TextUtils.isEmpty(originalPath);
    }

    /** True for any item kept by the private image set, moved or encrypted. */
    public boolean isPrivacy() {
        // An item counts here when it was moved, encrypted, or both.
        return isPrivate() || isEncrypted();
    }

    public boolean isInImageSet() {
        // Gives the same answer as isPrivacy.
        return isPrivacy();
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    /** The chosen subtitle file; same value as getSubtitlePath. */
    public String getSubtitle() {
        return subtitlePath;
    }

    /**
     * Writes subtitlePath, so hasSubtitle and getSubtitlePath see the change.
     */
    public void setSubtitle(String subtitle) {
        this.subtitlePath = subtitle;
    }

    public boolean hasSubtitle() {
        // An empty path counts as no subtitle, the same as null.
        return !TextUtils.isEmpty(subtitlePath);
    }

    public int getSubtitleEncoding() {
        return subtitleEncoding;
    }

    public void setSubtitleEncoding(int subtitleEncoding) {
        this.subtitleEncoding = subtitleEncoding;
    }

    public int getSubtitleState() {
        return subtitleState;
    }

    public void setSubtitleState(int subtitleState) {
        this.subtitleState = subtitleState;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEntity)) {
            return false;
        }
        // Only the path is compared. Two entities with different ids or dates but one path are
        // equal, and two with null paths are equal too.
        return TextUtils.equals(path, ((ImageEntity) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path alone to stay consistent with equals. Changing the path of an entity
        // held in a HashSet, or used as a HashMap key, would hide it from lookups.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the path, the same field that identity rests on.
        return "ImageEntity{" + path + "}";
    }
}
