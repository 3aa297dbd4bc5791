/*
 * Fragment base that can subscribe itself to EventDispatcher for the life of its view. It
 * registers in onViewCreated and unregisters in onDestroyView, each only when isEventEnabled
 * returns true, which it doesn't by default. It also shows an ExportOptionDialog that reports to
 * the caller's callback.
 */
package app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.base.activity.BActivity;

import app.dialog.ConfirmCallback;
import app.dialog.ExportOptionDialog;
import event.EventDispatcher;
import app.fragment.BaseFragment;
import common.AppLog;

public abstract class BaseEventFragment extends BaseFragment<BActivity> {

	protected boolean eventRegistered;

	@Override
	protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
	}

	public View getRootView() {
		return rootView;
	}

	protected boolean isEventEnabled() {
		return false;
	}

	public boolean isPanelEnabled() {
		return false;
	}

	public void showDialog(ConfirmCallback callback) {
		ExportOptionDialog dialog = ExportOptionDialog.newInstance();
		dialog.setListener(callback);
		dialog.show(activity.getSupportFragmentManager(), ExportOptionDialog.class.getSimpleName());
	}

	@Override
	public void onDestroyView() {
		if (isEventEnabled()) {
			// Unregister failures are swallowed and printed only when AppLog.debug is set, so
			// teardown still reaches super.onDestroyView.
			try {
				EventDispatcher.getInstance().unregister(this);
			} catch (Exception e) {
				if (AppLog.debug) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		if (isEventEnabled()) {
			EventDispatcher.getInstance().register(this);
		}
	}
}
