package com.zenvevo.gold.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zenvevo.gold.R;

/**
 * A progress dialog with one line of text, shown while a request runs. dismiss() may be called from any thread.
 */
public class PromptDialog extends Dialog {

    PromptDialog(Context context) {
        super(context);
    }

    public static PromptDialog show(Context context, int textRes, boolean cancelable) {
        PromptDialog dialog = new PromptDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_prompt_dialog);
        ((TextView) dialog.findViewById(R.id.prompt_text)).setText(textRes);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
