/*
 * Lets the user choose a frame for the current photo: a FrameView sized to the bitmap's aspect
 * ratio previews it, and a ViewPager2 with linked tabs lists frames grouped by type. initViews
 * sizes the preview, shows loading and calls refresh. loadInBackground reads the frame bean, and
 * onDataLoaded casts its result to that bean, builds one page per type and jumps to the page
 * holding the activity's current frame. applyFrame sets the previewed frame and posts a
 * FrameChangedEvent. Save stores the previewed frame on the activity, close leaves it unchanged,
 * and the shop returns a chosen frame through request 36.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.EditFrameLayout;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import app.pages.BaseEventFragment;
import app.material.ui.PhotoFrameFragment;
import app.download.listener.RequestManager;
import app.file.FrameTypeNames;
import app.frame.FrameUtils;
import app.event.FrameChangedEvent;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import tab.TabMediator;

public class FrameFragment extends BaseEventFragment implements View.OnClickListener
{

    private FrameView frameView;
    private PhotoEditorActivity editorActivity;
    private Bitmap sourceBitmap;
    private EditFrameLayout frameLayout;
    /**
     * Stays null until onDataLoaded; the pager adapter and the tab labels both read types from it.
     */
    private FrameBean frameBean;
    private TabLayout tabLayout;
    private ViewPager2 framePager;

    @Override
    protected int getLayoutId()
    {
        return LayoutRes.fragmentFrame;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle)
    {
        sourceBitmap = editorActivity.getCurrentBitmap();
        frameLayout = (EditFrameLayout) view.findViewById(ResourceIds2.editFrameLayout);
        frameView = (FrameView) view.findViewById(ResourceIds2.frameView);
        view.findViewById(ResourceIds2.closeButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.saveButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.shopButton).setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(ResourceIds2.tabLayout);
        framePager = (ViewPager2) view.findViewById(ResourceIds2.viewPager);
        fitFrameView();
        // The fit depends on the container's dimensions, so it is recomputed whenever the
        // container changes size.
        frameLayout.setOnSizeChangedListener(new EditFrameLayout.OnSizeChangedListener()
        {
            @Override
            public void onSizeChanged(int width, int height)
            {
                fitFrameView();
            }
        });
        // The matching showLoading(false) is in onDataLoaded.
        editorActivity.showLoading(true);
        refresh();
    }

    @Override
    protected Object loadInBackground(Object param)
    {
        return FrameUtils.loadFrameBean(editorActivity);
    }

    @Override
    protected void onDataLoaded(Object param, Object result)
    {
        editorActivity.showLoading(false);
        frameBean = (FrameBean) result;
        // Creates one page per frame type, in the order of getTypes; each page gets only the
        // frames of that type.
        framePager.setAdapter(new FragmentStateAdapter(this)
        {
            @Override
            public int getItemCount()
            {
                return FrameFragment.this.frameBean.getTypes().size();
            }

            @Override
            public Fragment createFragment(int position)
            {
                return PhotoFrameFragment.newInstance(FrameUtils.filterFramesByType(FrameFragment.this.frameBean, ((FrameBean.Type) FrameFragment.this.frameBean.getTypes().get(position)).getType()));
            }
        });
        // Each tab label comes from FrameTypeNames for the type at the same position, which keeps
        // tabs and pages aligned.
        new TabMediator(tabLayout, framePager, new TabMediator.TabConfigurator()
        {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position)
            {
                View tabView = LayoutInflater.from(editorActivity).inflate(LayoutRes.itemFrameTab, tab.view, false);
                TextView textView = (TextView) tabView.findViewById(ResourceIds2.tabTitle);
                textView.setText(FrameTypeNames.getName(editorActivity, ((FrameBean.Type) frameBean.getTypes().get(position)).getType()));
                tab.setCustomView(tabView);
            }
        }).attach();
        // Opens on the page holding the activity's current frame, if there is one.
        if (editorActivity.getCurrentFrame() != null) {
            selectFrame(editorActivity.getCurrentFrame());
        }
    }

    /**
     * A negative index leaves the current page unchanged.
     */
    private void selectFrame(FrameBean.Frame frame)
    {
        if (frame != null) {
            int indexOfType = FrameUtils.indexOfType(frameBean, frame);
            if (indexOfType >= 0) {
                framePager.setCurrentItem(indexOfType);
            }
        }
    }

    // Sizes the frame view to the bitmap's aspect ratio inside the available layout.
    private void fitFrameView()
    {
        // Posted so the container is measured first. When the layout is relatively wider than the
        // bitmap, the height is filled; otherwise the width is. For example, a 1080x1600 layout
        // (0.675) with a 4000x3000 bitmap (1.33) fills the width of 1080 and gets a height of
        // 1080/1.33 = 810.
        frameView.post(new Runnable()
        {
            @Override
            public void run()
            {
                float layoutRatio = (float) frameLayout.getWidth() / (float) frameLayout.getHeight();
                float bitmapRatio = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                if (layoutRatio > bitmapRatio) {
                    layoutParams.height = frameLayout.getHeight();
                    layoutParams.width = (int) (((float) frameLayout.getHeight()) * bitmapRatio);
                } else {
                    layoutParams.width = frameLayout.getWidth();
                    layoutParams.height = (int) (((float) frameLayout.getWidth()) / bitmapRatio);
                }
                frameView.setLayoutParams(layoutParams);
                frameView.setImageBitmap(sourceBitmap);
                frameView.setFrame(editorActivity.getCurrentFrame());
            }
        });
    }

    public FrameBean.Frame getSelectedFrame()
    {
        return frameView.getFrame();
    }

    /**
     * Posts on the default event bus so listeners learn that the previewed frame changed.
     */
    public void applyFrame(FrameBean.Frame frame)
    {
        frameView.setFrame(frame);
        event.EventBus.getDefault().post(new FrameChangedEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FrameBean.Frame frame;
        super.onActivityResult(requestCode, resultCode, data);
        // 36 is the request code passed to ShopActivity.open in onClick. Only a RESULT_OK (-1)
        // result that carries a key_use_frame extra is applied.
        if (requestCode == 36 && -1 == resultCode) {
            if (frameView != null && data != null && (frame = (FrameBean.Frame) data.getParcelableExtra("key_use_frame")) != null) {
                applyFrame(frame);
                selectFrame(frame);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        editorActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Save stores the previewed frame on the activity and then falls through to the goBack it
        // shares with close. The shop button waits for a result, and any other id does nothing.
        if (id != ResourceIds2.closeButton) {
            if (id != ResourceIds2.saveButton) {
                if (id == ResourceIds2.shopButton) {
                    ShopActivity.open(this, 0, 5, false, 36);
                    return;
                }
                return;
            }
            editorActivity.setCurrentFrame(getSelectedFrame());
        }
        goBack();
    }

    @Override
    public void onDestroyView()
    {
        // Cancels all pending RequestManager requests before the view is torn down.
        RequestManager.cancelAll();
        super.onDestroyView();
    }
}
