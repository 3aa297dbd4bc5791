/*
 * Copies a fixed list of EXIF tags from the source photo's metadata to the edited file's, then
 * sets size and orientation from the save info and writes the file once.
 */
package app.file;

import android.media.ExifInterface;

import editor.save.PhotoSaveInfo;

import java.io.IOException;

/**
 * Carries the source photo's metadata (camera, time, place, exposure) over to an edited copy.
 * Size and orientation are taken from the saved file, since the edit already applied rotation.
 */
public final class ExifCopier {
    /**
     * Date, camera, exposure and GPS tags; each GPS value is listed together with its reference
     * tag, which carries the hemisphere or sign.
     */
    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
    };

    private ExifCopier() {
    }

    /**
     * Copies every tag the source holds, then writes the target. A failed write leaves the saved
     * image without metadata but otherwise intact.
     */
    public static void copy(ExifInterface source, ExifInterface target, PhotoSaveInfo saveInfo) {
        for (String tag : TAGS) {
            String value = source.getAttribute(tag);
            // Tags absent from the source are skipped, so the target keeps whatever value it
            // already had for them.
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        target.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(saveInfo.getWidth()));
        target.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(saveInfo.getHeight()));
        // Normal orientation, so viewers do not rotate the already rotated pixels a second time.
        target.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        try {
            // Nothing reaches the file until this call; an IOException is only printed, so callers
            // cannot tell that a write failed.
            target.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
