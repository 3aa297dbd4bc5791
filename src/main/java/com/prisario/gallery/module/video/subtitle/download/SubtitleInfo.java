/*
 * Immutable value holding the details of one subtitle search result, with the title falling back
 * to the file name. Equality and the hash code use only the id, so two results with the same id
 * count as one in sets and maps, whatever their other fields say.
 */
package com.prisario.gallery.module.video.subtitle.download;

/**
 * One subtitle found by a search: its id on the resource server, file name, title, language,
 * size in bytes and file format.
 */
public class SubtitleInfo {
    private final String id;
    private final String name;
    private final String title;
    private final String language;
    private final long size;
    private final String format;

    public SubtitleInfo(String id, String name, String title, String language, long size, String format) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.language = language;
        this.size = size;
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Title of the video the subtitle was made for; the name when the server gave none. */
    public String getTitle() {
        // An empty title counts as missing, just like null, so the name is shown instead.
        return title == null || title.isEmpty() ? name : title;
    }

    public String getLanguage() {
        return language;
    }

    public long getSize() {
        return size;
    }

    /** File extension without dot, e.g. "srt". */
    public String getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        // Requires a non-null id on this object; results with equal ids are equal even if name,
        // language or size differ.
        return o instanceof SubtitleInfo && id.equals(((SubtitleInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
