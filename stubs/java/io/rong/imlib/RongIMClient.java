// Stand-in for the Rong IM SDK's RongIMClient (not served): the unread count, the connect callback and its error codes,
// the connection-status listener.
package io.rong.imlib;

public class RongIMClient {
	// no message reaches this stand-in, so none is unread
	private int unreadCount;

	public int getTotalUnreadCount() {
		return unreadCount;
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			KICKED_OFFLINE_BY_OTHER_CLIENT
		}
	}

	public enum ErrorCode {
		RC_CONN_USER_OR_PASSWD_ERROR("token is empty or wrong");

		private final String message;

		ErrorCode(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
