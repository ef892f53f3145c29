/*
 * Renders one chat bubble for a file attachment and drives its open, download and upload visuals.
 * bindMessage fills the file name, size and extension, picks the comment or no-comment layout and
 * the incoming or outgoing theme, then chooses a state from the message status. For Sent, a
 * complete local copy shows the open action, an active FileDownloader job shows an indeterminate
 * spinner, and otherwise a click starts a download. Sending, Uploading and Failure get upload
 * visuals. updateUploadProgress later turns the spinner into a percentage. The chat captured
 * during binding is reused by the download button, so a bind must precede any click.
 */
package app.chat.attachment;

import ui.AppFonts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;


import listeners.AttachmentCallback;

import kotlin.Unit;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.FileDownloader;
import com.zoho.livechat.android.utils.FileNameFormatter;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtil;

import util.DateUtil;
import util.ShapeDrawer;

import java.io.File;

public class AttachmentViewHolder extends BaseMessageHolder {
    /**
     * Receives open-file requests. It can be null, so openFile checks it before each call.
     */
    private AttachmentCallback listener;
    public AppCompatImageView statusIcon;
    private ConstraintLayout contentLayout;
    private ConstraintLayout replyLayout;
    private MobilistenTextView titleText;
    private MobilistenTextView timeText;
    private ImageView iconView;
    private TextView fileNameText;
    private TextView fileSizeText;
    private RelativeLayout actionLayout;
    private RelativeLayout openLayout;
    private ImageView actionIcon;
    private CircularProgressView progressView;
    private View attachmentContainer;
    private TextView timestampText;
    private View iconBackground;
    /**
     * Replaced on every bind and read by onDownloadClick. It stays null until the first
     * bindMessage call.
     */
    private SalesIQChat chat;

