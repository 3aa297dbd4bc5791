/*
 * Frame picker panel. On construction it shows the activity's loading state and starts loading the
 * frame data. When the data arrives, it fills a ViewPager2 with one fragment per frame type and
 * labels each tab through TabMediator. The frame in use lives in activity.frameManager.
 * selectedFrame holds the last confirmed one, captured on show and on confirm. onHide restores it
 * if the manager now holds another frame, so a frame applied without confirm is undone when the
 * panel hides. selectFrame applies a frame and moves the pager to its type's tab.
 */
package freestyle.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import tab.TabMediator;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;

import app.file.FrameTypeNames;
import app.frame.FrameUtils;
import app.material.ui.FreestyleFrameFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import app.util.DeviceUtil;

import panel.BasePanel;

public class FrameStylePanel extends BasePanel implements View.OnClickListener {

    private FreestyleActivity activity;
    private FrameBean frameBean;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Frame in force when the panel opened or when confirm was last pressed. onHide compares the
     * manager's frame against it by reference.
     */
    private FrameBean.Frame selectedFrame;

    @Override
    protected Object loadData(Object arg) {
        // Runs through BasePanel's loadData(); the result comes back to onDataLoaded as a FrameBean.
        return FrameUtils.loadFrameBean(activity);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // Turns off the loading indicator that initView switched on.
        activity.showLoading(false);
        frameBean = (FrameBean) result;
        viewPager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public int getItemCount() {
                // One page per frame type. The adapter is installed only here, so frameBean is
                // always set before the pager asks for the count.
                return frameBean.getTypes().size();
            }

            @Override
            public Fragment createFragment(int position) {
                // Each page receives only the frames whose type matches the type at this position.
                return FreestyleFrameFragment.newInstance(FrameUtils.filterFramesByType(frameBean, ((FrameBean.Type) frameBean.getTypes().get(position)).getType()));
            }
        });
        new TabMediator(tabLayout, viewPager, new TabMediator.TabConfigurator() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Inflated against tab.view for layout params but not attached, since
                // setCustomView takes ownership of the view.
                View view=LayoutInflater.from(activity).inflate(LayoutRes.item_frame_tab,tab.view,false);
                ((TextView) view.findViewById(ResourceIds2.tab_title)).setText(FrameTypeNames.getName(activity, ((FrameBean.Type) frameBean.getTypes().get(position)).getType()));
                tab.setCustomView(view);
            }
        }).attach();
    }

    @Override
    public int getPanelHeight() {
        // 40% of the screen height, e.g. a 2000 px screen gives 800 px.
        return (int) (DeviceUtil.getScreenHeight(activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_frame_panel;
    }

    @Override
    public void onHide() {
        // If a frame was applied but not confirmed, the frame captured in selectedFrame is put
        // back.
        if (selectedFrame != activity.frameManager.getFrame()) {
            activity.frameManager.setFrame(selectedFrame);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.btn_confirm) {
            // Capturing the current frame here makes onHide's comparison match, so the confirmed
            // frame is kept.
            selectedFrame = activity.frameManager.getFrame();
            activity.closePanel();
        } else if (v.getId() == ResourceIds2.btn_shop) {
            ShopActivity.open(activity, 2, 5, false, 36);
        }
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    @Override
    public void onShow() {
        selectedFrame = activity.frameManager.getFrame();
    }

    public FrameStylePanel(FreestyleActivity freestyleActivity) {
        super(freestyleActivity);
        activity = freestyleActivity;
        initView();
    }

    public void initView() {
        rootView.findViewById(ResourceIds2.btn_shop).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.btn_confirm).setOnClickListener(this);
        tabLayout = rootView.findViewById(ResourceIds2.tab_layout);
        viewPager = rootView.findViewById(ResourceIds2.view_pager);

        // The indicator stays on until onDataLoaded turns it off.
        activity.showLoading(true);
        loadData();
    }

    public void selectFrame(FrameBean.Frame frame) {
        // A null frame is ignored, leaving both the manager and the tab unchanged.
        if (frame != null) {
            activity.frameManager.setFrame(frame);
            selectTab(frame);
        }
    }

    private void selectTab(FrameBean.Frame frame) {
        if (frame == null) {
            return;
        }
        int position= FrameUtils.indexOfType(frameBean,frame);
        // A negative index means the frame's type is not among the tabs, and the pager stays on
        // its current page.
        if(position>=0){
            viewPager.setCurrentItem(position);
        }
    }
}
