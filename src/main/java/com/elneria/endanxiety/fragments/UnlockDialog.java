/*
 * Shows a modal prompt with a custom coloured title and reports the user's choice to an
 * UnlockListener together with the dialogId it was built with. Depending on useTwoButtons, it
 * offers either Cancel/OK buttons or a two-item list whose first item is the positive choice and
 * whose second is the negative one.
 */
package com.elneria.endanxiety.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class UnlockDialog extends DialogFragment {

    private int dialogId;
    private String message;
    private UnlockDialog.UnlockListener listener;
    private boolean useTwoButtons;

    /**
     * No-argument constructor for framework re-creation; on that path dialogId is 0, message and
     * listener are null and useTwoButtons is false, because none of them is saved to arguments.
     */
    public UnlockDialog() {
    }

    public UnlockDialog(UnlockDialog.UnlockListener listener, String message, int dialogId, boolean useTwoButtons) {
        this.dialogId = dialogId;
        this.message = message;
        this.listener = listener;
        this.useTwoButtons = useTwoButtons;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The built-in title is replaced by a TextView. Its text size 18 is in sp, the TextView
        // default unit, and its padding is in raw pixels.
        TextView title = new TextView(getContext());
        title.setText(message);
        title.setTextSize(18);
        title.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.dialogTitle));
        title.setPadding(20, 10, 20, 10);

        builder.setCustomTitle(title);
        if (useTwoButtons) {
            // Cancel maps to onNegative and OK to onPositive. Both always pass true and the
            // dialogId given at construction.
            builder.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (UnlockDialog.this.listener != null)
                        UnlockDialog.this.listener.onNegative(true, UnlockDialog.this.dialogId);
                }
            });
            builder.setPositiveButton(AppStrings.okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (UnlockDialog.this.listener != null)
                        UnlockDialog.this.listener.onPositive(true, UnlockDialog.this.dialogId);
                }
            });
        } else {
            // Item indices follow the array order: 0 (rewind) calls onPositive and 1 (cancel)
            // calls onNegative, each guarded against a null listener.
            builder.setItems(new String[]{AppStrings.rewindLabel, AppStrings.cancelLabel}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 0) {
                        if (UnlockDialog.this.listener != null)
                            UnlockDialog.this.listener.onPositive(true, UnlockDialog.this.dialogId);
                    } else if (which == 1) {
                        if (UnlockDialog.this.listener != null)
                            UnlockDialog.this.listener.onNegative(true, UnlockDialog.this.dialogId);
                    }
                }
            });
        }
        Dialog result = builder.create();
        // Touching outside no longer dismisses the dialog. Back can still cancel it, and that path
        // calls neither listener method.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    /**
     * The callback receives the dialogId so one listener can serve several dialogs; this class
     * always passes true for done.
     */
    public interface UnlockListener {
        void onNegative(boolean done, int dialogId);

        void onPositive(boolean done, int dialogId);
    }
}
