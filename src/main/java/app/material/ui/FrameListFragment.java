/*
 * Shows the frames of one type in a grid and lets each cell download, unpack and apply a frame.
 * newInstance stores the list as parcelable arguments; initViews reads it back and gives it to
 * FrameAdapter. Each FrameViewHolder binds one frame, reads its state from DownloadHelper and
 * registers with RequestManager for progress, completion and failure callbacks on the frame's
 * download path. A click is ignored while a download runs, starts a download from state 0, or
 * makes sure the zip is unpacked and passes the frame to ShopActivity.useFrame. All holders share
 * the dialog field, so callbacks are mirrored into the most recently shown FrameDownloadDialog.
 */
package app.material.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.FrameDownloadDialog;
import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.file.ZipUtil;
import app.frame.FrameUtils;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;
import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.NetworkUtil;
import common.ToastUtil;
import decoration.SpaceDecoration;

//具体框架
public class FrameListFragment extends BaseEventFragment {

	/**
	 * The same list object read from the arguments is handed to the adapter.
	 */
	private List frames;
	private RecyclerView recyclerView;
	private FrameAdapter adapter;
	/**
	 * Set only when a download starts while EditorLauncher.enabled is true; a later download
	 * replaces it.
	 */
	private FrameDownloadDialog dialog;

	public static FrameListFragment newInstance(ArrayList<FrameBean.Frame> frames) {
		FrameListFragment fragment = new FrameListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("key_frame", frames);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.fragment_frame_list;
	}

	@Override
	protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		// The arguments exist only when the fragment was built through newInstance.
		frames = getArguments().getParcelableArrayList("key_frame");

