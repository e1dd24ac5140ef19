/*
 * Holds the body of one call signalling message as a plain bean that Gson maps field by field.
 * Each field is bound by @SerializedName to the JSON key of the same name, so renaming a Java
 * field leaves the wire format unchanged, but editing an annotation changes it. content and
 * candidate are nested objects that are serialised under their own keys, next to the string
 * fields.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a call signalling message. header names the step ("invite", "180 ringing", "200 ok",
 * "candidate", "bye", "cancel", ...), callType is voice, video or screen, type "sdp" or "reject",
 * and name is the caller's name on incoming calls.
 */
public class ConversationStanza {

	@SerializedName("header")
	private String header;

	@SerializedName("conversationId")
	private String conversationId;

	@SerializedName("from")
	private String from;

	/**
	 * to and account can be set here but cannot be read back through this class; Gson still writes
	 * them when it serialises a stanza.
	 */
	@SerializedName("to")
	private String to;

	@SerializedName("account")
	private String account;

	@SerializedName("type")
	private String type;

	@SerializedName("callType")
	private String callType;

	/**
	 * name has no setter, so it is only ever filled when Gson reads an incoming message.
	 */
	@SerializedName("name")
	private String name;

	@SerializedName("content")
	private Content content;

	@SerializedName("candidate")
	private CandidateDTO candidate;

	/**
	 * Gson uses this no-argument constructor to create the instance before it fills the fields by
	 * reflection.
	 */
	public ConversationStanza() {
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getName() {
		return name;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public CandidateDTO getCandidate() {
		return candidate;
	}

	public void setCandidate(CandidateDTO candidate) {
		this.candidate = candidate;
	}
}
