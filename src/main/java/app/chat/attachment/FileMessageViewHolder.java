/*
 * Draws one chat file attachment in a RecyclerView row and plays it through VoicePlayer once the
 * file is on the device. bindMessage must run first: it stores the chat and message that
 * updateUploadProgress, updateMessage and the click handlers read. It chooses among four looks
 * (uploading, failed, downloading, not downloaded) or a playable bar, using the message status,
 * read flag, local file and FileDownloader. It then applies theme colours by direction and by
 * whether a comment is attached. Player state is keyed by download URL in VoicePlayer and
 * VoicePlaybackState, whose listener drives the seek bar, duration text and icon. Download
 * callbacks and startDownload call bindMessage again.
 */
package app.chat.attachment;

import ui.AppFonts;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import listeners.AttachmentCallback;

import kotlin.Unit;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.utils.ThemeUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.VoicePlayer;
import com.zoho.livechat.android.utils.VoicePlaybackState;
import com.zoho.livechat.android.utils.FileDownloader;

import util.CommonUtil;
import util.DateUtil;
import util.ShapeDrawer;


import java.io.File;

public class FileMessageViewHolder extends BaseMessageHolder {
    /**
     * Status icon in this holder's own meta row, used by outgoing messages without a comment;
     * messages with a comment use the base class's default status view instead.
     */
    public AppCompatImageView statusIcon;
    private MobilistenTextView nameView;
    private ConstraintLayout metaLayout;
    private MobilistenTextView timeView;
    private RelativeLayout downloadContainer;
    private RelativeLayout playContainer;
    private CircularProgressView progressView;
    private ImageView actionIcon;
    private SeekBar seekBar;
    private TextView durationText;
    /**
     * Both set on every bindMessage and null before the first one; the download click handler and
     * updateUploadProgress read them rather than a message passed in.
     */
    private SalesIQChat chat;
    private Message message;
    private RelativeLayout bubbleLayout;
    private LinearLayout contentLayout;
    private ImageView imageView;
    /**
     * Kept so bindMessage can re-register the download click handler on each bind.
     */
    private AttachmentCallback attachmentCallback;

    /**
     * Views are looked up once here; the scroll callback is stored in the base class and read back
     * by onSeekTouch on every touch of the seek bar.
     */
    public FileMessageViewHolder(View itemView, ConstraintLayout layout, AttachmentCallback attachmentCallback, kotlin.jvm.functions.Function1<Boolean, Unit> scrollCallback) {
        super(itemView, attachmentCallback);
        setLayout(layout);
        setScrollCallback(scrollCallback);
        this.attachmentCallback = attachmentCallback;
        nameView = itemView.findViewById(R.id.T0);
        contentLayout = itemView.findViewById(R.id.S0);
        imageView = itemView.findViewById(R.id.M0);
        bubbleLayout = itemView.findViewById(R.id.O0);
        downloadContainer = itemView.findViewById(R.id.P0);
        playContainer = itemView.findViewById(R.id.U);
        progressView = itemView.findViewById(R.id.U0);
        actionIcon = itemView.findViewById(R.id.N0);
        seekBar = itemView.findViewById(R.id.V0);
        durationText = itemView.findViewById(R.id.Q0);
        durationText.setTypeface(AppFonts.regularTypeface());
        metaLayout = itemView.findViewById(R.id.X0);
        timeView = itemView.findViewById(R.id.Y0);
        timeView.setTypeface(AppFonts.mediumTypeface());
        statusIcon = itemView.findViewById(R.id.W0);

        // Registered here and again in each bindMessage, because binding a fully downloaded file
        // sets this handler to null.
        downloadContainer.setOnClickListener(v -> onDownloadClick(attachmentCallback, v));
    }

