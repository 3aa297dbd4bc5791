/*
 * Page that lists background image groups, with a shop entry at the front. refresh calls load, and
 * the result of doInBackground arrives in onPostExecute, which rebuilds the list with a
 * placeholder group at index 0 and pushes it to the adapter. Tapping the placeholder opens the
 * shop; tapping any other group opens an ImagePanel for it in the overlay host. While attached,
 * the page is registered on EventHub, so a ResourceUpdateEvent triggers a reload. searchGroup
 * keeps a name that was not found and retries it once after the next load.
 */
package app.collage.panel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.collage.CollageParentView;

import app.config.sync.OnlineConfigs;
import app.event.ResourceUpdateEvent;
import app.file.FileUtil;
import app.file.FrameTypeNames;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.ResourceGroupAdapter;
import util.DensityUtil;
import util.StringUtil;

import bus.EventHub;

import decoration.SpaceItemDecoration;

import annotation.EventReceiver;

import java.util.ArrayList;
import java.util.List;

public class ResourcePanel extends ViewPagerPage {
    private CollageActivity activity;
    private CollageParentView parentView;
    private CollageTabsPanel menu;
    /**
     * Index 0 is always the shop placeholder after a load, so indexes taken from this list are
     * offset by one against the loaded groups.
     */
    private List groups = new ArrayList();
    private RecyclerView recyclerView;
    private ResourceGroupAdapter groupAdapter;
    /**
     * Group index shown as checked by the adapter; -1 means none. It is set from outside through
     * setSelectedGroup.
     */
    private int selectedGroupIndex = -1;
    private OverlayContainer panelHost;
    /**
     * Name saved by searchGroup when no group matches; onPostExecute searches for it once and then
     * clears it.
     */
    private String pendingGroupName;

    public ResourcePanel(CollageActivity collageActivity, CollageParentView collageParentView,
                         CollageTabsPanel collageTabsPanel, OverlayContainer panelHost) {
        super(collageActivity);
        this.activity = collageActivity;
        this.parentView = collageParentView;
        this.menu = collageTabsPanel;
        this.panelHost = panelHost;
        buildView();
    }

    @Override
    protected Object doInBackground(Object item) {
        // Runs off the main thread; a null result means nothing could be loaded.
        return OnlineConfigs.loadResourceBean();
    }

    @Override
    protected void onPostExecute(Object item, Object result) {
        // A null result leaves the current groups and adapter untouched.
        if (result != null) {
            List<ResourceBean.GroupBean> resourceGroups = ((ResourceBean) result).getBackgrounds();
            groups.clear();
            // The first entry is a placeholder for the shop button.
            groups.add(new ResourceBean.GroupBean());
            groups.addAll(resourceGroups);
            updateAdapter();
            if (pendingGroupName != null) {
                selectGroupByName(pendingGroupName);
            }
        }
        // Cleared even after a failed load, so a name is retried at most once.
        pendingGroupName = null;
    }

    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
        // Registration is paired with unregister in detach, so events only reach the page while it
        // is attached.
        EventHub.getInstance().register(this);
        OnlineConfigs.loadResourceConfig();
    }

    @Override
    public void detach() {
        EventHub.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public boolean handleBack() {
        if (this.panelHost.dismissTop()) {
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void refresh() {
        load();
    }

    @EventReceiver
    public void onResourceUpdate(ResourceUpdateEvent updateEvent) {
        refresh();
    }

    /**
     * Hands the adapter the same list object that onPostExecute refills.
     */
    public void updateAdapter() {
        groupAdapter.setGroups(groups);
    }

    public void buildView() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.layout_background_menu, null);
        int spacing = DensityUtil.dpToPx(activity, 4.0f);
        recyclerView = pageView.findViewById(ViewIds.rv_background_menu_gif_group_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        groupAdapter = new ResourceGroupAdapter(activity, new ResourceGroupAdapter.ResourceGroupListener() {
            @Override
            public void onGroupSelected(int index, ResourceBean.GroupBean group) {
                if (index == 0) {
                    // Index 0 is the placeholder, so it opens the shop instead of a group.
                    ShopActivity.open(activity, 1, 4, false, 34);
                } else openGroup(group);
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean group) {
                ShopDetailsActivity.open(activity, 0, group, 39);
            }

            @Override
            public int getSelectedIndex() {
                return selectedGroupIndex;
            }
        });
        recyclerView.setAdapter(groupAdapter);
        // The list is still empty at this point; refresh starts the load that fills it.
        updateAdapter();
        refresh();
    }

    private void openGroup(ResourceBean.GroupBean groupBean) {
        // The index includes the placeholder offset; for example, the first loaded group gets 1.
        // ImagePanel later passes this index back to the menu.
        int groupIdx = groups.indexOf(groupBean);
        List paths = FileUtil.buildPathList(groupBean.getDataList(), groupBean.getGroup_name(), 0);
        new ImagePanel(activity, parentView, menu, groupIdx, paths,
                FrameTypeNames.getName(activity, groupBean.getGroup_name())).show(panelHost);
        // Scrolls the list so the opened group stays in view behind the panel.
        recyclerView.scrollToPosition(groupIdx);
    }

    private boolean selectGroupByName(String name) {
        // The first group whose name matches is opened, and true reports the match.
        for (ResourceBean.GroupBean g : (List<ResourceBean.GroupBean>) groups) {
            if (StringUtil.isEqual(g.getGroup_name(), name)) {
                openGroup(g);
                return true;
            }
        }
        return false;
    }

    /**
     * If the name is not found, starts a reload and searches once more. This second search runs
     * when the reload finishes.
     */
    public void searchGroup(String name) {
        // Both fields are set in the constructor, so this guard only matters if the method is
        // reached before construction completes.
        if (groups != null && recyclerView != null) {
            if (!selectGroupByName(name)) {
                // The name is kept so onPostExecute can search for it again after the reload
                // below.
                pendingGroupName = name;
                refresh();
            }
        }
    }

    public void setSelectedGroup(int idx) {
        // Only updates the check state through the adapter; no group is opened.
        selectedGroupIndex = idx;
        groupAdapter.notifyCheckChanged();
    }
}
