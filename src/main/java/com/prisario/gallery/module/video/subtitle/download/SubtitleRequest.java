/*
 * Mutable holder for one subtitle search. Each setter stores its value and returns this, so a
 * request can be built in one chained expression, and the getters are read by the code that runs
 * the search.
 */
package com.prisario.gallery.module.video.subtitle.download;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One subtitle search for a video: the name to search for, the wanted languages and the app id
 * the resource server expects. Requests are compared by identity, so each result is matched to
 * the search that asked for it.
 */
public class SubtitleRequest {
    private ImageEntity entity;
    /**
     * Starts as an empty list, and setLanguages turns null into an empty list, so getLanguages
     * never returns null.
     */
    private List languages = new ArrayList();
    private String fileName;
    private String appId;

    public SubtitleRequest setVideo(ImageEntity entity) {
        this.entity = entity;
        return this;
    }

    public SubtitleRequest setLanguages(List languages) {
        // A non-null list is kept as the same object, so later changes made by the caller show
        // through this request.
        this.languages = languages == null ? new ArrayList() : languages;
        return this;
    }

    public SubtitleRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public SubtitleRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /** The video the subtitle is for. */
    public ImageEntity getEntity() {
        return entity;
    }

    /** The com.lb.country.Language entries to search in. */
    public List getLanguages() {
        return languages;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAppId() {
        return appId;
    }
}
