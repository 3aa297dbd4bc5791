/*
 * Maps the resource and decoration json configs onto three lists of downloadable groups, each
 * holding the server paths of its files. Missing lists are never stored back: each getter call on
 * an absent list returns a fresh empty list, so anything added to that list is lost. Groups and
 * files are Parcelable, so a group can be handed to another screen together with its file list.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Material groups from the online resource config (resource_editor_lib.json) and the
 * decoration config (decorate.json): backgrounds, stickers and decorations, each a list of
 * groups whose files live on the resource server.
 */
public class ResourceBean {
    private List<GroupBean> backgrounds;
    private List<GroupBean> stickers;
    private List<GroupBean> decorates;

    /**
     * Missing lists read as empty, so a config that lacks one kind still loads.
     */
    public List<GroupBean> getBackgrounds() {
        return backgrounds == null ? new ArrayList<GroupBean>() : backgrounds;
    }

    public List<GroupBean> getStickers() {
        return stickers == null ? new ArrayList<GroupBean>() : stickers;
    }

    public List<GroupBean> getDecorates() {
        return decorates == null ? new ArrayList<GroupBean>() : decorates;
    }

    /**
     * One downloadable group. The name is also its folder under the local download directory;
     * group_bg_url is the server path of its cover image.
     */
    public static class GroupBean implements Parcelable {
        private String group_name;
        private String group_bg_url;
        private List<DataListBean> dataList;

        public GroupBean() {
        }

        protected GroupBean(Parcel in) {
            group_name = in.readString();
            group_bg_url = in.readString();
            // createTypedArrayList gives back null when a null list was written, so a group
            // without files keeps a null list after the round trip and still reads as empty
            // through getDataList.
            dataList = in.createTypedArrayList(DataListBean.CREATOR);
        }

        public static final Creator<GroupBean> CREATOR = new Creator<GroupBean>() {
            @Override
            public GroupBean createFromParcel(Parcel in) {
                return new GroupBean(in);
            }

            @Override
            public GroupBean[] newArray(int size) {
                return new GroupBean[size];
            }
        };

        public String getGroup_name() {
            return group_name;
        }

        /**
         * This is the only setter, so the group name, and with it the folder it maps to, can
         * change after parsing.
         */
        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        /**
         * A placeholder group (the shop entry of a panel) has no files and reads as empty.
         */
        public List<DataListBean> getDataList() {
            return dataList == null ? new ArrayList<DataListBean>() : dataList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(group_name);
            dest.writeString(group_bg_url);
            // Writes the file list after the two strings, mirroring the reading constructor;
            // writeTypedList marks a null list so it reads back as null.
            dest.writeTypedList(dataList);
        }

        /**
         * One file of a group, by its path on the resource server.
         */
        public static class DataListBean implements Parcelable {
            private String url;

            public DataListBean() {
            }

            protected DataListBean(Parcel in) {
                // The url is the only field, so it is the whole parcel.
                url = in.readString();
            }

            public static final Creator<DataListBean> CREATOR = new Creator<DataListBean>() {
                @Override
                public DataListBean createFromParcel(Parcel in) {
                    return new DataListBean(in);
                }

                @Override
                public DataListBean[] newArray(int size) {
                    return new DataListBean[size];
                }
            };

            public String getUrl() {
                return url;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(url);
            }
        }
    }
}
