/*
 * Renders a chat message with an optional image card. When the message is the last one, the chat
 * status is 2, 6 or 5, and the meta has an input card, it also shows a phone entry made of a
 * dial-code label, a number field and a submit button. The draft number ("value") and dial code
 * ("ccode") are kept in the shared MessageTextRenderer store map. Keystrokes, the country picker
 * and bindMessage all write into that map, and submit reads from it rather than from the views. On
 * bind, the number and code come from the stored draft, else from the input card's prefill, else
 * from the network or locale country.
 */
package app.chat.attachment;

import ui.AppFonts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.AttachmentCallback;
import listeners.OptionSelectListener;

import dialogs.AlertDialogBuilder;

import chat.upload.MessageTextRenderer;

import countries.Country;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.ThemeUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.CountryUtil;

import images.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneInputHolder extends BaseMessageHolder implements TextWatcher {

	private TextView statusText;
	private ImageView inputIcon, cardImage;
	private LinearLayout countrySelector, phoneContainer;
	private EditText phoneField;
	private TextView errorText, countryCodeText;
	/**
	 * Shared draft store whose map holds "value" (the number without code) and "ccode" (the dial
	 * code).
	 */
	private MessageTextRenderer inputStore;
	private RelativeLayout submitButton;
	private AttachmentCallback actionHandler;
	private OptionSelectListener submitListener;

	/**
	 * Looks up every child view once and applies fonts and the rounded, theme-colored field
	 * background, so binding only sets content and listeners.
	 */
	public PhoneInputHolder(View itemView, ConstraintLayout container, OptionSelectListener optionSelectListener, MessageTextRenderer inputStore, AttachmentCallback actionHandler) {
		super(itemView);
		super.setLayout(container);
		this.submitListener = optionSelectListener;
		this.inputStore = inputStore;
		this.actionHandler = actionHandler;
		this.cardImage = itemView.findViewById(R.id.P1);
		this.countrySelector = itemView.findViewById(R.id.T1);
        this.countryCodeText = itemView.findViewById(R.id.V1);
        countryCodeText.setTypeface(AppFonts.regularTypeface());
        this.inputIcon = itemView.findViewById(R.id.U1);
        this.phoneField = itemView.findViewById(R.id.h2);
        phoneField.setBackground(ThemeUtil.createRoundedDrawable(0, ThemeUtil.getAttrColor(phoneField.getContext(), R.attr.J), AppFonts.dpToPx(4), 0, 0));
        phoneField.setTypeface(AppFonts.regularTypeface());
        this.phoneContainer = itemView.findViewById(R.id.i2);
        this.submitButton = itemView.findViewById(R.id.j2);
        this.errorText = itemView.findViewById(R.id.Y1);
        errorText.setTypeface(AppFonts.regularTypeface());
        this.statusText = itemView.findViewById(R.id.k5);
		statusText.setTypeface(AppFonts.regularTypeface());
	}
	
	/**
	 * The network country ISO is preferred. If it is null or empty, the locale country is used. If
	 * both fail, the exception is only logged and CountryUtil.getDialCode gets null.
	 */
	private String detectCountryCode() {
		String countryIso = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) phoneField.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// The network country ISO can be an empty string, which is why empty is treated the
			// same as null below.
			countryIso = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
			if (countryIso == null || countryIso.isEmpty()) {
				countryIso = phoneField.getContext().getResources().getConfiguration().locale.getCountry();
			}
		} catch (Exception e) {
			LiveChatUtil.log(e);
		}
		return CountryUtil.getDialCode(countryIso);
	}

	/**
	 * When show is true, displays the first error text from the input card, or default string u1
	 * when that list is null or empty. If the card itself is null, the view is made visible with
	 * whatever text it already held. When show is false, it just hides the view.
	 */
	private void showValidationError(boolean show, Message.Meta meta) {
		if (show) {
			errorText.setVisibility(View.VISIBLE);
			if (meta.getInputCard() != null) {
				List<String> errorMessages = meta.getInputCard().getError();
				if (errorMessages == null || errorMessages.size() <= 0) {
					errorText.setText(R.string.u1);
				} else {
					errorText.setText(String.valueOf(errorMessages.get(0)));
				}
			}
		} else {
			errorText.setVisibility(View.GONE);
		}
	}

	public void detachTextWatcher() {
		phoneField.removeTextChangedListener(this);
	}

	public void attachTextWatcher() {
		phoneField.addTextChangedListener(this);
	}

	public void afterTextChanged(Editable s) {
		errorText.setVisibility(View.GONE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Unlike the text card, this updates the existing map, so a "ccode" picked earlier
		// survives. It also copies the label's current text into "ccode" on every keystroke.
		Hashtable<String, String> values = inputStore.getInputValues();
		if (values == null) {
			values = new Hashtable<String, String>();
		}
		values.put("value", s.toString());
		values.put("ccode", countryCodeText.getText().toString());
		inputStore.setInputValues(values);
	}

	@Override
	public void bindMessage(SalesIQChat chat, final Message message) {
		super.bindMessage(chat, message);
		MessageTextRenderer.renderText(getMessageTextView(), message.getContent(), message, isIncoming(), !message.isLastMessage());
		// Tinted on every bind, so a recycled view always carries the current theme color.
		inputIcon.setColorFilter(ThemeUtil.getAttrColor(inputIcon.getContext(), R.attr.P1));
		// Starts true and is cleared once an image or the phone row is shown; bindStatusText
		// receives the final value.
		boolean statusVisibilityCheck = true;
		if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
			cardImage.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
			statusVisibilityCheck = false;
		} else {
			cardImage.setVisibility(View.GONE);
		}
		// Set on every bind, even when the image is hidden, so the listener always refers to the
		// message bound last.
		cardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHandler.onCardClick(message);
			}
		});
		if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
			phoneContainer.setVisibility(View.VISIBLE);
			phoneField.setHint(message.getMeta().getInputCard().getPlaceholder());
			Hashtable<String, String> hashMap = inputStore.getInputValues();
			String value = hashMap != null ? hashMap.get("value") : null;
			String ccode = hashMap != null ? hashMap.get("ccode") : null;
			// Loaded on every bind and captured by the picker dialog as its initial, unfiltered
			// list.
			ArrayList<Country> countrylist = CountryUtil.getCountries();
			// With no stored number, the input card's prefill is used if it has a value or a code;
			// otherwise the field is cleared and the code is detected.
			if (value == null || value.length() <= 0) {
				if (message.getMeta() != null && message.getMeta().getInputCard() != null && (message.getMeta().getInputCard().getValue() != null || message.getMeta().getInputCard().getCountryCode() != null)) {
					Hashtable<String, String> values = new Hashtable<String, String>();
					value = message.getMeta().getInputCard().getValue();
					if (value != null) {
						// Strip the country code from the prefilled number; it is shown separately
						if (message.getMeta().getInputCard().getCountryCode() != null && value.contains(message.getMeta().getInputCard().getCountryCode())) {
							// replace removes every occurrence, not only a leading one; for
							// example "+919876543210" with code "+91" becomes "9876543210".
							value = value.replace(message.getMeta().getInputCard().getCountryCode(), "");
						}
						values.put("value", value);
					}
					// A code given by the card wins; detection runs only when the card supplies a
					// value but no code.
					if (message.getMeta().getInputCard().getCountryCode() != null) {
						values.put("ccode", message.getMeta().getInputCard().getCountryCode());
						ccode = message.getMeta().getInputCard().getCountryCode();
					} else {
						ccode = detectCountryCode();
						if (ccode != null) {
							values.put("ccode", ccode);
						}
					}
					// The stored map lacks "ccode" only when no code could be detected; the next
					// keystroke copies the label into it.
					inputStore.setInputValues(values);
					// Value can still be null here when the card gave only a code, which leaves
					// the field empty.
					phoneField.setText(value);
					phoneField.setSelection(phoneField.getText().toString().length());
				} else {
					// Nothing is stored in this path; the detected code reaches the store on the
					// first keystroke, when the label is copied into "ccode".
					phoneField.setText(null);
					ccode = detectCountryCode();
				}
				countryCodeText.setText(ccode);
			} else {
				phoneField.setText(value);
				phoneField.setSelection(phoneField.getText().toString().length());
				// Shows the stored code, which may be null if the draft never recorded one.
				countryCodeText.setText(ccode);
			}
			// Posting defers the focus request and keyboard until after the current bind has
			// finished.
			phoneField.post(new Runnable() {
				@Override
				public void run() {
					phoneField.requestFocus();
					LiveChatUtil.showKeyboard(phoneField);
				}
			});
			String text = phoneField.getText().toString().trim();
			boolean showError;
			// Flags only non-empty text that fails the pattern. For example "12345" fails both
			// alternatives: it has fewer than 8 digits and lacks the 3-3-4 grouping. "9876543210"
			// matches the 8–11 digit alternative.
			if (text.length() > 0 && !Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))").matcher(text).matches()) {
				showError = true;
			} else {
				showError = false;
			}
			showValidationError(showError, message.getMeta());
			// Backgrounds are reapplied on each bind with a 3dp corner radius, using theme color a
			// for the button and J for the field and selector.
			applyRoundedBackground(submitButton, AppFonts.dpToPx(3), R.attr.a);
			applyRoundedBackground(phoneField, AppFonts.dpToPx(3), R.attr.J);
			applyRoundedBackground(countrySelector, AppFonts.dpToPx(3), R.attr.J);
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Hashtable<String, String> hashMap = inputStore.getInputValues();
					String value = hashMap != null ? hashMap.get("value") : null;
					String ccode = hashMap != null ? hashMap.get("ccode") : null;
					// Validation on submit uses the stored values, not the field, and checks code
					// and number joined with no space, e.g. "+91" + "9876543210". The code is
					// required, so a draft without one fails.
					if (value == null || value.trim().length() <= 0 || ccode == null || !Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))").matcher(ccode.trim() + value.trim()).matches()) {
						showValidationError(true, message.getMeta());
					} else {
						// Sends the code and number joined by one space, for example "+91
						// 9876543210", as both display text and value. It then clears the store so
						// a rebind starts empty.
						String finalValue = ccode.trim() + " " + value.trim();
						submitListener.onOptionSelected(finalValue, Message.MessageType.WidgetInputTelephone, finalValue, null);
						inputStore.setInputValues(null);
					}
				}
			});
			countrySelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view's context must be an AppCompatActivity, because the cast
					// here and on the next line assumes it.
					AlertDialog.Builder builder = AlertDialogBuilder.newBuilder((AppCompatActivity) v.getContext());
					View countryContainer = ((AppCompatActivity) v.getContext()).getLayoutInflater().inflate(R.layout.r, null);
					builder.setView(countryContainer);
					final EditText searchInput = countryContainer.findViewById(R.id.g2);
					searchInput.setTypeface(AppFonts.regularTypeface());
					searchInput.requestFocus();
					RecyclerView countryList = countryContainer.findViewById(R.id.f2);
					// The dialog is created before the adapter so that the selection callback can
					// dismiss it.
					final AlertDialog dialog = builder.create();
					final CountryAdapter countryAdapter = new CountryAdapter(countrylist, new CountrySelectListener() {
						@Override
						public void onCountrySelected(Country country) {
							// Picking a country changes only the label and "ccode"; the typed
							// number in "value" stays untouched.
							countryCodeText.setText(country.getDialCode());
							Hashtable<String, String> hashMap = inputStore.getInputValues();
							if (hashMap == null) {
								hashMap = new Hashtable<String, String>();
							}
							hashMap.put("ccode", country.getDialCode());
							inputStore.setInputValues(hashMap);
							dialog.dismiss();
						}
					});
					countryList.setAdapter(countryAdapter);
					countryList.setHasFixedSize(true);
					countryList.setLayoutManager(new LinearLayoutManager(v.getContext()));
					searchInput.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable s) {
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// A blank or whitespace-only query restores the full list; otherwise
							// the trimmed query filters it through CountryUtil.searchCountries.
							if (s.toString().trim().length() > 0) {
								countryAdapter.setCountries(CountryUtil.searchCountries(s.toString().trim()));
							} else {
								countryAdapter.setCountries(CountryUtil.getCountries());
							}
						}
					});
					// Moves the dialog to the top of the window before it is shown.
					WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
					layoutParams.gravity = Gravity.TOP;
					dialog.getWindow().setAttributes(layoutParams);
					dialog.show();
					((InputMethodManager) countryCodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			});
			statusVisibilityCheck = false;
		} else {
			// Only the phone row is hidden; error and label views keep whatever state they had.
			phoneContainer.setVisibility(View.GONE);
		}
		bindStatusText(message, statusVisibilityCheck, statusText);
	}

	/**
	 * Lists countries for the picker. setCountries swaps the whole list and redraws, and a null
	 * list counts as zero rows.
	 */
	class CountryAdapter extends RecyclerView.Adapter {
		ArrayList<Country> countries;
		CountrySelectListener listener;

		CountryAdapter(ArrayList<Country> countries, CountrySelectListener listener) {
			this.countries = countries;
			this.listener = listener;
		}

		public void setCountries(ArrayList<Country> countries) {
			this.countries = countries;
			notifyDataSetChanged();
		}

		public void bindCountry(final CountryViewHolder holder, int position) {

			final Country currentCountry = countries.get(position);
			// Each row reads "name (dial code)"; the click listener captures the country at this
			// position, so rebinding a recycled row points it at the new country.
			holder.nameText.setText(currentCountry.getName() + " (" + currentCountry.getDialCode() + ")");

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCountrySelected(currentCountry);
				}
			});
		}

		@Override
		public int getItemCount() {
			if (countries == null) {
				return 0;
			}

			return countries.size();
		}

		@Override
		public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated against the parent for layout params but not attached, as RecyclerView
			// attaches the view itself.
			View countryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.L, parent, false);
			return new CountryViewHolder(countryView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindCountry((CountryViewHolder) holder, position);
		}

		public class CountryViewHolder extends RecyclerView.ViewHolder {
			LinearLayout itemLayout;
			TextView nameText;

			public CountryViewHolder(View view) {
				super(view);
				itemLayout = view.findViewById(R.id.K3);
				nameText = view.findViewById(R.id.J3);
				nameText.setTypeface(AppFonts.regularTypeface());
				nameText.setTextColor(ThemeUtil.getAttrColor(nameText.getContext(), R.attr.d2));
			}
		}
	}

	/**
	 * Callback from an adapter row to the picker, which updates the label and store, then
	 * dismisses the dialog.
	 */
	interface CountrySelectListener {
		void onCountrySelected(Country country);
	}
}
