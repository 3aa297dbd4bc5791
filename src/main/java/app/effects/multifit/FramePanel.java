/*
 * Lets the user pick a frame. Frame data comes from loadData and is handed to onDataLoaded, which
 * builds one pager page per frame type with a tab showing that type's name. selectedFrame records
 * the frame active when the panel was shown. The done button updates selectedFrame to the current
 * frame, and onHide puts the recorded frame back if the frame view now shows another. selectFrame
 * applies a frame right away and scrolls to the page for its type.
 */
package app.effects.multifit;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.file.FrameTypeNames;
import app.frame.FrameUtils;
import app.material.ui.MultiFitFrameFragment;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;

import panel.BasePanel;

import app.util.DeviceUtil;

import tab.TabMediator;

public class FramePanel extends BasePanel implements View.OnClickListener {
    private TabLayout tabLayout;
    private FrameBean.Frame selectedFrame;
    private MultiFitActivity activity;
    private FrameBean frameBean;
    private ViewPager2 pager;

    public FramePanel(MultiFitActivity multiFitActivity) {
        super(multiFitActivity);
        this.activity = multiFitActivity;
        initViews();
    }

    private void scrollToFrame(FrameBean.Frame frame) {
        if (frame == null) {
            return;
        }
        // A negative index means the frame's type was not found, and the pager stays on its
        // current page.
        int index = FrameUtils.indexOfType(this.frameBean, frame);
        if (index >= 0) {
            this.pager.setCurrentItem(index);
        }
    }

    @Override
    protected Object loadData(Object request) {
        return FrameUtils.loadFrameBean(this.activity);
    }

    @Override
    protected void onDataLoaded(Object request, Object result) {
        // Turns off the loading state that initViews turned on.
        this.activity.setLoading(false);
        this.frameBean = (FrameBean) result;
        this.pager.setAdapter(new FragmentStateAdapter(this.activity) {
            @Override
            public int getItemCount() {
                // One page per type. The page at position p shows only the frames whose type
                // matches type p.
                return frameBean.getTypes().size();
            }

            @Override
            public Fragment createFragment(int position) {
                return MultiFitFrameFragment.newInstance(FrameUtils.filterFramesByType(frameBean, ((FrameBean.Type) frameBean.getTypes().get(position)).getType()));
            }
        });
        new TabMediator(this.tabLayout, this.pager, new TabMediator.TabConfigurator() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Inflated against the tab's view for layout params, but not attached to it;
                // setCustomView installs it.
                View tabView = LayoutInflater.from(activity).inflate(LayoutRes.frame_tab_item, tab.view, false);
                ((TextView) tabView.findViewById(ViewIds.tab_title)).setText(FrameTypeNames.getName(activity, ((FrameBean.Type) frameBean.getTypes().get(position)).getType()));
                tab.setCustomView(tabView);
            }
        }).attach();
    }

    @Override
    public int getPanelHeight() {
        // 40% of the screen height, cut to an int; a 2000 px screen gives 800 px.
        return (int) (DeviceUtil.getScreenHeight(this.activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.multifit_frame;
    }

    // Restores the frame that was active when the panel was shown unless it was confirmed
    @Override
    public void onHide() {
        FrameBean.Frame frame = this.selectedFrame;
        // Compared by reference, and the frame is refreshed only when the frame view holds a
        // different object.
        if (frame != this.activity.frameView.getFrame()) {
            this.activity.frameView.setFrame(frame);
            this.activity.refreshFrame();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.done_button) {
            // Recording the current frame before closing means onHide finds no difference and
            // keeps it.
            this.selectedFrame = this.activity.frameView.getFrame();
            this.activity.closePanel();
        } else if (id == ViewIds.shop_button) {
            ShopActivity.open(this.activity, 4, 5, false, 36);
        }
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onShow() {
        this.selectedFrame = this.activity.frameView.getFrame();
    }

    public void initViews() {
        this.rootView.findViewById(ViewIds.shop_button).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.done_button).setOnClickListener(this);
        this.tabLayout = (TabLayout) this.rootView.findViewById(ViewIds.tab_layout);
        this.pager = (ViewPager2) this.rootView.findViewById(ViewIds.view_pager);
        // The loading state stays on until onDataLoaded runs.
        this.activity.setLoading(true);
        loadData();
    }

    public void selectFrame(FrameBean.Frame frame) {
        // A null frame is ignored, so the frame view and pager are left unchanged.
        if (frame != null) {
            this.activity.frameView.setFrame(frame);
            this.activity.refreshFrame();
            scrollToFrame(frame);
        }
    }
}
