/*
 * Renders a chat between agents as a RecyclerView list. Each row inflates one layout that holds
 * every variant: text from another agent, own text, a file from another agent, own file, a typing
 * indicator, a system note and a call-ended banner. Binding shows one variant by toggling
 * visibility. A message counts as the user's own when its sender matches the logged-in account id,
 * case-insensitively; otherwise the sender's profile picture comes from the shared active-agents
 * list. Images load through Volley, and each callback checks the row tag before writing. Tapping a
 * file thumbnail either opens an image viewer or asks before downloading.
 */
package reve.revechat.adapter;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import pl.droidsonroids.gif.GifImageView;

import reve.revechat.R;
import reve.revechat.activity.ImageFileActivity;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.file.HttpUtils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;

/**
 * Holds no copy of the messages. It binds straight from the list passed to setChatItem, and it
 * writes the edits it makes back into those message objects.
 */
public class AgentChatAdapter extends RecyclerView.Adapter<AgentChatAdapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<ChatMessageDTO> mChatMessageDTOArrayList;
    /**
     * Both singletons are read on every bind, so a change to the account id or the agent list
     * shows up at the next rebind.
     */
    AgentProfileInfo agentProfileInfo = AgentProfileInfo.INSTANCE;
    ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;
    /**
     * Fetched once here. Some bind paths call VolleySingleton.getInstance().getImageLoader() again
     * instead, so this field and that call reach the same loader only if the singleton returns the
     * same instance.
     */
    private ImageLoader imageLoader;

    /**
     * Leaves the message list unset. setChatItem must run before the RecyclerView asks for a
     * count, because getItemCount reads the list without a null check.
     */
    public AgentChatAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    /**
     * Keeps the caller's list reference itself. Later changes the caller makes to that list reach
     * the rows only after another notify.
     */
    public void setChatItem(ArrayList<ChatMessageDTO> chatMessageDTOArrayList) {
        mChatMessageDTOArrayList = chatMessageDTOArrayList;
        // Every row may have changed, and the count with them.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AgentChatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so the root's layout params are resolved.
        View view = mLayoutInflater.inflate(R.layout.item_agent_chat, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Needed because several texts are built by concatenating a string resource with runtime
     * values.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final AgentChatAdapter.ViewHolder holder, final int position) {
        final ChatMessageDTO chatMessageDTO = mChatMessageDTOArrayList.get(position);
        // Marks the message this holder shows, so an image that arrives after a rebind is dropped.
        holder.itemView.setTag(chatMessageDTO);

        // Any exception thrown while binding is caught and dropped. This includes a missing file
        // DTO, sender or flag. The row then keeps whatever visibility and text the previous bind
        // gave it.
        try {
            if (chatMessageDTO.getBody() != null) {
                // Turns the two-character sequence backslash-n into a real newline and stores the
                // result back in the DTO. For example, "hi\nthere" as literal text becomes two
                // lines. A later rebind finds nothing left to replace.
                String body = chatMessageDTO.getBody().replace("\\n", "\n");
                chatMessageDTO.setBody(body);
            }
            // A non-null start message marks a system event row (call or join/leave note). Null
            // means an ordinary message or file.
            if (chatMessageDTO.getStartMessage() == null) {
                // Recycled holders may have shown a call-ended row, so that banner is hidden
                // first.
                holder.layoutCallEnd.setVisibility(View.GONE);
                // Agent-to-agent text and voice messages render the same way, as text bubbles.
                if (chatMessageDTO.getMessagetype().equals(ChatMessageType.AGENTTOAGENT) || chatMessageDTO.getMessagetype().equals(ChatMessageType.VOICE)) {
                    if (chatMessageDTO.getBody() != null) {
                        holder.layoutAgentFile.setVisibility(View.GONE);
                        holder.layoutSelfFile.setVisibility(View.GONE);
                        holder.layoutNote.setVisibility(View.GONE);
                        holder.layoutTyping.setVisibility(View.GONE);
                        // Case-insensitive comparison of the sender id with the logged-in account
                        // decides between the right-hand self bubble and the left-hand agent
                        // bubble.
                        if (chatMessageDTO.getFrom().equalsIgnoreCase(agentProfileInfo.getAccountId())) {
                            holder.layoutAgentChat.setVisibility(View.GONE);
                            holder.layoutSelfChat.setVisibility(View.VISIBLE);
                            // Own text has "<br />" removed before HTML entities are decoded. For
                            // example, "a &amp; b<br />" shows as "a & b". The other agent's text
                            // at 97 is only decoded.
                            holder.textSelfChatMsg.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody().replace("<br />", "")));
                            holder.textSelfChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                        } else {
                            holder.layoutAgentChat.setVisibility(View.VISIBLE);
                            holder.layoutSelfChat.setVisibility(View.GONE);
                            holder.textAgentChatMsg.setText(StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody()));
                            holder.textAgentChatTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                            // With no profile picture the bundled placeholder is shown and no
                            // network request is made.
                            if ((activeUsersInfo.getAgentList().get(chatMessageDTO.getFrom())).getProfilePicture() == null) {
                                holder.imgAgentChat.setImageResource(R.mipmap.dummy_agent);
                            } else {
                                // The picture name is appended directly to the base URL, so the
                                // base has to end with whatever separator the server path needs.
                                String url = CommonVariable.agentProfilePicUrl + (activeUsersInfo.getAgentList().get(chatMessageDTO.getFrom())).getProfilePicture();
                                // Volley may call onResponse once right away with isImmediate true
                                // and a null bitmap before the real image arrives. Setting a null
                                // bitmap clears the view until then. The listener writes to the
                                // holder captured in this bind while it still shows this message.
                                VolleySingleton.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        // Identity (==) rather than equals is used here. The
                                        // holder must still carry this exact DTO object; a rebind
                                        // to another message, even an equal one, drops the result.
                                        if (holder.itemView.getTag() == chatMessageDTO)
                                            holder.imgAgentChat.setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On failure the placeholder is shown, but only while the
                                        // holder still shows this message.
                                        if (holder.itemView.getTag() == chatMessageDTO)
                                            holder.imgAgentChat.setImageResource(R.mipmap.dummy_agent);

                                    }
                                });
                            }
                        }
                    } else {
                        // A chat message without a body shows the typing indicator
                        holder.layoutAgentFile.setVisibility(View.GONE);
                        holder.layoutSelfFile.setVisibility(View.GONE);
                        holder.layoutNote.setVisibility(View.GONE);
                        holder.layoutTyping.setVisibility(View.VISIBLE);
                        holder.layoutAgentChat.setVisibility(View.GONE);
                        holder.layoutSelfChat.setVisibility(View.GONE);
                    }
                } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.FILE)) {
                    // File rows hide the text, typing and note variants. Which file layout appears
                    // depends on the sender check below.
                    holder.layoutAgentChat.setVisibility(View.GONE);
                    holder.layoutSelfChat.setVisibility(View.GONE);
                    holder.layoutTyping.setVisibility(View.GONE);
                    holder.layoutNote.setVisibility(View.GONE);
                    // A file from another agent gets the sender's avatar, a size label and a
                    // download overlay. An own file shows only its thumbnail and time.
                    if (!chatMessageDTO.getFrom().equalsIgnoreCase(agentProfileInfo.getAccountId())) {
                        holder.layoutSelfFile.setVisibility(View.GONE);
                        holder.layoutAgentFile.setVisibility(View.VISIBLE);
                        // The size is shown as stored, with " KB" appended and no conversion. For
                        // example, 512 becomes "512 KB".
                        String size = chatMessageDTO.getFileUploadDTO().getSize() + " KB";
                        holder.textDownloadSize.setText(size);
                        holder.textAgentFileTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));

                        if ((activeUsersInfo.getAgentList().get(chatMessageDTO.getFrom())).getProfilePicture() == null) {
                            holder.imgAgentFile.setImageResource(R.mipmap.dummy_agent);
                        } else {
                            String url = CommonVariable.agentProfilePicUrl + (activeUsersInfo.getAgentList().get(chatMessageDTO.getFrom())).getProfilePicture();
                            VolleySingleton.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (holder.itemView.getTag() == chatMessageDTO)
                                        holder.imgAgentFile.setImageBitmap(response.getBitmap());
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (holder.itemView.getTag() == chatMessageDTO)
                                        holder.imgAgentFile.setImageResource(R.mipmap.dummy_agent);

                                }
                            });
                        }
                        // A non-null thumb means a preview exists. It is fetched from the file
                        // download base plus the thumb name.
                        if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                            String url = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                            imageLoader.get(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (holder.itemView.getTag() == chatMessageDTO)
                                        holder.imgThumbAgent.setImageBitmap(response.getBitmap());
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The error is only logged. The thumbnail keeps whatever image
                                    // the view last held, possibly from another message.
                                    Log.d("TAG", "Volley Error: " + error);
                                }
                            });
                        } else {
                            // With no preview, the icon is picked by a substring test on the file
                            // path. "song.mp3" gets the audio icon; anything else gets the generic
                            // document icon.
                            if (chatMessageDTO.getFileUploadDTO().getImage().contains("mp3"))
                                holder.imgThumbAgent.setImageResource(R.mipmap.ic_audio_file);
                            else
                                holder.imgThumbAgent.setImageResource(R.mipmap.document);
                        }
                        // The downloaded flag is a string compared case-insensitively with "true".
                        // Any other value, "false" included, shows the download overlay.
                        if (chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                            holder.downloadLayout.setVisibility(View.GONE);
                        } else {
                            holder.downloadLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Own files skip the size label and the download overlay, so
                        // downloadLayout keeps whatever state the holder had.
                        holder.layoutSelfFile.setVisibility(View.VISIBLE);
                        holder.layoutAgentFile.setVisibility(View.GONE);
                        holder.textSelfFileTime.setText(Utils.getDate(chatMessageDTO.getTimestamp()));
                        if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                            String url = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                            Log.d("TAG", url);
                            imageLoader.get(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (holder.itemView.getTag() == chatMessageDTO)
                                        holder.imgThumbSelf.setImageBitmap(response.getBitmap());
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("TAG", "Volley Error: " + error);
                                }
                            });
                        } else {
                            if (chatMessageDTO.getFileUploadDTO().getImage().contains("mp3"))
                                holder.imgThumbSelf.setImageResource(R.mipmap.ic_audio_file);
                            else
                                holder.imgThumbSelf.setImageResource(R.mipmap.document);

                        }
                    }
                }
            } else {
                // Event rows start with only the note visible. The call-ended cases below swap the
                // note for the call-end banner.
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutSelfChat.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutSelfFile.setVisibility(View.GONE);
                holder.layoutNote.setVisibility(View.VISIBLE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                // Event names are matched case-insensitively, in this order. An unrecognised name
                // leaves the note visible with its previous text.
                if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VoiceCallConnected")) {
                    holder.textNote.setText(R.string.common_voice_call_connected);
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VideoCallConnected")) {
                    holder.textNote.setText(R.string.common_video_call_connected);
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("CallConnected")) {
                    // This label is a literal English string, not a string resource, so it is not
                    // translated.
                    holder.textNote.setText("Screen Sharing Started");
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VoiceCallEnded")) {
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutCallEnd.setVisibility(View.VISIBLE);
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_voice_call);
                    // The duration is appended with no separating space here. The video and
                    // generic call-ended texts below insert one.
                    String callEnded = mContext.getString(R.string.common_voice_call_ended) + chatMessageDTO.getCallDuration();
                    holder.textCallEnd.setText(callEnded);

                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VideoCallEnded")) {
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutCallEnd.setVisibility(View.VISIBLE);
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_video_call);
                    String callEnded = mContext.getString(R.string.common_video_call_ended) + " " + chatMessageDTO.getCallDuration();
                    holder.textCallEnd.setText(callEnded);
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("CallEnded")) {
                    // A screen share, named CallConnected and CallEnded as in the visitor chats.
                    holder.layoutNote.setVisibility(View.GONE);
                    holder.layoutCallEnd.setVisibility(View.VISIBLE);
                    holder.imgCallEnd.setImageResource(R.mipmap.disconnect_voice_call);
                    String callEnded = mContext.getString(R.string.common_call_ended) + " " + chatMessageDTO.getCallDuration();
                    holder.textCallEnd.setText(callEnded);
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("CallRejected")) {
                    // Without a name no text is set, and the note keeps the text from an earlier
                    // bind.
                    if (chatMessageDTO.getVname() != null) {
                        String rejected = chatMessageDTO.getVname() + mContext.getString(R.string.common_reject_call_txt);
                        holder.textNote.setText(rejected);
                    }
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("chat start")) {
                    if (chatMessageDTO.getVname() != null) {
                        // Built as agent label plus name plus suffix resource. Any spacing must
                        // come from the resources themselves.
                        String name = mContext.getString(R.string.common_agent) + chatMessageDTO.getVname() + mContext.getString(R.string.common_joined_the_txt);
                        holder.textNote.setText(name);
                    }
                } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("chat end")) {
                    if (chatMessageDTO.getVname() != null) {
                        String name = mContext.getString(R.string.common_agent) + chatMessageDTO.getVname() + mContext.getString(R.string.common_left_the_chat_txt);
                        holder.textNote.setText(name);
                    }
                }
            }
            // Set on every bind, replacing the listener from the previous message. The thumbnail
            // can only be tapped on file rows, where it is visible.
            holder.imgThumbSelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No preview means a non-image file. The user confirms the download after
                    // seeing its name and size.
                    if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Not cancelable, so the dialog closes only through the Yes or Cancel
                        // buttons.
                        builder.setCancelable(false);
                        builder.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                        builder.setMessage(mContext.getString(R.string.common_file_size_txt) + chatMessageDTO.getFileUploadDTO().getSize() + " Kb " + mContext.getString(R.string.common_download_permission_txt));
                        builder.setPositiveButton(R.string.common_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The stored image path and file name are handed to
                                        // HttpUtils.downloadFile, which runs only after the user
                                        // confirms.
                                        HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(), chatMessageDTO.getFileUploadDTO().getName());
                                    }
                                }).setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel needs no action; the button closes the dialog by
                                    // default.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // Passes the stored image path as is, without the file download base,
                        // under the IMG_URL and IMG_NAME extras.
                        mContext.startActivity(new Intent(mContext, ImageFileActivity.class)
                                .putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage())
                                .putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));

                    }
                }
            });
            // Behaves like the own-file listener above, except that opening a preview also updates
            // the downloaded flag.
            holder.imgThumbAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                        builder.setMessage(mContext.getString(R.string.common_file_size_txt) + chatMessageDTO.getFileUploadDTO().getSize() + " Kb " + mContext.getString(R.string.common_download_permission_txt));
                        builder.setPositiveButton(R.string.common_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(), chatMessageDTO.getFileUploadDTO().getName());
                                    }
                                }).setNegativeButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // Opening a thumbnail marks this row's entry as downloaded and hides its
                        // download overlay.
                        if (!chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                            // Writing to the DTO in the adapter's list means a later rebind reads
                            // "true" and keeps the overlay hidden.
                            chatMessageDTO.getFileUploadDTO().setIsDownloaded("true");
                            holder.downloadLayout.setVisibility(View.GONE);
                        }
                        mContext.startActivity(new Intent(mContext, ImageFileActivity.class)
                                .putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage())
                                .putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list passed to setChatItem. Calling this before that list
        // is set throws.
        return mChatMessageDTOArrayList.size();
    }

    /**
     * Looks up every subview once, when the row is inflated, so binding never searches the view
     * tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutAgentChat;
        LinearLayout layoutSelfChat;
        LinearLayout layoutAgentFile;
        LinearLayout layoutSelfFile;
        LinearLayout layoutTyping;
        LinearLayout layoutNote;
        LinearLayout downloadLayout;
        CircleImageView imgAgentChat;
        CircleImageView imgAgentFile;
        CircleImageView imgTyping;
        GifImageView typingGif;
        ImageView imgThumbAgent;
        ImageView imgThumbSelf;
        TextView textAgentChatMsg;
        TextView textAgentChatTime;
        TextView textSelfChatMsg;
        TextView textSelfChatTime;
        TextView textDownloadSize;
        TextView textAgentFileTime;
        TextView textSelfFileTime;
        TextView textNote;
        /**
         * Private, but still reachable from the enclosing adapter because ViewHolder is a nested
         * class.
         */
        private TextView textCallEnd;
        private LinearLayout layoutCallEnd;
        private ImageView imgCallEnd;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutAgentChat = itemView.findViewById(R.id.layout_agent_chat);
            layoutSelfChat = itemView.findViewById(R.id.layout_self_chat);
            layoutAgentFile = itemView.findViewById(R.id.layout_agent_file);
            layoutSelfFile = itemView.findViewById(R.id.layout_self_file);
            layoutTyping = itemView.findViewById(R.id.layout_typing);
            layoutNote = itemView.findViewById(R.id.layout_note);
            downloadLayout = itemView.findViewById(R.id.downloadLayout);
            imgAgentChat = itemView.findViewById(R.id.img_agent_chat);
            imgAgentFile = itemView.findViewById(R.id.img_agent_file);
            imgTyping = itemView.findViewById(R.id.img_typing);
            typingGif = itemView.findViewById(R.id.typing_gif);
            imgThumbAgent = itemView.findViewById(R.id.img_thumb_agent);
            imgThumbSelf = itemView.findViewById(R.id.img_thumb_self);
            textAgentChatMsg = itemView.findViewById(R.id.text_agent_chat_msg);
            textAgentChatTime = itemView.findViewById(R.id.text_agent_chat_time);
            textSelfChatMsg = itemView.findViewById(R.id.text_self_chat_msg);
            textSelfChatTime = itemView.findViewById(R.id.text_self_chat_time);
            // Bound to the view with id "size"; it holds the size label of another agent's file.
            textDownloadSize = itemView.findViewById(R.id.size);
            textAgentFileTime = itemView.findViewById(R.id.text_agent_file_time);
            textSelfFileTime = itemView.findViewById(R.id.text_self_file_time);
            textNote = itemView.findViewById(R.id.text_note);
            textCallEnd = itemView.findViewById(R.id.text_call_end);
            layoutCallEnd = itemView.findViewById(R.id.layout_call_end);
            imgCallEnd = itemView.findViewById(R.id.img_call_end);
        }
    }
}
