/*
 * Maps AGENT to 0 and VISITOR to 1, read back as a boxed Integer through value().
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

public enum UserType { 
		AGENT(0), VISITOR(1);
		
		private int numVal;

		UserType( int numVal ) {
			this.numVal = numVal;
		}
		public Integer value() {
			return numVal;
		}
	}
