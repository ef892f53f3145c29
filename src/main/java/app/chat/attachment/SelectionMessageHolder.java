/*
 * Shows a message with an optional card image or video thumbnail and, for a selection widget, a
 * set of option chips the user answers with. bindMessage resets the per-message state, picks and
 * loads the card image, and builds the chips only for the last message of a chat with status 2, 6
 * or 5 whose meta has an input card with options. In single selection a chip tap sends its answer
 * at once. In multi-select, taps toggle entries in selectedTexts for plain string options or
 * selectedItems for id and text objects, and the submit label's alpha records whether the minimum
 * is met. onClick reads that alpha to choose between sending the joined selection and showing the
 * minimum-selection error.
 */
package app.chat.attachment;

import chat.upload.MessageTextRenderer;

import ui.AppFonts;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import listeners.AttachmentCallback;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;

import images.ImageLoader;
import serialization.ListSerializer;

import java.util.ArrayList;
import java.util.Hashtable;

public class SelectionMessageHolder extends BaseMessageHolder implements View.OnClickListener {
    /**
     * Texts chosen in multi-select when options are plain strings; cleared on every bind.
     */
    private ArrayList selectedTexts = new ArrayList<>();
    /**
     * Hashtables with "id" and "text" keys, chosen when options are JSON objects; cleared on every
     * bind and serialized as the submitted value.
     */
    private ArrayList selectedItems = new ArrayList<>();
    /**
     * Fixed per holder; it decides the chip colours and whether a tap sends at once or toggles a
     * selection.
     */
    private Message.MessageType messageType;
	private ImageView cardImage;
	private final RelativeLayout videoContainer;
    private final RelativeLayout videoClickArea;
    private FlexboxLayout optionsContainer;
    private LinearLayout submitButton;
    private TextView submitLabel;
    private TextView hintText;
    private ImageView videoPlayIcon;
    private listeners.OptionSelectListener actionListener;
    private AttachmentCallback cardListener;
    /**
     * Set true when an object option is bound; each bind starts it false again.
     */
    private boolean usesIdValues = false;
    /**
     * Taken from the input card when options are built; onClick uses it only to word the error
     * message, while the alpha check enforces the limit.
     */
    private int minimumSelection = 1;

    public SelectionMessageHolder(View itemView, ConstraintLayout layout, listeners.OptionSelectListener actionListener, Message.MessageType messageType, AttachmentCallback callback) {
        super(itemView);
        super.setLayout(layout);
        super.setActionListener(actionListener);
        
        this.actionListener = actionListener;
        this.messageType = messageType;
        this.cardListener = callback;

        this.cardImage = itemView.findViewById(R.id.image);
        this.optionsContainer = itemView.findViewById(R.id.options_container);
        this.videoContainer = itemView.findViewById(R.id.video_layout);
        this.videoClickArea = itemView.findViewById(R.id.video_click_area);
        this.videoPlayIcon = itemView.findViewById(R.id.video_play);
        this.submitButton = itemView.findViewById(R.id.submit_btn);
        // Tints the existing submit background with the theme colour instead of replacing the
        // drawable, so the drawable's own shape is kept.
        submitButton.getBackground().setColorFilter(ThemeUtil.getAttrColor(submitButton.getContext(), R.attr.submit_button_background), PorterDuff.Mode.SRC_ATOP);
        // The holder itself handles submit taps; onClick filters them by the submit button's id.
        this.submitButton.setOnClickListener(this);
        this.submitLabel = itemView.findViewById(R.id.submit_label);
        this.submitLabel.setTypeface(AppFonts.getButtonTypeface());
        this.hintText = itemView.findViewById(R.id.hint_text);
        this.hintText.setTypeface(AppFonts.regularTypeface());
    }

