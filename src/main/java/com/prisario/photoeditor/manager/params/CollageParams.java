/*
 * Collage editor parameters with no fields of their own. All state and parceling come from
 * PhotoListParams, and the CREATOR rebuilds instances through the Parcel constructor so a
 * CollageParams comes back.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Parameters of the collage editor: photos, output folder and save listener.
 */
public class CollageParams extends PhotoListParams<CollageParams> {
    public static final Creator<CollageParams> CREATOR = new Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel in) {
            return new CollageParams(in);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };

    public CollageParams() {
    }

    protected CollageParams(Parcel in) {
        super(in);
    }
}
