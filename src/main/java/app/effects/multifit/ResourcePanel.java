/*
 * Resource page listing the background groups supplied by OnlineConfigs. On a load result the
 * group list is rebuilt with an empty placeholder group at position 0, which stands for the shop.
 * Tapping position 0 opens the shop; tapping any other group opens an ImagePanel for its files.
 * While attached, the page listens on EventCenter and reloads on each resource update. A name
 * lookup that misses is stored in pendingGroupName and retried once, after the next load result.
 */
package app.effects.multifit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.shop.ResourceGroupAdapter;
import eventbus.Subscribe;
import bus.EventCenter;
import app.config.sync.OnlineConfigs;
import decoration.SpaceItemDecoration;
import app.event.ResourceUpdateEvent;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.file.FileUtil;
import app.file.FrameTypeNames;
import util.DensityUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源面板
 */
public class ResourcePanel extends ViewPagerPage {
    private RecyclerView recyclerView;
    private ResourceGroupAdapter adapter;
    /**
     * Once a load result arrives, index 0 is the placeholder and real groups start at 1.
     */
    private List groups;
    private MultiFitConfigure configure;
    private BackgroundController controller;
    /**
     * Group position marked by the controller, or -1 for none.
     */
    private int selectedIndex = -1;
    private MultiFitActivity activity;
    private OverlayHost host;
    /**
     * Name whose opening waits for the next load result; it is cleared whenever a result arrives.
     */
    private String pendingGroupName;

    public ResourcePanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller, OverlayHost host) {
        super(activity);
        groups = new ArrayList();
        this.activity = activity;
        this.configure = configure;
        this.controller = controller;
        this.host = host;
        initView();
    }

    @Override
    protected Object doInBackground(Object viewGroup) {
        return OnlineConfigs.loadResourceBean();
    }

    @Override
    protected void onPostExecute(Object viewGroup, Object object) {
        // The pending name is read and cleared before the null check, so a failed load drops the
        // retry instead of keeping it for a later load.
        String pendingName = pendingGroupName;
        pendingGroupName = null;
        if(object == null) {
            return;
        }
        List<ResourceBean.GroupBean> list = ((ResourceBean)object).getBackgrounds();
        groups.clear();
        // Placeholder entry for the shop button at position 0
        ResourceBean.GroupBean firstGroup = new ResourceBean.GroupBean();
        groups.add(firstGroup);
        groups.addAll(list);
        refreshAdapter();
        if(pendingName != null) {
            openGroupByName(pendingName);
        }
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        // Registration is undone in detach, so updates arrive only while the page is attached.
        EventCenter.getInstance().register(this);
        OnlineConfigs.loadResourceConfig();
    }

    @Override
    public void detach() {
        EventCenter.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public void refresh() {
        load();
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent resourceUpdateEvent) {
        refresh();
    }

    public void refreshAdapter() {
        adapter.setGroups(groups);
    }

    public void initView() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.resourcePage, null);
        int spaceWidth = DensityUtil.dp2px(activity, 4f);
        recyclerView = pageView.findViewById(ViewIds.groupRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, spaceWidth, spaceWidth));
        adapter = new ResourceGroupAdapter(activity, new ResourceGroupAdapter.ResourceGroupListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean group) {
                ShopDetailsActivity.open(activity, 0, group, 39);
            }

            @Override
            public void onGroupSelected(int pos, ResourceBean.GroupBean group) {
                // Position 0 is the placeholder, so it opens the shop instead of an image list.
                if(pos == 0) {
                    ShopActivity.open(activity, 4, 4, false, 34);
                } else {
                    openGroup(group);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The adapter first gets an empty list; refresh then starts the load that fills it.
        refreshAdapter();
        refresh();
    }

    private void openGroup(ResourceBean.GroupBean group) {
        // The index counts the placeholder, so the first real group is 1; the same index later
        // returns through controller.selectImage to setSelectedIndex.
        int index = groups.indexOf(group);
        List filePaths = FileUtil.buildPathList(group.getDataList(), group.getGroup_name(), 0);
        new ImagePanel(activity, configure, controller, index, filePaths, FrameTypeNames.getName(activity, group.getGroup_name())).show(host);
        recyclerView.scrollToPosition(index);
    }

    private boolean openGroupByName(String name) {
        // The first group whose name matches is opened, and the search stops there.
        for (Object o: groups) {
           ResourceBean.GroupBean group = (ResourceBean.GroupBean)o;
            if(StringUtil.isEqual(group.getGroup_name(), name)) {
                openGroup(group);
                return true;
            }
        }
        return false;
    }

    public void selectGroupByName(String name) {
        if(groups != null && recyclerView != null) {
            // A miss triggers a reload and one retry when the reload finishes.
            if(!openGroupByName(name)) {
                pendingGroupName = name;
                refresh();
            }
        }
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        // The adapter is told that the mark changed without the group list being rebuilt.
        adapter.notifyCheckChanged();
    }
}
