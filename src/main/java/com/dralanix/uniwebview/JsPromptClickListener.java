/*
 * Button handler for a JavaScript prompt dialog. It takes the text typed into the given field,
 * closes the dialog, and then confirms the prompt result with that text.
 */
package com.dralanix.uniwebview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

public final class JsPromptClickListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final JsPromptResult result;

    public JsPromptClickListener(EditText input, JsPromptResult result) {
        this.input = input;
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The text is read before the dialog is dismissed. When no result was supplied, the dialog
        // just closes and nothing is confirmed.
        String string = this.input.getText().toString();
        dialog.dismiss();
        JsPromptResult jsPromptResult = this.result;
        if (jsPromptResult != null) {
            jsPromptResult.confirm(string);
        }
    }
}
