/*
 * Template page showing a two-row, sideways-scrolling grid of template previews for the activity's
 * current photo count. refresh calls load. doInBackground fetches the templates, and onPostExecute
 * receives that result, stores it and redraws the grid; until then the adapter reports zero items.
 * The selected template is whatever FreeStyleView holds. A tap sets it there and then rebinds
 * every row with a "check" payload, so only the highlight changes instead of the whole preview.
 */
package freestyle.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestylePreviewView;
import com.prisario.photoeditor.view.freestyle.template.Template;
import com.prisario.photoeditor.view.freestyle.template.TemplateHelper;

import app.pages.ViewPagerPage;

import java.util.List;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import decoration.SpaceDecoration;

import util.DensityUtil;

/**
 * 模板列表页
 */
public class TemplateGridPanel extends ViewPagerPage {
    private RecyclerView recyclerView;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private TemplateAdapter adapter;
    /**
     * Raw list of Template objects. It is null until the first load completes, and getItemCount
     * counts that as empty.
     */
    private List templates;

    public TemplateGridPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initView();
        // Loading starts only after initView, because onPostExecute calls notifyDataSetChanged on
        // the adapter created there.
        refresh();
    }

    @Override
    protected Object doInBackground(Object arg) {
        // The list depends on the photo count, so a refresh after the count changes can return a
        // different set.
        return TemplateHelper.get().getTemplates(activity.getPhotoCount());
    }

    @Override
    protected void onPostExecute(Object arg, Object result) {
        templates = (List) result;
        // A full reset is needed because the list object itself was replaced.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.layout_template_page, null);
        recyclerView = pageView.findViewById(ResourceIds2.recycler_template);
        // With HORIZONTAL orientation, span count 2 gives two rows that scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        final int space = DensityUtil.dp2px(activity, 8.0f);
        recyclerView.addItemDecoration(new SpaceDecoration(space));
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        load();
    }

    class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

        void refreshItems() {
            // The "check" payload routes each row to the payload overload of onBindViewHolder,
            // which only updates selection.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.item_template, parent, false);
            return new TemplateHolder(view);
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position, List payloads) {
            // Without a payload this falls back to the full bind. Any non-empty payload only
            // refreshes the highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }
    }

    class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FreestylePreviewView preview;
        private Template template;

        TemplateHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ResourceIds2.preview_view);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            template = (Template) templates.get(position);
            preview.setTemplate(template);
            updateSelection();
        }

        void updateSelection() {
            // Uses equals against the view's template. When the view has no template, equals(null)
            // is false and no row is selected.
            boolean selected = template.equals(freeStyleView.getTemplate());
            preview.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            freeStyleView.setTemplate(template);
            // Every row is refreshed, not just this one, so the previously selected row loses its
            // highlight.
            adapter.refreshItems();
        }
    }
}
