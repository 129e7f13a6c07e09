/*
 * Builds a dialog from the dialog_customone layout with a title, a message and up to two buttons.
 * Builder collects the texts and listeners. create() then applies them to a dialog with no window
 * title that the back key and outside taps cannot cancel. A button appears only if its text was
 * set, and tapping it just calls its listener with the matching BUTTON_ constant.
 */
package com.zalvatra.safe.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvatra.safe.R;

public class CustomoneDialog extends Dialog {

    public CustomoneDialog(Context context) {
        super(context);
    }

    /**
     * Each setter stores one value and returns the same builder, so calls can be chained before
     * create().
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomoneDialog create() {
            CustomoneDialog dialog = new CustomoneDialog(context);
            // Window features must be requested before setContentView, so this order cannot be
            // swapped.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_customone);
            // 只能点按钮关闭
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            // Texts left null skip binding, so those buttons keep whatever visibility the layout
            // gives them.
            bindButton(dialog, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomoneDialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                return;
            }
            Button button = (Button) dialog.findViewById(id);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button itself does not close the dialog. The listener has to dismiss it,
                    // as the listeners in UpdateManager do.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
