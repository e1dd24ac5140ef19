/*
 * Binds a list of chat messages to RecyclerView rows. Every row inflates one layout that holds a
 * section for each message kind, and binding shows only the section that fits the message.
 * setChatItem stores the list and refreshes it; getItemCount and onBindViewHolder then read it by
 * position, so the list must be set before the view asks for rows. For each row, onBindViewHolder
 * picks a section from the message type and the user type and fills its text after HTML
 * unescaping. File rows load a thumbnail through the shared Volley ImageLoader, and a tap on a
 * thumbnail either opens an image viewer or asks before downloading the file.
 */
package reve.revechat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import reve.revechat.R;
import reve.revechat.activity.ImageFileActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.file.HttpUtils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;

/**
 * The adapter has a single view type. The kind of row is chosen at bind time by switching section
 * visibility, not through getItemViewType, so any holder can show any message.
 */
public class WhisperAdapter extends RecyclerView.Adapter<WhisperAdapter.ViewHolder> {

    /**
     * Used to inflate rows, read string resources, build dialogs and start the image viewer. It is
     * held for as long as the adapter lives.
     */
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Holds the caller's list itself, not a copy. Changes the caller makes show only after a
     * notify, and onBindViewHolder writes edits back into the messages it holds.
     */
    private ArrayList<ChatMessageDTO> mChatMessageDTOArrayList;

    /**
     * Taken once in the constructor, so every row's thumbnail request goes through the same
     * loader.
     */
    private ImageLoader imageLoader;

    public WhisperAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    // set the chat item
    public void setChatItem(ArrayList<ChatMessageDTO> chatMessageDTOArrayList) {
        this.mChatMessageDTOArrayList = chatMessageDTOArrayList;
        // Every row may have changed, and the count with them.
        notifyDataSetChanged();
    }

