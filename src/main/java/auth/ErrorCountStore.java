/*
 * Keeps one error count in the app's private "security_sp" SharedPreferences through a lazily
 * created singleton. Each call opens the preferences through the app-wide context. Writes use
 * apply(), which saves in the background but updates the in-memory value at once, so a read right
 * after a write sees it.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;

import common.AppContext;

/**
 * 错误次数的存储管理类
 */
public class ErrorCountStore {

	private static final String SP_NAEM = "security_sp";
	private static final String KEY_ERROR_COUNT = "key_error_count";
	private volatile static ErrorCountStore instance;
	private ErrorCountStore() {
	}
	public static ErrorCountStore getInstance() {
		// Double-checked locking; the volatile field makes the created instance visible to other
		// threads.
		if (instance == null) {
			synchronized (ErrorCountStore.class) {
				if (instance == null) {
					instance = new ErrorCountStore();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取错误次数
	 */
	public int getErrorCount() {
		SharedPreferences sp = AppContext.getInstance().getContext().getSharedPreferences(SP_NAEM, Context.MODE_PRIVATE);
		// Returns 0 when no count was ever stored.
		return sp.getInt(KEY_ERROR_COUNT, 0);
	}

	/**
	 * 设置错误次数
	 */
	public void setErrorCount(int errorCount) {
		SharedPreferences sp = AppContext.getInstance().getContext().getSharedPreferences(SP_NAEM, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_ERROR_COUNT, errorCount).apply();
	}
}
