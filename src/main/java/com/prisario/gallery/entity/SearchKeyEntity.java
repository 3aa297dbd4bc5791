/*
 * Describes one search filter as a type code plus a display key and a match keyword, and carries
 * it between screens as a Parcelable. The keyword starts equal to the key and can be replaced on
 * its own, while type and key stay fixed for the object's life.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search key: typed text (0), a month (1), an address (2), or a kind of item: videos (3),
 * pictures (4, those ImageEntity.isHidden answers for) or videos (5). The key is the text shown
 * on the chip; the keyword is what is matched and defaults to the key.
 */
public class SearchKeyEntity implements Parcelable {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MONTH = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_VISIBLE = 3;
    public static final int TYPE_HIDDEN = 4;
    public static final int TYPE_VIDEO = 5;

    private final int type;
    private final String key;
    private String keyword;

    public SearchKeyEntity(int type, String key) {
        this.type = type;
        this.key = key;
        this.keyword = key;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: type, key, keyword. Changing
     * the order on one side without the other would put a key into the keyword and the reverse.
     */
    protected SearchKeyEntity(Parcel in) {
        type = in.readInt();
        key = in.readString();
        keyword = in.readString();
    }

    public static final Creator<SearchKeyEntity> CREATOR = new Creator<SearchKeyEntity>() {
        @Override
        public SearchKeyEntity createFromParcel(Parcel in) {
            return new SearchKeyEntity(in);
        }

        @Override
        public SearchKeyEntity[] newArray(int size) {
            return new SearchKeyEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(key);
        dest.writeString(keyword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getKeyword() {
        // A null keyword falls back to the key, and a null key to an empty string, so this never
        // returns null.
        return keyword == null ? getKey() : keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
