/*
 * Lists search keywords as text rows and reports the tapped row's SearchKeyEntity to a
 * SearchKeyListener. A single highlight flag dims every row to 20% opacity and blocks clicks while
 * it is off. Changing the flag or the key list rebinds all rows.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.SearchKeyEntity;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import java.util.List;

public class SearchKeyAdapter extends HeaderAdapter {

    private final BaseGalleryActivity activity;
    private final SearchKeyListener listener;
    /**
     * List of SearchKeyEntity that is null until setKeys runs; getDataCount returns 0 until then.
     */
    private List keys;
    private boolean highlightEnabled = true;

    public SearchKeyAdapter(BaseGalleryActivity activity, SearchKeyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return this.keys == null ? 0 : this.keys.size();
    }

    @Override
    public void bindDataItem(ContentHolder holder, int position, List payloads) {
        SearchKeyHolder searchKeyHolder = (SearchKeyHolder) holder;
        SearchKeyEntity entity = (SearchKeyEntity) this.keys.get(position);
        searchKeyHolder.keyText.setText(entity.getKeyword());
        // Alpha is set on every bind, so recycled rows follow the current flag.
        searchKeyHolder.itemView.setAlpha(this.highlightEnabled ? 1.0f : 0.2f);
    }

    @Override
    public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
        return new SearchKeyHolder(activity.getLayoutInflater().inflate(LayoutRes.item_search_key, null));
    }

    public void setKeys(List keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    /**
     * Rows pick up the new alpha only through the full rebind that this triggers.
     */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        notifyDataSetChanged();
    }

    public interface SearchKeyListener {
        void onKeyClick(SearchKeyEntity key);
    }

    class SearchKeyHolder extends ContentHolder implements View.OnClickListener {
        TextView keyText;

        SearchKeyHolder(View view) {
            super(view);
            this.keyText = (TextView) view.findViewById(ResourceIds2.search_key_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click is forwarded only when highlighting is on, a listener is set and the
            // position is valid; the position is -1 when the holder is no longer bound to an
            // adapter position.
            int position = getAdapterPosition();
            if (highlightEnabled && listener != null && position >= 0) {
                listener.onKeyClick((SearchKeyEntity) keys.get(position));
            }
        }
    }
}
