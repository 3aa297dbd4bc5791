/*
 * Lets the user pick the blurred background for the multi-fit editor. A horizontal list shows two
 * fixed entries, one opening a single-photo picker and one switching to per-photo blur, followed
 * by the activity's image paths. Choosing a path loads its bitmap, then writes the path, the
 * bitmap and the blur seek bar's progress into the shared MultiFitConfigure before asking the
 * activity to redraw the background. The seek bar feeds later progress changes into the same
 * configure. Check marks are derived from configure state on each bind, so every change is
 * followed by a rebind of the list.
 */
package app.effects.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.file.ImageLoader;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import util.DensityUtil;

import transition.LoadInfo;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import target.BitmapCallback;

import java.util.ArrayList;
import java.util.List;

public class BlurBackgroundPanel extends ViewPagerPage implements SeekBarListener {
	private MultiFitActivity activity;
	/**
	 * Shared editor state; this page reads and writes the blur path, bitmap, progress and
	 * same-background flag here.
	 */
	private MultiFitConfigure configure;
	private BgAdapter bgAdapter;
	private CustomSeekBar blurSeekBar;
	/**
	 * Told to clear its selection whenever this page applies a blur background from the list.
	 */
	private BackgroundController callback;

	public BlurBackgroundPanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller) {
		super(activity);
		this.activity = activity;
		this.configure = configure;
		this.callback = controller;
		initViews();
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void attach(ViewGroup viewGroup) {
		super.attach(viewGroup);
	}

	@Override
	public void detach() {
		super.detach();
	}

	@Override
	public void refresh() {
		// Rebinds every item so the check marks follow configure changes made elsewhere.
		bgAdapter.notifyChecksChanged();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// When each photo blurs its own image, every user change refreshes. With a shared
		// background it refreshes only when the background object is a Bitmap, a blur path is set
		// and the value differs from the stored one. Example: a stored progress of 40 and a drag
		// that reports 40 leave the background untouched. Changes not made by the user are
		// ignored.
		if (fromUser && (!configure.isSameBg() || ((configure.getBgObject() instanceof Bitmap) &&
				!TextUtils.isEmpty(configure.getBlurImagePath()) && configure.getBlurProgress() != progress))) {
			configure.setBlurProgress(progress);
			activity.refreshBackground();
		}
	}


	public void initViews() {
		pageView = activity.getLayoutInflater().inflate(LayoutRes.pageBlurBackground, null);
		RecyclerView blurBgList = pageView.findViewById(ResourceIds2.rvBlurBackground);
		// Orientation 0 is RecyclerView's horizontal constant.
		blurBgList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
		int spaceDp = DensityUtil.dp2px(activity, 4.0f);
		blurBgList.addItemDecoration(new SpaceItemDecoration(spaceDp, true, false));
		bgAdapter = new BgAdapter();
		blurBgList.setAdapter(bgAdapter);
		// The blur bar sits in the activity layout, not in pageView, so it is found through the
		// activity.
		blurSeekBar = activity.findViewById(ResourceIds2.sbBlur);
		blurSeekBar.setOnSeekBarChangeListener(this);
		bgAdapter.reloadItems();
	}

	public void applyBlurImage(String path) {
		// Loads asynchronously; configure is only changed once the bitmap arrives, and the seek
		// bar's value at that moment becomes the blur progress.
		ImageLoader.loadBitmap(activity, path, new BitmapCallback() {
			@Override
			public void onResourceReady(Object object, LoadInfo transition) {
				applyBitmap((Bitmap) object, transition);
			}

			public void applyBitmap(Bitmap resource, LoadInfo transition) {
				configure.setBlurImagePath(path);
				configure.setBlurBg(resource);
				configure.setBlurProgress(blurSeekBar.getProgress());
				activity.refreshBackground();
				// A full reload rather than a check refresh, so the list is rebuilt from the
				// activity's current image paths.
				bgAdapter.reloadItems();
				setBlurSeekBarVisible(true);
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {

			}
		});

	}

	public void refreshBackgrounds() {
		bgAdapter.reloadItems();
	}

	public void setBlurSeekBarVisible(boolean visible) {
		if (visible) {
			// The bar is synced to the stored progress before it is shown.
			blurSeekBar.setProgress(configure.getBlurProgress());
		}
		blurSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	class BgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private String path;
		AppCompatImageView imageView;
		AppCompatImageView checkView;

		BgViewHolder(View itemView) {
			super(itemView);
			this.imageView = itemView.findViewById(ResourceIds2.ivImage);
			this.checkView = itemView.findViewById(ResourceIds2.ivCheck);

			itemView.setOnClickListener(this);
		}


		public void bind(int position, String filePath) {
			this.path = filePath;
			// Holders are recycled across rows, so each branch sets padding, scale type and
			// background itself; a path row that skipped the reset would keep the 13 dp padding of
			// a fixed icon row.
			if (position == 0) {
				int padding = DensityUtil.dp2px(activity, 13.0f);
				this.imageView.setPadding(padding, padding, padding, padding);
				this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				this.imageView.setBackgroundColor(activity.getResources().getColor(ColorIds.itemBackground));
				// The loader is cleared on this view before the fixed icon is set.
				ImageLoader.clear(activity, this.imageView);
				this.imageView.setImageResource(ResourceIds.icAddPhoto);
			} else if (position != 1) {
				this.imageView.setPadding(0, 0, 0, 0);
				this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.imageView.setBackground(null);
				ImageLoader.loadImage(activity, filePath, this.imageView);
			} else {
				int padding2 = DensityUtil.dp2px(activity, 13.0f);
				this.imageView.setPadding(padding2, padding2, padding2, padding2);
				this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				this.imageView.setBackgroundColor(activity.getResources().getColor(ColorIds.itemBackground));
				ImageLoader.clear(activity, this.imageView);
				this.imageView.setImageResource(ResourceIds.icBlurSelf);
			}
			updateCheckVisibility(position);
		}

		public void updateCheckVisibility(int position) {
			View target;
			// Row 0 never shows a check. Row 1 shows it while isSameBg is false. A path row shows
			// it when its path equals the stored blur path.
			if (position == 0) {
				target = this.checkView;
			} else if (position == 1) {
				target = this.checkView;
				if (!configure.isSameBg()){
					target.setVisibility(View.VISIBLE);
					return;
				}

			} else {
				target = this.checkView;
				if (this.path.equals(configure.getBlurImagePath())) {
					target.setVisibility(View.VISIBLE);
					return;
				}
			}
			target.setVisibility(View.GONE);
		}

		public void onClick(View view) {
			int position = getAdapterPosition();
			// Row 0 opens the picker for one photo, and row 1 switches to per-photo blur. A path
			// that is already applied only reopens the seek bar; any other path is loaded and
			// applied.
			if (position == 0) {
				PhotoSelectActivity.open(
						activity,
						51,
						new PhotoSelectParams()
								.setMaxPhotoCount(1)
								.setOpenTag(6)
								.setPhotoSelectListener(
										new PhotoSelectListener()));


			} else if (position == 1) {
				configure.setNotSameBg();
				// The current bar value is stored before the redraw, so the new mode starts at the
				// position the user sees.
				configure.setBlurProgress(blurSeekBar.getProgress());
				activity.refreshBackground();
				bgAdapter.notifyChecksChanged();
				setBlurSeekBarVisible(true);
				callback.clearSelection();
			} else if (this.path.equals(configure.getBlurImagePath())) {
				setBlurSeekBarVisible(true);
			} else {

				// Path is captured at click time, so a rebind before the load completes does not
				// change the path that is applied.
				final String clickedPath = path;
				ImageLoader.loadBitmap(activity, clickedPath, new BitmapCallback() {
					@Override
					public void onResourceReady(Object object, LoadInfo transition) {
						applyBitmap((Bitmap) object, transition);

					}

					public void applyBitmap(Bitmap resource, LoadInfo transition) {
						configure.setBlurImagePath(clickedPath);
						configure.setBlurBg(resource);
						configure.setBlurProgress(blurSeekBar.getProgress());
						activity.refreshBackground();
						bgAdapter.notifyChecksChanged();
						setBlurSeekBarVisible(true);
						callback.clearSelection();
					}

					@Override
					public void onLoadCleared(Drawable placeholder) {

					}
				});

			}
		}
	}

	private class BgAdapter extends RecyclerView.Adapter {
		private List items = new ArrayList();

		BgAdapter() {

		}

		private void notifyChecksChanged() {
			// Sends a payload, but only the two-argument onBindViewHolder is overridden, so
			// RecyclerView's default routes each item to a full bind.
			notifyItemRangeChanged(0, getItemCount(), "check");
		}

		// two fixed entries come before the image paths
		public int getItemCount() {
			List list = this.items;
			// Example: three image paths give five rows.
			return list != null ? 2 + list.size() : 2;
		}

		public void bindHolder(BgViewHolder holder, int position) {
			// Position p from 2 up maps to items[p - 2], so position 3 shows the second path; rows
			// 0 and 1 get a null path.
			holder.bind(position, position > 1 ? (String) this.items.get(position - 2) : null);
		}

		public BgViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new BgViewHolder(activity.getLayoutInflater().inflate(LayoutRes.itemBlurBackground, viewGroup, false));
		}

		public void reloadItems() {
			// Clears, then copies the activity's paths, so repeated reloads never duplicate
			// entries.
			this.items.clear();
			this.items.addAll(activity.getImagePaths());
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((BgViewHolder) holder, position);
		}
	}

}