    /**
     * Looks up every child view once and fixes fonts and the bubble colour by direction.
     * Per-message state is left to bindMessage because the holder is recycled.
     */
    public AttachmentViewHolder(View itemView, ConstraintLayout layout, AttachmentCallback callback) {
        super(itemView, callback);
        super.setLayout(layout);
        layout.setMinWidth(getMinBubbleWidth());
        this.listener = callback;
        this.contentLayout = itemView.findViewById(R.id.attachmentLayout);
        this.replyLayout = itemView.findViewById(R.id.replyContainer);
        this.titleText = itemView.findViewById(R.id.title_text);
        this.timeText = itemView.findViewById(R.id.time_text);
        this.iconView = itemView.findViewById(R.id.attachment_icon);
        this.fileNameText = itemView.findViewById(R.id.attachment_file_name);
        this.fileNameText.setTypeface(AppFonts.getTitleTypeface());
        this.fileSizeText = itemView.findViewById(R.id.attachment_file_size);
        this.fileSizeText.setTypeface(AppFonts.regularTypeface());
        this.actionLayout = itemView.findViewById(R.id.download);
        this.openLayout = itemView.findViewById(R.id.open_file);
        this.actionIcon = itemView.findViewById(R.id.download_icon);
        this.progressView = itemView.findViewById(R.id.progress_bar);
        this.attachmentContainer = itemView.findViewById(R.id.text_layout);
        // The long-click listener is set once here and never replaced, so long-press works in
        // every state. The plain click listener on the same view is swapped by bindMessage.
        this.attachmentContainer.setOnLongClickListener(getLongClickListener());
        this.timestampText = itemView.findViewById(R.id.timestamp_text);
        this.timestampText.setTypeface(AppFonts.regularTypeface());
        this.iconBackground = itemView.findViewById(R.id.iconBackground);
        this.statusIcon = itemView.findViewById(R.id.status_icon);
        // Incoming bubbles hide the default status view at creation. For outgoing bubbles,
        // bindMessage decides per message whether it shows.
        if (isIncoming()) {
            setBackgroundFromAttr(this.contentLayout, R.attr.operatorBubbleColor);
            getDefaultStatusView().setVisibility(View.GONE);
        } else {
            setBackgroundFromAttr(this.contentLayout, R.attr.visitorBubbleColor);
        }
        // The download button goes through the base class's downloadAttachment path, unlike a tap
        // on the container, which calls startDownload directly.
        this.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onDownloadClick(listener, view);
            }
        });
    }

    /**
     * Returns the text after the last dot, or the default_file_type string when there is none. For
     * "report.pdf", lastIndexOf is 6 and substring(7) gives "pdf". A leading-dot name such as
     * ".env" (index 0) gets the default. So does a name ending in a dot, such as "data.", whose
     * empty suffix fails the isEmpty check. A null name throws inside the try, is logged, and also
     * gets the default.
     */
    private String getFileExtension(Context context, String fileName) {
        String fileExtension = null;
        try {
            if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
                fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        if (TextUtils.isEmpty(fileExtension)) {
            return context.getString(R.string.default_file_type);
        }
        return fileExtension;
    }

    /**
     * Always stores the updated message, but rebinds only when progress changed, so other updates
     * do not redraw the bubble. It returns Unit.INSTANCE so it can be the body of the
     * Unit-returning callback lambda built in onDownloadClick.
     */
    private Unit onMessageUpdated(Boolean isProgressChanged, Message message) {
        setMessage(message);
        if (isProgressChanged) {
            bindMessage(this.chat, message);
        }
        return Unit.INSTANCE;
    }

    private void onDownloadClick(AttachmentCallback callback, View view) {
        // Uses the chat saved by the last bindMessage and the message currently held by the base
        // holder.
        downloadAttachment(this.chat, getMessage(), this.actionIcon, callback, (progressChanged, updatedMessage) -> onMessageUpdated(progressChanged, updatedMessage));
    }

    /**
     * The saved file name is built from the attachment name and the message id parsed as a long,
     * so different messages sending the same file name get distinct local names. Rebinding
     * afterwards lets bindMessage re-check FileDownloader.isDownloading and, if it reports the id,
     * show the spinner and drop the container's click listener.
     */
    private void startDownload(Message message, String downloadUrl, Message.Attachment attachment, SalesIQChat chat, View view) {
        FileDownloader.getInstance().download(message.getChatId(), message.getId(), downloadUrl, FileNameFormatter.INSTANCE.getFileName(attachment.getFileName(), LiveChatUtil.getLong(message.getId())), attachment.getSize());
        this.actionIcon.setImageResource(R.drawable.ic_attachment_in_progress);
        bindMessage(chat, message);
    }

    private void openFile(File localFile, View view) {
        if (this.listener != null) {
            this.listener.onOpenFile(localFile);
        }
    }

    /**
     * Hides the progress ring and the status tick so that only the failed icon marks the bubble.
     */
    private void showFailedState() {
        this.statusIcon.setVisibility(View.GONE);
        this.actionIcon.setImageResource(R.drawable.ic_attachment_failed);
        this.progressView.setVisibility(View.GONE);
    }

    /**
     * Starts indeterminate because no percentage is known yet. The isIndeterminate check avoids
     * resetting a spinner that is already running. updateUploadProgress switches it to
     * determinate.
     */
    private void showUploadingState() {
        this.actionIcon.setImageResource(R.drawable.ic_attachment_in_progress);
        this.progressView.setVisibility(View.VISIBLE);
        this.openLayout.setVisibility(View.GONE);
        if (!this.progressView.isIndeterminate()) {
            this.progressView.setIndeterminate(true);
        }
    }

    @Override
    public void updateMessage(Message message, boolean isSameSender, ImageView statusImage) {
        // Acts only when the base class allows status display. The status icon is passed only when
        // the held message (not the parameter) has no comment. Commented bubbles show status
        // through the default status view instead.
        if (canShowStatus()) {
            super.updateMessage(message, isSameSender, getMessage().getComment() == null ? this.statusIcon : null);
            if (message.getStatus() == Message.Status.Failure) {
                showFailedState();
            } else if (message.getStatus() == Message.Status.Uploading) {
                showUploadingState();
            }
        }
    }

    @Override
    public MobilistenTextView getTimeView() {
        return this.timeText;
    }

    @Override
    public MobilistenTextView getNameView() {
        return this.titleText;
    }

    /**
     * The base bind runs first, then the chat is saved before any listener that reads it is set. A
     * message without an attachment gets nothing past setupMessage.
     */
    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        String downloadUrl;
        File localFile;
        super.bindMessage(chat, message);
        this.chat = chat;
        Message.Attachment attachment = message.getAttachment();
        setupMessage(message);
        if (attachment != null) {
            this.fileNameText.setText(attachment.getFileName());
            this.fileSizeText.setText(DateUtil.formatFileSize(attachment.getSize()));
            this.timestampText.setText(getFileExtension(this.timestampText.getContext(), attachment.getFileName()));
            // The reply container's params are edited in both branches and written back by
            // setLayoutParams below. Without that call, the new top margin would not take effect.
            ConstraintLayout.LayoutParams attachmentLayoutParams = (ConstraintLayout.LayoutParams) this.replyLayout.getLayoutParams();
            // With a comment, the file card sits below the comment text with a comment-specific
            // top margin. Status moves from the small icon to the default status view for outgoing
            // bubbles.
            if (message.getHasComment()) {
                this.replyLayout.setVisibility(View.GONE);
                attachmentLayoutParams.topMargin = getCommentTopMargin();
                if (isIncoming()) {
                    getCommentTextView().setTextColor(ThemeUtil.getAttrColor(getContext(), android.R.attr.textColorPrimary));
                } else {
                    getCommentTextView().setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.visitorCommentTextColor));
                    getDefaultStatusView().setVisibility(View.VISIBLE);
                    updateStatus(message);
                }
                this.statusIcon.setVisibility(View.GONE);
                getCommentLayout().setVisibility(View.VISIBLE);
                if (isIncoming()) {
                    getDefaultStatusView().setVisibility(View.GONE);
                } else {
                    getDefaultStatusView().setVisibility(View.VISIBLE);
                    updateStatus(message);
                }
                // Rounded corners are only applied when the message is not a reply
                float[] cornerRadii = message.getRepliedMessage() == null ? getBubbleCornerRadii() : null;
                // A null radii array is passed for replies, so only the colour is set there.
                ShapeDrawer.setRoundedBackground(this.attachmentContainer, cornerRadii, null, ThemeUtil.getAttrColor(this.contentLayout.getContext(), R.attr.commentBubbleColor));
            } else {
                // Without a comment, the card fills the bubble in the bubble colour. The margin is
                // reset to 0 so that a margin left by a previous commented message on this
                // recycled holder does not linger.
                this.replyLayout.setVisibility(View.VISIBLE);
                if (isIncoming()) {
                    this.replyLayout.setBackgroundColor(ThemeUtil.getAttrColor(this.replyLayout.getContext(), R.attr.operatorBubbleColor));
                    this.attachmentContainer.setBackgroundColor(ThemeUtil.getAttrColor(this.attachmentContainer.getContext(), R.attr.operatorBubbleColor));
                } else {
                    this.replyLayout.setBackgroundColor(ThemeUtil.getAttrColor(this.replyLayout.getContext(), R.attr.visitorBubbleColor));
                    this.attachmentContainer.setBackgroundColor(ThemeUtil.getAttrColor(this.attachmentContainer.getContext(), R.attr.visitorBubbleColor));
                }
                attachmentLayoutParams.topMargin = 0;
                getDefaultStatusView().setVisibility(View.GONE);
                getCommentLayout().setVisibility(View.GONE);
                if (isIncoming()) {
                    this.statusIcon.setVisibility(View.GONE);
                } else {
                    this.statusIcon.setVisibility(View.VISIBLE);
                    // Outgoing bubbles draw their send status on the file card's own status icon.
                    updateMessage(message, false, this.statusIcon);
                }
            }
            this.replyLayout.setLayoutParams(attachmentLayoutParams);
            // Every themed colour is re-applied on each bind, because the recycled holder may have
            // shown the other direction before.
            if (isIncoming()) {
                this.titleText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.operatorTitleColor));
                this.actionIcon.setColorFilter(ThemeUtil.getAttrColor(this.actionIcon.getContext(), R.attr.operatorAttachmentIconColor));
                this.fileNameText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.operatorFileNameColor));
                this.fileSizeText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.operatorFileSizeColor));
                this.iconBackground.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.operatorFileIconBackground)));
                this.timestampText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.operatorFileTypeColor));
                this.openLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(this.openLayout.getContext(), R.attr.operatorActionButtonBackground)));
                this.actionLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(this.actionLayout.getContext(), R.attr.operatorActionButtonBackground)));
                this.progressView.setColor(ThemeUtil.getAttrColor(this.progressView.getContext(), R.attr.operatorAttachmentIconColor));
                this.iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), R.drawable.ic_attachment_file, ThemeUtil.getAttrColor(this.iconView.getContext(), R.attr.operatorAttachmentIconColor)));
            } else {
                this.titleText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.visitorTitleColor));
                this.actionIcon.setColorFilter(ThemeUtil.getAttrColor(this.actionIcon.getContext(), R.attr.visitorAttachmentIconColor));
                this.fileNameText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.visitorFileNameColor));
                this.fileSizeText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.visitorFileSizeColor));
                this.iconBackground.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.visitorFileIconBackground)));
                this.timestampText.setTextColor(ThemeUtil.getAttrColor(this.fileNameText.getContext(), R.attr.visitorFileTypeColor));
                this.openLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(this.openLayout.getContext(), R.attr.visitorActionButtonBackground)));
                this.actionLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(this.actionLayout.getContext(), R.attr.visitorActionButtonBackground)));
                this.progressView.setColor(ThemeUtil.getAttrColor(getContext(), R.attr.visitorAttachmentIconColor));
                this.iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), R.drawable.ic_attachment_file, ThemeUtil.getAttrColor(getContext(), R.attr.visitorAttachmentIconColor)));
            }
            if (message.getStatus() == Message.Status.Sent) {
                // A missing extras object or path leaves localFile null, which sends the flow to
                // the download branch.
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                    localFile = new File(message.getExtras().getLocalFilePath());
                } else {
                    localFile = null;
                }
                // A fully downloaded local copy can be opened directly
                if (localFile != null && localFile.exists() && message.getExtras().getLocalFileSize() >= attachment.getSize()) {
                    // Both checks matter: a file that exists with local size 1024 against an
                    // attachment size of 2048 is partial and is not offered for opening.
                    this.actionLayout.setVisibility(View.GONE);
                    this.openLayout.setVisibility(View.VISIBLE);
                    this.attachmentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            openFile(localFile, view);
                        }
                    });
                    // Returning here skips the download and upload handling below.
                    return;
                }
                // Reached when there is no local copy, it was deleted, or it is incomplete. The
                // URL is built now and captured by the click listener further down.
                downloadUrl = buildDownloadUrl(chat, attachment);
                this.actionLayout.setVisibility(View.VISIBLE);
                this.openLayout.setVisibility(View.GONE);
                // While the downloader reports this id, the container click is removed so a tap
                // cannot start a second download. Progress arrives through updateUploadProgress.
                if (FileDownloader.getInstance().isDownloading(message.getId())) {
                    this.actionIcon.setImageResource(R.drawable.ic_attachment_in_progress);
                    this.progressView.setVisibility(View.VISIBLE);
                    if (!this.progressView.isIndeterminate()) {
                        this.progressView.setIndeterminate(true);
                    }
                    this.attachmentContainer.setOnClickListener(null);
                    return;
                }
                // Idle Sent state: a tap on the container downloads the file, and the spinner from
                // any earlier state is hidden.
                this.actionIcon.setImageResource(R.drawable.ic_attachment_download);
                this.progressView.setVisibility(View.GONE);
                this.attachmentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        startDownload(message, downloadUrl, attachment, chat, view);
                    }
                });
                return;
            }
            // A bubble that is not sent opens no file, whatever message the recycled holder
            // showed before. Only Sending, Uploading and Failure have upload visuals. Any other
            // non-Sent status leaves the bubble with just the colours and texts set above.
            this.attachmentContainer.setOnClickListener(null);
            if ((message.getStatus() != Message.Status.Sending && message.getStatus() != Message.Status.Uploading) && message.getStatus() != Message.Status.Failure) {
                return;
            }
            // Upload states reuse the download button area for the status icon and always hide the
            // open action.
            this.actionLayout.setVisibility(View.VISIBLE);
            this.openLayout.setVisibility(View.GONE);
            if (message.getStatus() == Message.Status.Failure) {
                showFailedState();
            } else {
                showUploadingState();
            }
        }
    }

    @Override
    public void updateReplyVisibility(Message message) {
        super.updateReplyVisibility(message);
        // 8 and 0 are View.GONE and View.VISIBLE. A commented message hides the reply container,
        // matching the layout chosen in bindMessage.
        this.replyLayout.setVisibility(message.getHasComment() ? 8 : 0);
    }
    /**
     * Called with progress for some message id, which may not be the one this recycled holder now
     * shows. It applies only when the held message is uploading or that id is downloading, the ids
     * match, the holder is still bound (position -1 is RecyclerView's NO_POSITION), and progress
     * is not negative. The first valid value stops the indeterminate animation, so later calls
     * just move the determinate ring, for example to 40.
     */
    public void updateUploadProgress(String messageId, int progress) {
        if (getMessage().getStatus() == Message.Status.Uploading || FileDownloader.getInstance().isDownloading(messageId)) {
            if (getMessage().getId().equals(messageId) && getBindingAdapterPosition() != -1 && progress > -1) {
                if (this.progressView.isIndeterminate()) {
                    this.progressView.stopIndeterminateAnimation();
                    this.progressView.setIndeterminate(false);
                }
                this.progressView.setProgress(progress);
            }
        }
    }
}
