/*
 * Starts and stops a fingerprint scan and reports its results through the event bus.
 * startListening lazily builds the manager, a cancellation signal and one reusable callback, then
 * starts authentication. Success posts a FingerprintSucceededEvent; a failed match posts a
 * FingerprintFailedEvent and shows a toast; a lockout error shows the system's message. cancel()
 * stops a running scan and drops the signal and manager, so the next startListening creates fresh
 * ones. Static helpers report whether hardware is present and whether fingerprint auth may be
 * used.
 */
package auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import common.ToastUtil;

import event.EventBus;
import event.FingerprintFailedEvent;
import event.FingerprintSucceededEvent;

import app.resources.ResourceIds3;

import app.gallery.util.AppSettings;

public class FingerprintAuthHelper {
	private final Context context;
	private FingerprintManagerCompat.AuthenticationCallback callback;
	private CancellationSignal cancellationSignal;
	private FingerprintManagerCompat fingerprintManager;

	public FingerprintAuthHelper(Context context) {
		this.context = context;
	}

	public static boolean isHardwareSupported(Context context) {
		return FingerprintManagerCompat.from(context).isHardwareDetected();
	}

	/**
	 * 检查设备是否支持使用指纹验证
	 */
	public static boolean isFingerprintAvailable(Context context) {
		// Requires both an enrolled fingerprint and the app setting turned on.
		return hasEnrolledFingerprint(context) && AppSettings.getInstance().isEnableFingerprint();
	}

	/**
	 * 是否有注册的指纹
	 */
	public static boolean hasEnrolledFingerprint(Context context) {
		return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
	}

	/**
	 * 开始监听指纹认证到来
	 */
	public void startListening() {

		// A canceled signal cannot start a new scan, so the manager is fetched again and a new
		// signal is made.
		if (fingerprintManager == null || cancellationSignal == null || cancellationSignal.isCanceled()) {
			fingerprintManager = FingerprintManagerCompat.from(context);
		}
		if (cancellationSignal == null || cancellationSignal.isCanceled()) {
			cancellationSignal = new CancellationSignal();
		}
		if (callback == null) {
			callback = new FingerprintManagerCompat.AuthenticationCallback() {

				@Override
				public void onAuthenticationError(int errMsgId, CharSequence errString) {
					super.onAuthenticationError(errMsgId, errString);
					// Only temporary or permanent lockout reaches the user; every other error is
					// ignored.
					if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
							|| errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
						//尝试次数过多，锁定设备
						ToastUtil.show(context, errString);
					}
				}

				@Override
				public void onAuthenticationFailed() {
					super.onAuthenticationFailed();
					EventBus.getInstance().post(new FingerprintFailedEvent());
					ToastUtil.showResource(context, ResourceIds3.fingerprintAuthFailed);
				}

				@Override
				public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
					EventBus.getInstance().post(new FingerprintSucceededEvent());
					super.onAuthenticationSucceeded(result);
				}
			};

		}
		//开始监听
		fingerprintManager.authenticate(null, 0, cancellationSignal, callback, null);
	}

	/**
	 * 停止监听指纹认证
	 */
	public void cancel() {
		if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
			cancellationSignal.cancel();
			cancellationSignal = null;
			fingerprintManager = null;
		}
	}
}
