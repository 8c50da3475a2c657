/*
 * Wraps a non-cancelable Dialog built from a layout, with or without a title bar. The constructor
 * without a layout id uses custom_dialog and looks up its ok and notok buttons. The button setters
 * and setCancelButtonOnly rely on that lookup, because the other constructor leaves both buttons
 * null. Callers set texts and listeners, call show, and close the dialog through dismiss.
 */
package com.norvivio.worldondemand.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialogBuilder {

    private Dialog dialog;
    private Button positiveButton, negativeButton;
    private boolean hasTitleBar;

    public CustomDialogBuilder(Context activity, int layoutId, boolean titleBar) {
        build(activity, layoutId, titleBar);
    }

    public CustomDialogBuilder(Context activity, boolean titleBar) {
        build(activity, R.layout.custom_dialog, titleBar);
        positiveButton = (Button) dialog.findViewById(R.id.ok);
        negativeButton = (Button) dialog.findViewById(R.id.notok);
    }

    /**
     * This method set the texts of positive and negative buttons of dialog
     */
    public void setDialogButtonText(String okText, String notOkText) {
        positiveButton.setText(okText);
        negativeButton.setText(notOkText);
    }

    /**
     * The message goes into the view with id message, so the layout in use must contain one.
     */
    public void setDialogMessage(String title, String message) {
        dialog.setTitle(title);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
    }

    public void setPositiveButtonAction(View.OnClickListener positiveButtonClickListener) {
        positiveButton.setOnClickListener(positiveButtonClickListener);
    }

    public void setNegativeButtonAction(View.OnClickListener negativeButtonClickListener) {
        negativeButton.setOnClickListener(negativeButtonClickListener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Only the positive button is removed from the layout; the negative one stays visible.
     */
    public void setCancelButtonOnly() {
        positiveButton.setVisibility(View.GONE);
    }

    public Dialog getDialog() {
        return dialog;
    }

    private void build(Context activity, int layoutId, boolean titleBar) {

        dialog = new Dialog(activity);

        // requestWindowFeature has to run before setContentView, or Android throws.
        if (!titleBar) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView(layoutId);
        // Back or an outside tap won't close it; only dismiss does.
        dialog.setCancelable(false);
    }
}
