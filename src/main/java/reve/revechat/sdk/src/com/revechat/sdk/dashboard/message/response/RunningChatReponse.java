package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

/**
 * Running-chat transcript (type 24, subType 124) between agentId and visitorId.
 */
public class RunningChatReponse extends ArchiveResponse {
}