    /**
     * Builds one chip as RelativeLayout, CardView, LinearLayout and TextView, each nested in the
     * one before; the card gives rounded corners and the inner layout carries the selection
     * colour. A null id marks a plain string option, and the click handler captures minSelection
     * and maxSelection.
     */
    private View createOptionView(String text, String id, int minSelection, int maxSelection) {
        RelativeLayout parentLayout = new RelativeLayout(optionsContainer.getContext());
        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.setLayoutParams(parentLayoutParams);
        final CardView cardView = new CardView(optionsContainer.getContext());
        RelativeLayout.LayoutParams cardViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(cardViewParam);
        cardView.setRadius(getCornerRadius());
        cardView.setCardElevation(0);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        final LinearLayout option = new LinearLayout(optionsContainer.getContext());
        FrameLayout.LayoutParams optionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        option.setLayoutParams(optionLayoutParams);
        LiveChatUtil.applySelectableItemBackground(option);
        option.setMinimumWidth(AppFonts.dpToPx(42));
        option.setGravity(Gravity.CENTER_HORIZONTAL);
        // Single-selection chips use their own colours; multi-select chips start in the unselected
        // colours, which the handler below swaps on each toggle.
        option.setBackgroundColor(messageType == Message.MessageType.WidgetSingleSelection ? ThemeUtil.getAttrColor(option.getContext(), R.attr.single_selection_background) :
                ThemeUtil.getAttrColor(option.getContext(), R.attr.option_background));
        option.setClickable(true);
        final TextView optionText = new TextView(optionsContainer.getContext());
        optionText.setTypeface(AppFonts.regularTypeface());
        LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_params.setMargins(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
        optionText.setLayoutParams(text_params);
        optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        optionText.setTextColor(messageType == Message.MessageType.WidgetSingleSelection ? ThemeUtil.getAttrColor(optionText.getContext(), R.attr.single_selection_text) :
                ThemeUtil.getAttrColor(optionText.getContext(), R.attr.option_text));
        optionText.setText(text);
        optionText.setTypeface(AppFonts.regularTypeface());

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single selection sends the text as both shown text and value, along with the id,
                // which is null for string options; nothing is stored.
                if (messageType == Message.MessageType.WidgetSingleSelection) {
                    if (actionListener != null) {
                        actionListener.onOptionSelected(text, Message.MessageType.WidgetSingleSelection, text, id);
                    }
                } else {
                    // Object options are tracked in selectedItems and string options in
                    // selectedTexts; apart from that, the two branches follow the same toggle
                    // rules.
                    if (id != null) {
                        int idx = -1;
                        // A chip is matched by its text, ignoring case, not by its id, so options
                        // whose texts differ only in case count as one.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            Hashtable item = (Hashtable) selectedItems.get(i);
                            if (item != null && text.equalsIgnoreCase(LiveChatUtil.getString(item.get("text")))) {
                                idx = i;
                                break;
                            }
                        }

                        if (idx != -1) {
                            selectedItems.remove(idx);
                            option.setBackgroundColor(ThemeUtil.getAttrColor(option.getContext(), R.attr.option_background));
                            optionText.setTextColor(ThemeUtil.getAttrColor(optionText.getContext(), R.attr.option_text));
                        } else {
                            // A maxSelection of 0 means no upper limit. With a maximum of 2 and
                            // two chips chosen, tapping a third shows a toast and changes nothing,
                            // while tapping a chosen chip still removes it.
                            if (maxSelection != 0 && selectedItems.size() == maxSelection) {
                                Toast.makeText(cardView.getContext(), R.string.max_selection_reached, Toast.LENGTH_SHORT).show();
                            } else {
                                Hashtable selection = new Hashtable();
                                selection.put("id", id);
                                selection.put("text", text);
                                selectedItems.add(selection);
                                option.setBackgroundColor(ThemeUtil.getAttrColor(option.getContext(), R.attr.option_selected_background));
                                optionText.setTextColor(ThemeUtil.getAttrColor(optionText.getContext(), R.attr.option_selected_text));
                            }
                        }

                        // The alpha marks whether the minimum is met. With minSelection 2, the
                        // first pick leaves the label at 0.38, the second raises it to 1, and
                        // deselecting below 2 dims it again.
                        if (selectedItems.size() < minSelection) {
                            submitLabel.setAlpha(0.38f);
                        } else {
                            submitLabel.setAlpha(1f);
                        }
                    } else {
                        // Strings are compared exactly here, unlike the case-insensitive match
                        // used for object options.
                        if (selectedTexts.contains(text)) {
                            selectedTexts.remove(text);
                            option.setBackgroundColor(ThemeUtil.getAttrColor(option.getContext(), R.attr.option_background));
                            optionText.setTextColor(ThemeUtil.getAttrColor(optionText.getContext(), R.attr.option_text));
                        } else {
                            if (maxSelection != 0 && selectedTexts.size() == maxSelection) {
                                Toast.makeText(cardView.getContext(), R.string.max_selection_reached, Toast.LENGTH_SHORT).show();
                            } else {
                                selectedTexts.add(text);
                                option.setBackgroundColor(ThemeUtil.getAttrColor(option.getContext(), R.attr.option_selected_background));
                                optionText.setTextColor(ThemeUtil.getAttrColor(optionText.getContext(), R.attr.option_selected_text));
                            }
                        }

                        if (selectedTexts.size() < minSelection) {
                            submitLabel.setAlpha(0.38f);
                        } else {
                            submitLabel.setAlpha(1f);
                        }
                    }
                }
            }
        });

        option.addView(optionText);
        cardView.addView(option);
        parentLayout.addView(cardView);
        return parentLayout;
    }

    /**
     * Opens the display card's link URL when there is one; nothing happens without a callback,
     * meta, card, link info or URL.
     */
    private void openLink(final Message message, View view) {
        if (cardListener != null && message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            if (message.getMeta().getDisplayCard().getLinkInfo() != null && message.getMeta().getDisplayCard().getLinkInfo().getUrl() != null) {
                LiveChatUtil.openUrl(LiveChatUtil.getString(message.getMeta().getDisplayCard().getLinkInfo().getUrl()));
            }
        }
    }

    /**
     * Takes a value in dp and converts it to pixels; the hint's layout params must be margin
     * params for the cast to succeed.
     */
    private void setHintBottomMargin(int bottomMarginDp) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hintText.getLayoutParams();
        layoutParams.bottomMargin = AppFonts.dpToPx(bottomMarginDp);
        hintText.setLayoutParams(layoutParams);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        // Selections and the id flag are reset first because the holder is reused for other
        // messages, and old picks must not carry over.
        selectedTexts.clear();
        selectedItems.clear();
        usesIdValues = false;

        // The final argument is true for every message except the last one in the chat.
        MessageTextRenderer.renderExpandable(getMessageTextView(), message.getContent(), message, getThemeName(), !message.isLastMessage());

        boolean hideCard = false;
        boolean noCardImage;
		// Hidden at the start of each bind; only a video card shows it again.
		videoContainer.setVisibility(View.GONE);

		// The image is hidden when there is no meta or display card, or when the card has neither
		// its own image nor a link thumbnail.
		if (message.getMeta() == null || message.getMeta().getDisplayCard() == null ||
				(message.getMeta().getDisplayCard().getImage() == null && (message.getMeta().getDisplayCard().getLinkInfo() == null || message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl() == null))) {
            cardImage.setVisibility(View.GONE);
            noCardImage = true;
        } else {
            // A card without an image shows its link thumbnail. For a video card the link thumbnail
            // replaces the card image and the play overlay opens the link.
            String imageUrl = message.getMeta().getDisplayCard().getImage() != null ? message.getMeta().getDisplayCard().getImage() : message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl();
            // For a video card with link info, the link thumbnail is used even if the card has its
            // own image, and the click area over it opens the link through openLink.
            if (message.getMeta().getDisplayCard().getType() == Message.MessageType.WidgetVideo) {
                if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getLinkInfo() != null) {
                    imageUrl = LiveChatUtil.getString(message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl());
                }
                videoContainer.setVisibility(View.VISIBLE);
                videoPlayIcon.setImageResource(R.drawable.play_icon);
				videoPlayIcon.setPadding(0, 0, 0, 0);
				videoClickArea.setOnClickListener(view -> openLink(message, view));
            }
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRounded(cardImage, imageUrl, 10f);
            noCardImage = false;
        }
        // Rebound each time so the card click reports the message shown now.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardListener.onCardClick(message);
            }
        });
        
        // The options, the submit button and the padding are reset first and are shown again only
        // when the conditions below hold.
        optionsContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        optionsContainer.setPadding(0, 0, 0, 0);
        // Options are built only for the last message in a chat with status 2, 6 or 5, and only
        // when its meta has an input card.
        if (message.getMeta() != null && message.isLastMessage() && chat != null && (chat.getStatus() == 2
				|| chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta().getInputCard() != null) {
			JsonArray options = null;
			minimumSelection = message.getMeta().getInputCard().getMinimumSelection();
            optionsContainer.removeAllViews();
            if(message.getMeta().getInputCard().getOptions() != null) {
                options = message.getMeta().getInputCard().getOptions().getAsJsonArray();
            }

			if (options != null && !options.isEmpty()) {
                optionsContainer.setPadding(0, 0, 0, getBottomPadding());
                optionsContainer.setVisibility(View.VISIBLE);
                if (messageType == Message.MessageType.WidgetMultiSelect) {
                    submitButton.setVisibility(View.VISIBLE);
                    // The selection lists were just cleared, so the label starts dimmed whenever
                    // the minimum is above 0 and fully opaque when it is 0 or less.
                    submitLabel.setAlpha(selectedTexts.size() < message.getMeta().getInputCard().getMinimumSelection() ? 0.38f : 1f);
                }

                for (int i = 0; i < options.size(); i++) {
                    JsonElement entryObj = options.get(i);
                    // Null entries are skipped and get no chip.
                    if (entryObj == null || entryObj.isJsonNull()) {
                        continue;
                    }
                    View optionView = null;
                    // Object entries must carry both text and id; a single object entry switches
                    // submission to selectedItems for this bind.
                    if (entryObj.isJsonObject()) {
                        usesIdValues = true;
                        optionView = createOptionView(entryObj.getAsJsonObject().get("text").getAsString(), entryObj.getAsJsonObject().get("id").getAsString(),
                                message.getMeta().getInputCard().getMinimumSelection(), message.getMeta().getInputCard().getMaximumSelection());
                    } else if (!entryObj.isJsonNull()) {
                        // Any other non-null element is read as a plain string with no id.
                        optionView = createOptionView(entryObj.getAsString(), null, message.getMeta().getInputCard().getMinimumSelection(), message.getMeta().getInputCard().getMaximumSelection());
                    }

                    if (optionView != null) {
                        optionsContainer.addView(optionView);
                    }
                }
			} else {
				// When no chips are built, hideCard follows whether the card has an image; when
				// chips are built, it stays false.
				hideCard = noCardImage;
            }
		} else {
			hideCard = noCardImage;
        }

        setupHint(message, hideCard, hintText);
        // The hint sits 4dp above a visible submit button and 10dp above the content otherwise.
        setHintBottomMargin(submitButton.getVisibility() == View.VISIBLE ? 4 : 10);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            // a fully opaque submit label means enough options are selected
            if (submitLabel.getAlpha() == 1) {
                // Object options send their texts joined for display and the serialized id and
                // text list as the value; string options send the joined texts and the serialized
                // text list. For Red and Blue the shown text is "Red, Blue".
                if (usesIdValues) {
                    // An empty selection sends nothing even when the label is opaque, as happens
                    // with a minimum of 0.
                    if (!selectedItems.isEmpty() && actionListener != null) {
                        ArrayList texts = new ArrayList();
                        for (int i = 0; i < selectedItems.size(); i++) {
                            texts.add((String) ((Hashtable) selectedItems.get(i)).get("text"));
                        }
                        actionListener.onOptionSelected(TextUtils.join(", ", texts), Message.MessageType.WidgetMultiSelect, ListSerializer.serialize(selectedItems), null);
                    }
                } else {
                    if (!selectedTexts.isEmpty() && actionListener != null) {
                        actionListener.onOptionSelected(TextUtils.join(", ", selectedTexts), Message.MessageType.WidgetMultiSelect, ListSerializer.serialize(selectedTexts), null);
                    }
                }
            } else {
                // Below the minimum, the error is shown with the stored minimum and nothing is
                // sent.
                showMinimumSelectionError(minimumSelection);
            }
        }
    }
}
