/*
 * Shows a modal dialog with a number picker for one to eight hours. The picker opens on the value
 * last saved in the activity's private preferences. Pressing OK reports the chosen hour count to a
 * listener. Register that listener with setValueChangeListener before the user can press OK.
 * Cancel only closes the dialog, and nothing is written to preferences here.
 */
package com.elneria.endanxiety.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

public class HoursPickerDialogFragment extends DialogFragment {
    public int openerDialogId;

    private NumberPicker.OnValueChangeListener valueChangeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] hourLabels = new String[] {
                AppStrings.oneHourLabel,
                AppStrings.twoHoursLabel,
                AppStrings.threeHoursLabel,
                AppStrings.fourHoursLabel,
                AppStrings.fiveHoursLabel,
                AppStrings.sixHoursLabel,
                AppStrings.sevenHoursLabel,
                AppStrings.eightHoursLabel
        };
        // Values run from 1 to 8, so each value equals the hour count. The eight displayed labels
        // map value n to hourLabels[n - 1], and the array must cover every value in the range.
        picker.setMinValue(1); picker.setMaxValue(8);
        picker.setDisplayedValues(hourLabels);
        // A stored 0, which is also the default when the key is missing, leaves the picker on its
        // minimum of 1; a stored 5 opens on the five-hour label.
        int startValue = prefs.getInt(SettingsConstants.backgroundDelayPickerKey, 0);
        if (startValue != 0) {
            picker.setValue(startValue);
        }
        builder.setPositiveButton(AppStrings.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the current value as both the old and the new value, so the listener gets
                // no previous value and receives a number from 1 to 8.
                valueChangeListener.onValueChange(picker, picker.getValue(), picker.getValue());
            }
        });
        builder.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);

        builder.setView(picker);
        return builder.create();
    }

    public void setValueChangeListener(NumberPicker.OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
}
