package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.WhisperDTO;

/**
 * Body of an incoming whisper, the same shape as the outgoing WhisperDTO.
 */
public class WhisperBodyResponse extends WhisperDTO {
}
