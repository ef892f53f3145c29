/*
 * Shows a chat message with an optional card image and a row of tappable phrase buttons, and
 * reports a tapped phrase as a dropdown answer. The constructor finds the views once and gives the
 * card a rounded background. bindMessage renders the text, sizes the image and card layouts by
 * whether the card has an image, and rebuilds the phrase buttons. Buttons appear only for a
 * display card in a chat whose status is 2, 6 or 5, and each button's click goes through
 * sendPhrase to the option listener passed to the constructor.
 */
package app.chat.attachment;

import chat.upload.MessageTextRenderer;

import ui.AppFonts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import listeners.AttachmentCallback;

import com.google.android.flexbox.FlexboxLayout;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtil;

import images.ImageLoader;

import java.util.List;

public class DropdownMessageHolder extends BaseMessageHolder implements View.OnClickListener {
	private ImageView cardImage;
	private listeners.OptionSelectListener actionListener;
    private AttachmentCallback cardListener;
	private ConstraintLayout imageLayout;
	private ConstraintLayout cardLayout;
	private FlexboxLayout phraseContainer;

    public DropdownMessageHolder(View itemView, ConstraintLayout layout, listeners.OptionSelectListener actionListener, AttachmentCallback callback) {
        super(itemView);
        super.setLayout(layout);
        super.setActionListener(actionListener);

        this.actionListener = actionListener;
        this.cardListener = callback;
        this.cardImage = itemView.findViewById(R.id.image);
        this.imageLayout = itemView.findViewById(R.id.image_layout);
		this.cardLayout = itemView.findViewById(R.id.inner_layout);
		// The 12dp rounded background in the card_background theme colour is applied once here, so
		// rebinding the holder does not redo it.
		util.ShapeDrawer.setRoundedBackground(this.cardLayout, null, AppFonts.dpToPx(12), ThemeUtil.getAttrColor(getContext(), R.attr.card_background));
        this.phraseContainer = itemView.findViewById(R.id.phrase_layout);
    }

    /**
     * Inflates one phrase button for the given text; the inner click area, not the outer button
     * layout, takes the tap and forwards the text to sendPhrase.
     */
    private View createPhraseButton(final String phraseText){
        LayoutInflater inflater = LayoutInflater.from(this.itemView.getContext());
        // Inflated without a parent; bindMessage adds the returned view to the phrase container.
        View result = inflater.inflate(R.layout.sl_phrase_layout, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout phraseButton = result.findViewById(R.id.button_layout);
        phraseButton.setLayoutParams(layoutParams);
        // Pill-shaped background with a 20dp corner radius and a 1.5dp border, with the fill and
        // border colours taken from the phrase theme attributes.
        phraseButton.setBackground(ThemeUtil.createRoundedDrawable(0, ThemeUtil.getAttrColor(phraseButton.getContext(), R.attr.phrase_background), AppFonts.dpToPx(20), AppFonts.dpToPx(1.5f), ThemeUtil.getAttrColor(phraseButton.getContext(),
                R.attr.phrase_border)));

        RelativeLayout clickArea = result.findViewById(R.id.phrase_click_layout);

        TextView labelText = result.findViewById(R.id.phrase_label);
        labelText.setTypeface(AppFonts.regularTypeface());
        labelText.setText(phraseText);


        //Handle selection
        clickArea.setOnClickListener(v -> sendPhrase(phraseText, v));

        return result;
    }

    private void sendPhrase(String phrase, View view) {
        // The phrase is passed as both the shown text and the sent value, with no id.
        actionListener.onOptionSelected(phrase, Message.MessageType.WidgetInputDropdown, phrase, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        MessageTextRenderer.render(getMessageTextView(), message.getContent(), message, getThemeName());

        ViewGroup.LayoutParams imageLayoutParams = imageLayout.getLayoutParams();
		ViewGroup.LayoutParams cardLayoutParams = cardLayout.getLayoutParams();
        // With an image, the image and card layouts stretch to full width; without one, both
        // shrink to their content and the image is hidden.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			cardLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ImageLoader.loadRounded(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
        } else {
            imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			cardLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cardImage.setVisibility(View.GONE);
        }

        imageLayout.setLayoutParams(imageLayoutParams);
		cardLayout.setLayoutParams(cardLayoutParams);
        // Set on every bind so the click reports the message bound now, not one from an earlier
        // use of this holder.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardListener.onCardClick(message);
            }
        });

        // Hidden before the checks so a reused holder shows no phrases unless the conditions below
        // hold; old buttons are removed only when those conditions hold.
        phraseContainer.setVisibility(View.GONE);

        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && chat != null &&  (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            phraseContainer.removeAllViews();

            List<Message.Meta.DisplayCard.Phrase> phrases = message.getMeta().getDisplayCard().getPhrases();
            // With a null or empty list the container stays hidden.
            if (phrases != null && phrases.size() > 0) {
                phraseContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < phrases.size(); i++) {
                    Message.Meta.DisplayCard.Phrase phrase = phrases.get(i);
                    // Phrases with null or empty text get no button; if every phrase is skipped,
                    // the container is visible but empty.
                    if (phrase.getText() != null && !phrase.getText().isEmpty()) {
                        View button = createPhraseButton(phrase.getText());
                        phraseContainer.addView(button);
                    }
                }
            }
        }
    }
}
