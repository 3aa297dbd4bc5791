/*
 * Multi-fit editor parameters with no extra state. Photos, folder, listener and their parceling
 * all live in PhotoListParams, and the CREATOR rebuilds a MultiFitParams from a parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Parameters of the multi-fit editor: photos, output folder and save listener.
 */
public class MultiFitParams extends PhotoListParams<MultiFitParams> {
    public static final Creator<MultiFitParams> CREATOR = new Creator<MultiFitParams>() {
        @Override
        public MultiFitParams createFromParcel(Parcel in) {
            return new MultiFitParams(in);
        }

        @Override
        public MultiFitParams[] newArray(int size) {
            return new MultiFitParams[size];
        }
    };

    public MultiFitParams() {
    }

    protected MultiFitParams(Parcel in) {
        super(in);
    }
}
