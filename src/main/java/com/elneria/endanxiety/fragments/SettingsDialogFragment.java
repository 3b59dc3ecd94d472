/*
 * Shows settings as a title-less dialog that hosts a SettingsFragment child inside a frame built
 * in code. show() sets isShowing, so the next onStart applies the enter window animation and
 * clears the flag, and every later onStart sets the exit animation. onCreateView adds the child
 * only when none tagged Settings exists yet, so a restored child is reused rather than duplicated,
 * and it tints the status bar.
 */
package com.elneria.endanxiety.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SettingsDialogFragment extends DialogFragment {
    /**
     * Assigned only when onCreateView creates the child; when an existing child is found, this
     * field is left as it was.
     */
    SettingsFragment settingsFragment;
    /**
     * Set by show and cleared by the first onStart that follows it.
     */
    public boolean isShowing;

    @Override
    public void onStart() {

        super.onStart();
        // The enter animation is used only on the first start after the dialog was shown
        if(isShowing) {
            isShowing = false;
            if(getDialog() == null) return;
            Log.d("Settings", "Settings: onStart StartShowing = " + isShowing);
            getDialog().getWindow().setWindowAnimations(StyleRes.settingsEnterAnimation);

        } else {
            getDialog().getWindow().setWindowAnimations(StyleRes.settingsExitAnimation);
        }
    }


    // Marks the dialog as shown so that the next start uses the enter animation.
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        isShowing = true;
        Log.d("Settings", "Settings: onShow IsShowing = " + isShowing);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View frame = new FrameLayout(getActivity());
        // The frame's id must match the container id given to the add transaction below.
        frame.setId(120);
        Fragment existingChild = getChildFragmentManager().findFragmentByTag("Settings");
        if (existingChild == null) {
            settingsFragment = new SettingsFragment();
            getChildFragmentManager().beginTransaction().add(120, settingsFragment, "Settings").commit();
        }

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(requireContext(), ColorIds.statusBar));
            }
        }
        return frame;


    }
}
