/*
 * Keeps one process-wide record of known agents and visitors, each keyed by a string id, in a
 * single enum constant whose getters hand out the live maps.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.RosterItemResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;

public enum ActiveUsersInfo {
    INSTANCE;

    /**
     * Only the visitor map tolerates concurrent updates. setVisitorList accepts any Map, so
     * passing a plain one drops that behavior.
     */
    private Map<String, RosterItemResponse> agentList = new HashMap<String, RosterItemResponse>();
    private Map<String, VisitorResponse> visitorList = new ConcurrentHashMap<String, VisitorResponse>();

    public Map<String, RosterItemResponse> getAgentList() {
        return agentList;
    }

    public void setAgentList(Map<String, RosterItemResponse> agentList) {
        this.agentList = agentList;
    }

    public Map<String, VisitorResponse> getVisitorList() {
        return visitorList;
    }

    public void setVisitorList(Map<String, VisitorResponse> visitorList) {
        this.visitorList = visitorList;
    }
}
