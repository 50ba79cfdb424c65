/*
 * Phone-number field that formats input for the chosen region and inspects pasted text. On paste,
 * the first clipboard item's text goes to DelayedChecker with zero delay. If the checker reports
 * it exists, a leading calling code is split off and a PhoneSplitEvent is posted on the default
 * EventBus. The normal paste still runs, so the raw text is inserted as well.
 */
package com.zenrimex.cyvabex.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenrimex.cyvabex.check.DelayedChecker;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.holder.PhoneSplitEvent;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.PhoneNumberFormattingWatcher;

import org.greenrobot.eventbus.EventBus;

public class LoginPhoneEditText extends AppCompatEditText {
    /**
     * Holds any pending paste check; reset cancels it so a late result is not delivered.
     */
    private DelayedChecker phoneCodeLookup;

    public LoginPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        phoneCodeLookup = new DelayedChecker();
    }

    public void reset() {
        phoneCodeLookup.cancel();
    }

    private PhoneNumberFormattingWatcher formattingWatcher;

    /**
     * Formats the number as it is typed for the region, e.g. "US"; replaces the former region's
     * formatting.
     */
    public void setCountryIso(String countryIso) {
        if (formattingWatcher != null) {
            removeTextChangedListener(formattingWatcher);
        }
        formattingWatcher = new PhoneNumberFormattingWatcher(countryIso);
        addTextChangedListener(formattingWatcher);
    }

    /**
     * The digits of the typed number, without the formatting.
     */
    public String getPhoneNumber() {
        // A null Editable is read as an empty string.
        return PhoneNumbers.extractDigits(getText() == null ? "" : getText().toString());
    }

    private String pastedPhone;

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the first item of the primary clip is examined.
            if (clipboardManager != null && clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemAt(0) != null) {
                if (clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                    pastedPhone = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    phoneCodeLookup.check(pastedPhone, 0L, this::onPhoneParsed);
                }
            }
        }
        // Runs for every menu action, paste included, after the check is queued.
        return super.onTextContextMenuItem(id);
    }

    private void onPhoneParsed(String phone, boolean exist) {
        if (exist) {
            // Reads the pastedPhone field rather than the callback argument, so a newer paste
            // before the result arrives changes what is split.
            String callingCode = CountryManager.getCallingCodeOf(pastedPhone);
            if (!TextUtils.isEmpty(callingCode)) {
                // The code is treated as a prefix of the pasted text; a two-character code drops
                // the first two characters.
                String phoneWithoutCode = pastedPhone.substring(callingCode.length());
                EventBus.getDefault().post(new PhoneSplitEvent(callingCode, phoneWithoutCode));
            }
        }
    }
}
