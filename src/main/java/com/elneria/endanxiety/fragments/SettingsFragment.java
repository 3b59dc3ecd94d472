/*
 * Builds the settings screen as a ListView of eight fixed rows, a footer with restore and Facebook
 * buttons, and a SlidingMenu that slides in submenus. Rows 1, 2, 4, 5 and 6 open a submenu: their
 * handler calls setMenu with a code, stores pendingTitle, and showSubmenuTitleLater swaps the
 * title and button and opens the menu 300 ms later. Rows 0, 3 and 7 are switches whose change
 * attempts write SharedPreferences through the shared prefsEditor and pass the change to
 * ShopController and ServicePlayer. A locked switch is reverted after 400 ms and opens the unlock
 * flow, with purchasePending telling onUserPurchased whether to enable the booster, while changes
 * confirmed in an UnlockDialog return through onPositive.
 */
package com.elneria.endanxiety.fragments;

import CustomComponents.MySwitch;
import CustomComponents.SlidingMenu;

import util.EventLogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Listener for the UnlockDialog this fragment shows for mid-session changes; the dialog id it
 * passes back selects the branch in onPositive.
 */
public class SettingsFragment extends Fragment implements UnlockDialog.UnlockListener {
    private ListView listView;
    /**
     * Read source for every row; reloadData and the restore handler replace it or prefsEditor with
     * fresh objects for the same activity preferences.
     */
    private SharedPreferences prefs;
    /**
     * One editor shared by all handlers; each write is followed by apply, which updates memory at
     * once and saves to disk asynchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    private SlidingMenu slidingMenu;
    /**
     * Recreated by reloadData so that every row is rebuilt from scratch.
     */
    private SettingsAdapter settingsAdapter;

    TextView titleView;
    /**
     * Its tag holds an Integer, 1 while the main list shows and 2 while a submenu shows; the click
     * listener unboxes it to choose between dismissing and going back.
     */
    ImageButton menuButton;

    /**
     * Set to true only by the booster row before it opens the unlock flow, and to false by the
     * instructions row; onUserPurchased reads it once and then clears it.
     */
    public boolean purchasePending;
    /**
     * Written by each submenu entry just before showSubmenuTitleLater, whose delayed task reads it
     * 300 ms later.
     */
    String pendingTitle;

    // Startup entry for the full Settings screen, including menu navigation and switches.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds.settings_fragment, container, false);

        titleView = view.findViewById(ViewIds.settings_recycler_menu_text);
        titleView.setText(AppStrings.settingsLabel);
        listView = view.findViewById(ViewIds.listView);

        // The cast requires the host to be a HomeActivity; getActivity returns null while the
        // fragment is detached, and only the typeface step below checks for that.
        final HomeActivity mainActivity = (HomeActivity) getActivity();

        // Initialize our own empty header and footer view

