/*
 * Stitch editor parameters that add nothing to PhotoListParams beyond a CREATOR that rebuilds this
 * subclass from a Parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Parameters of the stitch editor: photos, output folder and save listener.
 */
public class StitchParams extends PhotoListParams<StitchParams> {
    /**
     * Android's Parcelable contract finds this static CREATOR by name and passes each parcel to
     * the protected constructor.
     */
    public static final Creator<StitchParams> CREATOR = new Creator<StitchParams>() {
        @Override
        public StitchParams createFromParcel(Parcel in) {
            return new StitchParams(in);
        }

        @Override
        public StitchParams[] newArray(int size) {
            return new StitchParams[size];
        }
    };

    public StitchParams() {
    }

    /**
     * All reading is left to the parent's Parcel constructor.
     */
    protected StitchParams(Parcel in) {
        super(in);
    }
}
