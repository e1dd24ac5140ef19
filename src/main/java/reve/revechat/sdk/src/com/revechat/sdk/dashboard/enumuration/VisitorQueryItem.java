/*
 * Declares nine visitor query keys whose name() keeps their mixed casing, so chatRequestId and UID
 * print exactly as written.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

public enum VisitorQueryItem {
	UNAME,
	CITY,
	chatRequestId,
	departmentId,
	UID,
	STATUS,
	CHAT_TYPE,
	VISITOR_TYPE,
	OPERATOR;
}
