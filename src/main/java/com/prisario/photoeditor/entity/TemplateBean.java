/*
 * Holds the template catalogue read from the online config: a list of Template entries, each
 * naming a zip, its preview image and the preview's width and height. The list has only a getter,
 * so it is filled from outside, and the three path fields of each entry are set afterwards through
 * their setters. Template is Parcelable so it can be passed between screens. Its equality depends
 * only on the zip name, so a copy rebuilt from a parcel matches the entry it came from.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Template catalogue from the online template config (template_new_editor_lib.json).
 */
public class TemplateBean {
    /**
     * Has no initializer and no setter, so getTemplates returns null unless the list is filled
     * from outside.
     */
    private List<Template> templates;

    public List<Template> getTemplates() {
        return templates;
    }

    /**
     * One template: a zip on the resource server with a preview image of the given size. The
     * download, save and unzip paths are filled in by OnlineConfigs.loadTemplateBean.
     */
    public static class Template implements Parcelable {
        private String template;
        private String preview;
        private int width;
        private int height;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public Template() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
         * adding it at the same place in both methods.
         */
        protected Template(Parcel in) {
            template = in.readString();
            preview = in.readString();
            width = in.readInt();
            height = in.readInt();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
        }

        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                return new Template(in);
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };

        public String getTemplate() {
            return template;
        }

        public String getPreview() {
            return preview;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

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
         * Two copies of one template (for example one passed through a bundle) are equal when
         * they point at the same zip.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Template)) {
                return false;
            }
            // Only the zip name counts. Preview, size and the three paths are ignored, so a copy
            // whose paths were set differently is still equal.
            return FrameBean.equalsNullable(template, ((Template) o).template);
        }

        @Override
        public int hashCode() {
            // Built from the same single field as equals, which keeps the two consistent. A null
            // name hashes to 0.
            return template == null ? 0 : template.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(template);
            dest.writeString(preview);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }
    }
}