    /**
     * Callers pass isIncoming() as the first flag, so an incoming message with a comment resolves
     * R.attr.r, without one R.attr.v, and an outgoing one R.attr.s or R.attr.w.
     */
    private static int resolveColorRes(boolean isSender, boolean hasComment) {
        if (isSender) {
            return hasComment ? R.attr.r : R.attr.v;
        } else {
            return hasComment ? R.attr.s : R.attr.w;
        }
    }

    // Formats a millisecond value as m:ss.
    private static String formatDuration(String millis) {
        // A null input gives null, and a non-numeric string makes Long.valueOf throw. Division
        // truncates, so "65000" gives 65 s, which is 1 min 5 s and "1:05", and "999" gives "0:00".
        if (millis == null) return null;
        long sec = Long.valueOf(millis) / 1000;
        long min = sec / 60;
        sec = sec % 60;
        return min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    /**
     * Icon shown while VoicePlayer reports this item's key as current; getPlayIcon is shown
     * otherwise, and both use the same tint.
     */
    private Drawable getMediaIcon(boolean isSender, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(),
                R.drawable.i, ThemeUtil.getAttrColor(getContext(), resolveColorRes(isSender, hasComment)));
    }

    private Drawable getPlayIcon(boolean isSender, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(),
                R.drawable.j, ThemeUtil.getAttrColor(getContext(), resolveColorRes(isSender, hasComment)));
    }

    /**
     * Shows the download area with a spinner for an outgoing transfer. An already indeterminate
     * spinner is left untouched, and updateUploadProgress switches it to determinate when the
     * first real value arrives.
     */
    private void showUploading() {
        downloadContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);

        if (isIncoming()) {
            actionIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(),
                    R.drawable.d3, ThemeUtil.getAttrColor(getContext(), R.attr.v)));
        } else {
            actionIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(),
                    R.drawable.d3, ThemeUtil.getAttrColor(getContext(), R.attr.w)));
        }

        if (!progressView.isIndeterminate()) progressView.setIndeterminate(true);
    }

    /**
     * Hides both status views and the spinner and shows the t1 icon. bindMessage wires the
     * download handler before choosing this state, so tapping the area still runs onDownloadClick.
     */
    private void showFailed() {
        statusIcon.setVisibility(View.GONE);
        getDefaultStatusView().setVisibility(View.GONE);
        downloadContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        actionIcon.setImageResource(R.drawable.t1);
    }

    // While seeking is enabled, touches on the seek bar pause and resume the list scrolling.
    private void setSeekTouchEnabled(boolean enabled) {
        if (enabled) {
            // onSeekTouch returns false, so the SeekBar still handles the drag after the scroll
            // callback runs.
            seekBar.setOnTouchListener((v, event) -> onSeekTouch(v, event));
        } else {
            // Returning true swallows every touch, so the bar cannot be dragged while no complete
            // local file is bound.
            seekBar.setOnTouchListener((v, event) -> true);
        }
    }

    public void updateUploadProgress(String messageId, int progress) {
        // Progress is taken only while this message is uploading or FileDownloader still tracks the id, so
        // late callbacks do not redraw a sent or failed item.
        if (message.getStatus() == Message.Status.Uploading || FileDownloader.getInstance().isDownloading(messageId)) {
            // The id check drops updates for another message after the holder is recycled. A value
            // of -1 or below is ignored. The first real value stops the indeterminate animation,
            // so a value of 40 leaves the bar at 40 from then on.
            if (message.getId().equals(messageId) && getBindingAdapterPosition() != RecyclerView.NO_POSITION && progress > -1) {
                if (progressView.isIndeterminate()) {
                    progressView.stopIndeterminateAnimation();
                    progressView.setIndeterminate(false);
                }
                progressView.setProgress(progress);
            }
        }
    }

    @Override
    public void updateMessage(Message message, boolean isSameSender, ImageView ignored) {
        // An unbound holder has no message to redraw, so the update is dropped.
        if (!isBound()) {
            return;
        }
        // statusIcon is handed to the base class only when getMessage() has no comment; with a
        // comment null is passed. Statuses other than Failure and Uploading leave the attachment
        // area as it was.
        super.updateMessage(message, isSameSender, getMessage().getComment() == null ? statusIcon : null);

        if (message.getStatus() == Message.Status.Failure) {
            showFailed();
        } else if (message.getStatus() == Message.Status.Uploading) {
            showUploading();
        }

    }

    @Override
    public MobilistenTextView getNameView() {
        return nameView;
    }

    @Override
    public MobilistenTextView getTimeView() {
        return timeView;
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.message = message;
        this.chat = chat;
        // Without an attachment only the base class binding applies, and every attachment view
        // keeps what the last bind set.
        if (message.getAttachment() == null) {
            return;
        }
        if (isIncoming()) {
            getDefaultStatusView().setVisibility(View.GONE);
        } else {

            // Outgoing messages show the default status view here; the comment-less branch below
            // hides it again in favour of statusIcon.
            getDefaultStatusView().setVisibility(View.VISIBLE);
            updateStatus(message);
        }
        // Cleared before any state is chosen, so a recycled holder never shows the previous file's
        // position.
        seekBar.setProgress(0);
        // The download URL built from chat and attachment doubles as the playback key passed to
        // VoicePlayer and VoicePlaybackState, so player state and listeners are looked up by URL rather than by message
        // id.
        final String downloadUrl = buildDownloadUrl(chat, message.getAttachment());
        String timeToDisplay = message.getFormattedClientTime();
        // With a comment, the time and status come from the base class views, the meta row is
        // hidden, and padding is equal on all four sides.
        if (message.getHasComment()) {
            metaLayout.setVisibility(View.GONE);
            contentLayout.setPadding(getSpacing(), getSpacing(), getSpacing(), getSpacing());

            bindComment(message);
            if (isIncoming()) {
                progressView.setColor(ThemeUtil.getAttrColor(getContext(), R.attr.r));
                actionIcon.setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.r));
                seekBar.getProgressDrawable().setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.x), PorterDuff.Mode.SRC_IN);
                bubbleLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(getContext(), R.attr.p)));
                getCommentTextView().setTextColor(ThemeUtil.getAttrColor(getContext(), android.R.attr.textColorPrimary));
                durationText.setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.F));

                seekBar.getThumb().setTint(ThemeUtil.getAttrColor(getContext(), R.attr.z));
            } else {
                progressView.setColor(ThemeUtil.getAttrColor(getContext(), R.attr.s));
                actionIcon.setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.s));
                seekBar.getProgressDrawable().setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.y), PorterDuff.Mode.SRC_IN);
                bubbleLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(getContext(), R.attr.q)));
                getCommentTextView().setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.a1));
                durationText.setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.G));
                seekBar.getThumb().setTint(ThemeUtil.getAttrColor(getContext(), R.attr.A));
            }
            // Repeats the status view choice made above.
            if (isIncoming()) {
                getDefaultStatusView().setVisibility(View.GONE);
            } else {
                getDefaultStatusView().setVisibility(View.VISIBLE);
                updateStatus(message);
            }
            ShapeDrawer.setRoundedBackground(contentLayout, null, getSpacing(),
                ThemeUtil.getAttrColor(getContext(), R.attr.k));
        } else {
            // Clears the rounded background a comment bind may have left on a recycled holder.
            contentLayout.setBackground(null);
            metaLayout.setVisibility(View.VISIBLE);
            ShapeDrawer.hide(getDefaultTimeView());
            ShapeDrawer.hide(getDefaultStatusView());
            // Bottom padding is 0 here so the meta row with time and statusIcon sits directly
            // under the content.
            contentLayout.setPadding(getSpacing(), getSpacing(), getSpacing(), 0);
            timeView.setText(timeToDisplay);
            if (isIncoming()) {
                progressView.setColor(ThemeUtil.getAttrColor(getContext(), R.attr.v));
                actionIcon.setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.v));
                seekBar.getProgressDrawable().setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.D), PorterDuff.Mode.SRC_IN);
                bubbleLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(getContext(), R.attr.t)));
                timeView.setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.b1));
                durationText.setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.H));
                seekBar.getThumb().setTint(ThemeUtil.getAttrColor(getContext(), R.attr.B));
            } else {
                progressView.setColor(ThemeUtil.getAttrColor(getContext(), R.attr.w));
                actionIcon.setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.w));
                seekBar.getProgressDrawable().setColorFilter(ThemeUtil.getAttrColor(getContext(), R.attr.E), PorterDuff.Mode.SRC_IN);
                bubbleLayout.setBackground(ThemeUtil.createShapeDrawable(1, ThemeUtil.getAttrColor(getContext(), R.attr.u)));
                timeView.setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.c1));
                durationText.setTextColor(ThemeUtil.getAttrColor(getContext(), R.attr.I));
                seekBar.getThumb().setTint(ThemeUtil.getAttrColor(getContext(), R.attr.C));
            }
            if (isIncoming()) {
                statusIcon.setVisibility(View.GONE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                updateStatus(message);
            }
        }
        // A recycled holder drops the bubble and seek handlers of the file it showed before and
        // gets back the download handler that a complete file clears; the branches below set this
        // message's own.
        bubbleLayout.setOnClickListener(null);
        seekBar.setOnSeekBarChangeListener(null);
        downloadContainer.setOnClickListener(v -> onDownloadClick(attachmentCallback, v));
        // A null read flag counts as unread. So Sending, Uploading and Failure messages that are
        // not read get the in-progress or failed look, and any other unsent, unread status leaves
        // the area untouched. Sent or read messages go to the download/play branch.
        if (message.getStatus() != Message.Status.Sent && !Boolean.TRUE.equals(message.isRead())) {
            if (message.getStatus() == Message.Status.Sending || message.getStatus() == Message.Status.Uploading || message.getStatus() == Message.Status.Failure) {
                // The duration text is shown while the file is in flight, because the seek bar
                // cannot be used yet.
                durationText.setText(message.getExtras().getMediaDurationText());
                setSeekTouchEnabled(false);
                if (message.getStatus() == Message.Status.Failure) {
                    showFailed();
                } else {
                    showUploading();
                }
            }
        } else {
            // No local path in the extras leaves localFile null, which sends the item to the
            // not-downloaded branch.
            File localFile = null;
            if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                localFile = new File(message.getExtras().getLocalFilePath());
            }
            // The file only counts as complete when it exists and the recorded local size reaches
            // the attachment size. For example, 500 of 1000 bytes still shows the file size and a
            // download action.
            if (localFile != null && localFile.exists() && message.getAttachment() != null && message.getExtras().getLocalFileSize() >= message.getAttachment().getSize()) {
                downloadContainer.setVisibility(View.GONE);
                playContainer.setVisibility(View.VISIBLE);
                setSeekTouchEnabled(true);
                // The active icon is chosen when the player already holds this URL, so a rebind
                // during playback keeps the right icon.
                if (VoicePlayer.isCurrent(downloadUrl)) {
                    imageView.setImageDrawable(getMediaIcon(isIncoming(), message.getHasComment()));
                } else {
                    imageView.setImageDrawable(getPlayIcon(isIncoming(), message.getHasComment()));
                }
                // The bar's maximum is the media duration parsed as an int; a duration the player
                // could not read, missing or non-numeric, gives 0.
                seekBar.setMax(CommonUtil.toInt(LiveChatUtil.getString(message.getExtras().getMediaDuration())));
                // A saved non-zero position from VoicePlaybackState is restored, and zero falls back to the full
                // duration text.
                int progress = VoicePlaybackState.getPosition(downloadUrl);
                seekBar.setProgress(0);
                if (progress != 0) {
                    seekBar.setProgress(progress);
                    durationText.setText(formatDuration("" + progress));
                } else {
                    durationText.setText(message.getExtras().getMediaDurationText());
                }
                // The listener is registered under the download URL, and the activity, adapter
                // position and message checks keep it from touching views of a closed screen, a
                // removed item or a holder recycled for another message.
                VoicePlaybackState.setListener(downloadUrl, (position, stopped) -> {
                    // The cast assumes the list is hosted in a ChatActivity. The lambda's own
                    // message is compared with this.message, which changes whenever the holder is
                    // rebound.
                    ChatActivity activity = (ChatActivity) itemView.getContext();
                    if (activity != null && LiveChatUtil.isActivityLive(activity) && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION && message.getId().equals(this.message.getId())) {
                        seekBar.setProgress(position);
                        if (position != 0) {
                            durationText.setText(formatDuration("" + position));
                        } else {
                            durationText.setText(message.getExtras().getMediaDurationText());
                        }
                        // A true stopped flag, which onFileOpenClick sends to the item it
                        // replaces, brings back the play icon.
                        if (stopped) {
                            imageView.setImageDrawable(getPlayIcon(isIncoming(), message.getHasComment()));
                        } else {
                            imageView.setImageDrawable(getMediaIcon(isIncoming(), message.getHasComment()));
                        }
                    }
                });
                // localFile is reassigned above, so the lambdas and the inner listener need this
                // final copy.
                final File finalLocalFile = localFile;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user are sent back to VoicePlaybackState and the player; changes made
                        // in code do not loop back.
                        if (fromUser) {
                            // The dragged position is stored even when nothing is playing, so the
                            // next bind or play starts there.
                            VoicePlaybackState.setPosition(downloadUrl, progress);
                            if (progress != 0) {
                                durationText.setText(formatDuration("" + progress));
                            } else {
                                durationText.setText(message.getExtras().getMediaDurationText());
                            }
                            // The new position is passed to the player only when VoicePlayer reports this
                            // key, so seeking an idle item just stores the position.
                            if (VoicePlayer.isCurrent(downloadUrl)) {
                                VoicePlayer.play(message.getId(), downloadUrl, Uri.fromFile(finalLocalFile), progress);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // A complete file needs no download, so the download area's handler is removed and
                // the bubble click plays the file instead.
                downloadContainer.setOnClickListener(null);
                bubbleLayout.setOnClickListener(v -> onFileOpenClick(downloadUrl, message, finalLocalFile, v));
            } else {
                // Until the file is local, the file size is shown where the duration would be.
                durationText.setText(DateUtil.formatFileSize(message.getAttachment().getSize()));
                setSeekTouchEnabled(false);

                // When FileDownloader already tracks this message the spinner is shown and bubble clicks are
                // turned off, so a second transfer cannot be started.
                if (FileDownloader.getInstance().isDownloading(message.getId())) {
                    downloadContainer.setVisibility(View.VISIBLE);
                    playContainer.setVisibility(View.GONE);
                    // The spinner icon is tinted by R.attr.v for incoming messages, R.attr.a for
                    // outgoing ones with a comment, and R.attr.w otherwise.
                    if (isIncoming()) {
                        actionIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(),
                                R.drawable.d3, ThemeUtil.getAttrColor(getContext(), R.attr.v)));
                    } else if (message.getHasComment()) {
                        actionIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(),
                                R.drawable.d3, ThemeUtil.getAttrColor(getContext(), R.attr.a)));
                    } else {
                        actionIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(),
                                R.drawable.d3, ThemeUtil.getAttrColor(getContext(), R.attr.w)));
                    }
                    progressView.setVisibility(View.VISIBLE);
                    if (!progressView.isIndeterminate()) progressView.setIndeterminate(true);

                    bubbleLayout.setOnClickListener(null);
                } else {
                    downloadContainer.setVisibility(View.GONE);
                    playContainer.setVisibility(View.VISIBLE);
                    // getDownloadIcon comes from the base class and is shown in the play area as
                    // the tap target for starting a download.
                    imageView.setImageDrawable(getDownloadIcon(isIncoming(), message.getHasComment()));
                    // When the file is missing and no transfer is tracked, tapping the bubble
                    // starts one through startDownload.
                    bubbleLayout.setOnClickListener(v -> startDownload(message, downloadUrl, chat, v));
                }
            }
        }
    }

    private void onDownloadClick(AttachmentCallback attachmentCallback, View v) {
        // downloadAttachment receives the current chat and message fields; its callback rebinds
        // the holder through onMessageUpdated.
        downloadAttachment(chat, message, actionIcon, attachmentCallback, (flag, messageRef) -> onMessageUpdated(flag, messageRef));
    }

    private Unit onMessageUpdated(Boolean flag, Message updatedMessage) {
        // A false flag leaves the views as they are; a true flag redraws them with the message the
        // callback passes.
        if (flag)
            bindMessage(chat, updatedMessage);
        return Unit.INSTANCE;
    }

    private void startDownload(Message message, String downloadUrl, SalesIQChat chat, View v) {
        // The transfer is started before the holder is rebound, so bindMessage sees the id in FileDownloader
        // and shows the spinner.
        FileDownloader.getInstance().download(message.getChatId(), message.getId(), downloadUrl,
                com.zoho.livechat.android.utils.FileNameFormatter.INSTANCE.getFileName(message.getAttachment().getFileName(),
                        LiveChatUtil.getLong(message.getId())),
                message.getAttachment().getSize());
        // These changes show progress straight away; the rebind that follows replaces the white
        // icon with the themed spinner icon once FileDownloader reports the id.
        downloadContainer.setVisibility(View.VISIBLE);
        playContainer.setVisibility(View.GONE);
        actionIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(),
                R.drawable.d3, Color.WHITE));
        progressView.setVisibility(View.VISIBLE);
        bindMessage(chat, message);
    }

    private void onFileOpenClick(String downloadUrl, Message message, File finalLocalFile, View v) {
        // A null key means nothing is current in VoicePlayer, so no other item has to be reset.
        String ongoing = VoicePlayer.getCurrentKey();
        // When another key is active in VoicePlayer, its listener gets its saved position with the flag
        // set, and that position is stored again before this file starts.
        if (ongoing != null && !ongoing.equals(downloadUrl)) {
            VoicePlaybackState.Listener listener = VoicePlaybackState.getListener(ongoing);
            if (listener != null) {
                listener.onPosition(VoicePlaybackState.getPosition(ongoing), true);
                VoicePlaybackState.setPosition(ongoing, VoicePlaybackState.getPosition(ongoing));
            }
        }
        // When VoicePlayer already reports this key, -1 is passed instead of a position; otherwise
        // playback begins at the current seek bar position.
        if (VoicePlayer.isCurrent(downloadUrl)) {
            // The icon switches to the play icon here, before any listener event arrives.
            imageView.setImageDrawable(getPlayIcon(isIncoming(), message.getHasComment()));
            VoicePlayer.play(message.getId(), downloadUrl, Uri.fromFile(finalLocalFile), -1);
        } else {
            imageView.setImageDrawable(getMediaIcon(isIncoming(), message.getHasComment()));
            VoicePlayer.play(message.getId(), downloadUrl, Uri.fromFile(finalLocalFile),
                    seekBar.getProgress());
        }
    }

    /**
     * Uses getAction rather than the masked action, so only single-pointer down, up and cancel
     * events toggle scrolling. Move events change nothing, and returning false lets the SeekBar
     * handle every event.
     */
    private boolean onSeekTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getScrollCallback().invoke(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getScrollCallback().invoke(true);
        }
        return false;
    }

}
