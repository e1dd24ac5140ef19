/*
 * Shows a chat transcript in a RecyclerView. Every row inflates one layout that holds all bubble
 * kinds, and onBindViewHolder chooses the kind from the message type, start message, file upload
 * and direction, then shows that block and hides the rest. setChatItem supplies the list by
 * reference and must run before the RecyclerView asks for a count. Avatars and file thumbnails
 * load through Volley's ImageLoader, and the row's view tag is used to drop late results. Voice
 * rows share one static MediaPlayer with the instance fields mStartPlaying and currentTrack;
 * stopPlaying releases it from outside, and playback only starts while ChatActivity's recorder is
 * null.
 */
package reve.revechat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;

import pl.droidsonroids.gif.GifImageView;

import reve.revechat.R;
import reve.revechat.activity.ChatActivity;
import reve.revechat.activity.ImageFileActivity;
import reve.revechat.application.App;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.Utils;
import reve.revechat.common.VolleySingleton;
import reve.revechat.file.HttpUtils;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatMessageDTO;

/**
 * Uses a single view type, so what a row shows is decided entirely at bind time by toggling
 * visibility, not by choosing a layout.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Held by reference. setChatItem stores the caller's list without copying it, so later changes
     * to that list appear only after another notify call. getItemCount and onBindViewHolder read
     * it without a null check.
     */
    private ArrayList<ChatMessageDTO> mChatMessageDTOArrayList;
    private LayoutInflater mLayoutInflater;
    /**
     * Used for inflation, strings, dialogs and starting ImageFileActivity. The voice progress loop
     * casts it to ChatActivity, so that is the context the adapter expects.
     */
    private Context mContext;
    /**
     * Volley image loader taken once in the constructor for file thumbnails; whisper avatars ask
     * VolleySingleton directly instead.
     */
    private ImageLoader imageLoader;
    /**
     * One player for all rows and all adapter instances. It is volatile so the progress thread
     * started in onPrepared sees the UI thread set it to null or to a new player.
     */
    public static volatile MediaPlayer mPlayer;
    /**
     * True while this adapter considers nothing to be playing. It is set false when a player is
     * created, and back to true on completion, on a stop from the same row, or after a setup
     * failure. stopPlaying leaves it alone, which is why the play test also accepts mPlayer ==
     * null.
     */
    private boolean mStartPlaying = true;
    /**
     * Data source path (the upload's image field) of the running track, or empty when there is
     * none. A tap on a busy player stops it only if the tapped row's path matches, ignoring case.
     */
    private String currentTrack = "";
    private App app = App.getInstance();
    /**
     * Supplies the agent list used to look up a whisper sender's profile picture.
     */
    private ActiveUsersInfo activeUsersInfo = ActiveUsersInfo.INSTANCE;

    /**
     * No list is set here, so setChatItem has to follow before the RecyclerView binds or counts
     * rows.
     */
    public ChatAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    /**
     * Passing the same list object again after changing it also refreshes every row, because the
     * full-change notification is sent either way.
     */
    public void setChatItem(ArrayList<ChatMessageDTO> chatItem) {
        mChatMessageDTOArrayList = chatItem;
        // Every row may have changed, and the count with them.
        this.notifyDataSetChanged();
    }

    /**
     * Caches every sub-view of item_chat once per holder, because each row carries all sections
     * and binding only switches their visibility and content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textChatMsg, textChatTime, textAgentChatMsg, textAgentWhisperMsg, textAgentChatTime,
                textVisitorFileTime, textAgentFileTime, textAgentWhisperTime, textVoiceMsgTime,
                textDownloadSize, textAgentNameWhisper, textChatStart, textUrl, textCallEnd;

        private CircleImageView imgChat, imgAgentWhisper;

        private LinearLayout layoutAgentChat, layoutVisitorChat, layoutVisitorFile, layoutAgentFile, layoutAgentVoiceMessage,
                layoutAgentWhisper, layoutDownload, layoutTyping, layoutStartMsg, layoutUrl, layoutCallEnd;

        private ImageView imgPlayVoiceMsg, imgThumbAgent, imgThumbVisitor, imgCallEnd;

        private GifImageView typingGif;

        private ProgressBar progressBar;

        private SeekBar seekBar;

        ViewHolder(View itemView) {
            super(itemView);
            textChatMsg = itemView.findViewById(R.id.text_chat_msg);
            textChatTime = itemView.findViewById(R.id.text_chat_time);
            textAgentChatMsg = itemView.findViewById(R.id.text_agent_chat_msg);
            textAgentWhisperMsg = itemView.findViewById(R.id.text_agent_whisper_msg);
            textAgentChatTime = itemView.findViewById(R.id.text_agent_chat_time);
            textVisitorFileTime = itemView.findViewById(R.id.text_visitor_file_time);
            textAgentFileTime = itemView.findViewById(R.id.text_agent_file_time);
            textAgentWhisperTime = itemView.findViewById(R.id.text_agent_whisper_time);
            textVoiceMsgTime = itemView.findViewById(R.id.text_voice_msg_time);
            textDownloadSize = itemView.findViewById(R.id.size);
            textAgentNameWhisper = itemView.findViewById(R.id.text_agent_name_whisper);
            textChatStart = itemView.findViewById(R.id.text_chat_start);
            textUrl = itemView.findViewById(R.id.text_url);
            textCallEnd = itemView.findViewById(R.id.text_call_end);

            imgChat = itemView.findViewById(R.id.img_chat);
            imgAgentWhisper = itemView.findViewById(R.id.img_agent_whisper);

            layoutAgentChat = itemView.findViewById(R.id.layout_agent_chat);
            layoutVisitorChat = itemView.findViewById(R.id.layout_visitor_chat);
            layoutVisitorFile = itemView.findViewById(R.id.layout_visitor_file);
            layoutAgentFile = itemView.findViewById(R.id.layout_agent_file);
            layoutAgentVoiceMessage = itemView.findViewById(R.id.layout_agent_voice_msg);
            layoutAgentWhisper = itemView.findViewById(R.id.layout_agent_whisper);
            layoutDownload = itemView.findViewById(R.id.downloadLayout);
            layoutTyping = itemView.findViewById(R.id.layout_typing);
            layoutStartMsg = itemView.findViewById(R.id.layout_chat_start);
            layoutUrl = itemView.findViewById(R.id.layout_url);
            layoutCallEnd = itemView.findViewById(R.id.layout_call_end);

            imgPlayVoiceMsg = itemView.findViewById(R.id.img_play_voice_msg);
            imgThumbAgent = itemView.findViewById(R.id.img_thumb_agent);
            imgThumbVisitor = itemView.findViewById(R.id.img_thumb_visitor);
            imgCallEnd = itemView.findViewById(R.id.img_call_end);

            typingGif = itemView.findViewById(R.id.typing_gif);
            seekBar = itemView.findViewById(R.id.seekBar);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used, so every row inflates item_chat. attachToRoot is false because
        // RecyclerView adds the view to the parent itself.
        View view = mLayoutInflater.inflate(R.layout.item_chat, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets up the row for the message at pos. The branch order is whisper, then URL, then status
     * lines (start message set), then file uploads, then plain text or typing. Afterwards the
     * thumbnail and play listeners are reattached so that they capture this bind's message and
     * holder.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int pos) {
        ChatMessageDTO chatMessageDTO = mChatMessageDTOArrayList.get(pos);
        // Marks the message this holder shows, so an image that arrives after a rebind is dropped.
        holder.itemView.setTag(chatMessageDTO);
        // An exception in the branches or listener setup below is logged by the catch at the end,
        // and the rest of this block is skipped. The play listener after the block is still set.
        try {

            // Turns literal backslash-n pairs into real line breaks and drops <br /> tags, writing
            // the result back into the message itself. For example, the typed characters
            // Hi\nthere<br /> become Hi, a newline, there.
            if (chatMessageDTO.getBody() != null)
                chatMessageDTO.setBody(chatMessageDTO.getBody().replace("\\n", "\n").replace("<br />", ""));

            // Each branch sets the visibility of the sections it deals with, because a recycled
            // holder still shows whatever its previous message turned on.
            if (chatMessageDTO.getMessagetype().equals(ChatMessageType.WHISPER)) {
                holder.layoutStartMsg.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutAgentVoiceMessage.setVisibility(View.GONE);
                holder.layoutUrl.setVisibility(View.GONE);
                holder.layoutAgentWhisper.setVisibility(View.VISIBLE);
                String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                holder.textAgentWhisperTime.setText(timestamp);
                // Whisper text gets only HTML4 unescaping, while the chat and URL bubbles also
                // unescape XML afterwards.
                String text = StringEscapeUtils.unescapeHtml4(chatMessageDTO.getBody());
                holder.textAgentWhisperMsg.setText(text);
                // The label is the whisper string, a space, and then the agent name from aname.
                holder.textAgentNameWhisper.setText(mContext.getString(R.string.common_whisper_txt) + " "
                        + chatMessageDTO.getAname());

                // This inner try keeps a failed agent lookup for getFrom from ending the whole
                // bind; the error is only logged.
                try {
                    // The URL is built before the null check but only used when a picture name is
                    // present.
                    String profileURL = CommonVariable.agentProfilePicUrl
                            + activeUsersInfo.getAgentList().get(chatMessageDTO.getFrom()).getProfilePicture();

                    if (activeUsersInfo.getAgentList().get(chatMessageDTO.getFrom()).getProfilePicture() == null) {
                        holder.imgAgentWhisper.setImageResource(R.mipmap.dummy_agent);
                    } else {
                        // Volley's ImageLoader calls onResponse right away, with a null bitmap
                        // when the image is not cached, and again once it loads. Both calls pass
                        // the tag check while the holder still shows this message, so the avatar
                        // is blank until the bitmap arrives.
                        VolleySingleton.getInstance().getImageLoader().get(profileURL,
                                new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        // The listener writes to this holder when the image
                                        // arrives, unless the holder has been rebound to another
                                        // message by then.
                                        if (holder.itemView.getTag() == chatMessageDTO)
                                            holder.imgAgentWhisper.setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // On a failed load the default agent image replaces
                                        // whatever the view held, again only if the holder still
                                        // shows this message.
                                        if (holder.itemView.getTag() == chatMessageDTO)
                                            holder.imgAgentWhisper.setImageResource(R.mipmap.dummy_agent);
                                    }
                                });
                    }
                } catch (Exception e) {
                    Log.d("TAG", "Error: " + e);
                }

            } else if (chatMessageDTO.getMessagetype().equals(ChatMessageType.URL)) {
                // URL messages show only the link section. The body is unescaped as HTML4 and then
                // as XML, so a double-escaped &amp;lt; first becomes &lt; and then <.
                holder.layoutStartMsg.setVisibility(View.GONE);
                holder.layoutCallEnd.setVisibility(View.GONE);
                holder.layoutAgentFile.setVisibility(View.GONE);
                holder.layoutVisitorFile.setVisibility(View.GONE);
                holder.layoutVisitorChat.setVisibility(View.GONE);
                holder.layoutAgentChat.setVisibility(View.GONE);
                holder.layoutTyping.setVisibility(View.GONE);
                holder.layoutAgentVoiceMessage.setVisibility(View.GONE);
                holder.layoutUrl.setVisibility(View.VISIBLE);
                holder.layoutAgentWhisper.setVisibility(View.GONE);
                String finalText = StringEscapeUtils.unescapeXml(StringEscapeUtils.
                        unescapeHtml4(chatMessageDTO.getBody()));
                holder.textUrl.setText(finalText);
            } else {
                // Hides the two sections that none of the branches below use.
                holder.layoutUrl.setVisibility(View.GONE);
                holder.layoutAgentWhisper.setVisibility(View.GONE);
                // A null start message means an ordinary chat line or file; any other value is a
                // status line handled in the else branch.
                if (chatMessageDTO.getStartMessage() == null) {
                    holder.layoutStartMsg.setVisibility(View.GONE);
                    holder.layoutCallEnd.setVisibility(View.GONE);
                    // No file is attached, so the row is a text bubble or a typing indicator. The
                    // side is picked by dir when it is present and by ftype otherwise.
                    if (chatMessageDTO.getFileUploadDTO() == null) {
                        holder.layoutAgentVoiceMessage.setVisibility(View.GONE);
                        holder.layoutAgentFile.setVisibility(View.GONE);
                        holder.layoutVisitorFile.setVisibility(View.GONE);
                        if (chatMessageDTO.getDir() != null) {
                            // dir equal to from, in any case, is the visitor side; any other
                            // non-null dir is shown on the agent side.
                            if (chatMessageDTO.getDir().equalsIgnoreCase("from")) {
                                // A visitor entry with no body shows the typing indicator instead
                                // of a bubble.
                                if (chatMessageDTO.getBody() != null) {
                                    String finalText = StringEscapeUtils.unescapeXml(StringEscapeUtils.
                                            unescapeHtml4(chatMessageDTO.getBody()));
                                    holder.layoutVisitorChat.setVisibility(View.VISIBLE);
                                    holder.layoutAgentChat.setVisibility(View.GONE);
                                    holder.layoutTyping.setVisibility(View.GONE);
                                    holder.textChatMsg.setText(finalText);
                                    if (chatMessageDTO.getTimestamp() != 0) {
                                        String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                                        holder.textChatTime.setText(timestamp);
                                    }
                                } else {
                                    holder.layoutVisitorChat.setVisibility(View.GONE);
                                    holder.layoutAgentChat.setVisibility(View.GONE);
                                    holder.layoutTyping.setVisibility(View.VISIBLE);
                                }
                            } else {
                                String finalText = StringEscapeUtils.unescapeXml(StringEscapeUtils.
                                        unescapeHtml4(chatMessageDTO.getBody()));
                                holder.layoutAgentChat.setVisibility(View.VISIBLE);
                                holder.layoutVisitorChat.setVisibility(View.GONE);
                                holder.layoutTyping.setVisibility(View.GONE);
                                holder.textAgentChatMsg.setText(finalText);
                                String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                                // The agent time string is also HTML4-unescaped, unlike the
                                // visitor time.
                                timestamp = StringEscapeUtils.unescapeHtml4(timestamp);
                                holder.textAgentChatTime.setText(timestamp);
                            }
                        } else {
                            // Without dir, ftype 1 means the visitor side and any other value
                            // means the agent side, the same test the file branch uses.
                            holder.layoutTyping.setVisibility(View.GONE);
                            if (chatMessageDTO.getFtype() == 1) {
                                String finalText = StringEscapeUtils.unescapeXml(StringEscapeUtils.
                                        unescapeHtml4(chatMessageDTO.getBody()));
                                holder.layoutVisitorChat.setVisibility(View.VISIBLE);
                                holder.layoutAgentChat.setVisibility(View.GONE);
                                holder.textChatMsg.setText(finalText);
                                String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                                holder.textChatTime.setText(timestamp);
                            } else {
                                String finalText = StringEscapeUtils.unescapeXml(StringEscapeUtils.
                                        unescapeHtml4(chatMessageDTO.getBody()));
                                holder.layoutAgentChat.setVisibility(View.VISIBLE);
                                holder.layoutVisitorChat.setVisibility(View.GONE);
                                holder.textAgentChatMsg.setText(finalText);
                                String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                                holder.textAgentChatTime.setText(timestamp);
                            }
                        }
                    } else {
                        // File messages hide every text section. ftype 1 shows the visitor file
                        // card and any other value shows the agent file card.
                        holder.layoutVisitorChat.setVisibility(View.GONE);
                        holder.layoutAgentChat.setVisibility(View.GONE);
                        holder.layoutTyping.setVisibility(View.GONE);
                        holder.layoutAgentVoiceMessage.setVisibility(View.GONE);
                        if (chatMessageDTO.getFtype() == 1) {
                            holder.layoutAgentFile.setVisibility(View.GONE);
                            holder.layoutVisitorFile.setVisibility(View.VISIBLE);
                            // The size is shown as given with " KB" appended, so 120 becomes "120
                            // KB"; no unit conversion happens.
                            String fileSize = chatMessageDTO.getFileUploadDTO().getSize() + " KB";
                            holder.textDownloadSize.setText(fileSize);
                            String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                            holder.textVisitorFileTime.setText(timestamp);

                            // A thumb name means a preview exists at fileDownloadUrl plus that
                            // name; otherwise a generic document icon is shown.
                            if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                                String url = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                                imageLoader.get(url, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        if (holder.itemView.getTag() == chatMessageDTO)
                                            holder.imgThumbVisitor.setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On a thumbnail error the view is left as it was, and
                                        // only a log line is written.
                                        Log.d("TAG", "Volley Error: " + error);
                                    }
                                });
                            } else {
                                holder.imgThumbVisitor.setImageResource(R.mipmap.document);
                            }
                            // isDownloaded is a string flag. Only "true", in any case, hides the
                            // download indicator, and any other value shows it.
                            if (chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                                holder.layoutDownload.setVisibility(View.GONE);
                            } else {
                                holder.layoutDownload.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The agent file card gets only the time and a thumbnail; it has no
                            // size text or download indicator here.
                            holder.layoutAgentFile.setVisibility(View.VISIBLE);
                            holder.layoutVisitorFile.setVisibility(View.GONE);
                            String timestamp = Utils.getDate(chatMessageDTO.getTimestamp());
                            holder.textAgentFileTime.setText(timestamp);

                            if (chatMessageDTO.getFileUploadDTO().getThumb() != null) {
                                String url = CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getThumb();
                                Log.d("TAG", url);
                                imageLoader.get(url, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        if (holder.itemView.getTag() == chatMessageDTO)
                                            holder.imgThumbAgent.setImageBitmap(response.getBitmap());
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("TAG", "Volley Error: " + error);
                                    }
                                });
                            } else {
                                // Without a thumbnail, a file path that contains mp3 anywhere gets
                                // the audio icon (for example files/note.mp3), and every other
                                // path gets the document icon.
                                if (chatMessageDTO.getFileUploadDTO().getImage().contains("mp3")) {
                                    holder.imgThumbAgent.setImageResource(R.mipmap.ic_audio_file);
                                } else {
                                    holder.imgThumbAgent.setImageResource(R.mipmap.document);
                                }
                            }
                        }
                    }
                } else {
                    // Status lines show the start section by default. The call-end section is
                    // swapped in only for the three ended variants below. Matching ignores case,
                    // and any value not listed falls through to the chat-ended text.
                    holder.layoutStartMsg.setVisibility(View.VISIBLE);
                    holder.layoutAgentFile.setVisibility(View.GONE);
                    holder.layoutVisitorFile.setVisibility(View.GONE);
                    holder.layoutVisitorChat.setVisibility(View.GONE);
                    holder.layoutAgentChat.setVisibility(View.GONE);
                    holder.layoutTyping.setVisibility(View.GONE);
                    holder.layoutCallEnd.setVisibility(View.GONE);
                    if (chatMessageDTO.getStartMessage().equalsIgnoreCase("start")) {
                        holder.textChatStart.setText(R.string.chat_adapter_chat_start_msg);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VoiceCallConnected")) {
                        holder.textChatStart.setText(R.string.common_voice_call_connected);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VideoCallConnected")) {
                        holder.textChatStart.setText(R.string.common_video_call_connected);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("CallConnected")) {
                        holder.textChatStart.setText(R.string.common_call_connected);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VoiceCallEnded")) {
                        holder.layoutCallEnd.setVisibility(View.VISIBLE);
                        holder.layoutStartMsg.setVisibility(View.GONE);
                        // Ended calls append getCallDuration to the string. The voice variant adds
                        // it with no separator, while the other two insert a space.
                        String text = mContext.getString(R.string.common_voice_call_ended)
                                + chatMessageDTO.getCallDuration();
                        holder.imgCallEnd.setImageResource(R.mipmap.disconnect_voice_call);
                        holder.textCallEnd.setText(text);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("CallEnded")) {
                        holder.layoutCallEnd.setVisibility(View.VISIBLE);
                        holder.layoutStartMsg.setVisibility(View.GONE);
                        holder.imgCallEnd.setImageResource(R.mipmap.disconnect_voice_call);
                        String text = mContext.getString(R.string.common_call_ended) + " "
                                + chatMessageDTO.getCallDuration();
                        holder.textCallEnd.setText(text);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("VideoCallEnded")) {
                        holder.layoutCallEnd.setVisibility(View.VISIBLE);
                        holder.layoutStartMsg.setVisibility(View.GONE);
                        holder.imgCallEnd.setImageResource(R.mipmap.disconnect_video_call);
                        String text = mContext.getString(R.string.common_video_call_ended) + " "
                                + chatMessageDTO.getCallDuration();
                        holder.textCallEnd.setText(text);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("CallRejected")) {
                        // The rejection line is written only when the visitor name is present, as
                        // the name, a space, and the reject text.
                        if (chatMessageDTO.getVname() != null) {
                            String text = chatMessageDTO.getVname() + " "
                                    + mContext.getString(R.string.common_reject_call_txt);
                            holder.textChatStart.setText(text);
                        }
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("initiate_transfer")) {
                        holder.textChatStart.setText(R.string.chat_transfer_successful);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("decline_transfer")) {
                        holder.textChatStart.setText(R.string.chat_transfer_rejected);
                    } else if (chatMessageDTO.getStartMessage().equalsIgnoreCase("accept_transfer")) {
                        holder.textChatStart.setText(R.string.chat_transfer_accepted);
                    } else {
                        holder.textChatStart.setText(R.string.chat_adapter_chat_end_msg);
                    }
                }
            }

            // Listeners are attached on every bind, whatever the message type. Each one captures
            // this bind's message, replacing the listener from the holder's earlier
            // use. The click runs later, outside the surrounding try, so it relies on
            // fileUploadDTO being non-null when tapped.
            holder.imgThumbVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null thumb means there is no preview, so the tap asks before downloading.
                    // Otherwise the file opens in ImageFileActivity and the row is marked
                    // downloaded.
                    if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                        // With cancelable false, the dialog closes only through its Yes and Cancel
                        // buttons.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                        // The message reads: the file-size string, the size, " Kb ", then the
                        // download question.
                        alertDialogBuilder
                                .setMessage(mContext.getString(R.string.common_file_size_txt) + chatMessageDTO.getFileUploadDTO().getSize()
                                        + " Kb " + mContext.getString(R.string.common_download_permission_txt));
                        alertDialogBuilder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // On Android 6.0 and later, the download starts only if the shared
                                // storage-permission flag is set (MainActivity asks at start). Otherwise
                                // the Yes button does nothing; the permission is not requested here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (CommonVariable.isStoragePermissionGranted) {
                                        HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(),
                                                chatMessageDTO.getFileUploadDTO().getName());
                                    }
                                } else {
                                    HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(),
                                            chatMessageDTO.getFileUploadDTO().getName());
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //cancel
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        if (!chatMessageDTO.getFileUploadDTO().getIsDownloaded().equalsIgnoreCase("true")) {
                            // This marks the entry of this row and hides its download indicator.
                            chatMessageDTO.getFileUploadDTO().setIsDownloaded("true");
                            holder.layoutDownload.setVisibility(View.GONE);
                        }
                        // ImageFileActivity receives the stored image path under IMG_URL and the
                        // file name under IMG_NAME.
                        mContext.startActivity(new Intent(mContext, ImageFileActivity.class).
                                putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage()).
                                putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));
                    }
                }
            });
            // Agent file taps follow the same rule, but the Yes button below downloads without the
            // storage-permission check, and the tap never changes isDownloaded.
            holder.imgThumbAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatMessageDTO.getFileUploadDTO().getThumb() == null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setTitle(chatMessageDTO.getFileUploadDTO().getName());
                        alertDialogBuilder
                                .setMessage(mContext.getString(R.string.common_file_size_txt) + chatMessageDTO.getFileUploadDTO().getSize()
                                        + " Kb " + mContext.getString(R.string.common_download_permission_txt));
                        alertDialogBuilder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                HttpUtils.downloadFile(mContext, chatMessageDTO.getFileUploadDTO().getImage(),
                                        chatMessageDTO.getFileUploadDTO().getName());
                            }
                        });
                        alertDialogBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //cancel
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        mContext.startActivity(new Intent(mContext, ImageFileActivity.class).
                                putExtra("IMG_URL", chatMessageDTO.getFileUploadDTO().getImage()).
                                putExtra("IMG_NAME", chatMessageDTO.getFileUploadDTO().getName()));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("TAG", "Error in Chat adapter: " + e);
        }

        // Set outside the try above, so the play handler is replaced on every bind even when the
        // earlier steps threw.
        holder.imgPlayVoiceMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only when nothing is playing (or stopPlaying() released the
                // player) and ChatActivity is not recording, so the player and the recorder are
                // never active together.
                if ((mStartPlaying || mPlayer == null) && ChatActivity.mRecorder == null) {
                    // A player is created only when none exists. Preparation is asynchronous, and
                    // playback begins in onPrepared rather than here.
                    if (mPlayer == null) {
                        mStartPlaying = false;
                        currentTrack = chatMessageDTO.getFileUploadDTO().getImage();
                        mPlayer = new MediaPlayer();
                        try {
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // The source is fileDownloadUrl followed by the file path stored in
                            // the upload's image field.
                            mPlayer.setDataSource(CommonVariable.fileDownloadUrl + chatMessageDTO.getFileUploadDTO().getImage());
                            mPlayer.prepareAsync();
                        } catch (Exception e) {
                            // If setup fails, the player is released and the next tap may play.
                            Log.e("TAG", "prepare() failed");
                            mPlayer.release();
                            mPlayer = null;
                            mStartPlaying = true;
                            currentTrack = "";
                            return;
                        }
                    }

                    // These listeners are attached after prepareAsync but within the same
                    // main-thread click, so they are in place before the player's posted events
                    // are handled. On completion the player is released, and this holder's seek
                    // bar and icon are reset, which clears the state that blocks other rows from
                    // playing.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mPlayer.stop();
                            mPlayer.reset();
                            mPlayer.release();
                            mPlayer = null;
                            holder.seekBar.setProgress(0);
                            holder.imgPlayVoiceMsg.setImageResource(R.mipmap.ic_play_voice_message);
                            mStartPlaying = true;
                            currentTrack = "";
                        }
                    });

                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mPlayer.start();
                            holder.imgPlayVoiceMsg.setImageResource(R.mipmap.ic_stop_voice_message);
                            // A new single-thread executor is created for each prepared track and
                            // is never shut down. Its loop runs while mPlayer is still this
                            // track's player, posting a UI update about every 500 ms.
                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // mPlayer is static and volatile, read here without locking. The
                                    // loop stops within one sleep after the UI thread releases or
                                    // replaces this player.
                                    while (mPlayer == mp) {
                                        ((ChatActivity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checks again on the UI thread, because the player
                                                // may have been released or replaced between the
                                                // loop test and this run. In that case the bar goes
                                                // back to 0.
                                                if (mPlayer == mp && mPlayer.isPlaying()) {
                                                    // Progress and max are whole seconds by integer
                                                    // division: a position of 12,750 ms gives 12, and a
                                                    // duration of 45,300 ms gives a max of 45. SeekBar
                                                    // clamps progress to the current max, and the new
                                                    // max is applied on the same tick.
                                                    holder.seekBar.setProgress(mPlayer.getCurrentPosition() / 1000);
                                                    holder.seekBar.setMax(mPlayer.getDuration() / 1000);
                                                } else {
                                                    holder.seekBar.setProgress(0);
                                                }
                                            }
                                        });
                                        try {
                                            // Ticks about twice a second. An interrupt only prints
                                            // a trace, and the loop goes on until mPlayer changes.
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else if (currentTrack.equalsIgnoreCase(chatMessageDTO.getFileUploadDTO().getImage())) {
                    Log.d("TAG", "file name: " + chatMessageDTO.getFileUploadDTO().getImage());
                    // Only a playing player is stopped. While the track is still preparing, this
                    // tap has no effect.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.stop();
                        mPlayer.reset();
                        mPlayer.release();
                        mPlayer = null;
                        holder.seekBar.setProgress(0);
                        currentTrack = "";
                        holder.imgPlayVoiceMsg.setImageResource(R.mipmap.ic_play_voice_message);
                        // Turns false into true, since mStartPlaying is always false when this
                        // branch runs, which frees the next tap to start a track.
                        mStartPlaying = !mStartPlaying;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list starts null and is only set by setChatItem, so that call has to come first.
        return mChatMessageDTOArrayList.size();
    }

    /**
     * Releases the shared player only if it is playing. An unstarted or still-preparing player is
     * kept. Once mPlayer is null, the progress thread exits and the next play tap starts anew.
     */
    public static void stopPlaying() {
        // Touches no views, so the seek bar and icon of the row that was playing are not reset
        // here.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
