package com.solrovia.playfi.sdk.controller;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * NameInputFilter is an implementation of the InputFilter interface. It rejects empty input,
 * a leading space and any input that contains a character the controller considers invalid.
 *
 */
final class NameInputFilter implements InputFilter {

    final PlayFiController controller;

    NameInputFilter(PlayFiController controller) {
        this.controller = controller;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning "" drops the inserted text, and returning null at the end keeps it as typed. A
        // pure deletion has an empty source and also returns "".
        if (source == null || source.length() <= 0) {
            return "";
        }
        // A space is refused only when it is inserted at offset 0 with no selection.
        if (dstart == dend && dstart == 0 && source.charAt(start) == ' ') {
            return "";
        }
        // One invalid character rejects the whole inserted chunk, such as a paste.
        for (int i = start; i < end; i++) {
            if (PlayFiController.isInvalidNameCharacter(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }
}
