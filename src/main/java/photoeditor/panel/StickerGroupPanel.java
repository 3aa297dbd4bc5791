/*
 * Shows sticker groups as pages in a ViewPager2 with a strip of icon tabs. The list always begins
 * with two built-in entries, a custom group and a default group, followed by the downloaded
 * groups. Downloaded groups are loaded and sorted in the background through the
 * ActivityAsyncLoader hooks, then passed to refreshTabs, which rebuilds groupList and either
 * restores the page or switches to a new one. The visible page is tracked in currentGroup. A group
 * name requested before loading finishes is kept in pendingGroupName and applied by the next
 * refresh. The shop and close buttons either open the shop screen or slide the panel away.
 */
package photoeditor.panel;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.config.sync.OnlineConfigs;
import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.ui.adapter.MultiTypeAdapter;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.sticker.StickerViewHelper;
import com.prisario.photoeditor.view.viewpager.CustomTabLayout;
import com.prisario.photoeditor.view.viewpager.CustomTabMediator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerGroupPanel extends AnimatedPanel implements View.OnClickListener {
    /**
     * Group on the visible page; the page callback keeps it up to date, and refreshTabs uses it to
     * return to the same page.
     */
    private ResourceBean.GroupBean currentGroup;
    /**
     * Result of the last background load; it stays null until the first load finishes, and
     * hasGroup and selectGroup treat null as not loaded.
     */
    private List downloadedGroups;
    private MultiTypeAdapter groupAdapter;
    /**
     * Adapter items: defaultGroups followed by downloadedGroups, so a downloaded group's page is
     * defaultGroups.size() plus its index in downloadedGroups.
     */
    private final List groupList = new ArrayList();
    /**
     * Holds the custom and default entries, created once in the constructor at positions 0 and 1.
     */
    private final List defaultGroups = new ArrayList();
    /**
     * Name to select on the next refresh that has loaded groups; cleared once it is applied.
     */
    private String pendingGroupName;
    private View rootView;
    private final CustomTabLayout tabLayout;
    private CustomTabMediator tabMediator;
    private final ViewPager2 viewPager;

    public StickerGroupPanel(AppCompatActivity activity) {
        super(activity);
        View inflate = activity.getLayoutInflater().inflate(LayoutRes.sticker_group_panel, null);
        this.rootView = inflate;
        // Consumes every touch on the panel so taps never fall through to views behind it.
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.rootView.findViewById(ViewIds.shop_button).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.close_button).setOnClickListener(this);
        CustomTabLayout customTabLayout = (CustomTabLayout) this.rootView.findViewById(ViewIds.tab_layout);
        this.tabLayout = customTabLayout;
        this.viewPager = (ViewPager2) this.rootView.findViewById(ViewIds.view_pager);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Indexes groupList directly, which works because refreshTabs gives the adapter
                // that same list.
                StickerGroupPanel.this.currentGroup = (ResourceBean.GroupBean) StickerGroupPanel.this.groupList.get(position);
            }
        });
        MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(activity);
        this.groupAdapter = multiTypeAdapter;
        this.viewPager.setAdapter(multiTypeAdapter);
        CustomTabMediator mediator = new CustomTabMediator(customTabLayout, this.viewPager, new CustomTabMediator.TabViewBinder() {
            @Override
            public int getTabLayoutId() {
                return LayoutRes.tab_item_icon;
            }

            @Override
            public void bindTab(View convertView, int position) {
                ImageView icon = (ImageView) convertView.findViewById(ViewIds.tab_icon);
                // Positions 0 and 1 are the built-in groups with fixed icons. Position 0 sets a
                // plain resource after ImageLoader.clear, while position 1 goes through
                // ImageLoader.
                if (position == 0) {
                    ImageLoader.clear(StickerGroupPanel.this.activity, icon);
                    icon.setImageResource(ResourceIds.custom_group_icon);
                } else if (position == 1) {
                    ImageLoader.loadResource(StickerGroupPanel.this.activity, ResourceIds.default_group_icon, icon);
                } else {
                    ResourceBean.GroupBean groupBean = (ResourceBean.GroupBean) StickerGroupPanel.this.groupList.get(position);
                    // The cached icon path is groupUrl plus the hash of the background URL, so a
                    // given URL always maps to the same file.
                    String localIconPath = ServerUrls.groupUrl + groupBean.getGroup_bg_url().hashCode();
                    if (new File(localIconPath).exists()) {
                        ImageLoader.loadFile(StickerGroupPanel.this.activity, localIconPath, icon);
                        return;
                    }
                    // On a cache miss the icon is loaded straight from baseUrl and also downloaded
                    // to the cache path, so later binds read the file.
                    ImageLoader.loadUrl(StickerGroupPanel.this.activity, ServerUrls.baseUrl + groupBean.getGroup_bg_url(), icon);
                    DownloadHelper.startDownload(ServerUrls.baseUrl + groupBean.getGroup_bg_url(), localIconPath, true, null);
                }
            }
        });
        this.tabMediator = mediator;
        mediator.attach();
        ResourceBean.GroupBean customGroup = new ResourceBean.GroupBean();
        customGroup.setGroup_name("custom");
        this.defaultGroups.add(customGroup);
        ResourceBean.GroupBean defaultGroup = new ResourceBean.GroupBean();
        defaultGroup.setGroup_name("default");
        this.defaultGroups.add(defaultGroup);
        // Starts on the default group, so the first refreshTabs opens page 1.
        this.currentGroup = defaultGroup;
        // Shows the two built-in tabs at once; reload adds the downloaded groups once the
        // background load returns.
        refreshTabs();
        reload();
        OnlineConfigs.loadResourceConfig();
    }

    public void refreshTabs() {
        // Rebuilds from scratch on every call, so repeated refreshes never duplicate entries.
        this.groupList.clear();
        this.groupList.addAll(this.defaultGroups);
        List list = this.downloadedGroups;
        if (list != null) {
            this.groupList.addAll(list);
        }
        this.groupAdapter.setItems(this.groupList);
        // A pending name is applied only once groups exist; until then the page returns to
        // currentGroup and the name stays pending.
        if (!TextUtils.isEmpty(this.pendingGroupName) && this.downloadedGroups != null) {
            selectGroup(this.pendingGroupName);
            this.pendingGroupName = null;
        } else {
            // indexOf compares with equals, and the page change is not animated.
            this.viewPager.setCurrentItem(this.groupList.indexOf(this.currentGroup), false);
        }
    }

    /**
     * Matches the exact group name and returns false before the first load.
     */
    public boolean hasGroup(String groupName) {
        if (this.downloadedGroups == null) {
            return false;
        }
        for (ResourceBean.GroupBean groupBean : (List<ResourceBean.GroupBean>) this.downloadedGroups) {
            if (groupBean.getGroup_name().equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    public void refreshCustomItem() {
        // Position 0 is the custom group; only that page is rebound, with the payload "state".
        this.groupAdapter.notifyItemChanged(0, "state");
    }

    public void reload() {
        load();
    }

    /**
     * Reloads the groups and selects the named one once they arrive; a group downloaded in the
     * shop moves to the front of the list, so it is looked up in the new order.
     */
    public void reloadAndSelect(String groupName) {
        // Set before reload, so the refreshTabs call made from onPostExecute picks it up.
        this.pendingGroupName = groupName;
        reload();
    }

    public void refreshDefaultItem() {
        // Position 1 is the default group; only that page is rebound, with the payload "state".
        this.groupAdapter.notifyItemChanged(1, "state");
    }

    /**
     * Turns a name into a page index. With two built-in groups, the downloaded group at index 3
     * becomes page 5. The page change is posted to the view, so it runs after the current call,
     * such as refreshTabs, has returned.
     */
    public void selectGroup(String groupName) {
        if (this.downloadedGroups != null) {
            for (ResourceBean.GroupBean groupBean : (List<ResourceBean.GroupBean>) this.downloadedGroups) {
                if (groupBean.getGroup_name().equals(groupName)) {
                    final int index = this.defaultGroups.size() + this.downloadedGroups.indexOf(groupBean);
                    this.viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            StickerGroupPanel.this.viewPager.setCurrentItem(index, false);
                        }
                    });
                    return;
                }
            }
            // A name not found among the loaded groups is dropped and not kept as pending.
            return;
        }
        // Groups not loaded yet; select once they arrive
        this.pendingGroupName = groupName;
    }

    /**
     * Pass addView as true only when rootView is not yet in the container, because
     * ViewGroup.addView refuses a child that already has a parent; otherwise the existing view is
     * brought in front of the other panels sharing the container.
     */
    public void showPanel(boolean animate, boolean addView) {
        show(animate);
        if (addView) {
            this.container.addView(this.rootView);
        } else {
            this.container.bringChildToFront(this.rootView);
        }
    }

    @Override
    protected Object doInBackground(Object key) {
        // Runs off the main thread; a null bean makes the result null, which leaves only the two
        // built-in tabs.
        ResourceBean resourceBean = OnlineConfigs.loadResourceBean();
        if (resourceBean != null) {
            List<ResourceBean.GroupBean> result = resourceBean.getStickers();
            // Downloaded groups first, most recently modified first
            Collections.sort(result, new Comparator<ResourceBean.GroupBean>() {
                // Two downloaded groups sort by folder modification time, newest first. A
                // downloaded group sorts before one that is not downloaded. Two groups that are
                // not downloaded compare as 0 and, because Collections.sort is stable, keep their
                // server order.
                public int compareGroups(ResourceBean.GroupBean bean1, ResourceBean.GroupBean bean2) {
                    boolean d1 = StickerViewHelper.isDownloaded(bean1);
                    boolean d2 = StickerViewHelper.isDownloaded(bean2);
                    if (d1 && d2) {
                        File file1 = new File(ServerUrls.stickerUrl + bean1.getGroup_name());
                        File file2 = new File(ServerUrls.stickerUrl + bean2.getGroup_name());
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    } else if (d1) {
                        return -1;
                    } else {
                        return d2 ? 1 : 0;
                    }
                }

                @Override
                public int compare(ResourceBean.GroupBean groupBean, ResourceBean.GroupBean groupBean2) {
                    return compareGroups(groupBean, groupBean2);
                }
            });
            // The list from the bean is sorted in place and returned as it is.
            return result;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object key, Object value) {
        // Runs on the main thread with the background result, then rebuilds the tabs, which
        // applies any pending name.
        this.downloadedGroups = (List) value;
        refreshTabs();
    }

    @Override
    public void onClick(View view) {
        // Each host activity opens the shop with its own first argument (0, 1, 2 or 5); for any
        // other host the shop button does nothing.
        int id = view.getId();
        if (id == ViewIds.shop_button) {
            AppCompatActivity appCompatActivity = this.activity;
            if (appCompatActivity instanceof PhotoEditorActivity) {
                ShopActivity.open(appCompatActivity, 0, 1, false, 33);
            } else if (appCompatActivity instanceof CollageActivity) {
                ShopActivity.open(appCompatActivity, 1, 1, false, 33);
            } else if (appCompatActivity instanceof FreestyleActivity) {
                ShopActivity.open(appCompatActivity, 2, 1, false, 33);
            } else if (appCompatActivity instanceof TemplateActivity) {
                ShopActivity.open(appCompatActivity, 5, 1, false, 33);
            }
        } else if (id == ViewIds.close_button) {
            // Close only slides the panel away; rootView stays in the container.
            hide(true);
        }
    }
}
