/*
 * Immutable record of a subtitle request, its SubtitleInfo and a path, all set once in the
 * constructor; getters expose the path and the info.
 */
package tasks;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

public class SubtitleTask {

    private final String path;
    private final SubtitleInfo info;
    private final SubtitleRequest request;

    public SubtitleTask(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public SubtitleInfo getInfo() {
        return info;
    }
}
