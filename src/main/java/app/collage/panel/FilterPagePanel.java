/*
 * Filter page with a horizontal list of filter groups, a second list of one group's filters, and
 * an intensity seek bar that lives in the activity layout. Choices set the fields filter,
 * intensity and selectedStyle, which both adapters read back through their listeners. Every apply
 * targets the sticker view's current sticker. refresh should run before the seek bar is shown,
 * because showFilterSeekBar(true) reads filter, which refresh loads.
 */
package app.collage.panel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import decoration.ColorSpacingDecoration;
import decoration.SpaceItemDecoration;
import app.file.ViewAnimator2;
import listener.SeekBarListener;
import manager.FilterManager;
import filter.Filter;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FilterAdapter;
import app.shop.FilterSetAdapter;
import util.DensityUtil;

public class FilterPagePanel extends ViewPagerPage implements View.OnClickListener {

	private CollageActivity collageActivity;
	private StickerView stickerView;
	private LinearLayout seekBarRow;
	private TextView valueText;
	private FilterSeekBar filterSeekBar;
	private RecyclerView filterRecycler;
	private FilterAdapter filterAdapter;
	private FrameLayout listContainer;
	private RecyclerView styleRecycler;
	private FilterSetAdapter styleAdapter;
	private int intensity;
	private int selectedStyle;
	private Filter filter;
	private FilterManager filterStore;

	public FilterPagePanel(CollageActivity collageActivity, StickerView stickerView) {
		super(collageActivity);
		this.collageActivity = collageActivity;
		this.stickerView = stickerView;
		this.filterStore = new FilterManager(collageActivity);
		initViews();
	}

	private void initViews() {
		pageView = collageActivity.getLayoutInflater().inflate(LayoutRes.save_photo_filter_view, null);

		// Looked up in the activity rather than pageView because the seek bar row sits outside the
		// page. The layout must keep the seek bar at child 0 and the value label at child 1.
		seekBarRow = (LinearLayout) collageActivity.findViewById(ResourceIds2.seekbar_container);
		valueText = (TextView) seekBarRow.getChildAt(1);
		filterSeekBar = (FilterSeekBar) seekBarRow.getChildAt(0);
		filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				valueText.setText(String.valueOf(progress));
				// Only changes reported as coming from the user write the strength, so a
				// programmatic setProgress just updates the label.
				if (fromUser) {
					filter.setStrength(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stickerView.applyFilter(collageActivity, stickerView.getCurrentSticker(), filter, intensity);
			}
		});

		filterRecycler = pageView.findViewById(ResourceIds2.filter_list);
		int spacing = DensityUtil.dpToPx(collageActivity, 2.0F);
		SpaceItemDecoration spacingDecoration = new SpaceItemDecoration(spacing, true, false, spacing, spacing);
		filterRecycler.addItemDecoration(spacingDecoration);
		filterRecycler.setLayoutManager(new LinearLayoutManager(collageActivity, 0, false));
		filterAdapter = new FilterAdapter(collageActivity, filterStore, new FilterAdapter.FilterAdapterListener() {

			@Override
			public int getFilterSetPosition() {
				// The same intensity field serves as the filter-set position for both adapters and
				// as the value passed to applyFilter.
				return intensity;
			}

			@Override
			public void onGroupClicked(int style) {
				selectedStyle = style;
				styleAdapter.setFilters(filterStore.getStyleFilters(selectedStyle));
				styleRecycler.scrollToPosition(0);
				// Opens the chosen group's filter list scrolled to its first entry. handleBack
				// calls the same toggle to return to the group list.
				ViewAnimator2.toggle(filterRecycler, listContainer);
			}

			@Override
			public void onOriginalSelected() {
				// Choosing the original resets intensity to 0 and applies the default filter at
				// once.
				intensity = 0;
				filter = filterStore.getDefaultFilter();
				stickerView.applyFilter(collageActivity, stickerView.getCurrentSticker(), filter, intensity);
			}
		});
		filterRecycler.setAdapter(filterAdapter);

		listContainer = pageView.findViewById(ResourceIds2.filter_list_container);
		styleRecycler = pageView.findViewById(ResourceIds2.filter_set_list);
		styleRecycler.addItemDecoration(new ColorSpacingDecoration(spacing, true, false, spacing, spacing, DensityUtil.dpToPx(collageActivity, 56.0F)));
		styleRecycler.setLayoutManager(new LinearLayoutManager(collageActivity, 0, false));
		styleAdapter = new FilterSetAdapter(collageActivity, filterStore, new FilterSetAdapter.FilterSetListener() {

			@Override
			public void onShowIntensity() {
				showFilterSeekBar(true);
			}

			@Override
			public void onFilterSelected(Filter selectedFilter) {
				// Ignored unless this page is the pager's current item and the filter list is
				// open, so a selection arriving while the group list shows does nothing.
				if (isPageSelected(0) && listContainer.isShown()) {
					filter = selectedFilter;
					// A newly picked filter always starts at strength 100, which showFilterSeekBar
					// then loads into the seek bar.
					filter.setStrength(100);
					showFilterSeekBar(true);
					stickerView.applyFilter(collageActivity, stickerView.getCurrentSticker(), filter, intensity);
				}
			}

			@Override
			public void onFilterSetChanged(int filterIntensity) {
				intensity = filterIntensity;
				filterAdapter.refreshCheckState();
			}

			@Override
			public int getFilterSetPosition() {
				return intensity;
			}

			@Override
			public Filter getSelectedFilter() {
				return filter;
			}

			@Override
			public int getFilterPosition() {
				return selectedStyle;
			}
		});
		styleRecycler.setAdapter(styleAdapter);

		pageView.findViewById(ResourceIds2.change_filter).setOnClickListener(this);
	}

	public void showFilterSeekBar(boolean animate) {
		// The row appears only when asked and for a non-default filter. Otherwise it becomes
		// INVISIBLE and keeps its layout space. Because && short-circuits, a false argument never
		// reads filter.
		if (animate && !filter.equals(filterStore.getDefaultFilter())) {
			seekBarRow.setVisibility(View.VISIBLE);
			filterSeekBar.setProgress(filter.getStrength());
		} else {
			seekBarRow.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean handleBack() {
		// Back closes the open filter list and hides the seek bar, then returns true so the host
		// stops there. With the group list showing it returns false.
		if (listContainer.getVisibility() == View.VISIBLE) {
			ViewAnimator2.toggle(filterRecycler, listContainer);
			showFilterSeekBar(false);
			return true;
		}
		return false;
	}

	@Override
	public void refresh() {
		StickerItem currentItem = stickerView.getCurrentSticker();
		// A sticker without a filter is shown with the default filter, and both adapters then
		// re-mark their checked items from the reloaded values.
		filter = currentItem.getFilter() == null ? filterStore.getDefaultFilter() : currentItem.getFilter();
		intensity = currentItem.getIntensity();
		filterAdapter.refreshCheckState();
		styleAdapter.refreshCheckState();
	}

	@Override
	public void onClick(View view) {
		// The change-filter button acts like back and closes the open filter list.
		handleBack();
	}
}
