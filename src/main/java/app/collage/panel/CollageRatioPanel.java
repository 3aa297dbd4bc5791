/*
 * Builds a ViewPager page with a horizontal list of aspect ratios from FilterFactory; the current
 * ratio is held by the activity, not here. The adapter calls isSelected against
 * activity.getRatio() to decide the highlight. onSelect either applies a fixed ratio directly or,
 * for the entry at position 0, opens a RatioDialog whose width and height are written into that
 * entry before it is applied.
 */
package app.collage.panel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.RatioDialog;
import app.file.FilterFactory;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.RatioAdapter;
import util.AppUtil;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.RatioEntity;

public class CollageRatioPanel extends ViewPagerPage {

    private CollageActivity activity;
    private RatioAdapter ratioAdapter;

    public CollageRatioPanel(CollageActivity activity) {
        super(activity);
        this.activity = activity;
        initRatioList();
    }

    private void initRatioList() {
        // Inflated with a null parent, so the page view is attached by whatever hosts the page.
        pageView = activity.getLayoutInflater().inflate(LayoutRes.collage_ratio_panel, null);
        RecyclerView list = (RecyclerView) pageView.findViewById(ResourceIds2.ratio_recycler);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter(activity, FilterFactory.getRatios(activity), new RatioAdapter.RatioSelectListener() {
            @Override
            public boolean isSelected(RatioEntity entity) {
                return activity.getRatio().equals(entity);
            }

            @Override
            public void onSelect(RatioEntity entity) {
                // Position 0 is the editable entry and opens the dialog even when it is already
                // active. When it is not active, it is first reset to 1 by 1, so the dialog starts
                // from a square.
                if (entity.getPosition() == 0) {
                    if (!activity.getRatio().equals(entity)) {
                        entity.setWidth(1f);
                        entity.setHeight(1f);
                    }
                    showRatioDialog(entity);
                } else if (!activity.getRatio().equals(entity)) {
                    activity.setRatio(entity);
                    ratioAdapter.refresh();
                }
            }
        });
        list.setAdapter(ratioAdapter);
    }

    private void showRatioDialog(RatioEntity entity) {
        // The dialog opens only when AppUtil.isClickAllowed returns true; otherwise the tap is
        // dropped.
        if (AppUtil.isClickAllowed()) {
            RatioDialog dialog = RatioDialog.newInstance(entity);
            dialog.setListener(new RatioDialog.OnRatioSelectedListener() {
                @Override
                public void onRatioSelected(float width, float height) {
                    // The same entity object is changed and then passed to setRatio, so the list's
                    // entry keeps the custom values.
                    entity.setWidth(width);
                    entity.setHeight(height);
                    activity.setRatio(entity);
                    ratioAdapter.refresh();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), RatioDialog.class.getSimpleName());
        }
    }
}
