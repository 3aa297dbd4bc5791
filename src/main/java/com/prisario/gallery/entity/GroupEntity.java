/*
 * Holds one album's data and lets it cross Android component boundaries through Parcelable.
 * writeToParcel writes every field and the Parcel constructor reads it back in one fixed order, so
 * the two lists must always change together. The name and album path getters turn null into an
 * empty string, which lets equals and hashCode compare them without null checks. Pinned state is
 * not stored as a flag but derived from pinTime, while the hide and selected flags travel with the
 * album like the saved fields.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One album: a built-in album (fixed id), a MediaStore bucket or a private album, with the
 * saved settings of the album table (sort keys, pin time, cover, per-album image sort).
 */
public class GroupEntity implements Parcelable {

    private int id;
    private int bucketId;
    private String bucketName;
    private String albumPath;
    private String path;
    private String coverPath;
    private int count;
    private int imageCount;
    private int videoCount;
    private int orientation;
    private long dateTaken;
    private long lastModify;
    private long size;
    private long startTime;
    private long endTime;
    /**
     * The four sort keys start at 9999 rather than 0 when nothing sets them. The Parcel
     * constructor overwrites these defaults with whatever value was written, so a round trip keeps
     * the set value.
     */
    private int sort = 9999;
    private int defaultSort = 9999;
    private int photoAlbumSort = 9999;
    private int videoAlbumSort = 9999;
    private long pinTime;
    /**
     * albumType starts at 1 for the no-argument and convenience constructors; only the Parcel
     * constructor and setAlbumType replace it.
     */
    private int albumType = 1;
    private int dataType;
    private int imageSortType;
    /**
     * imageSortType and imageSortDesc together hold the per-album image order, kept apart from the
     * album sort keys above.
     */
    private boolean imageSortDesc;
    private boolean hide;
    /**
     * selected is written to the Parcel like the saved fields, so a selection state survives being
     * passed to another component.
     */
    private boolean selected;

    /**
     * Leaves every field at its default: ids, counts and times 0, strings null, sort keys 9999,
     * albumType 1 and all flags false.
     */
    public GroupEntity() {
    }

    /**
     * Builds an album known only by id and name; albumPath stays null, which getAlbumPath reports
     * as an empty string.
     */
    public GroupEntity(int id, String bucketName) {
        this.id = id;
        this.bucketName = bucketName;
    }

    public GroupEntity(int id, String bucketName, String albumPath) {
        this.id = id;
        this.bucketName = bucketName;
        this.albumPath = albumPath;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so one mismatched read would shift every later value. The three booleans come back
     * from ints, and any non-zero value means true.
     */
    protected GroupEntity(Parcel in) {
        id = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        albumPath = in.readString();
        path = in.readString();
        coverPath = in.readString();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        orientation = in.readInt();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        size = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        sort = in.readInt();
        defaultSort = in.readInt();
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        pinTime = in.readLong();
        albumType = in.readInt();
        dataType = in.readInt();
        imageSortType = in.readInt();
        imageSortDesc = in.readInt() != 0;
        hide = in.readInt() != 0;
        selected = in.readInt() != 0;
    }

    /**
     * Android finds this creator by its name and uses it to rebuild single albums and album arrays
     * from a Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    /**
     * Writes 26 values. Booleans go out as 1 or 0 because Parcel stores them here as ints,
     * matching the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeString(albumPath);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeInt(orientation);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeLong(size);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(sort);
        dest.writeInt(defaultSort);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeInt(dataType);
        dest.writeInt(imageSortType);
        dest.writeInt(imageSortDesc ? 1 : 0);
        dest.writeInt(hide ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        // Returns an empty string instead of null so callers and equals need no null check; the
        // raw field may still be null, and toString prints it as it is.
        return bucketName == null ? "" : bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /** The folder (or fixed key such as "Favorites") that identifies the album; never null. */
    public String getAlbumPath() {
        return albumPath == null ? "" : albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    /** The path of the cover image shown for the album. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    /** Pinned albums carry the time they were pinned. */
    public boolean isPin() {
        // Any positive pinTime counts as pinned; 0 or a negative value means not pinned, so
        // setting pinTime to 0 unpins the album.
        return pinTime > 0;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getImageSortType() {
        return imageSortType;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Albums are the same when id and album path match (built-in albums share no path with
     * buckets, buckets all have id 0).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        GroupEntity other = (GroupEntity) o;
        // Compares through the getters, so a null and an empty album path or name count as equal.
        // The bucket name is compared as well: two albums with id 0 and the same path but
        // different names are not equal.
        return id == other.id && TextUtils.equals(getAlbumPath(), other.getAlbumPath())
                && TextUtils.equals(getBucketName(), other.getBucketName());
    }

    @Override
    public int hashCode() {
        // Leaves bucketName out but stays consistent with equals, because equal albums always
        // share id and album path. For example, an album with id 2 and a null path hashes to 31
        // times 2 plus the hash of the empty string, which is 62.
        return 31 * id + getAlbumPath().hashCode();
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so an unset name or path shows as the
        // word null instead of an empty string.
        return "GroupEntity{" + id + ", " + bucketName + ", " + albumPath + "}";
    }
}
