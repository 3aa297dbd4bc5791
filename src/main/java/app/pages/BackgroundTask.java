/*
 * Runnable the executor runs for one loader call: it calls doInBackground, posts the result to the
 * UI thread through UiResultTask, and stops if the activity is destroyed before or after the work.
 */
package app.pages;

class BackgroundTask implements Runnable {

	final ActivityAsyncLoader loader;
	final Object data;

	BackgroundTask(ActivityAsyncLoader loader, Object data) {
		this.loader = loader;
		this.data = data;
	}

	@Override
	public void run() {
		if (loader.activity.isDestroyed()) {
			return;
		}

		final Object result = loader.doInBackground(data);

		if (loader.activity.isDestroyed()) {
			return;
		}

		loader.activity.runOnUiThread(new UiResultTask(this, result));
	}
}
