/*
 * Lookup of visitors by id: either the full VisitorResponse or single fields such as session id,
 * state, duration, name and chat type. Every by-id method declares UserNotFoundException.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.Map;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

public  interface VisitorService {

	public VisitorResponse getVisitorById (String visitorId ) throws UserNotFoundException;
	
	public String getVisitorSessionIdById (String visitorId ) throws UserNotFoundException;
	
	public String getVisitorStateById (String visitorId ) throws UserNotFoundException;
	
	/**
	 * Duration is returned as a String, not as a number.
	 */
	public String getVisitorDurationById (String visitorId ) throws UserNotFoundException;
	
	public String getVisitorNameById (String visitorId ) throws UserNotFoundException;
	
	/**
	 * Chat type is an int, unlike the String-valued fields above.
	 */
	public int getVisitoChatType (String visitorId ) throws UserNotFoundException;
	
	/**
	 * Returns the whole visitor map, with no id check.
	 */
	public Map<String,VisitorResponse> getAllVisitor ( );
}
