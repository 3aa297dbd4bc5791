/*
 * Runs the sticker picker panel: a ViewPager2 of sticker groups with icon tabs, filled from
 * decorate resources loaded through the async loader, and slid in and out by changing its bottom
 * margin. The constructor builds the pager once with the current, initially empty, groups and then
 * starts the load. onPostExecute swaps in the loaded groups and rebuilds adapter and tabs while
 * staying on the page last selected. animatePanel drives two animators that share one update
 * listener, and the close button either goes back through the host when there are no stickers or
 * hides the panel.
 */
package editor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.viewpager.CustomTabLayout;
import com.prisario.photoeditor.view.viewpager.CustomTabMediator;

import app.config.sync.OnlineConfigs;
import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.editor.StickerFragment;
import app.file.ImageLoader;
import app.pages.ActivityAsyncLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.ui.adapter.ItemListAdapter;

import app.util.SimpleAnimatorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerTabPanel extends ActivityAsyncLoader implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {
    private final PhotoEditorActivity editorActivity;
    private final StickerFragment host;
    private final StickerView stickerView;
    private final ViewGroup panel;
    private final CustomTabLayout tabLayout;
    private final ViewPager2 viewPager;
    /**
     * Updated by the page callback so refreshPages can restore it after replacing the adapter.
     */
    private int currentPage = 0;
    /**
     * Replaced by the loaded list; null when loading produced no resource, which scrollToGroup
     * checks for.
     */
    private List groups = new ArrayList();
    private ConstraintLayout.LayoutParams panelParams;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    public StickerTabPanel(PhotoEditorActivity activity, StickerFragment host, StickerView stickerView) {
        super(activity);
        this.editorActivity = activity;
        this.host = host;
        this.stickerView = stickerView;
        this.panel = (ViewGroup) host.getRootView().findViewById(ResourceIds2.sticker_panel);
        this.panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.panel.findViewById(ResourceIds2.btn_shop).setOnClickListener(this);
        this.panel.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        this.tabLayout = (CustomTabLayout) this.panel.findViewById(ResourceIds2.tab_layout);
        this.viewPager = (ViewPager2) this.panel.findViewById(ResourceIds2.view_pager);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        this.panelParams = (ConstraintLayout.LayoutParams) this.panel.getLayoutParams();
        // Created with no values; animatePanel sets start and end from the current margin just
        // before each run, so a reversal midway starts from where the panel is.
        this.showAnimator = ValueAnimator.ofInt(new int[0]);
        this.showAnimator.setDuration(200);
        this.showAnimator.addUpdateListener(this);
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the panel is seen while it slides in; the hide
                // animator sets it gone only after it has slid out.
                panel.setVisibility(0);
            }
        });
        this.hideAnimator = ValueAnimator.ofInt(new int[0]);
        this.hideAnimator.setDuration(200);
        this.hideAnimator.addUpdateListener(this);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panel.setVisibility(8);
            }
        });
        refreshPages();
        reload();
        OnlineConfigs.loadDecorateConfig();
    }

    @Override
    protected Object doInBackground(Object tag) {
        // Returns null when loadDecorateResource gives nothing, otherwise the decorate groups
        // passed on to onPostExecute.
        ResourceBean b = OnlineConfigs.loadDecorateResource();
        if (b == null) {
            return null;
        }
        return b.getDecorates();
    }

    @Override
    protected void onPostExecute(Object tag, Object o) {
        this.groups = (List) o;
        refreshPages();
    }

    public void refreshPages() {
        ItemListAdapter adapter = new ItemListAdapter(this.editorActivity, this.host, this.groups);
        this.viewPager.setAdapter(adapter);
        // false jumps without a smooth scroll, so the rebuilt pager simply reappears on the same
        // page.
        this.viewPager.setCurrentItem(this.currentPage, false);
        // A new mediator is attached on each rebuild so the tabs match the new adapter.
        new CustomTabMediator(this.tabLayout, this.viewPager, new CustomTabMediator.TabViewBinder() {
            @Override
            public int getTabLayoutId() {
                return LayoutRes.item_sticker_tab;
            }

            @Override
            public void bindTab(View customView, int position) {
                ImageView icon = (ImageView) customView.findViewById(ResourceIds2.tab_icon);
                ResourceBean.GroupBean g = (ResourceBean.GroupBean) groups.get(position);
                // Icons are cached under groupUrl plus the hash of the icon URL; a cached file is
                // loaded directly, otherwise the icon loads from the server while a download to
                // that path starts for later binds.
                String localPath = ServerUrls.groupUrl + g.getGroup_bg_url().hashCode();
                if (new File(localPath).exists()) {
                    ImageLoader.loadLocal(editorActivity, localPath, icon);
                    return;
                }
                ImageLoader.load(editorActivity, ServerUrls.baseUrl + g.getGroup_bg_url(), icon);
                DownloadHelper.startDownload(ServerUrls.baseUrl + g.getGroup_bg_url(), localPath, true, null);
            }
        }).attach();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Shared by both animators: each frame writes the value into bottomMargin and reapplies
        // the params so the panel is laid out at its new offset.
        this.panelParams.bottomMargin = (Integer) animation.getAnimatedValue();
        this.panel.setLayoutParams(this.panelParams);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResourceIds2.btn_shop) {
            ShopActivity.open(this.host, 0, 2, false, 33);
        } else if (vid == ResourceIds2.btn_close) {
            // With no stickers placed, closing goes back through the host instead of only hiding
            // the panel.
            if (this.stickerView.getStickerCount() == 0) {
                this.host.goBack();
            } else {
                animatePanel(false);
            }
        }
    }

    public void reload() {
        load();
    }

    public void scrollToGroup(String group) {
        if (this.groups != null) {
            for (Object item : this.groups) {
                ResourceBean.GroupBean bean = (ResourceBean.GroupBean) item;
                // The first group whose name equals the argument wins; no match leaves the pager
                // unchanged.
                if (bean.getGroup_name().equals(group)) {
                    this.viewPager.setCurrentItem(this.groups.indexOf(bean));
                    return;
                }
            }
        }
    }

    public void animatePanel(boolean isShown) {
        if (isShown) {
            // Cancelling the hide first stops two animators writing the margin at once; cancel
            // also runs the hide animator's end listener, which sets the panel gone, and the show
            // animator's start listener then makes it visible again, so this order matters.
            this.hideAnimator.cancel();
            this.showAnimator.setIntValues(new int[]{this.panelParams.bottomMargin, 0});
            this.showAnimator.start();
            return;
        }
        // Slides from the current margin down to minus the panel's height, e.g. a 600px panel goes
        // from 0 to -600, after which the end listener hides it.
        this.hideAnimator.setIntValues(new int[]{this.panelParams.bottomMargin, -this.panel.getHeight()});
        this.hideAnimator.start();
    }
}
