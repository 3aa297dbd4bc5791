/*
 * Base for background jobs tied to an activity. load or runAsync queues a BackgroundTask on
 * ExecutorPools.getIoExecutor(). That task calls doInBackground and then hands the result to
 * onPostExecute on the UI thread, and it skips both once the activity is destroyed.
 */
package app.pages;

import androidx.appcompat.app.AppCompatActivity;

import app.thread.ExecutorPools;

import java.util.concurrent.Executor;

public abstract class ActivityAsyncLoader {

	protected AppCompatActivity activity;

	public ActivityAsyncLoader(AppCompatActivity activity) {
		this.activity = activity;
	}

	protected void load() {
		runAsync(null);
	}

	protected void runAsync(Object param) {
		executeOn(ExecutorPools.getIoExecutor(), param);
	}

	protected void executeOn(Executor executor, final Object param) {
		executor.execute(new BackgroundTask(this, param));
	}

	protected Object doInBackground(Object param) {
		return null;
	}

	protected void onPostExecute(Object param, Object result) {
		// Subclasses override this to handle the result on the UI thread.
	}

}
