/*
 * Names seven chat status values, each overriding toString to return its lowercase name, so END
 * prints as "end".
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

/**
 * Only toString is overridden, so valueOf still needs the uppercase name: valueOf("END") works,
 * but valueOf("end") throws IllegalArgumentException.
 */
public enum ChatStatus {
	ACCEPTED {
		@Override
		public String toString() {
			return "accepted";
		}
	},
	REJECTED {
		@Override
		public String toString() {
			return "rejected";
		}
	},
	/**
	 * Ends the chatting
	 */
	END {
		@Override
		public String toString() {
			return "end";
		}
	},
	/**
	 * Decline a chat request
	 */
	DECLINE {
		@Override
		public String toString() {
			return "decline";
		}
	},
	TERMINATE {
		@Override
		public String toString() {
			return "terminate";
		}
	},
	/**
	 * Initiate the chat
	 */
	INITIATE {
		@Override
		public String toString() {
			return "initiate";
		}
	},
	RESUME {
		@Override
		public String toString() {
			return "resume";
		}
	}
}
