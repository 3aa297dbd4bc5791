/*
 * Callbacks a caller implements to hear authentication success, errors, help and messages.
 */
package auth;

public interface AuthCallback {
	void onSucceeded();

	void onError(int remainLock);

	void onHelp(int resourceId);

	void onMessage(String resourceId);
}
