/*
 * Freestyle editor parameters that add nothing to PhotoListParams. The CREATOR only routes parcels
 * through the inherited Parcel constructor, so unparceling yields a FreestyleParams again.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Parameters of the freestyle editor: photos, output folder and save listener.
 */
public class FreestyleParams extends PhotoListParams<FreestyleParams> {
    public static final Creator<FreestyleParams> CREATOR = new Creator<FreestyleParams>() {
        @Override
        public FreestyleParams createFromParcel(Parcel in) {
            return new FreestyleParams(in);
        }

        @Override
        public FreestyleParams[] newArray(int size) {
            return new FreestyleParams[size];
        }
    };

    public FreestyleParams() {
    }

    protected FreestyleParams(Parcel in) {
        super(in);
    }
}