    /**
     * Inflates the same layout for every row. The viewType argument is always the default, because
     * getItemViewType is not overridden.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only so the layout params in item_whisper are resolved against it.
        View view = mLayoutInflater.inflate(R.layout.item_whisper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The position comes from RecyclerView and lies in 0 to size minus 1 of the list last
        // passed to setChatItem.
        final ChatMessageDTO chatMessageDTO = mChatMessageDTOArrayList.get(position);
        // Marks the message this holder shows, so a thumbnail that arrives after a rebind is dropped.
        holder.itemView.setTag(chatMessageDTO);
        try {
            if (chatMessageDTO.getBody() != null) {
                // Turns the two characters backslash and n into a real line break and stores the
                // result back into the message. For example, the characters a, \, n, b become a,
                // newline, b. Later binds find no such pairs left, so the edit happens only once
                // per message.
                chatMessageDTO.setBody(chatMessageDTO.getBody().replace("\\n", "\n"));
            }
            // Each branch hides every layout it does not use, because holders are recycled and may
            // still show another row type's layout. Message types outside these four branches,
            // such as a visitor's page visit, show nothing.
            if (chatMessageDTO.getMessagetype().equals(ChatMessageType.CHAT)) {
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutWhisperChat.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutStartMsg.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                // user type 1 is shown as a visitor message
                if (chatMessageDTO.getUserType() == 1) {
                    // Any userType other than 1 falls to the agent branch below.
                    holder.layoutAgentChat.setVisibility(View.GONE);
                    holder.layoutVisitorChat.setVisibility(View.VISIBLE);
                    // Removes "<br />" first and then decodes HTML 4 entities. For example, "Tom
                    // &amp; Jerry<br />" is shown as "Tom & Jerry".
                    holder.textChatMsg.setText(StringEscapeUtils.
                            unescapeHtml4(chatMessageDTO.getBody().replace("<br />", "")));
                    holder.textChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                } else {
                    holder.layoutAgentChat.setVisibility(View.VISIBLE);
                    holder.layoutVisitorChat.setVisibility(View.GONE);
                    // The agent text is only unescaped. Any "<br />" left in the body is shown as
                    // literal text.
                    holder.textAgentChatMsg.setText(StringEscapeUtils.
                            unescapeHtml4(chatMessageDTO.getBody()));
                    holder.textAgentName.setText(StringEscapeUtils.
                            unescapeHtml4(chatMessageDTO.getAname()));
                    holder.textAgentChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                }
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.FILE)) {
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutWhisperChat.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutStartMsg.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                if (chatMessageDTO.getUserType() == 1) {
                    holder.layoutAgentFile.setVisibility(View.GONE);
                    holder.layoutVisitorFile.setVisibility(View.VISIBLE);
                    // The size value is shown with " KB" appended and no conversion. For example,
                    // a size of 120 is shown as "120 KB".
                    String size = chatMessageDTO.getFileUploadDTO().getSize() + " KB";
                    holder.textDownloadSize.setText(size);
                    holder.textVisitorFileTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                    // A visitor file with no thumbnail shows the generic document icon.
                    if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                        // The base URL and the thumbnail path are joined with no separator, so the
                        // stored path must fit directly after CommonVariable.fileDownloadUrl.
                        String thumbUrl = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();

                        // The listener captures this holder; if the holder is recycled for another
                        // row before the load finishes, the bitmap is dropped.
                        imageLoader.get(thumbUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Compares by identity against the tag set at bind time. Volley's
                                // ImageLoader calls onResponse first at once, with a null bitmap
                                // unless the image is cached, and calls it again when the image
                                // arrives. The first call therefore clears the recycled thumbnail,
                                // and the second call fills it in.
                                if (holder.itemView.getTag() == chatMessageDTO)
                                    holder.imgThumbVisitor.setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed load is only logged. The image view keeps whatever the
                                // immediate response set.
                                Log.d("TAG", "Volley Error: " + error);
                            }
                        });
                    } else {
                        holder.imgThumbVisitor.setImageResource(R.mipmap.document);
                    }

                    // The downloaded flag is a string compared with "true" case-insensitively, so
                    // "TRUE" also hides the download bar. Any other value, including an empty one,
                    // shows the bar.
                    if (chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                        holder.layoutDownload.setVisibility(View.GONE);
                    } else {
                        holder.layoutDownload.setVisibility(View.VISIBLE);
                    }
                } else {
                    // This branch sets no visibility on layoutDownload, so that view keeps
                    // whatever state the recycled holder had.
                    holder.layoutAgentFile.setVisibility(View.VISIBLE);
                    holder.layoutVisitorFile.setVisibility(View.GONE);
                    // The agent name on file rows is set as it is, without the HTML unescaping the
                    // chat and whisper rows apply.
                    holder.textAgentNameFile.setText(chatMessageDTO.getAname());
                    holder.textAgentFileTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                    if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                        String thumbUrl = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                        Log.d("TAG", thumbUrl);
                        imageLoader.get(thumbUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // The same identity check as on the visitor side. It keeps a late
                                // bitmap from landing on a row that now shows another message.
                                if (holder.itemView.getTag() == chatMessageDTO)
                                    holder.imgThumbAgent.setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("TAG", "Volley Error: " + error);
                            }
                        });
                    } else {
                        holder.imgThumbAgent.setImageResource(R.mipmap.document);
                    }
                }
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.WHISPER)) {
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutStartMsg.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                holder.layoutWhisperChat.setVisibility(View.VISIBLE);

                // The label is the localized whisper text, one space, then the unescaped agent
                // name.
                holder.textWhisperChatName.setText(mContext.getString(R.string.common_whisper_txt)
                        + " " + StringEscapeUtils.unescapeHtml4(chatMessageDTO.getAname()));
                holder.textWhisperChatMsg.setText(StringEscapeUtils.
                        unescapeHtml4(chatMessageDTO.getBody()));
                holder.textWhisperChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.VOICE)) {
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutStartMsg.setVisibility(View.GONE);
                // VOICE messages show only the call-end section, with the body cleaned the same
                // way as a visitor chat message.
                holder.layoutCallEnd.setVisibility(View.VISIBLE);
                holder.layoutWhisperChat.setVisibility(View.GONE);
                holder.textCallEnd.setText(StringEscapeUtils.
                        unescapeHtml4(chatMessageDTO.getBody().replace("<br />", "")));
                // startMessage picks the icon. "voice" in any letter case gives the voice-call
                // icon, and every other value gives the video-call icon.
                if (chatMessageDTO.getStartMessage().equalsIgnoreCase("voice")) {
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_voice_call);
                } else {
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_video_call);
                }
            } else {
                // Hides all eight sections, so an unknown type leaves an empty row rather than
                // showing a recycled one.
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutWhisperChat.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutStartMsg.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.GONE);
            }
            // Both thumbnail listeners are set for every row type, and they capture this row's
            // message. On a row with no file, getFileUploadDTO() may not hold a
            // value, and a throw inside onClick is outside the surrounding try.
            holder.imgThumbVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing thumbnail marks a file that is not an image. The tap then asks
                    // before downloading; with a thumbnail, it opens the image viewer instead.
                    if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        // Back and outside touches do not close the dialog, so it ends only
                        // through Yes or Cancel.
                        dialog.setCancelable(false);
                        dialog.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                        // The message joins the size text, the raw size, " Kb " and the permission
                        // question. For example, a size of 120 reads as the size label, then "120
                        // Kb ", then the question.
                        dialog.setMessage(mContext.getString(R.string.common_file_size_txt)
                                + chatMessageDTO.getFileUploadDTO().getSize() + " Kb "
                                + mContext.getString(R.string.common_download_permission_txt));
                        dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Downloads from the file's image path, saved under the file's
                                // name. The thumbnail is null on this path, so only image and name
                                // are used.
                                HttpUtils.downloadFile(mContext,
                                        chatMessageDTO.getFileUploadDTO().getImage(),
                                        chatMessageDTO.getFileUploadDTO().getName());
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            // Left empty because an AlertDialog button already dismisses the
                            // dialog after its listener runs.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // A fresh dialog is built on each tap, so two taps in a row show two
                        // stacked dialogs.
                        final AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        // Marks this row's entry downloaded and hides its download bar.
                        if (!chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                            chatMessageDTO.getFileUploadDTO().setIsDownloaded("true");
                            holder.layoutDownload.setVisibility(View.GONE);
                        }
                        // Passes the image path and file name to ImageFileActivity under the keys
                        // IMG_URL and IMG_NAME.
                        mContext.startActivity(new Intent(mContext, ImageFileActivity.class)
                                .putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage())
                                .putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));
                    }
                }
            });
            // Same flow as the visitor thumbnail, reading the same message's file data.
            holder.imgThumbAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setCancelable(false);
                        dialog.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                        dialog.setMessage(mContext.getString(R.string.common_file_size_txt)
                                + chatMessageDTO.getFileUploadDTO().getSize() + " Kb "
                                + mContext.getString(R.string.common_download_permission_txt));
                        dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HttpUtils.downloadFile(mContext,
                                        chatMessageDTO.getFileUploadDTO().getImage(),
                                        chatMessageDTO.getFileUploadDTO().getName());
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        final AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        // Sets the flag only. Unlike the visitor tap, it leaves layoutDownload's
                        // visibility unchanged.
                        if (!chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                            chatMessageDTO.getFileUploadDTO().setIsDownloaded("true");
                        }
                        mContext.startActivity(new Intent(mContext, ImageFileActivity.class)
                                .putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage())
                                .putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));
                    }
                }
            });

        } catch (Exception e) {
            // Any exception in binding, such as a null message type or missing file data, is
            // logged here. Sections already toggled before the throw stay as they were set.
            Log.d("TAG", "Error in whisper adapter: " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list given to setChatItem, so a count request before that call finds no list.
        return mChatMessageDTOArrayList.size();
    }

    /**
     * Looks up every view of item_whisper once per holder, so binding only sets values and
     * visibility and does not search the view tree on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textChatMsg;
        private TextView textChatTime;
        private TextView textAgentChatMsg;
        private TextView textAgentChatTime;

        private TextView textVisitorFileTime;
        private TextView textAgentFileTime;

        private TextView textDownloadSize;

        private TextView textWhisperChatName;
        private TextView textWhisperChatMsg;
        private TextView textWhisperChatTime;

        private TextView textAgentName;
        private TextView textAgentNameFile;

        private LinearLayout layoutAgentChat;
        private LinearLayout layoutVisitorChat;
        private LinearLayout layoutWhisperChat;

        private LinearLayout layoutVisitorFile;
        private LinearLayout layoutAgentFile;
        private LinearLayout layoutDownload;
        private LinearLayout layoutTyping;
        private LinearLayout layoutStartMsg;

        private ImageView imgThumbAgent;
        private ImageView imgThumbVisitor;
        private TextView textCallEnd;
        private LinearLayout layoutCallEnd;
        private ImageView imgCallEnd;

        /**
         * Each id is looked up in the row's own view tree, so every holder gets its own set of
         * views, and a missing id would leave that field null.
         */
        ViewHolder(View itemView) {
            super(itemView);
            textChatMsg = itemView.findViewById(R.id.text_chat_msg);
            textChatTime = itemView.findViewById(R.id.text_chat_time);
            textAgentChatMsg = itemView.findViewById(R.id.text_agent_chat_msg);
            textAgentChatTime = itemView.findViewById(R.id.text_agent_chat_time);

            textVisitorFileTime = itemView.findViewById(R.id.text_visitor_file_time);
            textAgentFileTime = itemView.findViewById(R.id.text_agent_file_time);

            textDownloadSize = itemView.findViewById(R.id.size);

            textWhisperChatName = itemView.findViewById(R.id.text_whisper_chat_name);
            textWhisperChatMsg = itemView.findViewById(R.id.text_whisper_chat_msg);
            textWhisperChatTime = itemView.findViewById(R.id.text_whisper_chat_time);

            textAgentName = itemView.findViewById(R.id.text_agent_chat_name);
            textAgentNameFile = itemView.findViewById(R.id.text_agent_name_file);

            layoutAgentChat = itemView.findViewById(R.id.layout_agent_chat);
            layoutVisitorChat = itemView.findViewById(R.id.layout_visitor_chat);
            layoutWhisperChat = itemView.findViewById(R.id.layout_whisper_chat);

            layoutVisitorFile = itemView.findViewById(R.id.layout_visitor_file);
            layoutAgentFile = itemView.findViewById(R.id.layout_agent_file);
            layoutDownload = itemView.findViewById(R.id.downloadLayout);
            layoutTyping = itemView.findViewById(R.id.layout_typing);
            layoutStartMsg = itemView.findViewById(R.id.layout_chat_start);

            imgThumbAgent = itemView.findViewById(R.id.img_thumb_agent);
            imgThumbVisitor = itemView.findViewById(R.id.img_thumb_visitor);
            textCallEnd = itemView.findViewById(R.id.text_call_end);
            layoutCallEnd = itemView.findViewById(R.id.layout_call_end);
            imgCallEnd = itemView.findViewById(R.id.img_call_end);
        }
    }
}
