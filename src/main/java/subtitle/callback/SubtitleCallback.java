/*
 * Callback pair for subtitle requests: receives search results, or a downloaded subtitle with its
 * file path.
 */
package subtitle.callback;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

public interface SubtitleCallback {

    void onSearchResult(SubtitleRequest request, ArrayList list);

    void onDownloadResult(SubtitleRequest request, SubtitleInfo subtitle, String path);
}
