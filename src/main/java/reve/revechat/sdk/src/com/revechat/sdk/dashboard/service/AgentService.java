/*
 * Lookup of agents by id, with each agent's chat limit and engaged count. AgentServiceImpl shows
 * that an id-based lookup throws UserNotFoundException for an unknown id.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.Map;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;

public  interface AgentService {

	public RosterItemResponse getAgentById (String agentId ) throws UserNotFoundException;
	
	public int getAgentChatLimitById (String agentId ) throws UserNotFoundException;
	
	public int getAgentEngagedById (String agentId ) throws UserNotFoundException;
	
	/**
	 * Returns the whole agent map keyed by agent id; the map is not filtered.
	 */
	public Map<String,RosterItemResponse> getAllAgent ();
	
}
