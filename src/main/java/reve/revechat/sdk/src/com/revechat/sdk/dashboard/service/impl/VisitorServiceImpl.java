/*
 * Looks up visitors in the map held by the shared ActiveUsersInfo singleton and turns a missing id
 * into UserNotFoundException. Every per-field getter goes through getVisitorById, so an unknown id
 * fails the same way whichever field is asked for. getAllVisitor skips that check and hands back
 * the map from getVisitorList as it is.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.util.Map;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VisitorResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.VisitorService;

public enum VisitorServiceImpl implements VisitorService {
    INSTANCE;
    /**
     * The same singleton instance other code reads; this enum keeps no visitor state of its own.
     */
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    public VisitorResponse getVisitorById(String visitorId) throws UserNotFoundException {
        // A missing key and a key mapped to null both count as not found, so the return below is
        // reached only for a non-null entry.
        if (activeUsersInfo.getVisitorList().get(visitorId)== null) {
            throw  new UserNotFoundException("No visitor found with "+visitorId);
        }
        return activeUsersInfo.getVisitorList().get(visitorId);
    }

    public String getVisitorDurationById(String visitorId) throws UserNotFoundException {
        // Each field getter delegates here, so it inherits the not-found check and never returns
        // data for an unknown id.
        return getVisitorById(visitorId).getDuration();
    }

    public String getVisitorSessionIdById(String visitorId) throws UserNotFoundException {
        return getVisitorById(visitorId).getSessionID();

    }

    public int getVisitoChatType(String visitorId) throws UserNotFoundException {
        return getVisitorById(visitorId).getChatType();
    }

    public String getVisitorNameById(String visitorId) throws UserNotFoundException {
        return getVisitorById(visitorId).getUname();

    }

    public String getVisitorStateById(String visitorId) throws UserNotFoundException {
       return getVisitorById(visitorId).getStatus();

    }

    /**
     * Unlike the getters above there is no lookup and no exception; callers get whatever
     * getVisitorList returns.
     */
    public Map<String, VisitorResponse> getAllVisitor(){
        return activeUsersInfo.getVisitorList();
    }
}
