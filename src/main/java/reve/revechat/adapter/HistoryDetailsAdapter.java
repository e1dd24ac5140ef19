/*
 * Binds chat history messages into RecyclerView rows. Each row inflates one layout that holds a
 * panel for every kind of message, and binding shows only the panel that matches the message's
 * type and sender. setHistoryItem supplies the list and triggers a redraw; getItemCount reads that
 * list's size, so a list must be set before the RecyclerView queries the adapter. For file
 * messages, thumbnails come through the shared Volley image loader and are applied only while the
 * row still shows the same message. Tapping a thumbnail either opens an image viewer or asks
 * before downloading the file.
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

import de.hdodenhof.circleimageview.CircleImageView;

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

public class HistoryDetailsAdapter extends RecyclerView.Adapter<HistoryDetailsAdapter.ViewHolder> {
    /**
     * Kept for three jobs: inflating rows, building the download dialogs and starting the image
     * viewer activity.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the caller's list itself, as assigned in setHistoryItem; bind positions index straight
     * into it.
     */
    private ArrayList<ChatMessageDTO> mChatMessageDTOArrayList;
    /**
     * Fetched once in the constructor and reused for every thumbnail request this adapter makes.
     */
    private ImageLoader imageLoader;
    public HistoryDetailsAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }
    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound; no
     * per-item change is reported.
     */
    public void setHistoryItem(ArrayList<ChatMessageDTO> historyItem) {
        this.mChatMessageDTOArrayList = historyItem;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the XML layout params apply, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = mLayoutInflater.inflate(R.layout.item_history_details, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position comes from RecyclerView and falls within the size that getItemCount
        // reported for the current list.
        final ChatMessageDTO chatMessageDTO = mChatMessageDTOArrayList.get(position);
        // Marks the message this holder shows, so a thumbnail that arrives after a rebind is dropped.
        holder.itemView.setTag(chatMessageDTO);
        // Types are tested in the order CHAT, FILE, WHISPER, URL, VOICE, TEXT. Each branch sets
        // the visibility of all eight panels, because holders are recycled and a panel left
        // visible by the previous message would otherwise show through. A type that matches none
        // of them leaves the holder exactly as it was last bound. Any exception thrown inside this
        // block is caught and ignored, and the click listeners below are still attached.
        try {
            if (chatMessageDTO.getMessagetype().equals(ChatMessageType.CHAT)) {
                // A userType of 1 selects the visitor-side panel. Every other value falls through
                // to the agent-side panel.
                if (chatMessageDTO.getUserType() == 1) {
                    holder.layoutCallEnd.setVisibility(View.GONE);
                    holder.layoutVisitorChat.setVisibility(View.VISIBLE);
                    holder.layoutAgentChat.setVisibility(View.GONE);
                    holder.layoutAgentFile.setVisibility(View.GONE);
                    holder.layoutVisitorFile.setVisibility(View.GONE);
                    holder.layoutAgentWhisper.setVisibility(View.GONE);
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutUrl.setVisibility(View.GONE);
                    holder.textChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                    // Message bodies are cleaned in a fixed order. First the two-character
                    // sequence backslash-n becomes a real newline, then "<br />" tags are removed,
                    // and HTML entities are decoded last. For example, "a\nb &amp; c<br />"
                    // becomes "a", a line break, then "b & c". Because decoding comes last, an
                    // encoded "&lt;br /&gt;" is shown as text instead of being stripped.
                    holder.textChatMsg.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
                    // The avatar is reset to the placeholder on every bind, so a recycled holder
                    // never keeps an earlier image here.
                    holder.imgChat.setImageResource(R.mipmap.dummy_user);

                } else {
                    holder.layoutCallEnd.setVisibility(View.GONE);
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutVisitorChat.setVisibility(View.GONE);
                    holder.layoutAgentChat.setVisibility(View.VISIBLE);
                    holder.layoutAgentFile.setVisibility(View.GONE);
                    holder.layoutVisitorFile.setVisibility(View.GONE);
                    holder.layoutAgentWhisper.setVisibility(View.GONE);
                    holder.layoutUrl.setVisibility(View.GONE);
                    // The agent name is shown as returned. The body goes through the same newline,
                    // tag and entity cleaning as the visitor text above.
                    holder.textAgentNameChat.setText(chatMessageDTO.getAname());
                    holder.textAgentChatMsg.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
                    holder.textAgentChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                }
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.FILE)) {
                // File messages use the same split: userType 1 shows the visitor file panel and
                // any other value shows the agent file panel.
                if (chatMessageDTO.getUserType() == 1) {
                    holder.layoutCallEnd.setVisibility(View.GONE);
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutVisitorChat.setVisibility(View.GONE);
                    holder.layoutAgentChat.setVisibility(View.GONE);
                    holder.layoutAgentFile.setVisibility(View.GONE);
                    holder.layoutVisitorFile.setVisibility(View.VISIBLE);
                    holder.layoutAgentWhisper.setVisibility(View.GONE);
                    holder.layoutUrl.setVisibility(View.GONE);
                    holder.textVisitorFileTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                    holder.imgVisitorFile.setImageResource(R.mipmap.dummy_user);
                    // The size is printed as given with " KB" appended, so a size of 120 shows as
                    // "120 KB". No unit conversion happens here.
                    holder.textDownloadSize.setText(chatMessageDTO.getFileUploadDTO().getSize() + " KB");
                    // A non-null thumb selects a remote preview. The URL is the download base
                    // string followed directly by the thumb value, with no separator added between
                    // them.
                    if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                        String path = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                        // Volley's ImageLoader can call onResponse right away with isImmediate
                        // true and a null bitmap when the image is not cached, then again once it
                        // loads. The first call can clear the view before the real bitmap arrives.
                        imageLoader.get(path, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // The check uses identity (==), not equals. A different DTO object
                                // with equal content therefore counts as a different message, and
                                // its bitmap is dropped.
                                if (holder.itemView.getTag() == chatMessageDTO)
                                    holder.imgThumbVisitor.setImageBitmap(response.getBitmap());

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Failures are only logged, and the image view is left as it was.
                                Log.d("TAG", "Volley Error: " + error);
                                return;
                            }


                        });
                    } else {
                        // With no thumb, the icon depends on a substring test of the image value.
                        // "song.mp3" gets the audio icon, while "report.pdf", or any value without
                        // "mp3" anywhere in it, gets the document icon.
                        if (chatMessageDTO.getFileUploadDTO().getImage().contains("mp3")) {
                            holder.imgThumbVisitor.setImageResource(R.mipmap.ic_audio_file);
                        } else {
                            holder.imgThumbVisitor.setImageResource(R.mipmap.document);
                        }
                    }
                } else {
                    holder.layoutCallEnd.setVisibility(View.GONE);
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutVisitorChat.setVisibility(View.GONE);
                    holder.layoutAgentChat.setVisibility(View.GONE);
                    holder.layoutAgentFile.setVisibility(View.VISIBLE);
                    holder.layoutVisitorFile.setVisibility(View.GONE);
                    holder.layoutAgentWhisper.setVisibility(View.GONE);
                    holder.layoutUrl.setVisibility(View.GONE);
                    // The agent file panel shows the sender name and time. Its thumbnail follows
                    // the same thumb-or-icon rule as the visitor branch.
                    holder.textAgentNameFile.setText(chatMessageDTO.getAname());
                    holder.textAgentFileTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                    if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                        String path = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                        // Logs the full thumbnail URL built for agent files before the request is
                        // made.
                        Log.d("TAG", path);
                        imageLoader.get(path, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Uses the same identity check against the row's tag, here
                                // guarding the agent thumbnail view.
                                if (holder.itemView.getTag() == chatMessageDTO)
                                    holder.imgThumbAgent.setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("TAG", "Volley Error: " + error);
                                return;
                            }

                        });
                    } else {
                        // Applies the same "mp3" substring rule as the visitor branch to pick
                        // between the audio and document icons.
                        if (chatMessageDTO.getFileUploadDTO().getImage().contains("mp3")) {
                            holder.imgThumbAgent.setImageResource(R.mipmap.ic_audio_file);
                        } else {
                            holder.imgThumbAgent.setImageResource(R.mipmap.document);
                        }
                    }
                }
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.WHISPER)) {
                // Whispers are not split by userType; they always use the single agent whisper
                // panel.
                holder.layoutCallEnd.setVisibility(View.GONE);
                holder.layoutNote.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutAgentWhisper.setVisibility(View.VISIBLE);
                holder.layoutUrl.setVisibility(View.GONE);
                holder.textAgentWhisperMsg.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
                holder.textAgentWhisperTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                // The label is the fixed prefix plus the agent name, so an agent name "Sam" shows
                // as "Whispered by Sam".
                holder.textAgentNameWhisper.setText("Whispered by " + chatMessageDTO.getAname());

            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.URL)) {
                holder.layoutCallEnd.setVisibility(View.GONE);
                holder.layoutNote.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutAgentWhisper.setVisibility(View.GONE);
                holder.layoutUrl.setVisibility(View.VISIBLE);
                // Both sides write the cleaned body into the same textUrl view. userType only
                // decides whether the avatar is reset or the agent name is set.
                if (chatMessageDTO.getUserType() == 1) {
                    holder.textUrl.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
                    holder.imgChat.setImageResource(R.mipmap.dummy_user);
                } else {
                    holder.textAgentNameChat.setText(chatMessageDTO.getAname());
                    holder.textUrl.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
                }
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.VOICE)) {
                // Call-end rows show the call-end panel; its icon depends on the start message
                // checked below.
                holder.layoutNote.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutAgentWhisper.setVisibility(View.GONE);
                holder.layoutUrl.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.VISIBLE);
                // The comparison ignores case, so "voice" or "VOICE" picks the voice-call icon.
                // Any other start message picks the video-call icon.
                if (chatMessageDTO.getStartMessage().equalsIgnoreCase("voice")) {
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_voice_call);
                } else {
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_video_call);
                }
                holder.textCallEnd.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.TEXT)) {
                // TEXT messages show only the note panel, with the body cleaned the same way as
                // chat text.
                holder.layoutNote.setVisibility(View.VISIBLE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutAgentWhisper.setVisibility(View.GONE);
                holder.layoutUrl.setVisibility(View.GONE);
                holder.textNote.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", "")));
            }
        } catch (Exception e) {
        }
        // This listener is attached on every bind, whatever the message type, and replaces the one
        // left by the holder's previous message. It captures this bind's DTO, so a tap acts on the
        // message currently shown.
        holder.imgThumbVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null thumb means no preview exists, so the user is asked before downloading.
                // Otherwise the image viewer opens directly.
                if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    // With cancelable false, back presses and outside touches do not dismiss the
                    // dialog, so the user must choose one of the two buttons.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                    // The message is the file-size string resource, then the size and " Kb ", then
                    // the permission string resource. A size of 120 gives the first text, then
                    // "120 Kb ", then the second.
                    alertDialogBuilder.setMessage(mContext.getString(R.string.common_file_size_txt) + chatMessageDTO.getFileUploadDTO().getSize() + " Kb " + mContext.getString(R.string.common_download_permission_txt));
                    alertDialogBuilder.setPositiveButton(R.string.common_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Downloads using the image value and the file name, not the
                                    // thumb value.
                                    HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(), chatMessageDTO.getFileUploadDTO().getName());
                                }
                            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        // The cancel handler does nothing itself; an AlertDialog button click
                        // dismisses the dialog on its own.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Passes the raw image value as IMG_URL, without the download base prefix that
                    // the thumbnail path uses, along with the file name as IMG_NAME.
                    mContext.startActivity(new Intent(mContext, ImageFileActivity.class).putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage()).putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));
                }
            }
        });
        // Mirrors the visitor listener for the agent thumbnail: the same null-thumb test, the same
        // dialog and download, and the same viewer extras.
        holder.imgThumbAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                    alertDialogBuilder.setMessage(mContext.getString(R.string.common_file_size_txt) + chatMessageDTO.getFileUploadDTO().getSize() + " Kb " + mContext.getString(R.string.common_download_permission_txt));
                    alertDialogBuilder.setPositiveButton(R.string.common_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(), chatMessageDTO.getFileUploadDTO().getName());
                                }
                            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    mContext.startActivity(new Intent(mContext, ImageFileActivity.class).putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage()).putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list from setHistoryItem, so it depends on that list being set
        // first.
        return mChatMessageDTOArrayList.size();
    }

    /**
     * Looks up every child view once when the row is created, so binding only sets text, images
     * and visibility.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textChatMsg, textAgentChatMsg, textAgentChatTime, textAgentNameChat, textAgentNameFile, textAgentFileTime;
        private TextView textVisitorFileTime, textAgentWhisperMsg, textAgentWhisperTime, textDownloadSize, textAgentNameWhisper;
        private TextView textChatTime, textUrl;
        private CircleImageView imgChat, imgVisitorFile;
        private LinearLayout layoutAgentChat, layoutVisitorChat, layoutVisitorFile, layoutAgentFile, layoutAgentWhisper;
        private LinearLayout layoutUrl;
        private LinearLayout layoutDownload;
        private ImageView imgThumbAgent, imgThumbVisitor;
        private LinearLayout layoutNote;
        private TextView textNote;
        private TextView textCallEnd;
        private LinearLayout layoutCallEnd;
        private ImageView imgCallEnd;

        /**
         * Each id is looked up inside item_history_details. An id that is not in that layout
         * leaves its field null, and any bind that touches that field would then throw.
         */
        ViewHolder(View itemView) {
            super(itemView);
            textChatMsg = itemView.findViewById(R.id.text_chat_msg);
            textChatTime = itemView.findViewById(R.id.text_chat_time);
            textAgentChatMsg = itemView.findViewById(R.id.text_agent_chat_msg);
            textAgentWhisperMsg = itemView.findViewById(R.id.text_agent_whisper_msg);
            textAgentChatTime = itemView.findViewById(R.id.text_agent_chat_time);
            textAgentNameChat = itemView.findViewById(R.id.text_agent_name_chat);
            textAgentNameFile = itemView.findViewById(R.id.text_agent_name_file);
            textVisitorFileTime = itemView.findViewById(R.id.text_visitor_file_time);
            textAgentFileTime = itemView.findViewById(R.id.text_agent_file_time);
            textAgentWhisperTime = itemView.findViewById(R.id.text_agent_whisper_time);
            textDownloadSize = itemView.findViewById(R.id.size);
            textAgentNameWhisper = itemView.findViewById(R.id.text_agent_name_whisper);
            textUrl = itemView.findViewById(R.id.text_url);
            imgChat = itemView.findViewById(R.id.img_chat);
            imgVisitorFile = itemView.findViewById(R.id.img_visitor);
            layoutAgentChat = itemView.findViewById(R.id.layout_agent_chat);
            layoutVisitorChat = itemView.findViewById(R.id.layout_visitor_chat);
            layoutVisitorFile = itemView.findViewById(R.id.layout_visitor_file);
            layoutAgentFile = itemView.findViewById(R.id.layout_agent_file);
            layoutAgentWhisper = itemView.findViewById(R.id.layout_agent_whisper);
            layoutUrl = itemView.findViewById(R.id.layout_url);
            layoutDownload = itemView.findViewById(R.id.downloadLayout);
            imgThumbAgent = itemView.findViewById(R.id.img_thumb_agent);
            imgThumbVisitor = itemView.findViewById(R.id.img_thumb_visitor);
            layoutNote = itemView.findViewById(R.id.layout_note);
            textNote = itemView.findViewById(R.id.text_note);
            textCallEnd = itemView.findViewById(R.id.text_call_end);
            layoutCallEnd = itemView.findViewById(R.id.layout_call_end);
            imgCallEnd = itemView.findViewById(R.id.img_call_end);
        }
    }
}
