/*
 * Binds one message to a chat row's views and keeps it in the message field, which the tap and
 * long-press handlers read, so a row always acts on the message bound last. bindMessage sets that
 * field first, fills sender, text, time and status, then lets setupMessage show or hide the
 * comment and reply, and finally, when a layout is set, moves the bubble to its side. The other
 * methods are helpers for subclasses: opening or downloading an attachment, its download URL,
 * option-card hints, the minimum-selection toast, theme colours and fixed sizes in dp.
 */
package app.chat.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.FileDownloader;
import com.zoho.livechat.android.utils.FileNameFormatter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtil;

import api.ApiUrls;
import java.io.File;
import java.net.URLEncoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import listeners.AttachmentCallback;
import listeners.OptionSelectListener;
import ui.AppFonts;
import util.ShapeDrawer;

/**
 * A message of the chat list (sl_message_base.xml in its row): who sent it, the message it replies to, its text,
 * comment, time and status. A text message shows as it is; the holders of files and bot cards extend it. A
 * holder shows one side (incoming from the operator, or the visitor's), which its row tells when it is made
 * (the tag R.id.message_bubble). A tap on the bubble goes to the callback as a card click, a long press to the
 * long-press listener.
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    /**
     * Null when the one-argument constructor is used; taps on the bubble then do nothing.
     */
    private final AttachmentCallback callback;
    /**
     * Fixed for the holder's life: true only when the bubble's tag is Boolean.TRUE, so a null tag
     * or the string "true" both make a visitor-side holder.
     */
    private final boolean incoming;
    private final View bubble;
    private final MobilistenTextView nameView;
    private final TextView replyView;
    private final MobilistenTextView messageView;
    private final View commentLayout;
    private final TextView commentView;
    private final MobilistenTextView timeView;
    private final AppCompatImageView statusView;
    /**
     * Kept in a field so that subclasses can put the same long-press handling on their own views
     * through getLongClickListener.
     */
    private final View.OnLongClickListener longClickListener;
    /**
     * Only while a layout is set does bindMessage move the bubble left or right.
     */
    private ConstraintLayout layout;
    private OptionSelectListener actionListener;
    private Function1<Boolean, Unit> scrollCallback;
    private Function1<Message, Unit> onLongPress;
    /**
     * Null until the first bind, which is why both click handlers check it before acting.
     */
    private Message message;

    public BaseMessageHolder(View itemView) {
        this(itemView, null);
    }

    public BaseMessageHolder(View itemView, AttachmentCallback callback) {
        super(itemView);
        this.callback = callback;
        bubble = itemView.findViewById(R.id.message_bubble);
        // The bubble must be looked up first, because the side comes from its tag and the
        // background colour below depends on the side.
        incoming = Boolean.TRUE.equals(bubble.getTag());
        nameView = itemView.findViewById(R.id.sender_name);
        replyView = itemView.findViewById(R.id.reply_text);
        messageView = itemView.findViewById(R.id.message_text);
        commentLayout = itemView.findViewById(R.id.comment_layout);
        commentView = itemView.findViewById(R.id.comment_text);
        timeView = itemView.findViewById(R.id.message_time);
        statusView = itemView.findViewById(R.id.message_status);
        // Consumes the press whenever a long-press handler is set, even if no message is bound
        // yet; with no handler it returns false and leaves the press unconsumed.
        longClickListener = v -> {
            if (onLongPress != null && message != null) onLongPress.invoke(message);
            return onLongPress != null;
        };
        bubble.setOnLongClickListener(longClickListener);
        bubble.setOnClickListener(v -> {
            if (callback != null && message != null) callback.onCardClick(message);
        });
        // The same radius is used for each of the eight values, so every corner is rounded alike,
        // and the colour comes from the theme attribute of this holder's side.
        ShapeDrawer.setRoundedBackground(bubble, getBubbleCornerRadii(), null,
                ThemeUtil.getAttrColor(getContext(), incoming ? R.attr.operatorBubbleColor : R.attr.visitorBubbleColor));
    }

    /**
     * The chat argument is not read here; the message is stored before anything is drawn so a tap
     * during or after binding acts on the new message.
     */
    public void bindMessage(SalesIQChat chat, Message message) {
        this.message = message;
        getNameView().setText(message.getSender());
        // The sender's name is shown only on the operator side.
        getNameView().setVisibility(incoming ? View.VISIBLE : View.GONE);
        messageView.setText(message.getContent());
        // Only a null content hides the text view; any non-null content, however short, keeps it
        // visible.
        messageView.setVisibility(message.getContent() == null ? View.GONE : View.VISIBLE);
        getTimeView().setText(message.getFormattedClientTime());
        // The status icon is still set by updateStatus below even when hidden, so a visitor-side
        // row shows a current icon as soon as it is made visible.
        statusView.setVisibility(canShowStatus() ? View.VISIBLE : View.GONE);
        updateStatus(message);
        // Public and overridable, so subclasses can change how comment and reply are laid out
        // without redoing the rest of the bind.
        setupMessage(message);
        if (layout != null) {
            // The cast requires the bubble's parent to be a ConstraintLayout; a bias of 0 pins the
            // operator's bubble to the start, 1 pins the visitor's to the end.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bubble.getLayoutParams();
            params.horizontalBias = incoming ? 0f : 1f;
            bubble.setLayoutParams(params);
        }
    }

    /** The comment and the message replied to, shown or hidden as the message has them. */
    public void setupMessage(Message message) {
        // Both branches set the visibility, so a recycled row never keeps an earlier message's
        // comment.
        if (message.getHasComment()) {
            bindComment(message);
        } else {
            commentLayout.setVisibility(View.GONE);
        }
        updateReplyVisibility(message);
    }

    public void bindComment(Message message) {
        commentLayout.setVisibility(View.VISIBLE);
        commentView.setText(message.getComment());
    }

    public void updateReplyVisibility(Message message) {
        Message replied = message.getRepliedMessage();
        // The text is cleared along with the visibility, so a recycled row shows no stale reply.
        replyView.setVisibility(replied == null ? View.GONE : View.VISIBLE);
        replyView.setText(replied == null ? null : replied.getContent());
    }

    /** The message's status in the default status view. */
    public void updateStatus(Message message) {
        showStatus(statusView, message);
    }

    /** A new state of the message: kept, and its status shown in the view given (else the default one). */
    public void updateMessage(Message message, boolean isSameSender, ImageView statusIcon) {
        this.message = message;
        // A null icon falls back to the row's own status view; isSameSender is not used here.
        showStatus(statusIcon != null ? statusIcon : statusView, message);
    }

    private void showStatus(ImageView view, Message message) {
        Message.Status status = message.getStatus();
        // Sent and Failure get their own icons, and every other status shows the sending icon.
        view.setImageResource(status == Message.Status.Sent ? R.drawable.status_sent
                : status == Message.Status.Failure ? R.drawable.status_failed : R.drawable.status_sending);
        // The enum's name, for example "Sent", becomes what accessibility services read out.
        view.setContentDescription(status.name());
    }

    /**
     * The file of the message: opened when it is here, else downloaded (the icon shows it in progress and
     * [onUpdated] hears that the message is to be shown again).
     */
    public void downloadAttachment(SalesIQChat chat, Message message, ImageView icon, AttachmentCallback callback,
                                   Function2<Boolean, Message, Unit> onUpdated) {
        // With no attachment nothing happens and onUpdated is not called.
        Message.Attachment attachment = message.getAttachment();
        if (attachment == null) return;
        Message.Extras extras = message.getExtras();
        // A stored local path counts only when the file still exists, so a deleted file falls
        // through to a new download.
        File local = extras != null && extras.getLocalFilePath() != null ? new File(extras.getLocalFilePath()) : null;
        if (local != null && local.exists()) {
            // This callback is the parameter, which hides the holder's field; a null one means an
            // existing file is simply not opened.
            if (callback != null) callback.onOpenFile(local);
            return;
        }
        // String.valueOf turns a null file name into the text "null" before the downloader's file
        // name is formatted from it and the message id.
        FileDownloader.getInstance().download(message.getChatId(), message.getId(), buildDownloadUrl(chat, attachment),
                FileNameFormatter.getFileName(String.valueOf(attachment.getFileName()), LiveChatUtil.getLong(message.getId())), attachment.getSize());
        icon.setImageResource(R.drawable.ic_attachment_in_progress);
        // Called with true after the download starts, so the caller can redraw the row with the
        // in-progress icon.
        onUpdated.invoke(true, message);
    }

    protected String buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String downloadUrl = "";
        // The URL is built in two steps: if the first step throws, the empty string is returned;
        // if only the second step throws, for example because URLEncoder is given a null file
        // name, the path without its query is returned.
        try {
            downloadUrl = ApiUrls.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            downloadUrl = downloadUrl + "?url=" + attachment.getUrl() + "&file_size=" + attachment.getSize() + "&file_name=" + URLEncoder.encode(attachment.getFileName(), "UTF-8");
            return downloadUrl;
        } catch (Exception e) {
            LiveChatUtil.log(e);
            return downloadUrl;
        }
    }

    /**
     * The colour follows the incoming argument, not the holder's own side; hasComment is not read.
     */
    public Drawable getDownloadIcon(boolean incoming, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), R.drawable.ic_attachment_download,
                ThemeUtil.getAttrColor(getContext(), incoming ? R.attr.operatorAttachmentIconColor : R.attr.visitorAttachmentIconColor));
    }

    /** A bot card's status line (its time), when the card shows no answer field or image. */
    public void bindStatusText(Message message, boolean show, TextView statusText) {
        statusText.setVisibility(show ? View.VISIBLE : View.GONE);
        // The time is set even when the line is hidden, so showing it later needs no rebind.
        statusText.setText(message.getFormattedClientTime());
    }

    /** The hint of a card of options (its input card's placeholder); none for a card that is hidden. */
    public void setupHint(Message message, boolean hideCard, TextView hintText) {
        // The hint is null when the message has no meta or no input card.
        String hint = message.getMeta() != null && message.getMeta().getInputCard() != null ? message.getMeta().getInputCard().getPlaceholder() : null;
        hintText.setText(hint);
        // Hidden when the card is hidden or has no placeholder.
        hintText.setVisibility(hideCard || hint == null ? View.GONE : View.VISIBLE);
    }

    public void showMinimumSelectionError(int minimumSelection) {
        // The count is passed as the string resource's format argument, so a minimum of 2 is shown
        // inside that text.
        Toast.makeText(getContext(), getContext().getString(R.string.select_at_least, minimumSelection), Toast.LENGTH_SHORT).show();
    }

    public void setBackgroundFromAttr(View view, int attr) {
        view.setBackgroundColor(ThemeUtil.getAttrColor(getContext(), attr));
    }

    public void applyRoundedBackground(View view, int radius, int attr) {
        ShapeDrawer.setRoundedBackground(view, null, radius, ThemeUtil.getAttrColor(getContext(), attr));
    }

    /**
     * A new array each call, so a caller may change it without affecting other holders.
     */
    public float[] getBubbleCornerRadii() {
        float radius = AppFonts.dpToPx(12);
        return new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * Only the visitor's own messages show a delivery status.
     */
    public boolean canShowStatus() {
        return !incoming;
    }

    /**
     * True after any bind, updateMessage or setMessage with a non-null message.
     */
    public boolean isBound() {
        return message != null;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Replaces the message the click handlers act on without redrawing any view.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** The name of the side's theme, for the text renderer. */
    public String getThemeName() {
        // Keyed on the side, so both themes exist for every message type.
        return incoming ? "operator" : "visitor";
    }

    public void setLayout(ConstraintLayout layout) {
        this.layout = layout;
    }

    public void setActionListener(OptionSelectListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setScrollCallback(Function1<Boolean, Unit> scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public Function1<Boolean, Unit> getScrollCallback() {
        return scrollCallback;
    }

    public void setOnLongPress(Function1<Message, Unit> onLongPress) {
        this.onLongPress = onLongPress;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    /**
     * Public and overridable: bindMessage writes the sender through this getter, so a subclass can
     * send it to another view.
     */
    public MobilistenTextView getNameView() {
        return nameView;
    }

    public MobilistenTextView getTimeView() {
        return timeView;
    }

    /**
     * Always the row's own time view, even when a subclass overrides getTimeView to redirect
     * bindMessage's time text.
     */
    public MobilistenTextView getDefaultTimeView() {
        return timeView;
    }

    public AppCompatImageView getDefaultStatusView() {
        return statusView;
    }

    public TextView getMessageTextView() {
        return messageView;
    }

    public TextView getCommentTextView() {
        return commentView;
    }

    public View getCommentLayout() {
        return commentLayout;
    }

    /**
     * Each size here is a dp value passed through AppFonts.dpToPx on every call.
     */
    public int getCommentTopMargin() {
        return AppFonts.dpToPx(4);
    }

    public int getSpacing() {
        return AppFonts.dpToPx(8);
    }

    public int getMinBubbleWidth() {
        return AppFonts.dpToPx(120);
    }

    public int getCornerRadius() {
        return AppFonts.dpToPx(16);
    }

    public int getHorizontalPadding() {
        return AppFonts.dpToPx(12);
    }

    public int getVerticalPadding() {
        return AppFonts.dpToPx(8);
    }

    public int getBottomPadding() {
        return AppFonts.dpToPx(8);
    }
}