        // Apply proper margin to first header view
        View headerSpacingView = new View(getActivity());
        // Zero dp gives a zero-pixel spacer; with a header present, ListView positions run one
        // ahead of adapter positions, but getView still receives adapter positions 0 to 7.
        headerSpacingView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int)AppStrings.dpToPx(Objects.requireNonNull(getActivity()), 0)));
        listView.addHeaderView(headerSpacingView);


        LayoutInflater activityInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        View footer = activityInflater.inflate(LayoutIds.settings_footer_view, null, false);

        // padding
        footer.setPadding(0, (int)AppStrings.dpToPx(getActivity(), 20), 0, (int)AppStrings.dpToPx(getActivity(), 70));

        //Initialize restore button

        Button restoreButton = footer.findViewById(ViewIds.restore_button);
        restoreButton.setBackgroundResource(DrawableIds.restoreButtonBackground);
        restoreButton.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.restoreButtonText));

        restoreButton.setText(AppStrings.restorePurchaseLabel);

        if (mainActivity!=null) {
            restoreButton.setTypeface(mainActivity.typefaceBold);
        }

        restoreButton.setOnClickListener(v -> onRestoreClicked(mainActivity,v));

        //Initialize fb button
        ImageButton fbButton = footer.findViewById(ViewIds.fb_button);

        fbButton.setOnClickListener(v -> {
            EventLogger.logEvent(mainActivity, "settings_fb_like_click");
            mainActivity.openFacebookLike();
        });

        // The footer is added before setAdapter, the order that older ListView versions required
        // for footers.
        listView.addFooterView(footer);

        //Initialize settings


        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Activity.getPreferences uses a private file named after the activity class, so all reads
        // and writes here share HomeActivity's preferences.
        prefsEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();

        //Check if Facebook application is installed
        try {
            // A NameNotFoundException means the Facebook app cannot be found, which also happens
            // when package-visibility rules hide it; the button is then hidden.
            getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException ex) {
            //Uninstalled

            fbButton.setVisibility(View.GONE);
        }

        settingsAdapter = new SettingsAdapter();



        listView.setAdapter(settingsAdapter);

        ///////////////////////////////////////////////////////////////////////////
        //Set up SlidingMenu

        FrameLayout menuFrame = view.findViewById(ViewIds.settings_recycler_menu);
        slidingMenu = new SlidingMenu(getActivity());
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(DimenIds.slidingMenuOffset);
        slidingMenu.menuBackground = DrawableIds.menuBackground; // Background image of the menu
        slidingMenu.setFadeDegree(0.35f);


        slidingMenu.attach(this, 1, menuFrame, false);
        // Set the behind view (SlidingMenu)
        slidingMenu.setMenu(LayoutIds.settings_submenu, -1, this);

        // After a submenu closes, notifyDataSetChanged rebinds every row, so labels and switches
        // re-read any values the submenu stored.
        slidingMenu.setOnClosedListener(this::refreshAdapter);

        // Set the on click listener for behind view
        slidingMenu.setOnContentClickListener(closeMenu -> {
            // When the flag is true the menu is closed first, and the title and button are those
            // of the settings again. In either case the four value labels are re-read from
            // preferences.
            if (closeMenu) {
                titleView.setText(AppStrings.settingsLabel);
                menuButton.setImageResource(DrawableIds.closeIcon);
                menuButton.setTag(1);
                slidingMenu.toggle();
            }
            settingsAdapter.setBackgroundLabel(listView);
            settingsAdapter.setDelayEndingLabel(listView);
            settingsAdapter.setPlayCountLabel(listView);
            settingsAdapter.setAwakenLabel(listView);
        });

        // Assigned after the content-click lambda that uses it; that lambda runs only on a later
        // click, by which time this field is set.
        menuButton = view.findViewById(ViewIds.menu_button);
        // Starts at 1, so the first click closes the settings rather than going back.
        menuButton.setTag(1);

        // Tag 1 closes the settings, tag 2 goes back from a submenu
        menuButton.setOnClickListener(v -> {

            // Any exception, such as a NullPointerException from a null activity or
            // settingsDialog, is caught and printed instead of reaching the click dispatcher.
            try {

                if ((int)v.getTag() == 1){
                    EventLogger.logEvent(mainActivity, "settings_close_btn_click");
                    mainActivity.settingsDialog.dismiss();
                }else{
                    titleView.setText(AppStrings.settingsLabel);
                    menuButton.setImageResource(DrawableIds.closeIcon);
                    menuButton.setTag(1);

                    slidingMenu.toggle();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        });

        if (menuButton != null) {
            EventLogger.adjustForStatusBar(menuButton);
        }
        View topDivider = view.findViewById(ViewIds.settingsTopDivider);
        if (topDivider != null) {
            EventLogger.adjustForStatusBar(topDivider);
        }

        ///////////////////////////////////////////////////////////////////////////

        return view;
    }

    /** Entry for the Wake At End submenu. */
    private void onAwakenClicked(HomeActivity mainActivity, View v) {
        // Every submenu entry follows the same order: log, call setMenu with its own code, store
        // pendingTitle, then call showSubmenuTitleLater; the title must be stored first because
        // the delayed task reads it.
        EventLogger.logEvent(mainActivity, "settings_awaken_menu_click");

        slidingMenu.setMenu(LayoutIds.settings_submenu, 14, this);

        pendingTitle = AppStrings.wakeAtEndLabel;

        settingsAdapter.showSubmenuTitleLater();

    }

    /** Entry for Audio Instructions submenu. */
    private void onInstructionsClicked(HomeActivity mainActivity, View v) {
        EventLogger.logEvent(mainActivity, "settings_instructions_menu_click");

        slidingMenu.setMenu(LayoutIds.settings_submenu, 12, this);

        pendingTitle = AppStrings.inductionLabel;

        settingsAdapter.showSubmenuTitleLater();
    }

    /** Entry for Background Music submenu. */
    private void onBackgroundMusicClicked(HomeActivity mainActivity, View v) {
        EventLogger.logEvent(mainActivity, "settings_bg_music_menu_click");

        slidingMenu.setMenu(LayoutIds.settings_submenu, 10, this);

        pendingTitle = AppStrings.backgroundSoundLabel;

        settingsAdapter.showSubmenuTitleLater();

    }

    /** Entry for Delay Ending submenu. */
    private void onDelayEndingClicked(HomeActivity mainActivity, View v) {
        EventLogger.logEvent(mainActivity, "settings_delay_ending_menu_click");

        slidingMenu.setMenu(LayoutIds.settings_submenu, 11, this);

        pendingTitle = AppStrings.delayEndLabel;

        settingsAdapter.showSubmenuTitleLater();

    }

    /** Entry for Extend Listen Count submenu. */
    private void onPlayCountClicked(HomeActivity mainActivity, View v) {
        EventLogger.logEvent(mainActivity, "settings_play_count_menu_click");

        slidingMenu.setMenu(LayoutIds.settings_submenu, 13, this);

        pendingTitle = AppStrings.listenCountLabel;

        settingsAdapter.showSubmenuTitleLater();

    }

    /** Entry for restoring previous purchases from the Settings screen. */
    private void onRestoreClicked(HomeActivity mainActivity, View v) {
        // Logged before the Pro check, so both the toast path and the restore path are counted.
        EventLogger.logEvent(mainActivity, "settings_restore_btn_click");
        // Pro is already unlocked: only show a toast.
        boolean purchasedPro = prefs.getBoolean(SettingsConstants.purchasedProKey, false);

        // Only the stored Pro flag is checked; no billing query runs when it is already true.
        if (purchasedPro) {
            Toast.makeText(getActivity(),AppStrings.advancedAvailableMessage, Toast.LENGTH_SHORT).show();
        } else {
            //Call the method to restore the purchases
            prefsEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            // The showRestoreToast flag is written before startBillingRestore is called, and apply
            // makes it readable from this SharedPreferences instance at once.
            prefsEditor.putBoolean("showRestoreToast", true);
            prefsEditor.apply();

            //Invoke querying
            ((HomeActivity) getActivity()).startBillingRestore();
        }

    }


    @Override
    public void onResume(){
        super.onResume();
    }

    public ServicePlayer getServicePlayer() {
        // requireNonNull throws a NullPointerException right away when the fragment is detached.
        return ((HomeActivity) Objects.requireNonNull(getActivity())).getServicePlayer();
    }

    public void reloadData(){

        Log.d("CVB_LOG:","ReloadData()");
        // A fresh adapter, rather than notifyDataSetChanged, makes the ListView drop and rebind
        // every row; when detached, getActivity is null and the resulting exception is caught and
        // printed.
        try {
            prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
            prefsEditor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            settingsAdapter= new SettingsAdapter();

            listView.setAdapter(settingsAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void refreshAdapter(){
        // Rebinds the visible rows with the same adapter; getView re-reads preferences for each
        // one.
        settingsAdapter.notifyDataSetChanged();
    }

    // Enables the booster if the purchase was started from its switch, then reloads the list.
    public void onUserPurchased(){
        // Only a purchase started from the booster row turns the booster on; purchases started
        // elsewhere just reload the list.
        if ( purchasePending) {
            prefsEditor.putBoolean(SettingsConstants.hypnoticEnabledKey, true);
            prefsEditor.apply();
            if(getActivity() != null) {
                ShopController shopController = ((HomeActivity) getActivity()).shopController;
                shopController.prepareBooster();

                // The booster starts only when the shop controller is playing, the session has
                // started and the primary controller is playing; otherwise prepareBooster is the
                // last step taken.
                if (shopController.isPlaying() && shopController.isSessionStarted() && (getServicePlayer().getPrimaryController().isPlaying())){

                    shopController.startBooster();
                }
            }
        }
        // Cleared on every call, so a repeated purchase callback cannot enable the booster a
        // second time.
        purchasePending = false;
        Log.d("CVB_LOG:","userPurchased()");
        // Rebuilds the rows so the unlocked switches show their stored values.
        reloadData();
    }

    // Callbacks from UnlockDialog

    @Override
    public void onNegative(boolean done, int dialogId) {

    }

    /**
     * Called once the user confirms changing a setting mid-session. dialogId tells which setting to
     * flip.
     */
    @Override
    public void onPositive(boolean done, int dialogId) {

        // Runs when the user confirms the dialog; restoreSwitchLater has already reset the switch
        // to its old value, so the stored value is toggled here instead of being taken from the
        // switch.
        HomeActivity mainActivity = (HomeActivity) Objects.requireNonNull(getActivity());
        ShopController shopController = mainActivity.shopController;

        if (dialogId == SettingsConstants.instructionsDialogId) {
            // Negates the stored value with true as the default: a stored true becomes false, and
            // an absent key also becomes false.
            prefsEditor.putBoolean(SettingsConstants.instructionsOnKey, !prefs.getBoolean(SettingsConstants.instructionsOnKey, true));
        }else if (dialogId == SettingsConstants.awakenDialogId){

            // Toggling awaken also resets the play count to 1 and marks the awaken track as not
            // yet played.
            prefsEditor.putBoolean(SettingsConstants.awakenOnKey, !prefs.getBoolean(SettingsConstants.awakenOnKey, true));
            prefsEditor.putInt(SettingsConstants.voiceLoopKey, 1);
            shopController.awakenPlayed = false;
        }

        // Any other dialog id skips both branches but still reaches apply and applySettings.
        prefsEditor.apply();

        shopController.applySettings();

        // Rebinds the rows so the switch and labels show the new stored values.
        settingsAdapter.notifyDataSetChanged();
    }

    // Handles switch changes, unlock gates, dialogs, and player side effects.
    private class SettingsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed row count; each position from 0 to 7 is tied to one setting in getView, which
            // is why getItem and getItemId return placeholders.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Shows the submenu title and back button once the menu has moved.
        public void showSubmenuTitleLater(){

            // The task runs on the main thread 300 ms after the caller's setMenu call; it sets the
            // pending title, shows the back icon, sets tag 2 so the next click goes back, and
            // opens the menu.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() ->
                    {
                        titleView.setText(pendingTitle);
                        menuButton.setImageResource(DrawableIds.backIcon);
                        menuButton.setTag(2);
                        slidingMenu.toggle();

                    }
                    , 300 );

        }


        public void setAwakenLabel(View view) {

            // findViewWithTag searches the whole tree it is given, so this works both on one row
            // from getView and on the whole ListView from the content-click listener; if no bound
            // row carries the tag, nothing changes.
            TextView valueText = view.findViewWithTag("TAG_TEXT_AWAKEN");
            if (valueText != null) {
                // With the default true, an absent key shows ON.
                if (prefs.getBoolean(SettingsConstants.awakenOnKey, true)) {
                    valueText.setText(AppStrings.onLabel.toUpperCase());
                } else {
                    valueText.setText(AppStrings.offLabel.toUpperCase());
                }

                valueText.setVisibility(View.VISIBLE);
            }
        }

        public void setBackgroundLabel(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_BACKGROUND");
            if (valueText != null) {
                valueText.setVisibility(View.VISIBLE);
                // Read through a new getPreferences call rather than the prefs field; both read
                // the same activity preferences.
                String selectedMusic = getActivity().getPreferences(Context.MODE_PRIVATE).getString(SettingsConstants.backgroundMusicKey, AppStrings.whoEmbracesYou);
                valueText.setText(selectedMusic);
                // Uppercasing goes through the view's text, so a stored name such as "Rain" is
                // shown as "RAIN".
                valueText.setText(valueText.getText().toString().toUpperCase());
            }
        }

        public void setDelayEndingLabel(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_DELAY_ENDING");
            if (valueText != null) {
                valueText.setVisibility(View.VISIBLE);
                String delayName = getActivity().getPreferences(Context.MODE_PRIVATE).getString(SettingsConstants.backgroundDelayNameKey, AppStrings.noneLabel);
                // For the hours choice the label shows the picker count formatted by
                // EventLogger.formatHours, so a picker value of 2 shows formatHours(2); any other
                // name is shown as stored, and both are uppercased afterwards.
                if (delayName.equals(AppStrings.hoursLabel)) {
                    int currentValue = prefs.getInt(SettingsConstants.backgroundDelayPickerKey, 0);
                    valueText.setText(EventLogger.formatHours(currentValue));
                } else {
                    valueText.setText(delayName);
                }

                valueText.setText(valueText.getText().toString().toUpperCase());

            }
        }

        public void setPlayCountLabel(View view) {
            TextView valueText = view.findViewWithTag("TAG_TEXT_PLAY_COUNT");
            if (valueText != null) {
                valueText.setVisibility(View.VISIBLE);
                // Defaults to 1 when absent. -1 maps to the loop label and 1 to 3 to their own
                // labels; any other count, such as 5, is shown as the digits "5".
                int currentValue = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(SettingsConstants.voiceLoopKey, 1);

                if (currentValue == -1) {
                    valueText.setText(AppStrings.loopLabel.toUpperCase());
                } else if (currentValue == 1) {
                    valueText.setText(AppStrings.value1.toUpperCase());
                } else if (currentValue == 2) {
                    valueText.setText(AppStrings.value2.toUpperCase());
                } else if (currentValue == 3) {
                    valueText.setText(AppStrings.value3.toUpperCase());
                } else {
                    valueText.setText(String.valueOf(currentValue));
                }

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView recycles rows, so a convertView may come from any other position; every
            // property that some position changes is reset below before the row is filled.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(LayoutIds.settings_main_list_item_view, null);
            }

            // Initialize the container and clear its onClick listener
            RelativeLayout container = rowView.findViewById(ViewIds.container);
            // Only rows 1, 2, 4, 5 and 6 set a new click listener, so clearing it stops a recycled
            // row from opening another row's submenu.
            container.setOnClickListener(null);
            // Undoes the one-pixel height and GONE visibility that rows 1 and 7 use when hidden,
            // in case this view was one of them.
            rowView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
            rowView.setVisibility(View.VISIBLE);
            // Initialize the title TextView
            TextView titleText = rowView.findViewById(ViewIds.titleText);
            final HomeActivity mainActivity = (HomeActivity) getActivity();

            // Typefaces come from the host activity, so rows can only be bound while the fragment
            // is attached.
            titleText.setTypeface(mainActivity.typefaceMedium);

            // Initialize and hide the subTitle TextView
            TextView subTitleText = rowView.findViewById(ViewIds.subTitleText);
            subTitleText.setVisibility(View.GONE);
            subTitleText.setTypeface(mainActivity.typefaceLight);

            // Initialize and hide the learnMoreText TextView
            TextView learnMoreText = rowView.findViewById(ViewIds.learnMoreText);
            // OR-ing keeps the existing paint flags and adds the underline.
            learnMoreText.setPaintFlags(learnMoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            learnMoreText.setVisibility(View.GONE);
            learnMoreText.setOnClickListener(null);
            // Swaps the non-breaking-space entity for a plain space, since setText with a plain
            // string shows "&nbsp;" literally.
            learnMoreText.setText(AppStrings.learnMoreLabel.replace("&nbsp;", " "));

            // Initialize and hide the valueText TextView
            TextView valueText = rowView.findViewById(ViewIds.valueText);
            valueText.setVisibility(View.INVISIBLE);
            // Clearing the tag stops a recycled row from being found by the label setters under
            // its old tag.
            valueText.setTag(null);
            valueText.setTypeface(mainActivity.typefaceMedium);

            // Initialize and hide the imageMenu ImageView
            ImageView imageMenu = rowView.findViewById(ViewIds.imageMenu);
            imageMenu.setVisibility(View.INVISIBLE);

            // Initialize and make the mainSwitch Switch visible
            MySwitch mainSwitch = rowView.findViewById(ViewIds.mainSwitch);
            mainSwitch.setSwitchTypeface(mainActivity.typefaceMedium);
            mainSwitch.setVisibility(View.VISIBLE);
            mainSwitch.setTextOn(AppStrings.onLabel.toUpperCase());
            mainSwitch.setTextOff(AppStrings.offLabel.toUpperCase());

            // Rows 0, 3 and 7 keep the switch; the other rows hide it and show a value text and a
            // menu image instead.
            if (position ==  0) {
                titleText.setText(AppStrings.audioInstructionsLabel);
                mainSwitch.setChecked(prefs.getBoolean(SettingsConstants.instructionsOnKey, true));
            }

            if ( position == 3) {
                titleText.setText(AppStrings.hypnoticAcceleratorLabel);

                mainSwitch.setChecked(prefs.getBoolean(SettingsConstants.hypnoticEnabledKey, true));
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(AppStrings.binauralDescription);
            }

            if (position ==   4) {
                titleText.setText(AppStrings.wakeAtEndLabel);

                mainSwitch.setVisibility(View.INVISIBLE);
                valueText.setVisibility(View.VISIBLE);
                valueText.setTag("TAG_TEXT_AWAKEN");
                setAwakenLabel(rowView);
                imageMenu.setVisibility(View.VISIBLE);

                container.setOnClickListener(view -> onAwakenClicked(mainActivity,view));
            }

            if (position ==   1) {
                titleText.setText(AppStrings.inductionLabel);

                mainSwitch.setVisibility(View.INVISIBLE);
                valueText.setVisibility(View.VISIBLE);

                // This local prefs shadows the field and reads the same activity preferences.
                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
                String selectedInduction = prefs.getString(SettingsConstants.inductionMusicKey, AppStrings.muscleRelaxLabel);
                valueText.setText(selectedInduction);

                valueText.setText(valueText.getText().toString().toUpperCase());
                imageMenu.setVisibility(View.VISIBLE);


                container.setOnClickListener(view -> onInstructionsClicked(mainActivity,view));

                // When AppStrings.counter is 0 the row is collapsed to one pixel and set to GONE,
                // so the adapter keeps eight positions while this one takes no visible space.
                if (AppStrings.counter == 0){
                    rowView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 1));
                    rowView.setVisibility(View.GONE);
                }

            }

            if (position ==  2) {
                titleText.setText(AppStrings.backgroundSoundLabel);

                mainSwitch.setVisibility(View.INVISIBLE);

                valueText.setTag("TAG_TEXT_BACKGROUND");
                // setBackgroundLabel makes valueText visible itself, which is why this branch does
                // not.
                setBackgroundLabel(rowView);

                imageMenu.setVisibility(View.VISIBLE);
                container.setOnClickListener(view -> onBackgroundMusicClicked(mainActivity,view));
            }

            if (position ==  5) {
                titleText.setText(AppStrings.delayEndLabel);
                mainSwitch.setVisibility(View.INVISIBLE);

                valueText.setTag("TAG_TEXT_DELAY_ENDING");
                setDelayEndingLabel(rowView);

                imageMenu.setVisibility(View.VISIBLE);
                container.setOnClickListener(view -> onDelayEndingClicked(mainActivity,view));

            }

            if (position ==  6) {
                titleText.setText(AppStrings.listenCountLabel);
                mainSwitch.setVisibility(View.INVISIBLE);

                valueText.setTag("TAG_TEXT_PLAY_COUNT");
                setPlayCountLabel(rowView);

                imageMenu.setVisibility(View.VISIBLE);
                container.setOnClickListener(view -> onPlayCountClicked(mainActivity,view));
            }

            if (position ==  7) {
                Log.d("CVB_LOG:","Position 7");
                titleText.setText(AppStrings.shareRequestLabel);
                // With the default true, the switch shows on until the user turns it off.
                mainSwitch.setChecked(prefs.getBoolean(SettingsConstants.shareStripEnabledKey, true));

                // Show the subtitleText TextView and set its text
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(AppStrings.shareInviteText);

                // Uses the same one-pixel, GONE collapse unless the show flag is stored as true;
                // with the default false the row stays hidden.
                if (!prefs.getBoolean(SettingsConstants.toShowShareSwitchKey, false)) {
                    rowView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 1));
                    rowView.setVisibility(View.GONE);
                }
            }

            // Clears any checked-change listener; the row reacts only through the change-attempt
            // listener set next, which is rebuilt on each bind so it captures this row's position
            // and switch.
            mainSwitch.setOnCheckedChangeListener(null);

            // Rows other than 0, 3 and 7 match no branch, so an attempt on them reaches only the
            // final apply.
            mainSwitch.setOnChangeAttemptListener(isChecked -> {
                Log.d("CVB_LOG:","ChangeAttempted");
                AppStrings.logWarning(" checked change " + isChecked);
                // Grab the current home activity and give up if it's not attached.

                HomeActivity currentActivity = (HomeActivity) getActivity();
                // The callback can run after the fragment has detached, when getActivity is null,
                // and then returns without writing anything.
                if(currentActivity == null) {
                    return;
                }

                ShopController shopController = currentActivity.shopController;

                // Read at attempt time, so a purchase that finished after the row was bound is
                // taken into account.
                boolean purchasedPro = prefs.getBoolean(SettingsConstants.purchasedProKey, false);

                if (position == 0) {
                    if (!purchasedPro) {
                        EventLogger.logEvent(mainActivity, "settings_inst_opened_unlock_popup");
                        // The switch is reset 400 ms later to the stored value, default true, so
                        // the locked switch goes back to what is saved.
                        restoreSwitchLater(mainSwitch, SettingsConstants.instructionsOnKey, true);
                        // False, so finishing this purchase does not make onUserPurchased turn on
                        // the booster.
                        purchasePending = false;
                        launchPurchase();
                    } else {
                        if (shopController.isSessionStarted()) {
                            // The tag "100" stops a second dialog while one is shown; the switch
                            // is reverted, and the change is made only if the user confirms,
                            // through onPositive with instructionsDialogId.
                            if (SettingsFragment.this.getParentFragmentManager().findFragmentByTag("100") == null) {
                                UnlockDialog dialog = new UnlockDialog(SettingsFragment.this, AppStrings.audioChangeNote, SettingsConstants.instructionsDialogId,false);
                                dialog.show(SettingsFragment.this.getParentFragmentManager(), "100");
                                restoreSwitchLater(mainSwitch, SettingsConstants.instructionsOnKey, true);
                            }
                        } else {
                            // Outside a session the new state is written at once and applySettings
                            // applies it.
                            prefsEditor.putBoolean(SettingsConstants.instructionsOnKey, isChecked);
                            prefsEditor.apply();
                            shopController.applySettings();
                        }
                    }
                } else if (position == 3) {
                    if (!purchasedPro) {
                        EventLogger.logEvent(mainActivity, "settings_booster_opened_unlock_popup");
                        // Reverted with default false, and purchasePending is set so that
                        // onUserPurchased enables the booster after a successful purchase.
                        restoreSwitchLater(mainSwitch, SettingsConstants.hypnoticEnabledKey, false);

                        purchasePending = true;
                        launchPurchase();

                    } else {
                        prefsEditor.putBoolean(SettingsConstants.hypnoticEnabledKey, isChecked);
                        prefsEditor.apply();

                        shopController.updateBooster();

                        if (!isChecked) {

                            // Turning the booster off stops the secondary track if one exists; a
                            // null track means there is nothing to stop.
                            if (getServicePlayer().getSecondaryTrack()!= null){

                                getServicePlayer().getSecondaryTrack().stop();
                            }

                        } else {
                            shopController.prepareBooster();
                            // The booster starts only if something is audible now: the voice
                            // player, which plays the induction and the session in turn.
                            if (shopController.isPlaying() && shopController.isSessionStarted() && getServicePlayer().getPrimaryController().isPlaying()) {
                                shopController.startBooster();
                            }
                        }
                    }
                } else if (position == 7) {
                    prefsEditor.putBoolean(SettingsConstants.shareStripEnabledKey, isChecked);
                    prefsEditor.apply();
                }
                prefsEditor.apply();
            });

            return rowView;
        }
    }

    // Pops up the Pro unlock flow from the current screen.
    private void launchPurchase() {
        ((HomeActivity) Objects.requireNonNull(getActivity())).openUnlock();
    }

    // Resets a switch to its stored state after a short delay.
    private void restoreSwitchLater(MySwitch mainSwitch, String isOnKey, boolean defaultValue) {
        // A main-looper handler runs the reset on the UI thread after the current event is
        // handled, reading the stored value when it runs rather than when it was scheduled.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> restoreSwitchState(mainSwitch, isOnKey, defaultValue), 400);
    }

    // Restores a switch state from stored preferences.
    private void restoreSwitchState(MySwitch mainSwitch, String isOnKey, boolean defaultValue) {
        // With no stored value the switch takes defaultValue; for example, the instructions row
        // passes true, so it shows on.
        mainSwitch.setChecked(prefs.getBoolean(isOnKey, defaultValue));
    }
}
