/*
 * Completion listener for the task in ImageActions.moveNonPrivateImages; it reports count > 0 to
 * the callback, then shows move_private_success and posts DataChangeEvent 10, or shows
 * move_private_failed.
 */
package app.gallery.util;

import app.gallery.res.StringIds;

import com.prisario.gallery.base.BaseActivity;

import common.ToastUtil;

import event.DataChangeEvent;
import event.EventBus;

import operation.MediaTask;

import java.util.List;

class ResultToastListener extends MediaTask.CompletionListener {
    final ImageActions.ResultCallback callback;
    final BaseActivity activity;

    ResultToastListener(ImageActions.ResultCallback callback, BaseActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onComplete(List taskEntries, int count) {
        if (callback != null) {
            callback.onFinished(count > 0);
        }
        // Same toast and event as the all-private shortcut in moveNonPrivateImages, so both routes
        // end alike.
        if (count > 0) {
            ToastUtil.show(activity, StringIds.move_private_success);
            EventBus.getDefault().post(DataChangeEvent.of(10));
        } else {
            ToastUtil.show(activity, StringIds.move_private_failed);
        }
    }
}
