/*
 * Shows a horizontal strip of background groups in a pager page and opens a PatternPanel for the
 * group the user taps. The list is loaded through the page's doInBackground and onPostExecute,
 * which rebuild groups with a placeholder at index 0 that opens the shop instead of a group.
 * selectGroupByName lets callers open a group by name. When that name is not loaded yet, it is
 * parked in pendingGroupName and tried once after the next load. While attached, the panel listens
 * for resource update events and reloads on each one.
 */
package app.editor.background;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.sync.OnlineConfigs;
import app.editor.EditorMainFragment;
import app.event.ResourceUpdateEvent;
import app.file.FileUtil;
import app.file.FrameTypeNames;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ResourceGroupAdapter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.prisario.photoeditor.view.editor.fit.FitView;

import util.DensityUtil;
import util.StringUtil;

import event.EventDispatcher;

import decoration.SpaceItemDecoration;

import annotation.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class BackgroundGroupPanel extends ViewPagerPage {

    private PhotoEditorActivity activity;
    private EditorMainFragment editorSession;
    private EditorListener listener;
    private FitView fitView;

    private ResourceGroupAdapter adapter;
    private RecyclerView rvGroup;

    private PanelHost panelHost;

    /**
     * After a load, index 0 always holds the placeholder, so real groups start at 1, and their
     * positions are what PatternPanel receives as groupIndex.
     */
    private List<GroupBean> groups = new ArrayList<>();
    /**
     * The adapter reads this through getSelectedIndex; -1 matches no row, so nothing is marked
     * until setSelectedGroup is called.
     */
    private int selectedGroup = -1;
    /**
     * Set only when selectGroupByName misses; the next onPostExecute consumes and clears it.
     */
    private String pendingGroupName;

    public BackgroundGroupPanel(PhotoEditorActivity activity, EditorMainFragment editorSession,
            FitView fitView, EditorListener listener, PanelHost panelHost) {
        super(activity);
        this.activity = activity;
        this.editorSession = editorSession;
        this.fitView = fitView;
        this.listener = listener;
        this.panelHost = panelHost;
        initViews();
    }

    @Override
    protected Object doInBackground(Object param) {
        return OnlineConfigs.loadResourceBean();
    }

    @Override
    protected void onPostExecute(Object reqParam, Object res) {
        // The pending name is taken and cleared before the null check, so a failed load drops it
        // instead of retrying later.
        String pendingName = pendingGroupName;
        pendingGroupName = null;
        if (res == null) return;
        ResourceBean g = (ResourceBean) res;
        List<GroupBean> list = g.getBackgrounds();
        groups.clear();
        GroupBean emptyGroup = new GroupBean();

        // 第0项为占位，点击打开商店
        groups.add(emptyGroup);
        // Example: backgrounds A and B give groups [placeholder, A, B], so A sits at position 1.
        groups.addAll(list);
        refreshAdapter();
        // The name is tried once against the fresh list; if it is still absent, nothing further
        // happens.
        if (pendingName != null) {
            openGroupNamed(pendingName);
        }
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        // Registering lets onResourceUpdate reload the list; detach unregisters, so a detached
        // page is not refreshed.
        EventDispatcher.getInstance().register(this);
        OnlineConfigs.loadResourceConfig();
    }

    @Override
    public void detach() {
        EventDispatcher.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public void refresh() {
        this.load();
    }

    @EventHandler
    public void onResourceUpdate(ResourceUpdateEvent event) {
        this.refresh();
    }

    public void refreshAdapter() {
        // The same list instance is passed each time; onPostExecute clears and refills it in place
        // before calling here.
        this.adapter.setGroups(this.groups);
    }

    public void initViews() {
        // 【切换背景分组】
        this.pageView = activity.getLayoutInflater().inflate(LayoutRes.background_group_panel, null);
        int margin = DensityUtil.dp2px(activity, 4);

        this.rvGroup = (RecyclerView) pageView.findViewById(ResourceIds2.group_list);
        rvGroup.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvGroup.addItemDecoration(new SpaceItemDecoration(0, true, false, margin, margin));

        this.adapter = new ResourceGroupAdapter(activity, new ResourceGroupAdapter.ResourceGroupListener() {
            @Override
            public int getSelectedIndex() {
                return selectedGroup;
            }

            @Override
            public void onGroupSelected(int position, GroupBean group) {
                if (position == 0) {
                    // 【第一个背景模式为商店界面】
                    ShopActivity.open(editorSession, 0, 4, false, 34);
                }else {
                    // 【后面的背景模式为分组】
                    openGroup(group);
                }
            }

            @Override
            public void onGroupDownload(GroupBean group) {
                ShopDetailsActivity.open(editorSession, 0, group, 39);
            }
        });

        rvGroup.setAdapter(adapter);
        // The adapter starts with the empty list, and refresh then starts the load that fills it.
        refreshAdapter();
        refresh();
    }

    private void openGroup(GroupBean group) {
        // indexOf relies on GroupBean equality; the position found is passed on as the group index
        // and is also used to scroll the strip to that group.
        int position = groups.indexOf(group);
        List items = group.getDataList();
        items = FileUtil.buildPathList(items, group.getGroup_name(), 0);
        new PatternPanel(activity, fitView, listener,
                position, items, FrameTypeNames.getName(activity, group.getGroup_name())).showIn(panelHost);
        rvGroup.scrollToPosition(position);
    }

    private boolean openGroupNamed(String name) {
        for (GroupBean g : groups) {
            if (StringUtil.isEqual(g.getGroup_name(), name)) {
                openGroup(g);
                return true;
            }
        }
        return false;
    }

    public void selectGroupByName(String name) {
        // When the name is not found, the list is reloaded and looked up again when the reload
        // finishes.
        if (groups == null || rvGroup == null) {
            return;
        }
        // openGroupNamed compares names with StringUtil.isEqual and opens only the first match.
        if (!openGroupNamed(name)) {
            pendingGroupName = name;
            refresh();
        }
    }

    public void setSelectedGroup(int i) {
        this.selectedGroup = i;
        this.adapter.notifyCheckChanged();
    }
}
