/*
 * Declares an empty public class with no fields, constructors or methods beyond those inherited
 * from Object.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

public class ArchiveMessageDTO {
}
