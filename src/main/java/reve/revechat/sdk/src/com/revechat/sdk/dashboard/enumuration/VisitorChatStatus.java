/*
 * Names six visitor chat states, each printing as its lowercase name, so TRANSFER becomes
 * "transfer" when concatenated or passed to String.valueOf.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

/**
 * name() and valueOf still use the uppercase spelling, not the toString text.
 */
public enum VisitorChatStatus {
	INITIATE {
		@Override
		public String toString() {
			return "initiate";
		}
	},
	CHATTING {
		@Override
		public String toString() {
			return "chatting";
		}
	},
	LEAVE {
		@Override
		public String toString() {
			return "leave";
		}
	},
	QUEUE {
		@Override
		public String toString() {
			return "queue";
		}
	},
	IDLE {
		@Override
		public String toString() {
			return "idle";
		}
	},
	TRANSFER {
		@Override
		public String toString() {
			return "transfer";
		}
	}
}
