/*
 * Runs on the UI thread to deliver a background result to onPostExecute, unless the activity has
 * been destroyed by then.
 */
package app.pages;

class UiResultTask implements Runnable {

	final BackgroundTask task;
	final Object result;

	UiResultTask(BackgroundTask task, Object result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void run() {
		if (task.loader.activity.isDestroyed()) {
			return;
		}

		task.loader.onPostExecute(task.data, result);
	}
}
