/*
 * Renders a chat message with an optional image card. When the message is the last one, the chat
 * status is 2, 6 or 5, and the meta has an input card, it also shows a text field with a show/hide
 * toggle and a submit button. Each keystroke copies the field text into the shared
 * MessageTextRenderer store under "value", so a later bind restores the draft. Submit hands the
 * text to the OptionSelectListener and clears the store. attachTextWatcher and detachTextWatcher
 * add or remove this holder as the field's watcher; while it is attached, the setText calls in
 * bindMessage also write to the store.
 */
package app.chat.attachment;

import ui.AppFonts;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import listeners.AttachmentCallback;
import listeners.OptionSelectListener;

import chat.upload.MessageTextRenderer;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtil;

import images.ImageLoader;

import java.util.Hashtable;

public class InputCardHolder extends BaseMessageHolder implements TextWatcher {

	private TextView statusText;
	private AttachmentCallback cardActionHandler;
	private LinearLayout inputLayout, submitButton;
	private EditText inputField;
	private TextView errorText, submitLabel;
	private MessageTextRenderer inputStore;
	private ConstraintLayout cardContainer;
	private ImageView cardImage, visibilityIcon;
	private RelativeLayout visibilityToggle;
	private OptionSelectListener submitListener;

	/**
	 * Looks up every child view once and applies fonts and theme colors, so bindMessage only has
	 * to set content, visibility and listeners.
	 */
	public InputCardHolder(View itemView, ConstraintLayout container, OptionSelectListener optionSelectListener, MessageTextRenderer inputStore, AttachmentCallback actionHandler) {
		super(itemView);
		super.setLayout(container);
		this.submitListener = optionSelectListener;
		this.inputStore = inputStore;
		this.cardActionHandler = actionHandler;
		this.cardContainer = itemView.findViewById(R.id.a3);
		this.cardImage = itemView.findViewById(R.id.P1);

        this.inputLayout = itemView.findViewById(R.id.c2);
        this.inputField = itemView.findViewById(R.id.b2);
        inputField.setBackground(ThemeUtil.createRoundedDrawable(0, ThemeUtil.getAttrColor(inputField.getContext(), R.attr.J), AppFonts.dpToPx(4), 0, 0));
        inputField.setTypeface(AppFonts.regularTypeface());
        this.submitButton = itemView.findViewById(R.id.B1);
        // SRC_ATOP tints the button's existing background drawable with the theme color rather
        // than replacing the drawable.
        submitButton.getBackground().setColorFilter(ThemeUtil.getAttrColor(submitButton.getContext(), R.attr.J), PorterDuff.Mode.SRC_ATOP);
        this.submitLabel = itemView.findViewById(R.id.D1);
		submitLabel.setTextColor(ThemeUtil.getAttrColor(submitButton.getContext(), R.attr.a));
		submitLabel.setTypeface(AppFonts.mediumTypeface());

        this.visibilityToggle = itemView.findViewById(R.id.e2);
        this.visibilityIcon = itemView.findViewById(R.id.d2);
		visibilityIcon.setColorFilter(ThemeUtil.getAttrColor(visibilityIcon.getContext(), R.attr.e1), PorterDuff.Mode.SRC_ATOP);
        this.errorText = itemView.findViewById(R.id.Y1);
        errorText.setTypeface(AppFonts.regularTypeface());
        this.statusText = itemView.findViewById(R.id.j5);
		statusText.setTypeface(AppFonts.regularTypeface());
	}
	
	public void detachTextWatcher() {
		inputField.removeTextChangedListener(this);
	}

	public void attachTextWatcher() {
		inputField.addTextChangedListener(this);
	}

	/**
	 * Any edit hides the error that an empty submit shows.
	 */
	public void afterTextChanged(Editable s) {
		errorText.setVisibility(View.GONE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A fresh map replaces the stored one on every change, so the store holds only "value" and
		// drops any other key it had.
		Hashtable<String, String> values = new Hashtable<String, String>();
		values.put("value", s.toString());
		inputStore.setInputValues(values);
	}

	@Override
	public void bindMessage(SalesIQChat chat, final Message message) {
		super.bindMessage(chat, message);
        setBackgroundFromAttr(cardContainer, R.attr.R0);
		MessageTextRenderer.renderText(getMessageTextView(), message.getContent(), message, isIncoming(), !message.isLastMessage());
		// Starts true and is cleared once an image or the input row is shown; bindStatusText
		// receives the final value.
		boolean statusVisibilityCheck = true;
		if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
			cardImage.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
			statusVisibilityCheck = false;
		} else {
			cardImage.setVisibility(View.GONE);
		}
		// Set on every bind, even when the image is hidden, so a recycled view always acts on the
		// message bound last.
		cardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardActionHandler.onCardClick(message);
			}
		});
		// Only this message state gets the input row; any other message hides it in the else
		// branch below.
		if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
			inputLayout.setVisibility(View.VISIBLE);
			inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
			submitButton.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			Hashtable<String, String> hashMap = inputStore.getInputValues();
			String value = hashMap != null ? hashMap.get("value") : null;
			// A non-empty draft is restored with the cursor at its end; a missing or empty one
			// clears text a recycled view may still hold.
			if (value != null && value.length() > 0) {
				inputField.setText(value);
				inputField.setSelection(inputField.getText().toString().length());
			} else {
				inputField.setText(null);
			}
			visibilityToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null transformation means the text is shown plainly, so a click masks it
					// and shows icon q3; otherwise it unmasks and shows r3. The cursor is put back
					// at the end each time.
					if (inputField.getTransformationMethod() == null) {
						inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
						inputField.setSelection(inputField.getText().length());
						visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.q3));
					} else {
						inputField.setTransformationMethod(null);
						inputField.setSelection(inputField.getText().length());
						visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.r3));
					}
					// Re-applied because a newly set drawable does not keep the theme tint.
					visibilityIcon.setColorFilter(ThemeUtil.getAttrColor(visibilityIcon.getContext(), R.attr.e1), PorterDuff.Mode.SRC_ATOP);
				}
			});
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only non-empty text submits; for example "" shows string a2 below the field
					// instead.
					if (inputField != null && inputField.getText() != null && inputField.getText().length() > 0) {
						// The first argument is a fixed masked string, while the typed text goes
						// as the third argument.
						submitListener.onOptionSelected("********", Message.MessageType.WidgetInputName, inputField.getText().toString(), null);
						// Clearing the store means a rebind after submit starts with an empty
						// field.
						inputStore.setInputValues(null);
					} else {
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(R.string.a2);
					}
				}
			});
			statusVisibilityCheck = false;
		} else {
			inputLayout.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		}
		bindStatusText(message, statusVisibilityCheck, statusText);
	}
}
