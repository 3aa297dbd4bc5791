/*
 * Builds a tabbed pager of frame categories. The refresh in initViews leads to loadInBackground,
 * which reads a FrameBean through FrameUtils. onDataLoaded then installs a FragmentStateAdapter
 * with one FrameListFragment page per type, and attaches a TabMediator that titles each tab
 * through FrameTypeNames. Each page receives the frames whose type string equals its type.
 */
package app.material.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.entity.FrameBean;

import java.util.ArrayList;

import app.file.FrameTypeNames;
import app.frame.FrameUtils;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import tab.TabMediator;

//框架
public class FrameTabFragment extends BaseEventFragment {
	private FrameBean frameBean;
	private TabLayout tabLayout;
	private ViewPager2 viewPager;

	@Override
	protected int getLayoutId() {
		return LayoutRes.fragment_frame_tabs;
	}

	@Override
	protected Object loadInBackground(Object o) {
		return FrameUtils.loadFrameBean(activity);
	}

	@Override
	protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		this.tabLayout = view.findViewById(ResourceIds2.tab_layout);
		this.viewPager = view.findViewById(ResourceIds2.view_pager);
		// Both views must be found before refresh, because onDataLoaded uses them.
		refresh();
	}

	@Override
	protected void onDataLoaded(Object data, Object result) {
		// The result is not null-checked, so a null bean fails in getItemCount.
		this.frameBean = (FrameBean) result;

		viewPager.setAdapter(new FragmentStateAdapter(this) {
			@Override
			public int getItemCount() {
				return frameBean.getTypes().size();
			}

			@Override
			public Fragment createFragment(int position) {
				// Each page gets its own filtered copy. With types "a" and "b", position 1
				// receives only the frames whose type is "b".
				return FrameListFragment.newInstance(framesOfType(frameBean.getTypes().get(position).getType()));
			}
		});

		// Every tab gets a custom view, inflated into tab.view, that holds the type name.
		new TabMediator(tabLayout, viewPager, new TabMediator.TabConfigurator() {
			@Override
			public void onConfigureTab(TabLayout.Tab tab, int position) {
				View tabView = LayoutInflater.from(activity).inflate(LayoutRes.item_frame_tab, tab.view, false);
				TextView textView = tabView.findViewById(ResourceIds2.tab_title);
				textView.setText(FrameTypeNames.getName(activity, frameBean.getTypes().get(position).getType()));
				tab.setCustomView(tabView);
			}
		}).attach();
	}

	/**
	 * A linear scan keeps the original order. A type with no frames yields an empty list, and a
	 * frame with a null type makes equals throw.
	 */
	private ArrayList<FrameBean.Frame> framesOfType(String type) {
		ArrayList<FrameBean.Frame> result = new ArrayList<>();
		for (FrameBean.Frame frame : frameBean.getFrames()) {
			if (frame.getType().equals(type)) {
				result.add(frame);
			}
		}
		return result;
	}
}
