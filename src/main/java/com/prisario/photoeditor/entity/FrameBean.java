/*
 * Maps frame.json onto plain fields: a list of tab types and one flat list of frames, each tagged
 * with its type. Neither list is defaulted, so either getter returns null when the json lacks the
 * key. Frames are Parcelable and compared by frame and type only, which lets a frame chosen on one
 * screen be found again in the catalogue on another.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Frame catalogue read from frame.json: the frame types (one tab each) and the frames of all
 * types. Built-in frames name a drawable index or an asset; downloadable ones name a zip on the
 * resource server.
 */
public class FrameBean {
    private List<Type> types;
    private List<Frame> frames;

    public List<Type> getTypes() {
        return types;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * One frame type, shown as a tab.
     */
    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * One frame. The download, save and unzip paths are filled in by FrameUtils.loadFrameBean for
     * downloadable frames and stay null for built-in ones.
     */
    public static class Frame implements Parcelable {
        /**
         * Names the picture of the frame; together with type it is the identity used by equals and
         * hashCode.
         */
        private String frame;
        private String type;
        private String preview;
        private String downloadPath;
        private String savePath;
        private String unzipPath;
        /** A plain colour frame drawn as a border (ARGB), or 0 for an image frame. */
        private int color;

        public Frame() {
        }

        /**
         * Fields are read back in the order writeToParcel writes them, with color last.
         */
        protected Frame(Parcel in) {
            frame = in.readString();
            type = in.readString();
            preview = in.readString();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
            color = in.readInt();
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };

        public String getFrame() {
            return frame;
        }

        public String getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public String getPreview() {
            return preview;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        /**
         * The three path setters are the only way a frame changes after parsing, and they do not
         * affect equality.
         */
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

        /**
         * Frames travel through bundles and intents, so two copies of one frame are equal when
         * they name the same frame of the same type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Frame)) {
                return false;
            }
            Frame other = (Frame) o;
            // The comparison handles nulls, so two frames with no name and no type are equal.
            return equalsNullable(frame, other.frame) && equalsNullable(type, other.type);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal frames hash alike. For example, a
            // null frame and a null type give 0, and a null frame alone leaves just the type's
            // hash.
            return (frame == null ? 0 : frame.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(frame);
            dest.writeString(type);
            dest.writeString(preview);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
            dest.writeInt(color);
        }
    }

    /**
     * Treats two nulls as equal and a null against a value as different; it is visible only within
     * the package.
     */
    static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
