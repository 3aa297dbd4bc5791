/*
 * Canvas ratio page: a horizontal list of ratio entries in which the highlighted one is the entry
 * equal to activity.getRatio(). Tapping a fixed entry sets it on the activity and refreshes the
 * list. Position 0 is the custom entry; it opens a dialog, and the width and height entered there
 * are written into that entry before it becomes the ratio.
 */
package freestyle.panel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.RatioEntity;

import app.pages.ViewPagerPage;

import app.dialog.RatioDialog;
import app.file.FilterFactory;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.RatioAdapter;

import util.AppUtil;

/**
 * 画布比例选择页
 */
public class RatioPanel extends ViewPagerPage {

    private FreestyleActivity activity;
    private RatioAdapter adapter;

    public RatioPanel(FreestyleActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.layout_ratio_page, null);
        RecyclerView recyclerView = pageView.findViewById(ResourceIds2.recycler_ratio);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new RatioAdapter(activity, FilterFactory.getRatios(activity), new RatioAdapter.RatioSelectListener() {
            @Override
            public boolean isSelected(RatioEntity entity) {
                // Selection is by equals against the activity's ratio, so the highlight follows
                // whatever setRatio last received.
                return activity.getRatio().equals(entity);
            }

            @Override
            public void onSelect(RatioEntity entity) {
                if (entity.getPosition() == 0) {
                    // custom
                    if (!activity.getRatio().equals(entity)) {
                        // When custom is not the current ratio, its size is reset to 1:1 first, so
                        // the dialog starts from a square rather than old values.
                        entity.setWidth(1);
                        entity.setHeight(1);
                    }
                    showRatioDialog(entity);
                } else {
                    // Tapping the entry that is already current does nothing, avoiding a redundant
                    // setRatio and refresh.
                    if (!activity.getRatio().equals(entity)) {
                        activity.setRatio(entity);
                        adapter.refresh();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showRatioDialog(final RatioEntity entity) {
        // If this check fails, the tap is dropped, but a 1:1 reset made in onSelect has already
        // happened.
        if (AppUtil.isClickAllowed()) {
            RatioDialog dialog = RatioDialog.newInstance(entity);
            dialog.setListener(new RatioDialog.OnRatioSelectedListener() {
                @Override
                public void onRatioSelected(float width, float height) {
                    // The values go into the same entry object the list holds, and that entry then
                    // becomes the activity's ratio.
                    entity.setWidth(width);
                    entity.setHeight(height);
                    activity.setRatio(entity);
                    adapter.refresh();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), RatioDialog.class.getSimpleName());
        }
    }
}
