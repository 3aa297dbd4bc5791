/*
 * Pulls the shooting details of one image out of its EXIF block once, in fromPath, and keeps most
 * of them as raw strings. The getters then turn those strings into display text on demand: the
 * exposure as a fraction of a second, the flash bit as on or off, and the white balance as auto or
 * manual. A tag the file lacks, or that is empty, stays null, and each getter passes that null
 * through.
 */
package com.prisario.gallery.entity;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * The EXIF details of one image file; each getter gives null when the file carries no value.
 */
public class ImageDetailInfo {

    private String location;
    private String cameraModel;
    private String focalLength;
    private String iso;
    private String exposureTime;
    private String flash;
    private String whiteBalance;

    /**
     * Reads the EXIF block of the file; an unreadable file gives an info with every field null.
     */
    public static ImageDetailInfo fromPath(String path) {
        ImageDetailInfo info = new ImageDetailInfo();
        if (TextUtils.isEmpty(path)) {
            return info;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // getLatLong fills this array with latitude then longitude, and returns false when the
            // file has no usable GPS tags, which leaves location null.
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                // Locale.US keeps the decimal point a dot on every device, so the comma only
                // separates the two numbers.
                info.location = String.format(Locale.US, "%.6f, %.6f", latLong[0], latLong[1]);
            }
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (!TextUtils.isEmpty(model)) {
                // The make is prefixed only when the model does not already start with it. Make
                // Canon with model EOS R gives "Canon EOS R", while model "Canon EOS R" stays as
                // it is. With no model, the make is dropped.
                info.cameraModel = !TextUtils.isEmpty(make) && !model.startsWith(make) ? make + " " + model : model;
            }
            // The -1 default marks a missing tag. DecimalFormat "0.##" drops trailing zeros, so
            // 35.0 becomes "35" and 4.25 stays "4.25", using the device locale's decimal
            // separator.
            double focal = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, -1);
            if (focal > 0) {
                info.focalLength = new java.text.DecimalFormat("0.##").format(focal);
            }
            info.iso = emptyToNull(exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            info.exposureTime = emptyToNull(exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            info.flash = emptyToNull(exif.getAttribute(ExifInterface.TAG_FLASH));
            info.whiteBalance = emptyToNull(exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        } catch (IOException | RuntimeException e) {
            // Not an image with EXIF: every field stays null.
        }
        return info;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    public String getLocation() {
        return location;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public String getIso() {
        return iso;
    }

    /**
     * The exposure as a fraction of a second ("1/125 s"), or null when unknown.
     */
    public String getExposureTime(Context context) {
        if (exposureTime == null) {
            return null;
        }
        try {
            double seconds = Double.parseDouble(exposureTime);
            // An exposure of 0.008 gives "1/125 s", while 2.5 falls through to "2.5 s". A
            // non-numeric value is shown as stored.
            if (seconds > 0 && seconds < 1) {
                return "1/" + Math.round(1 / seconds) + " s";
            }
            return new java.text.DecimalFormat("0.##").format(seconds) + " s";
        } catch (NumberFormatException e) {
            return exposureTime;
        }
    }

    /**
     * "On" when the flash fired (bit 0 of the EXIF flash value), "Off" otherwise; null when
     * unknown.
     */
    public String getFlash(Context context) {
        if (flash == null) {
            return null;
        }
        try {
            // Only bit 0 decides the answer: a flash value of 25 gives on, and 16 gives off.
            return (Integer.parseInt(flash) & 1) != 0 ? "Flash: on" : "Flash: off";
        } catch (NumberFormatException e) {
            return flash;
        }
    }

    /** "Auto" for EXIF value 0, "Manual" for 1. */
    public String getWhiteBalance() {
        if (whiteBalance == null) {
            return null;
        }
        return "0".equals(whiteBalance) ? "Auto" : "Manual";
    }
}