		this.recyclerView = view.findViewById(ResourceIds2.recycler_view);
		// A tablet gets three columns; other devices get two.
		int spanCount = DeviceUtil.isTablet(activity) ? 3 : 2;
		int itemSpacing = DensityUtil.dpToPx(activity, 8.0f);
		SpaceDecoration spaceDecoration = new SpaceDecoration(itemSpacing);
		recyclerView.addItemDecoration(spaceDecoration);
		GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new FrameAdapter(activity);
		recyclerView.setAdapter(adapter);
		adapter.setFrames(frames);
	}

	/** Shows a frame preview full screen over the shop; a tap on it goes back. */
	private void showPreview(String path) {
		// addToBackStack lets Back remove the preview. commitAllowingStateLoss still commits after
		// the activity state has been saved, in which case the transaction can be lost.
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, FramePreviewFragment.newInstance(path))
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
		private FrameLayout container;
		private FrameBean.Frame frame;
		private ImageView thumbnail;
		private DownloadProgressView progressView;

		public FrameViewHolder(View itemView) {
			super(itemView);
			this.container = itemView.findViewById(ResourceIds2.item_container);
			this.thumbnail = itemView.findViewById(ResourceIds2.preview_image);
			this.progressView = itemView.findViewById(ResourceIds2.download_progress);
			itemView.setOnClickListener(this);
			// A long press shows the frame large.
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Reads the frame bound at the moment of the press, so a recycled holder
					// previews its current frame.
					showPreview(ServerUrls.baseUrl + frame.getPreview());
					return true;
				}
			});
		}

		@Override
		public void onProgress(String downloadUrl, long progress, long total) {
			// Holders are recycled, so each callback checks that it belongs to the frame shown
			// now. The download path must match the URL.
			if (frame == null) {
				return;
			}
			if (frame.getDownloadPath() == null) {
				return;
			}
			if (frame.getDownloadPath().equals(downloadUrl)) {
				progressView.setState(2);
				// Float division: for example, 512 of 2048 bytes gives 0.25.
				progressView.setProgress((float) progress / total);
				if (dialog != null && dialog.isVisible()) {
					dialog.onProgress(downloadUrl, progress, total);
				}
			}
		}

		@Override
		public void onComplete(String downloadUrl) {
			if (frame == null) {
				return;
			}
			if (frame.getDownloadPath() == null) {
				return;
			}
			if (frame.getDownloadPath().equals(downloadUrl)) {
				// Completion keeps state 2 and clears the bar. In this code, the move to state 3
				// and the unpack happen in the reason 0 branch of onFailure.
				progressView.setState(2);
				progressView.setProgress(0.0f);
				if (dialog != null && dialog.isVisible()) {
					dialog.onComplete(downloadUrl);
				}
			}
		}

		@Override
		public void onFailure(String downloadUrl, int reason) {
			if (frame == null) {
				return;
			}
			if (frame.getDownloadPath() == null) {
				return;
			}
			if (frame.getDownloadPath().equals(downloadUrl)) {
				// Reason 2 resets the view to 0 and shows the update dialog. Reason 0 marks it 3
				// and unzips synchronously on the calling thread. Any other reason resets to 0 so
				// the next click can retry.
				if (reason == 2) {
					progressView.setState(0);
					DownloadHelper.showUpdateDialog(activity);
				} else if (reason == 0) {
					progressView.setState(3);
					ZipUtil.unzip(frame.getSavePath(), frame.getUnzipPath());
				} else {
					progressView.setState(0);
				}
				if (dialog != null && dialog.isVisible()) {
					dialog.onFailure(downloadUrl, reason);
				}
			}
		}

		public void bind(FrameBean.Frame f) {
			this.frame = f;
			ImageLoader.displayImage(activity, ServerUrls.baseUrl + frame.getPreview(), thumbnail);

			// Built-in frames skip all download handling.
			if (!FrameUtils.isBuiltinFrame(frame)) {
				// When the state is 3 but the unzip folder is missing, the zip is unpacked again
				// in the background with no callback.
				if (DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath()) == 3) {
					if (!FileUtil.exists(frame.getUnzipPath())) {
						ZipUtil.unzipAsync(f.getSavePath(), f.getUnzipPath(), null);
					}
				}
			}
			updateState();
		}

		public void updateState() {

			if (!FrameUtils.isBuiltinFrame(frame)) {
				int state = DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath());
				progressView.setState(state);
				// Registering on every bind makes sure this holder receives callbacks for the
				// frame it shows now.
				RequestManager.request(frame.getDownloadPath(), this);
				// Only state 3 hides the progress view.
				progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
			} else {
				progressView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			if (!FrameUtils.isBuiltinFrame(frame)) {
				int state = DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath());
				// Clicks in state 1 or 2 return early, so no second download starts.
				if (state == 2 || state == 1) {
					return;
				}
				if (state == 0) {
					if (!NetworkUtil.isConnected(activity)) {
						ToastUtil.show(activity, ResourceIds3.string_no_network_connection, 500);
						return;
					}
					// State 1 is shown at once, before any progress callback arrives.
					progressView.setState(1);
					DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
					if (EditorLauncher.enabled) {
						dialog = FrameDownloadDialog.newInstance(frame);
						dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
					}
					return;
				}
				// In any other state, the frame is applied only when ensureUnzipped returns true.
				if (!ZipUtil.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
					return;
				}
			}
            ((ShopActivity)activity).useFrame(frame);
		}
	}

	private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
		private LayoutInflater inflater;
		private List frames;

		public FrameAdapter(Activity activity) {
			this.inflater = activity.getLayoutInflater();
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero rows.
			return frames == null ? 0 : frames.size();
		}

		@Override
		public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FrameViewHolder(inflater.inflate(LayoutRes.item_frame, parent, false));
		}

		@Override
		public void onBindViewHolder(FrameViewHolder holder, int position) {
			holder.bind((FrameBean.Frame) frames.get(position));
		}

		@Override
		public void onBindViewHolder(FrameViewHolder holder, int position, List payloads) {
			// An empty payload list falls through to the full bind. Any payload only recomputes
			// the download state and keeps the loaded thumbnail.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
				return;
			}
			holder.updateState();
		}

		/**
		 * Keeps the caller's list reference and rebinds every row.
		 */
		public void setFrames(List frames) {
			this.frames = frames;
			this.notifyDataSetChanged();
		}
	}
}
