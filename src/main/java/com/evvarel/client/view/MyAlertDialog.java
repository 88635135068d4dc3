/*
 * Builds a themed dialog from an inflated layout with a title, an optional content view and two
 * optional buttons. Builder only stores values through chained setters; create() inflates the
 * layout, fills the title, wires or hides each button through setButton, and adds the content
 * view. Buttons never dismiss the dialog themselves, so closing it is the listener's job.
 */
package com.evvarel.client.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvarel.client.R;

/**
 * Dialog with a title, a content view and two buttons, built with its Builder. A button calls its
 * listener with this dialog, so the listener can dismiss it.
 */
public class MyAlertDialog extends Dialog {

    /**
     * The theme is a style resource; create() always passes R.style.dialog.
     */
    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each create() makes a new dialog from the values stored so far. The same content view can't
     * go into two dialogs, because a View has only one parent and addView throws if it already has
     * one.
     */
    public static class Builder {
        private Context context;
        private String title;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public MyAlertDialog create() {
            final MyAlertDialog dialog = new MyAlertDialog(context, R.style.dialog);
            // Must come before setContentView; Android refuses window features requested after
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflating with a null root ignores the layout's root layout params, and the dialog
            // window sizes it.
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_mydialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Both buttons share one path, and each passes its own BUTTON_POSITIVE or
            // BUTTON_NEGATIVE as which.
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // Without a content view the content area keeps only what the layout itself holds. The
            // added view takes the full width and its own height.
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * A button that was never set is hidden.
         */
        private void setButton(final MyAlertDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows a blank, clickable button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a click does nothing, and the dialog stays open.
                    if (listener != null)
                        listener.onClick(dialog, which);
                }
            });
        }
    }
}
