/*
 * Maps three chat kinds to fixed integers, PROACTIVE 0, VISITOR_INITIATED 1 and TRIGGER_BASED 2,
 * returned boxed by value().
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

public enum ChatType {
	PROACTIVE(0), VISITOR_INITIATED(1), TRIGGER_BASED(2);
	
	private int numVal;

	ChatType( int numVal ) {
		this.numVal = numVal;
	}
	public Integer value() {
		return numVal;
	}
}
