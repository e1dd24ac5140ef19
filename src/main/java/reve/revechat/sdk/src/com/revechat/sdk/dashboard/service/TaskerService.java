/*
 * Keeps java.util.Timer objects keyed by session id, with add, get and remove operations.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.Timer;

public interface TaskerService {

	public Timer addTimer (String sessionId );
	
	public Timer getTimer (String sessionId ); 
	
	public void removeTimer (String sessionId  );
	
	
	
}
