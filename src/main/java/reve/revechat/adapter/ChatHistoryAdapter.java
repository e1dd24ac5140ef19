/*
 * Lists past chats, one row per message response, with the visitor name, a preview of the last
 * message chosen by its type, a time and a placeholder picture. setChatHistoryList swaps in the
 * caller's list and redraws; the adapter reads it by position and needs it set before the view
 * asks for its size. Tapping a row builds an archive details request from the visitor and serving
 * ids, sends it through the shared sender service when a socket exists, and opens
 * HistoryDetailsActivity with the same two ids.
 */
package reve.revechat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import reve.revechat.R;
import reve.revechat.activity.HistoryDetailsActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.WhisperDTO;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ArchiveRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.MessageReponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.MessageSenderServiceImpl;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ViewHolder> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<MessageReponse> mMessageResponseArrayList;
	private MessageFactory messageFactory = MessageFactory.INSTANCE;
	private MessageSenderService messageSenderService = MessageSenderServiceImpl.INSTANCE;

	public ChatHistoryAdapter(Context mContext) {

		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setChatHistoryList(ArrayList<MessageReponse> messageResponseArrayList) {

		mMessageResponseArrayList = messageResponseArrayList;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = mLayoutInflater.inflate(R.layout.item_chat_history, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		final MessageReponse messageResponse = mMessageResponseArrayList.get(position);
		// Names are HTML-unescaped for display, so a stored "&amp;" shows as "&".
		holder.textVisitorName.setText(StringEscapeUtils.unescapeHtml4(messageResponse.getVisitorName()));
		// Types are compared to the enum names ignoring case. For FILE and VOICE, a fixed string
		// is shown instead of the body, and any other type shows no preview.
		if(ChatMessageType.CHAT.toString().equalsIgnoreCase(messageResponse.getType())){
			// Prefixing with "" turns a null body into the text "null" instead of throwing on
			// replace.
			String archiveBody = "" + messageResponse.getBody();
			// "<br />" is removed before unescaping, so only literal tags are dropped. An escaped
			// "&lt;br /&gt;" would survive as visible text after unescaping.
			holder.textLastMsg.setText(StringEscapeUtils.unescapeHtml4(archiveBody.replace("<br />","")));
		} else if(ChatMessageType.FILE.toString().equalsIgnoreCase(messageResponse.getType())){
			holder.textLastMsg.setText(R.string.chat_history_adapter_file_sent);
		} else if(ChatMessageType.WHISPER.toString().equalsIgnoreCase(messageResponse.getType())){
			// A whisper body holds JSON: MessageConverter turns it into a JSON object, that is
			// written back to a string, and Gson reads it into a WhisperDTO whose own body is
			// unescaped and shown.
			Gson gson = new Gson();
			WhisperDTO whisperDTO = gson.fromJson(MessageConverter.INSTANCE.asJsonObject(messageResponse.getBody()).toString(), WhisperDTO.class);
			holder.textLastMsg.setText(StringEscapeUtils.unescapeHtml4(whisperDTO.getBody()));
		} else if(ChatMessageType.VOICE.toString().equalsIgnoreCase(messageResponse.getType())){
			holder.textLastMsg.setText(R.string.common_voice_call_txt);
		} else {
			holder.textLastMsg.setText("");
		}

		// ts is parsed as a long, so a null or non-numeric value throws NumberFormatException here
		// and the row is not bound.
		holder.textHistoryTime.setText(Utils.getDate(Long.parseLong(messageResponse.getTs())));
		// The picture is always the placeholder; nothing is loaded for history rows.
		holder.imgAgentPicture.setImageResource(R.mipmap.dummy_agent);

		holder.layoutItemChatHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request is built on every tap, even when no socket exists and it is not
				// sent.
				ArchiveRequest archiveRequest = messageFactory.createArchiveDetailsMessage(messageResponse.getVisitorId(), messageResponse.getServingId());
				// Sending comes before starting the activity, and both are skipped together when
				// the socket is null, which gives a long toast instead.
				if (CommonVariable.webSocket != null) {
					messageSenderService.send(archiveRequest);
					mContext.startActivity(new Intent(mContext, HistoryDetailsActivity.class).putExtra("VISITORID", messageResponse.getVisitorId()).putExtra("SERVINGID", messageResponse.getServingId()));
				} else {
					Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {

		return mMessageResponseArrayList.size();
	}


	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView textVisitorName, textLastMsg, textHistoryTime;
		ImageView imgAgentPicture;
		LinearLayout layoutItemChatHistory;

		ViewHolder(View itemView) {
			super(itemView);

			textVisitorName = itemView.findViewById(R.id.text_visitor_name);
			textHistoryTime = itemView.findViewById(R.id.text_history_time);
			imgAgentPicture = itemView.findViewById(R.id.img_agent_picture);
			textLastMsg = itemView.findViewById(R.id.text_last_msg);
			layoutItemChatHistory = itemView.findViewById(R.id.layout_item_chat_history);
		}
	}
}
