/*
 * Enum singleton implementing AgentService over the agent map held by ActiveUsersInfo.INSTANCE.
 * By-id calls read that map and turn a missing entry into UserNotFoundException. getAllAgent
 * returns whatever getAgentList returns.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.util.Map;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.AgentService;

public enum AgentServiceImpl implements AgentService {
	INSTANCE;
	
	/**
	 * Bound once when the enum constant is created, so every call reads the same shared
	 * ActiveUsersInfo.
	 */
	private ActiveUsersInfo activeUsersInfo  =  ActiveUsersInfo.INSTANCE;

	@Override
	public RosterItemResponse getAgentById(String agentId) throws UserNotFoundException {
		
		RosterItemResponse rosterItemResponse = activeUsersInfo.getAgentList().get(agentId);
		// A null result covers both an absent id and an id mapped to null, and both throw with the
		// id in the message.
		if (rosterItemResponse ==  null){
			throw new UserNotFoundException("No dummy_agent available with id :"+ agentId);
		}
		return rosterItemResponse;
	}

	@Override
	public int getAgentChatLimitById(String agentId) throws UserNotFoundException {
		// Going through getAgentById means an unknown id raises UserNotFoundException instead of a
		// NullPointerException on getLimit.
		return getAgentById(agentId).getLimit();
	}

	@Override
	public int getAgentEngagedById(String agentId) throws UserNotFoundException {
		// Same lookup path as the chat limit, so it fails the same way for an unknown id.
		return getAgentById(agentId).getEngaged();
	}

	@Override
	public Map<String, RosterItemResponse> getAllAgent() {
		return activeUsersInfo.getAgentList();
	}

}
