// Stand-in for the RongCloud IM library's RongIMClient: the connect callback and the error codes
// the stand-in RongIM reports.
package io.rong.imlib;

public class RongIMClient {

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public enum ErrorCode {
		NOT_INIT(33001, "The client is not initialized."),
		NETWORK_UNAVAILABLE(30002, "The network is unavailable.");

		private final int value;
		private final String message;

		ErrorCode(int value, String message) {
			this.value = value;
			this.message = message;
		}

		public int getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}
	}
}
