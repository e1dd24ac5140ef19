/*
 * Lists chat history report rows with visitor name, conversation start time, agent first name and
 * an icon for the visitor's channel. setChatHistoryReportList swaps in the caller's list and
 * redraws, and every bind reads that list by position. A tap opens
 * HistoryConversationReportActivity with the chat id, visitor name and who ended the chat, or
 * shows a no-internet toast when no socket exists.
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

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import reve.revechat.R;
import reve.revechat.activity.HistoryConversationReportActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report.ChatHistoryReportResponse;

public class ChatHistoryReportAdapter extends RecyclerView.Adapter<ChatHistoryReportAdapter.ViewHolder> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the caller's list itself and is null until setChatHistoryReportList runs.
	 */
	private ArrayList<ChatHistoryReportResponse> mChatHistoryReportResponseArrayList;

	public ChatHistoryReportAdapter(Context mContext) {

		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void setChatHistoryReportList(ArrayList<ChatHistoryReportResponse> chatHistoryReportResponseArrayList) {

		mChatHistoryReportResponseArrayList = chatHistoryReportResponseArrayList;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = mLayoutInflater.inflate(R.layout.item_chat_history_report_new, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		final ChatHistoryReportResponse chatHistoryReportResponse = mChatHistoryReportResponseArrayList.get(position);
		// The "" prefix turns a null visitor name into the text "null" before unescaping; the
		// agent first name below has no such prefix.
		holder.textVisitorName.setText(StringEscapeUtils.unescapeHtml4(""+chatHistoryReportResponse.getVisitorName()));
		holder.textRequestTime.setText(Utils.getCurrentDateTime(chatHistoryReportResponse.getConversationStartTime()));
		holder.textAgentName.setText(StringEscapeUtils.unescapeHtml4(chatHistoryReportResponse.getFirstName()));

		// getVisitorType must not be null, or equalsIgnoreCase throws. Only WEB, FACEBOOK and
		// VIBER (any case) set their icon. Other types get the web icon, as a new row does.
		if(chatHistoryReportResponse.getVisitorType().equalsIgnoreCase("WEB")){
			holder.imgVisitorType.setImageResource(R.mipmap.report_web);
		} else if(chatHistoryReportResponse.getVisitorType().equalsIgnoreCase("FACEBOOK")) {
			holder.imgVisitorType.setImageResource(R.mipmap.report_facebook);
		} else if(chatHistoryReportResponse.getVisitorType().equalsIgnoreCase("VIBER")) {
			holder.imgVisitorType.setImageResource(R.mipmap.report_viber);
		} else {
			holder.imgVisitorType.setImageResource(R.mipmap.report_web);
		}

		// The listener captures this row's response, so each rebind replaces it with one for the
		// new row.
		holder.layoutChatHistoryReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(CommonVariable.webSocket != null){
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
					// Activity. CHAT_ENDER goes through String.valueOf, so the extra is always a
					// string, "null" when the value is a null object.
					mContext.startActivity(new Intent(mContext, HistoryConversationReportActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
							putExtra("CHAT_ID", chatHistoryReportResponse.getChatId()).
							putExtra("VISITOR_NAME", chatHistoryReportResponse.getVisitorName()).
							putExtra("CHAT_ENDER", String.valueOf(chatHistoryReportResponse.getChatEndedBy())));
				} else {
					Toast.makeText(mContext, R.string.common_no_internet_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {

		// Throws if setChatHistoryReportList has not been called, since the list starts null.
		return mChatHistoryReportResponseArrayList.size();
	}

	/**
	 * Views are looked up once per inflated row and reused across binds.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView textVisitorName, textRequestTime, textAgentName;
		LinearLayout layoutChatHistoryReport;
		ImageView imgVisitorType;

		ViewHolder(View itemView) {
			super(itemView);

			textVisitorName = itemView.findViewById(R.id.text_visitor_name);
			textRequestTime = itemView.findViewById(R.id.text_request_time);
			textAgentName = itemView.findViewById(R.id.text_agent_name);
			layoutChatHistoryReport = itemView.findViewById(R.id.layout_chat_history_report);
			imgVisitorType = itemView.findViewById(R.id.img_visitor_type);
		}
	}
}
