/*
 * Declares four agent query keys as plain enum constants: ENGAGED, ROOSTER_ID, LIMIT and STATUS.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

public enum AgentQueryItem {
	ENGAGED,
	ROOSTER_ID,
	LIMIT,
	STATUS;
}
