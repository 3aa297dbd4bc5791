/*
 * Lists background resource groups in a horizontal strip. refresh calls load, which fetches the
 * catalog in doInBackground; onPostExecute then rebuilds groups with an empty first entry and
 * hands them to the adapter. Tapping position 0 opens the shop, and tapping any other group builds
 * a BackgroundPanel from that group's data. searchGroup opens a group by name and, if it is
 * absent, defers the lookup through pendingGroupName until the next load completes. While
 * attached, the page listens for resource update events and reloads on each one.
 */
package freestyle.panel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.sync.OnlineConfigs;
import app.event.ResourceUpdateEvent;
import app.file.FileUtil;
import app.file.FrameTypeNames;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ResourceGroupAdapter;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import event.EventManager;

import java.util.ArrayList;
import java.util.List;

import bus.OnEvent;

import decoration.SpaceItemDecoration;

import util.DensityUtil;
import util.StringUtil;

// Background resource groups page: a horizontal strip of groups loaded from the
// resource catalog. Position 0 opens the shop; any other group opens a
// BackgroundPanel for that group.
public class ResourcePanel extends ViewPagerPage {

    /**
     * Position 0 is always the empty placeholder bean after a load, so catalog groups start at
     * index 1.
     */
    private List groups;
    private RecyclerView groupList;
    private ResourceGroupAdapter adapter;
    // Index of the highlighted group; -1 = no highlight
    private int selectedPosition;
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel editor;
    private PanelHost callback;
    /**
     * Name to open once the next load completes. It is cleared after that load whether or not the
     * name is found, so there is only one retry.
     */
    private String pendingGroupName;

    public ResourcePanel(FreestyleActivity activity, FreestyleParentView parentView, FreestyleTabsPanel editor, PanelHost callback) {
        super(activity);
        this.groups = new ArrayList();
        this.selectedPosition = -1;
        this.activity = activity;
        this.parentView = parentView;
        this.editor = editor;
        this.callback = callback;
        initView();
    }

    private boolean openGroupByName(String name) {
        // The first group whose name matches wins. It returns false without side effects when
        // nothing matches.
        for (ResourceBean.GroupBean bean : (List<ResourceBean.GroupBean>) groups) {
            if (StringUtil.isEqual(bean.getGroup_name(), name)) {
                showGroup(bean);
                return true;
            }
        }
        return false;
    }

    private void showGroup(ResourceBean.GroupBean bean) {
        // The index in groups, placeholder included, is passed on to BackgroundPanel and also used
        // to scroll the strip to that group.
        int indexOf = this.groups.indexOf(bean);
        List k2 = FileUtil.buildPathList(bean.getDataList(), bean.getGroup_name(), 0);
        new BackgroundPanel(this.activity, this.parentView, this.editor, indexOf, k2, FrameTypeNames.getName(this.activity, bean.getGroup_name())).bind(this.callback);
        this.groupList.scrollToPosition(indexOf);
    }

    /**
     * Runs off the main thread; its result arrives in onPostExecute as result.
     */
    @Override
    protected Object doInBackground(Object param) {
        return OnlineConfigs.loadResourceBean();
    }

    @Override
    protected void onPostExecute(Object param, Object result) {
        // A null result keeps the previous groups and adapter contents untouched.
        if (result != null) {
            List<ResourceBean.GroupBean> backgrounds = ((ResourceBean) result).getBackgrounds();
            this.groups.clear();
            ResourceBean.GroupBean bean = new ResourceBean.GroupBean();
            // Empty leading group — the adapter treats position 0 as the shop entry.
            this.groups.add(bean);
            this.groups.addAll(backgrounds);
            refreshAdapter();
            if (this.pendingGroupName != null) {
                openGroupByName(this.pendingGroupName);
            }
        }
        // Cleared outside the null check, so a failed load also drops the pending search.
        this.pendingGroupName = null;
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        // Registering on attach pairs with the unregister in detach, so update events reach the
        // page only while it is shown. The config reload started here can then trigger
        // onResourceUpdate.
        EventManager.getInstance().register(this);
        OnlineConfigs.loadResourceConfig();
    }

    @Override
    public void detach() {
        EventManager.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public boolean handleBack() {
        if (this.callback.handleBackPress()) {
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void refresh() {
        load();
    }

    @OnEvent
    public void onResourceUpdate(ResourceUpdateEvent event) {
        // Each update reloads the whole catalog through load.
        refresh();
    }

    public void refreshAdapter() {
        this.adapter.setGroups(this.groups);
    }

    public void initView() {
        this.pageView = this.activity.getLayoutInflater().inflate(LayoutRes.O2, null);
        int a2 = DensityUtil.dpToPx(this.activity, 4.0f);
        this.groupList = (RecyclerView) this.pageView.findViewById(ResourceIds2.xc);
        this.groupList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.groupList.addItemDecoration(new SpaceItemDecoration(0, true, false, a2, a2));
        this.adapter = new ResourceGroupAdapter(this.activity, new ResourceGroupAdapter.ResourceGroupListener() {
            @Override
            public int getSelectedIndex() {
                return ResourcePanel.this.selectedPosition;
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean groupBean) {
                ShopDetailsActivity.open(ResourcePanel.this.activity, 0, groupBean, 39);
            }

            @Override
            public void onGroupSelected(int i, ResourceBean.GroupBean groupBean) {
                // Index 0 is the placeholder, so it leads to the shop instead of a
                // BackgroundPanel.
                if (i == 0) {
                    ShopActivity.open(ResourcePanel.this.activity, 2, 4, false, 34);
                } else {
                    ResourcePanel.this.showGroup(groupBean);
                }
            }
        });
        this.groupList.setAdapter(this.adapter);
        // The adapter first gets the empty list; refresh then starts the load that fills it.
        refreshAdapter();
        refresh();
    }

    public void searchGroup(String groupName) {
        // If the name is not found, reloads and tries once more when the reload finishes.
        if (this.groups != null && this.groupList != null && !openGroupByName(groupName)) {
            this.pendingGroupName = groupName;
            refresh();
        }
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = i;
        this.adapter.notifyCheckChanged();
    }
}
