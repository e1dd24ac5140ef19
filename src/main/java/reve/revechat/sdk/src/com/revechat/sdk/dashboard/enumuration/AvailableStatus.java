package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

/**
 * Agent availability in roster items; toString gives the lowercase wire string, as in ChatStatus.
 */
public enum AvailableStatus {
	ONLINE {
		@Override
		public String toString() {
			// This text is the wire value; name() would give "ONLINE" instead.
			return "online";
		}
	}
}
