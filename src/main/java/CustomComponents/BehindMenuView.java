package CustomComponents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.elneria.endanxiety.fragments.App;
import com.elneria.endanxiety.fragments.AppStrings;
import com.elneria.endanxiety.fragments.HomeActivity;
import com.elneria.endanxiety.fragments.HoursPickerDialogFragment;
import com.elneria.endanxiety.fragments.R;
import com.elneria.endanxiety.fragments.ServicePlayer;
import com.elneria.endanxiety.fragments.SettingsConstants;
import com.elneria.endanxiety.fragments.SettingsFragment;
import com.elneria.endanxiety.fragments.ShopController;
import com.elneria.endanxiety.fragments.SwipeRevealLayout;
import com.elneria.endanxiety.fragments.SwipeRevealManager;
import com.elneria.endanxiety.fragments.UnlockDialog;

import java.util.ArrayList;

import util.EventLogger;

/**
 * UnlockListener receives the confirm and cancel answers of every UnlockDialog opened here, told
 * apart by dialog id; OnValueChangeListener receives the hours picker; SwipeListener receives the
 * music rows' reveal events so closing a swiped row can stop a running preview.
 */
public class BehindMenuView extends ViewGroup implements UnlockDialog.UnlockListener, NumberPicker.OnValueChangeListener, SwipeRevealLayout.SwipeListener {
    private static final String TAG = "CustomViewBehind";

    /**
     * Values for mode, set through setMode. The int field starts at 0, so an unset mode behaves as
     * SLIDING_LEFT in every geometry method.
     */
    private static final int SLIDING_LEFT = 0;
    private static final int SLIDING_RIGHT = 1;
    private static final int SLIDING_BOTH = 2;

    /**
     * Values for touchMode, read by isTouchAllowed; the field starts at TOUCHMODE_MARGIN.
     */
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * Values for the type passed to configureMenu. The three list kinds not tested by name there
     * (delay, play count and any other number) all get the delay lists, so the play count menu
     * also owns delayValues and delayLabels, which resetAwakenSettings and onPositive read at
     * index 0.
     */
    private static final int MENU_MUSIC = 10;
    private static final int MENU_DELAY = 11;
    private static final int MENU_INDUCTION = 12;
    private static final int MENU_PLAY_COUNT = 13;
    private static final int MENU_AWAKEN = 14;

    // Length of a background music preview and the point where it starts fading out.
    private static final long PREVIEW_DURATION_MS = 100000L;
    private static final long FADE_OUT_START_MS = 90000L;

    /**
     * One of the SLIDING_ constants; decides which side the behind content is on in every offset,
     * drawing and touch method.
     */
    private int mode;
    private boolean fadeEnabled;
    /**
     * Multiplier applied in scrollBehind to the above view's position; at 0 the behind content
     * does not follow the slide at all.
     */
    private float scrollScale;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;
    private int shadowWidth;
    /**
     * Darkness of the fade overlay, kept in 0 to 1 by setFadeDegree.
     */
    private float fadeDegree;
    private boolean selectorEnabled = true;
    private Bitmap selectorBitmap;
    /**
     * Kept in step with its custom_behind_selected_tag by setSelectedView, so drawSelector can
     * test the tag before drawing.
     */
    private View selectedView;
    /**
     * The footer inflated for the awaken, delay or play count list; in the play count list it
     * holds switchContainer, so hiding it hides the repeat-induction switch too.
     */
    private View footerView;
    private MenuAdapter adapter;
    private CustomViewAbove customViewAbove;
    private View content;
    private View secondaryContent;
    /**
     * Pixels taken off this view's width when sizing and placing content and secondaryContent.
     */
    private int widthOffset;
    /**
     * When false, onInterceptTouchEvent and onTouchEvent both return true, so every touch stops
     * here and no list row receives it.
     */
    private boolean childrenEnabled;
    private SlidingMenu.OnMenuListener callback;
    private SettingsFragment host;
    /**
     * One of the MENU_ constants, set by configureMenu; the adapter's count, row layout and
     * binding and the item click handler all branch on it.
     */
    private int menuType;
    ListView listView;
    /**
     * Raw lists cast at each use. musicTitles is filled only for the music menu, multiLabels and
     * multiValues for induction, playCounts for play count; reading one in another menu finds
     * null.
     */
    private ArrayList musicTitles, delayValues, playCounts, multiLabels, multiValues;
    private ArrayList delayLabels;
    private int touchMode = TOUCHMODE_MARGIN;
    private final Paint fadePaint = new Paint();
    /**
     * 48 dp converted to pixels for the current display, e.g. 96 px at a density of 2.0;
     * isInMarginArea uses it as the width of the edge band.
     */
    private int marginThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
            .getDisplayMetrics());
    private MySwitch wakeAtEndSwitch, repeatInductionSwitch;
    /**
     * Tracks open and closed state of the music rows by position string, so a recycled row view
     * shows the state of the position it is bound to.
     */
    private final SwipeRevealManager viewState = new SwipeRevealManager();
    /**
     * Set first thing in onItemClick and read later by onPositive and resetAwakenSettings, after a
     * dialog has come back, to know which row was chosen.
     */
    private int selectedIndex;
    /**
     * Preview player; configureMenu replaces it with a new TrackPlayer on every call.
     */
    public TrackPlayer player;
    /**
     * The hours picker; its openerDialogId tells onValueChange which confirmed dialog opened it.
     */
    HoursPickerDialogFragment timePicker;
    LinearLayout switchContainer;
    /**
     * Row whose preview is playing or about to start. 0 means none, which works because row 0 of
     * the music list is the none row and has no play button.
     */
    int pendingIndex;
    /**
     * Row whose play button was pressed while other audio was playing; onPositive copies it into
     * pendingIndex once the restart is confirmed.
     */
    int clickedIndex;
    Typeface boldTypeface;
    Typeface mediumTypeface;
    /**
     * Requests set by click handlers and consumed by getView for the row at pendingIndex:
     * startPending starts a fresh preview, stopPending stops the player.
     */
    boolean startPending, stopPending;
    /**
     * Makes the countdown start the fade-out only once per preview; reset when a preview starts
     * and when the countdown finishes.
     */
    boolean fadeTriggered;
    CountDownTimer fadeTimer;
    /**
     * Milliseconds the current preview has run, taken from the countdown; getView turns it into
     * the wheel's starting fraction.
     */
    float fadeElapsed;
    Handler fadeHandler;
    Runnable fadeInRunnable;
    Handler fadeOutHandler;
    Runnable fadeOutRunnable;
    /**
     * Last volume computed by whichever fade runnable ran most recently; both fades write it.
     */
    double volume;


    public BehindMenuView(Context context) {
        this(context, null);
    }

    public BehindMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Runs when the wake-at-end switch is flipped, with on as the requested state. With a session
     * started it only asks (wakeAtEndChangeDialogId), and onPositive flips awakenOnKey. Without a
     * session it writes directly unless this would turn wake-up on while voiceLoopKey is -1: with
     * voiceLoopKey -1 and awakenOnKey false, on = true opens awakenDialogId instead, whose confirm
     * also sets the loop back to 1.
     */
    private void applyWakeAtEndToggle(boolean on) {
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);

        if (sp.getBoolean(SettingsConstants.purchasedProKey, false)) {

            if (shopController.isSessionStarted()) {
                // All UnlockDialogs here share the tag "100", so this check keeps a second dialog
                // from stacking on one already shown.
                if (host.getFragmentManager().findFragmentByTag("100") == null) {
                    new UnlockDialog(this, AppStrings.wakeAtEndChangeNote, SettingsConstants.wakeAtEndChangeDialogId, false).show(host.getParentFragmentManager(), "100");
                }
            } else if (sp.getInt(SettingsConstants.voiceLoopKey, 1) != -1 || sp.getBoolean(SettingsConstants.awakenOnKey, true)) {
                // Written before applySettings because SharedPreferences.apply updates the
                // in-memory values at once, so the controller reads the new state.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(SettingsConstants.awakenOnKey, on);
                editor.apply();
                shopController.applySettings();
                wakeAtEndSwitch.setChecked(on);
                adapter.notifyDataSetChanged();
            } else if (host.getFragmentManager().findFragmentByTag("100") == null) {
                // This dialog is reached only with voiceLoopKey at -1 and awakenOnKey false; the
                // true argument differs from the session-started dialog above.
                new UnlockDialog(this, AppStrings.wakeAtEndNeedsLoopOff, SettingsConstants.awakenDialogId, true).show(host.getParentFragmentManager(), "100");
            }
        } else {
            // Without the purchase the switch is set to the opposite of the requested state and
            // the unlock screen opens instead.
            wakeAtEndSwitch.setChecked(!on);
            closeAfterDelay(homeActivity);
        }
    }


    /**
     * Same structure as applyRepeatInductionToggle's wake-up twin but without a loop check: with
     * the purchase and no session it stores repeatInductionKey at once; during a session it asks
     * with repeatInductionDialogId and leaves the switch in its attempted state, which onPositive
     * stores and onNegative inverts.
     */
    private void applyRepeatInductionToggle(boolean on) {
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);

        if (sp.getBoolean(SettingsConstants.purchasedProKey, false)) {

            if (shopController.isSessionStarted()) {
                if (host.getFragmentManager().findFragmentByTag("100") == null) {
                    new UnlockDialog(this, AppStrings.repeatInductionNote, SettingsConstants.repeatInductionDialogId, false).show(host.getParentFragmentManager(), "100");
                }
            } else {
                // Stores the requested state and mirrors it on the switch so list and switch
                // agree.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(SettingsConstants.repeatInductionKey, on);
                editor.apply();
                shopController.applySettings();
                repeatInductionSwitch.setChecked(on);
            }
        } else {
            repeatInductionSwitch.setChecked(!on);
            closeAfterDelay(homeActivity);
        }
    }


    /**
     * Called when the loop row is chosen outside a session. Loop clears the wake-up sound and the
     * end delay, so if either is set (awakenOnKey defaults to true) the user confirms through
     * loopDisablesDialogId, whose onPositive calls resetAwakenSettings; otherwise nothing is lost
     * and the reset happens at once.
     */
    private void confirmLoopChoice() {
        SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean audioEnabled = sp.getBoolean(SettingsConstants.awakenOnKey, true);
        boolean hasDelay = sp.getInt(SettingsConstants.backgroundDelayKey, 0) != 0;
        if (audioEnabled || hasDelay) {
            new UnlockDialog(this, AppStrings.loopDisablesNote, SettingsConstants.loopDisablesDialogId, true).show(host.getParentFragmentManager(), "100");
        } else {
            resetAwakenSettings();
        }
    }


    /**
     * Applies the play count at selectedIndex and clears what loop excludes: awakenOnKey false and
     * the delay reset to index 0 of delayValues and delayLabels. Reached only from the play count
     * menu, whose configureMenu branch also builds the delay lists.
     */
    private void resetAwakenSettings() {
        int value = (int) playCounts.get(selectedIndex);
        SharedPreferences.Editor editor = host.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(SettingsConstants.awakenOnKey, false);
        editor.putInt(SettingsConstants.backgroundDelayKey, (int) delayValues.get(0));
        editor.putString(SettingsConstants.backgroundDelayNameKey, (String) delayLabels.get(0));
        editor.putInt(SettingsConstants.voiceLoopKey, value);
        // Shows the repeat-induction switch only when the count is above 1 or is loop: 1 hides it,
        // 2, 3 and -1 show it.
        switchContainer.setVisibility(value <= 1 && value != -1 ? View.INVISIBLE : View.VISIBLE);
        editor.apply();
        adapter.notifyDataSetChanged();
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        // Cleared before applySettings, as on every path here that changes voiceLoopKey.
        shopController.repeatStarted = false;
        shopController.applySettings();
        if (callback != null)
            callback.onMenuChanged(false);
    }


    /**
     * Notifies the callback with true, then after 400 ms on the main looper opens the unlock
     * screen. Every path that finds no purchase flag ends here.
     */
    private void closeAfterDelay(HomeActivity homeActivity) {
        if (callback != null)
            callback.onMenuChanged(true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                homeActivity.openUnlock();
            }
        }, 400);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


    /**
     * Width of the content child, not of this view; every offset and scroll computation uses it,
     * and it is 0 until content has been laid out.
     */
    public int getBehindWidth() {
        return content.getWidth();
    }


    public View getContent() {
        return content;
    }


    public int getMarginThreshold() {
        return marginThreshold;
    }


    public int getMode() {
        return mode;
    }


    public float getScrollScale() {
        return scrollScale;
    }


    public View getSecondaryContent() {
        return secondaryContent;
    }


    public ServicePlayer getServiceBinder() {
        return host.getServicePlayer();
    }


    /**
     * Centres the selector bitmap on the selected view. Example: top 200, view height 100 and
     * bitmap height 40 give 200 + (100 - 40) / 2 = 230; integer division drops a half pixel.
     */
    private int getSelectorTop() {
        int y = selectedView.getTop();
        y += (selectedView.getHeight() - selectorBitmap.getHeight()) / 2;
        return y;
    }


    @Override
    public void onNegative(boolean done, int dialogId) {
        // For wakeAtEndChangeDialogId and awakenDialogId nothing has been written yet, so a redraw
        // from the preferences restores the rows. For repeatInductionDialogId, onNegative inverts
        // the switch and onPositive stores its current state, so the switch holds the attempted
        // value while the dialog is open.
        if (dialogId != SettingsConstants.wakeAtEndChangeDialogId && dialogId != SettingsConstants.awakenDialogId) {
            if (dialogId == SettingsConstants.repeatInductionDialogId) {
                boolean currentVal = repeatInductionSwitch.isChecked();
                repeatInductionSwitch.setChecked(!currentVal);
            }
        } else {
            Log.d(TAG, "Awaken: selected switch " + "Cancel" + done);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPositive(boolean done, int dialogId) {
        // Each dialogId resumes a change that was held back for confirmation, and selectedIndex
        // still holds the row picked in onItemClick. loopDisablesDialogId returns early because
        // resetAwakenSettings notifies the callback itself. The list is redrawn at the end only
        // when done is true.
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Delay change confirmed during a session. The custom hours row (value -1) opens the
        // picker and leaves the write to onValueChange; any other row is stored directly and, if
        // the loop was on, voiceLoopKey goes back to 1.
        if (dialogId == SettingsConstants.delayEndChangeDialogId) {
            if ((int) delayValues.get(selectedIndex) == -1) {
                timePicker = new HoursPickerDialogFragment();
                timePicker.setValueChangeListener(this);
                timePicker.show(host.getFragmentManager(), "time picker");
                // Set after show; onValueChange reads it only when the user moves the picker, so
                // the id is in place by then.
                timePicker.openerDialogId = SettingsConstants.delayEndChangeDialogId;
            } else {
                editor.putInt(SettingsConstants.backgroundDelayKey, (int) delayValues.get(selectedIndex));
                editor.putString(SettingsConstants.backgroundDelayNameKey, (String) delayLabels.get(selectedIndex));
                int currentLoop = sp.getInt(SettingsConstants.voiceLoopKey, 1);
                if (currentLoop == -1) {
                    shopController.repeatStarted = false;
                    editor.putInt(SettingsConstants.voiceLoopKey, 1);
                }
                editor.apply();
                shopController.applySettings();
            }
        } else if (dialogId == SettingsConstants.inductionChangeDialogId) {
            // Label and track file are written from the same index, because multiLabels and
            // multiValues are built in matching order.
            editor.putString(SettingsConstants.inductionMusicKey, (String) multiLabels.get(selectedIndex));
            editor.putString(SettingsConstants.inductionValueKey, (String) multiValues.get(selectedIndex));
            editor.apply();
            shopController.applySettings();
        } else if (dialogId == SettingsConstants.listenCountChangeDialogId) {
            // Play count confirmed during a session; the loop row is handled here too rather than
            // through confirmLoopChoice.
            int loopValue = (int) playCounts.get(selectedIndex);
            editor.putInt(SettingsConstants.voiceLoopKey, loopValue);
            // In the play count menu footerView is the footer holding switchContainer, so this
            // applies the same visibility rule as resetAwakenSettings, using INVISIBLE instead of
            // GONE.
            footerView.setVisibility(loopValue <= 1 && loopValue != -1 ? View.INVISIBLE : View.VISIBLE);
            // Loop (-1) and the end delay or wake-up setting exclude each other. Choosing loop
            // turns awakenOnKey off and resets the delay to index 0. Setting a delay or turning
            // awakenOnKey on while looping puts voiceLoopKey back to 1 (delayEndChangeDialogId,
            // delayEndNeedsLoopOffDialogId, wakeAtEndChangeDialogId, awakenDialogId).
            if (loopValue == -1) {
                editor.putBoolean(SettingsConstants.awakenOnKey, false);
                editor.putInt(SettingsConstants.backgroundDelayKey, (int) delayValues.get(0));
                editor.putString(SettingsConstants.backgroundDelayNameKey, (String) delayLabels.get(0));
            }
            editor.apply();
            shopController.repeatStarted = false;
            shopController.applySettings();
        } else if (dialogId == SettingsConstants.loopDisablesDialogId) {
            // resetAwakenSettings notifies the callback and redraws itself, so the shared ending
            // below is skipped.
            resetAwakenSettings();
            return;
        } else {

            if (dialogId == SettingsConstants.delayEndNeedsLoopOffDialogId) {

                // Like the session delay change above, but this dialog is shown only while
                // looping, so voiceLoopKey is set back to 1 without checking.
                if ((int) delayValues.get(selectedIndex) == -1) {
                    timePicker = new HoursPickerDialogFragment();
                    timePicker.setValueChangeListener(this);
                    timePicker.show(host.getFragmentManager(), "time picker");
                    timePicker.openerDialogId = SettingsConstants.delayEndNeedsLoopOffDialogId;
                } else {
                    editor.putInt(SettingsConstants.backgroundDelayKey, (int) delayValues.get(selectedIndex));
                    editor.putString(SettingsConstants.backgroundDelayNameKey, (String) delayLabels.get(selectedIndex));
                    shopController.repeatStarted = false;
                    editor.putInt(SettingsConstants.voiceLoopKey, 1);
                    editor.apply();
                    shopController.applySettings();
                }

            } else if (dialogId == SettingsConstants.repeatInductionDialogId) {

                Log.d(TAG, "Awaken: Is Yes? " + done);

                // The switch already shows the attempted state while the dialog is open, so that
                // state is what gets stored.
                boolean isNowOn = repeatInductionSwitch.isChecked();
                repeatInductionSwitch.setChecked(isNowOn);
                editor.putBoolean(SettingsConstants.repeatInductionKey, isNowOn);
                editor.apply();
                shopController.applySettings();
            } else if (dialogId == SettingsConstants.backgroundSoundRestartDialogId) {
                // The restart is confirmed: flags set here are acted on by getView when the row is
                // redrawn, which the list refresh at the end does when done is true.
                shopController.applySettings();
                startPending = true;
                pendingIndex = clickedIndex;
            } else if (dialogId == SettingsConstants.awakenAfterEndingDialogId) {

                // Row 1 stores false and row 2 stores true for awakenAfterEndingKey; row 0, the
                // header, changes nothing but settings are still applied.
                if (selectedIndex == 1) {
                    editor.putBoolean(SettingsConstants.awakenAfterEndingKey, false);
                } else if (selectedIndex == 2) {
                    editor.putBoolean(SettingsConstants.awakenAfterEndingKey, true);
                }
                editor.apply();
                shopController.applySettings();

            } else if (dialogId == SettingsConstants.wakeAtEndChangeDialogId) {
                // Flips the stored value rather than reading the switch, so the result does not
                // depend on what the switch shows.
                boolean isCurrentlyOn = sp.getBoolean(SettingsConstants.awakenOnKey, true);
                Log.d(TAG, "Awaken: selected switch " + isCurrentlyOn);
                editor.putBoolean(SettingsConstants.awakenOnKey, !isCurrentlyOn);

                int loopVal = sp.getInt(SettingsConstants.voiceLoopKey, 1);
                if (loopVal == -1) {
                    shopController.repeatStarted = false;
                    editor.putInt(SettingsConstants.voiceLoopKey, 1);
                }

                editor.apply();
                shopController.applySettings();
                host.reloadData();
            } else if (dialogId == SettingsConstants.awakenDialogId) {
                Log.d(TAG, "Awaken: Audio Loop ");

                // Shown only while looping with wake-up off, so flipping turns it on and the loop
                // is set back to 1 unconditionally.
                String key = SettingsConstants.awakenOnKey;
                boolean currentState = sp.getBoolean(key, true);
                editor.putBoolean(key, !currentState);
                editor.putInt(SettingsConstants.voiceLoopKey, 1);
                editor.apply();
                shopController.repeatStarted = false;
                shopController.applySettings();
                host.reloadData();
            }
        }

        // Every branch except the loop reset ends here: the callback hears false, and the list is
        // redrawn only when done is true.
        if (callback != null)
            callback.onMenuChanged(false);
        if (done)
            adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With children disabled every touch is taken from the list; with them enabled this
        // returns false and touches reach the rows.
        return !childrenEnabled;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children sit at the left edge and overlap; which one shows is decided by visibility
        // in setMode and scrollBehind. Example: width 1080 with widthOffset 200 gives children 880
        // px wide.
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width - widthOffset, height);
        if (secondaryContent != null)
            secondaryContent.layout(0, 0, width - widthOffset, height);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes the full size its parent offers; a default of 0 applies only when the
        // spec is UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children are measured against the width less widthOffset, matching the bounds onLayout
        // gives them.
        final int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width - widthOffset);
        final int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
        content.measure(contentWidth, contentHeight);
        if (secondaryContent != null)
            secondaryContent.measure(contentWidth, contentHeight);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !childrenEnabled;
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Called for each change of the hours picker. The picker value goes to
        // backgroundDelayPickerKey and the delay is set to the last entry of delayValues, the -1
        // custom hours row, with its label. Example: choosing 3 stores 3 and a delay of -1, and
        // the delay list then shows formatHours(3) on the custom row.
        int value = picker.getValue();
        SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SettingsConstants.backgroundDelayPickerKey, value);

        // Depends on the custom hours entry being last in delayValues and delayLabels, as
        // configureMenu builds them.
        int lastIndex = delayValues.size() - 1;
        editor.putInt(SettingsConstants.backgroundDelayKey, (int) delayValues.get(lastIndex));
        editor.putString(SettingsConstants.backgroundDelayNameKey, (String) delayLabels.get(delayValues.size() - 1));
        editor.apply();

        // openerDialogId names the dialog that opened the picker. It is set back to 0 so a later
        // change is not taken for the same dialog. Any other value leads to updateSettings only.
        int selected = timePicker.openerDialogId;
        if (selected == SettingsConstants.delayEndChangeDialogId) {
            timePicker.openerDialogId = 0;
            int loopValue = sp.getInt(SettingsConstants.voiceLoopKey, 1);
            if (loopValue == -1) {
                shopController.repeatStarted = false;
                editor.putInt(SettingsConstants.voiceLoopKey, 1);
                editor.apply();
            }
            shopController.applySettings();
        } else if (selected == SettingsConstants.delayEndNeedsLoopOffDialogId) {
            timePicker.openerDialogId = 0;
            shopController.repeatStarted = false;
            editor.putInt(SettingsConstants.voiceLoopKey, 1);
            editor.apply();
            shopController.applySettings();
        } else {
            // Picker opened from a row click, which sets no opener id, so only updateSettings
            // runs.
            shopController.updateSettings();
        }
        // Redraws so the custom row shows the new hours and takes the tick.
        adapter.notifyDataSetChanged();

        if (callback != null)
            callback.onMenuChanged(false);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        onVisibilityStateChanged(visibility);
    }


    void onVisibilityStateChanged(int visibility) {
        // Called for view and window visibility changes, including the setVisibility calls in
        // scrollBehind. Only hiding acts: the preview stops, the countdown is cancelled with
        // elapsed time reset, pending fade steps are removed, and the list redraws so the play
        // buttons come back.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            if (null != player && player.isPlaying()) {
                Log.d(TAG, "WHEEL1: Player Stopped ");
                player.stop();
            }

            if (null != fadeTimer) {
                fadeTimer.cancel();
                fadeElapsed = 0;
            }

            if (null != fadeHandler && null != fadeInRunnable) {
                fadeHandler.removeCallbacks(fadeInRunnable);
                // Clearing the field also ends the chain, because each fade step reposts itself
                // only while its field is non-null.
                fadeInRunnable = null;
            }

            if (null != fadeOutHandler && null != fadeOutRunnable) {
                fadeOutHandler.removeCallbacks(fadeOutRunnable);
                fadeOutRunnable = null;
            }
            // Null before configureMenu has built the adapter, since visibility events can arrive
            // earlier.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        onVisibilityStateChanged(visibility);
    }


    /**
     * ArrayAdapter used without its own item storage: getCount reads the list for menuType and
     * getView binds rows straight from those lists and the preferences, so getItem and getItemId
     * carry no data.
     */
    private class MenuAdapter extends ArrayAdapter {
        /**
         * Loaded once per adapter on the first non-music row; in the music menu it stays null and
         * titles there get setTypeface(null).
         */
        Typeface romanTypeface;

        @Override
        public int getCount() {
            if (menuType == MENU_MUSIC) {
                return musicTitles.size();
            } else if (menuType == MENU_DELAY) {
                return delayLabels.size();
            } else if (menuType == MENU_PLAY_COUNT) {
                return playCounts.size();
            } else if (menuType == MENU_INDUCTION) {
                return multiLabels.size();
            } else if (menuType == MENU_AWAKEN) {
                // The awaken menu has a fixed header row and two option rows.
                return 3;
            }
            return 0;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        public MenuAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }


        /**
         * Recycled rows are reused; only music rows carry an ItemHolder tag, which is safe to read
         * back because one adapter serves one menuType. After the shared lookups each menu binds
         * its own rows and ticks the one matching the stored preference.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ItemHolder holder = null;

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) host.getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Music rows sit inside a swipe layout whose events come back to this class
                // through the SwipeListener methods.
                if (menuType == MENU_MUSIC) {
                    v = inflater.inflate(R.layout.list_row_layout, null);
                    holder = new ItemHolder();
                    holder.swipeLayout = v.findViewById(R.id.swipe_layout);
                    holder.rowView = v.findViewById(R.id.row_view);
                    v.setTag(holder);
                    holder.swipeLayout.setSwipeListener(BehindMenuView.this);
                } else {
                    v = inflater.inflate(R.layout.music_menu_list_row, null);
                    if (romanTypeface == null) {
                        romanTypeface = Typeface.createFromAsset(host.getActivity().getAssets(), "HelveticaNeueLTStd-Roman.otf");
                    }
                }
            } else {
                // A recycled music row already has its holder; other menus look their views up
                // again below.
                if (menuType == MENU_MUSIC) {
                    holder = (ItemHolder) v.getTag();
                }
            }

            SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);

            TextView title = v.findViewById(R.id.musicmenu_title_tv);
            title.setTypeface(romanTypeface);
            ImageView tick = v.findViewById(R.id.music_menu_tick_iv);
            // wakeAtEndSwitch is the switch of the row bound last at position 0, the awaken menu's
            // header.
            if (position == 0)
                wakeAtEndSwitch = v.findViewById(R.id.music_menu_awaken_sw);
            ImageView playView = v.findViewById(R.id.play_image_view);
            ProgressWheel progressWheel = v.findViewById(R.id.progress_wheel);

            if (menuType == MENU_MUSIC) {
                // Keyed by position, which is how configureMenu can lock row "0" and open and
                // close row "2".
                viewState.bind(holder.swipeLayout, "" + position);
                holder.rowView.setTag(position);
                // rowView's tag holds the position, which onMusicItemClicked reads; as a clickable
                // view it handles its own clicks instead of the list's item click listener.
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMusicItemClicked(v);
                    }
                });

                // The default selection when nothing is stored is whoEmbracesYou.
                final String item = (String) musicTitles.get(position);
                title.setText(item);
                String selectedMusic = host.getActivity().getPreferences(Context.MODE_PRIVATE).getString(SettingsConstants.backgroundMusicKey, AppStrings.whoEmbracesYou);
                playView.setVisibility(View.VISIBLE);
                // The none row is shorter and has no play button or wheel, so it can never become
                // pendingIndex.
                if (item.equals(AppStrings.noneLabel)) {
                    ViewGroup.LayoutParams params = title.getLayoutParams();
                    params.height = BehindMenuView.this.getResources().getDimensionPixelSize(R.dimen.list_row_layout_height_1);
                    title.setLayoutParams(params);
                    playView.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                } else {
                    // Only the row at pendingIndex drives the player and wheel; every other row
                    // falls to the plain play state below, so one preview row exists at a time.
                    if (pendingIndex > 0 && pendingIndex == position) {

                        try {

                            Log.d(TAG, "CVB_LOG: Child Index = " + position);
                            progressWheel.setVisibility(View.VISIBLE);
                            // A wheel not yet full restarts from the elapsed fraction and runs
                            // towards full. Example: fadeElapsed 25000 of 100000 starts it at
                            // 0.25, then setProgress(1.0f) moves it on at spin speed 0.01. A full
                            // wheel is hidden.
                            if (progressWheel.getProgress() < 1) {
                                progressWheel.stopSpinning();
                                progressWheel.setInstantProgress(fadeElapsed / PREVIEW_DURATION_MS);
                                progressWheel.setProgress(1.0f);
                                progressWheel.setSpinSpeed(0.01f);

                            } else {
                                progressWheel.stopSpinning();
                                progressWheel.setVisibility(View.GONE);
                                Log.d(TAG, "WHEEL1: Wheel Stopped" );
                            }
                            // Starting a preview first stops anything already running: player,
                            // countdown and both fade chains. It then resets the wheel and elapsed
                            // time before loading the new track, so an old fade cannot act on the
                            // new preview.
                            if (startPending) {
                                startPending = false;
                                if (null != player)
                                    player.stop();
                                if (null != fadeTimer)
                                    fadeTimer.cancel();

                                if (null != fadeHandler && null != fadeInRunnable) {
                                    fadeHandler.removeCallbacks(fadeInRunnable);
                                    fadeInRunnable = null;
                                }

                                if (null != fadeOutHandler && null != fadeOutRunnable) {
                                    fadeOutHandler.removeCallbacks(fadeOutRunnable);
                                    fadeOutRunnable = null;
                                }
                                fadeTriggered = false;
                                progressWheel.setInstantProgress(0.0f);
                                progressWheel.setProgress(1.0f);
                                progressWheel.setSpinSpeed(0.01f);
                                fadeElapsed = 0;
                                // fadeTimer exists only in the music menu, the only menu that
                                // reaches this code.
                                fadeTimer.start();
                                Log.d(TAG, "CVB_LOG: Progress started = " + position);
                                Log.d(TAG, "CVB_LOG: Starting Track = " + EventLogger.getTrackPath(item));
                                // Track path derived from the row title by
                                // EventLogger.getTrackPath.
                                player.load(App.getContext(), EventLogger.getTrackPath(item));
                                player.prepare();
                                // Looping keeps the track going until the countdown's fade-out or
                                // finish stops it.
                                player.setLooping(true);
                                startFadeIn();
                                progressWheel.setCallback(new ProgressWheel.ProgressCallback() {
                                    @Override
                                    public void onProgressUpdate(float progress) {
                                    }
                                });
                            }

                            // Set by the pause button or by closing a swiped row; consumed here so
                            // the stop happens once.
                            if (stopPending) {
                                stopPending = false;
                                player.stop();
                                Log.d(TAG, "CVB_LOG: Player Stop = " + EventLogger.getTrackPath(item));
                            }

                            // The icon and the play_image_view tag follow the real player state,
                            // and the click handler reads that tag as "play" or "stop"; when
                            // nothing plays the wheel and countdown are shut down as well.
                            if (player.isPlaying()) {
                                playView.setImageResource(R.drawable.pause);
                                playView.setTag(R.id.play_image_view, "stop");
                            } else {
                                playView.setImageResource(R.drawable.play);
                                playView.setTag(R.id.play_image_view, "play");
                                progressWheel.stopSpinning();
                                progressWheel.setVisibility(View.GONE);
                                fadeTimer.cancel();
                                player.stop();
                                Log.d(TAG, "CVB_LOG: Is Stopped = " + position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Rows other than pendingIndex always offer play, whatever the player is
                        // doing.
                        playView.setImageResource(R.drawable.play);
                        playView.setTag(R.id.play_image_view, "play");
                        progressWheel.setVisibility(View.GONE);
                    }
                    // Two tags share this view: the plain tag is the row position for the click
                    // handler, the keyed tag is the play or stop state.
                    playView.setTag(position);
                    playView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "CVB_LOG: Click ");

                            // The keyed tag was set on the previous bind of this row, so a click
                            // acts on the state the user saw.
                            if (v.getTag(R.id.play_image_view).equals("play")) {
                                boolean startPendingClick = false;
                                // If the service is already playing voice or background audio, the
                                // preview waits for confirmation (backgroundSoundRestartDialogId).
                                // onPositive then copies clickedIndex into pendingIndex and sets
                                // startPending.
                                if (null != getServiceBinder().getPrimaryController() && getServiceBinder().getPrimaryController().isPlaying()) {
                                    startPendingClick = true;
                                } else if (null != getServiceBinder().getPrimaryTrack() && getServiceBinder().getPrimaryTrack().isPlaying()) {
                                    startPendingClick = true;
                                }
                                if (startPendingClick) {
                                    clickedIndex = (int) v.getTag();
                                    new UnlockDialog(BehindMenuView.this, AppStrings.backgroundSoundRestartNote, SettingsConstants.backgroundSoundRestartDialogId, false).show(host.getParentFragmentManager(), "100");
                                    return;
                                } else {
                                    // Nothing else is playing, so the preview is requested at once
                                    // and starts on the redraw below.
                                    pendingIndex = (int) v.getTag();
                                    startPending = true;
                                }

                            } else if (v.getTag(R.id.play_image_view).equals("stop")) {
                                // Stopping is deferred too: the redraw lets getView call
                                // player.stop for pendingIndex.
                                stopPending = true;
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // Compared without case against the stored title to highlight the chosen track.
                if (selectedMusic.equalsIgnoreCase(item)) {
                    v.findViewById(R.id.row_view).setBackgroundColor(Color.parseColor("#3384A4"));
                    tick.setVisibility(View.VISIBLE);
                    tick.setImageResource(R.drawable.tick);
                } else {
                    v.findViewById(R.id.row_view).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightPurple));
                    tick.setVisibility(View.INVISIBLE);
                }
            } else {
                if (menuType == MENU_DELAY) {
                    // delayValues and delayLabels share positions, so each row's value comes from
                    // the same index as its label.
                    title.setText((String) delayLabels.get(position));
                    Integer delay = (Integer) delayValues.get(position);
                    Integer backgroundDelay = host.getActivity().getPreferences(Context.MODE_PRIVATE).getInt(SettingsConstants.backgroundDelayKey, 0);
                    // The picked hours show only on the custom row and only while the stored delay
                    // is -1; the hours come from backgroundDelayPickerKey.
                    if (delay.equals(backgroundDelay) && backgroundDelay.equals(-1)) {
                        TextView delayText = v.findViewById(R.id.delay_tv);
                        delayText.setVisibility(View.VISIBLE);
                        int index = sp.getInt(SettingsConstants.backgroundDelayPickerKey, 0);
                        delayText.setText(EventLogger.formatHours(index));
                    } else {
                        TextView delayText = v.findViewById(R.id.delay_tv);
                        delayText.setVisibility(View.GONE);
                    }
                    // equals compares the boxed values by number. Example: a stored 600 ticks the
                    // row at index 2.
                    if (delay.equals(backgroundDelay)) {
                        v.setBackgroundColor(Color.parseColor("#15ffffff"));
                        tick.setVisibility(View.VISIBLE);
                    } else {
                        v.setBackgroundColor(Color.parseColor("#00000000"));
                        tick.setVisibility(View.INVISIBLE);
                    }
                } else if (menuType == MENU_INDUCTION) {
                    // The stored label defaults to muscleRelaxLabel, so with nothing saved the
                    // first row is ticked.
                    final String item = (String) multiLabels.get(position);
                    title.setText(item);
                    String selectedMusic = host.getActivity().getPreferences(Context.MODE_PRIVATE).getString(SettingsConstants.inductionMusicKey, AppStrings.muscleRelaxLabel);
                    if (selectedMusic.equalsIgnoreCase(item)) {
                        v.setBackgroundColor(Color.parseColor("#25ffffff"));
                        tick.setVisibility(View.VISIBLE);
                    } else {
                        v.setBackgroundColor(Color.parseColor("#00000000"));
                        tick.setVisibility(View.INVISIBLE);
                    }
                } else if (menuType == MENU_PLAY_COUNT) {
                    // Counts 1, 2 and 3 and loop (-1) each get their own label; a value outside
                    // these would keep whatever text the recycled row held.
                    Integer count = (Integer) playCounts.get(position);
                    if (count == -1) {
                        title.setText(AppStrings.loopLabel);
                    } else if (count == 1) {
                        title.setText(AppStrings.value1);
                    } else if (count == 2) {
                        title.setText(AppStrings.value2);
                    } else if (count == 3) {
                        title.setText(AppStrings.value3);
                    }
                    // voiceLoopKey defaults to 1, so with nothing saved the first row is ticked.
                    Integer loopValue = host.getActivity().getPreferences(Context.MODE_PRIVATE).getInt(SettingsConstants.voiceLoopKey, 1);
                    if (count.equals(loopValue)) {
                        v.setBackgroundColor(Color.parseColor("#15ffffff"));
                        tick.setVisibility(View.VISIBLE);
                    } else {
                        v.setBackgroundColor(Color.parseColor("#00000000"));
                        tick.setVisibility(View.INVISIBLE);
                    }
                } else if (menuType == MENU_AWAKEN) {

                    // Rows start white, hidden-description and non-clickable so a recycled row
                    // carries nothing over; awakenAfterEndingKey false means the "before" option
                    // is chosen.
                    boolean awakenRepeat = host.getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(SettingsConstants.awakenAfterEndingKey, false);
                    TextView description = v.findViewById(R.id.music_menu_description_tv);
                    // A clickable row handles its own clicks and the list's item click listener
                    // does not fire for it. Row 0 is made clickable below, and rows 1 and 2 are
                    // too while wake-up is off, which keeps them out of onItemClick.
                    v.setClickable(false);
                    title.setTextColor(Color.WHITE);
                    title.setVisibility(View.VISIBLE);
                    description.setVisibility(View.GONE);

                    if (position == 0) {
                        // wakeAtEndSwitch was just taken from this same row view, so the switch
                        // being set up is the one shown.
                        v.setClickable(true);
                        title.setText(AppStrings.wakeAtEndLabel);
                        boolean audioState = sp.getBoolean(SettingsConstants.awakenOnKey, true);
                        // Switch state comes from awakenOnKey, default true, on every bind, which
                        // is what lets onNegative undo a refused change by redrawing.
                        wakeAtEndSwitch.setChecked(audioState);
                        wakeAtEndSwitch.setTextOn(AppStrings.onLabel.toUpperCase());
                        wakeAtEndSwitch.setTextOff(AppStrings.offLabel.toUpperCase());
                        wakeAtEndSwitch.setVisibility(View.VISIBLE);
                        wakeAtEndSwitch.setSwitchTypeface(mediumTypeface);
                        // The switch reports attempts here and applyWakeAtEndToggle decides
                        // whether to keep, refuse or confirm them.
                        wakeAtEndSwitch.setOnChangeAttemptListener(new MySwitch.OnChangeAttemptListener() {
                            @Override
                            public void onChangeAttempt(boolean checked) {
                                applyWakeAtEndToggle(checked);
                            }
                        });

                        description.setText(AppStrings.wakeUpSoundDescription + "\n\n\n" + AppStrings.delayEndOnHeader);
                        description.setVisibility(View.VISIBLE);
                        // The footer note follows the chosen option: repeat note when
                        // awakenAfterEndingKey is true, before note otherwise.
                        TextView footer = footerView.findViewById(R.id.music_menu_footer_tv);
                        if (awakenRepeat)
                            footer.setText(AppStrings.wakeEndRepeatNote);
                        else
                            footer.setText(AppStrings.wakeBeforeNote);

                    } else if (position == 1)
                        title.setText(AppStrings.wakeBeforeLabel);
                    else if (position == 2)
                        title.setText(AppStrings.wakeAfterLabel);


                    // The tick marks the option matching awakenAfterEndingKey; row 0 never gets
                    // one.
                    if (position == 1 && !awakenRepeat) {
                        v.setBackgroundColor(Color.parseColor("#15ffffff"));
                        tick.setVisibility(View.VISIBLE);
                    } else if (position == 2 && awakenRepeat) {
                        v.setBackgroundColor(Color.parseColor("#15ffffff"));
                        tick.setVisibility(View.VISIBLE);
                    } else {
                        v.setBackgroundColor(Color.parseColor("#00000000"));
                        tick.setVisibility(View.INVISIBLE);
                    }
                    if (position == 1 || position == 2) {
                        // With wake-up off the two options keep their tick choice but show the
                        // outline image and the accent colour instead of the tick.
                        boolean awakenOn = sp.getBoolean(SettingsConstants.awakenOnKey, true);
                        if (!awakenOn) {
                            v.setClickable(true);
                            v.setBackgroundColor(Color.parseColor("#00000000"));
                            title.setTextColor(Color.parseColor("#4295a6"));
                            tick.setImageResource(R.drawable.outline);
                        } else {
                            tick.setImageResource(R.drawable.tick);
                        }
                    }
                }
            }
            return v;

        }

        /**
         * Holds the views a recycled music row needs again, stored in the row's tag.
         */
        private class ItemHolder {
            View rowView;
            SwipeRevealLayout swipeLayout;
        }

    }

    public void drawFade(View child, Canvas canvas, float percentOpen) {
        // With fading off nothing is drawn.
        if (!fadeEnabled)
            return;

        // Darkest when closed and clear when fully open. Example: fadeDegree 0.5 and percentOpen
        // 0.25 give alpha 0.5 * 255 * 0.75 = 95.6, cut to 95.
        final int alpha = (int) (fadeDegree * 255 * Math.abs(1 - percentOpen));
        fadePaint.setColor(Color.argb(alpha, 0, 0, 0));

        int left = 0;
        int right = 0;
        // The dark strip is one behind width wide, beside the child edge facing the menu; both
        // mode darkens each side, the left one through the extra drawRect.
        if (mode == SLIDING_LEFT) {
            left = child.getLeft() - getBehindWidth();
            right = child.getLeft();
        } else if (mode == SLIDING_RIGHT) {
            left = child.getRight();
            right = child.getRight() + getBehindWidth();
        } else if (mode == SLIDING_BOTH) {
            canvas.drawRect(child.getLeft() - getBehindWidth(), 0, child.getLeft(), getHeight(), fadePaint);
            left = child.getRight();
            right = child.getRight() + getBehindWidth();
        }
        canvas.drawRect(left, 0, right, getHeight(), fadePaint);
    }

    public void drawSelector(View child, Canvas canvas,
                             float percentOpen) {

        // With the selector off nothing is drawn.
        if (!selectorEnabled)
            return;

        // setSelectedView tags the view whenever it stores it, so a stored view always has the tag
        // this checks.
        if (selectorBitmap != null && selectedView != null
                && ((String) selectedView.getTag(R.id.custom_behind_selected_tag))
                .equals(BehindMenuView.SELECTED_VIEW_BEHIND_TAG)) {

            // Saved and restored around the clip so the clip does not affect later drawing on this
            // canvas.
            canvas.save();

            // The selector is clipped to the part of the menu revealed so far.
            int offset = (int) (selectorBitmap.getWidth() * percentOpen);

            // The visible part grows with percentOpen. Example: a 40 px bitmap at 0.5 gives a 20
            // px clip left of the child; drawn 20 px left of the child edge, only its left half
            // shows. Both mode draws no selector.
            if (mode == SLIDING_LEFT) {
                int left = child.getLeft();
                int right = left;
                left = left - offset;
                canvas.clipRect(left, 0, right, getHeight());
                canvas.drawBitmap(selectorBitmap, left, getSelectorTop(), null);
            } else if (mode == SLIDING_RIGHT) {
                // Same idea mirrored: the bitmap ends at the clip's right edge, so its right part
                // appears first as the menu opens.
                final int left = child.getRight();
                final int right = left + offset;
                canvas.clipRect(left, 0, right, getHeight());
                canvas.drawBitmap(selectorBitmap, right - selectorBitmap.getWidth(),
                        getSelectorTop(), null);
            }

            canvas.restore();
        }
    }

    public void drawShadow(View child, Canvas canvas) {
        // Nothing is drawn without a drawable or with a width of 0 or less.
        if (shadowDrawable == null || shadowWidth <= 0)
            return;

        int left = 0;
        // The strip sits just outside the child edge next to the menu: left of the child for left
        // mode, right of it for right mode.
        if (mode == SLIDING_LEFT) {
            left = child.getLeft() - shadowWidth;
        } else if (mode == SLIDING_RIGHT) {
            left = child.getRight();
        } else if (mode == SLIDING_BOTH) {
            // Both mode adds the secondary shadow on the right edge when one is set; the primary
            // shadow then goes on the left.
            if (secondaryShadowDrawable != null) {
                int right = child.getRight();
                secondaryShadowDrawable.setBounds(right, 0, right + shadowWidth, getHeight());
                secondaryShadowDrawable.draw(canvas);
            }
            left = child.getLeft() - shadowWidth;
        }
        shadowDrawable.setBounds(left, 0, left + shadowWidth, getHeight());
        shadowDrawable.draw(canvas);
    }

    public void scrollBehind(View above, int xpos, int pagerScrollX) {

        // Visible by default; each mode hides the view when the above view no longer reveals it.
        int vis = View.VISIBLE;

        // Left mode: hidden once xpos reaches above.getLeft(). Example with behind width 800 and
        // scrollScale 0.33: xpos -800 scrolls to 0 and xpos -400 to 132, so the menu moves at a
        // third of the slide.
        if (mode == SLIDING_LEFT) {
            if (xpos >= above.getLeft()) {
                vis = View.INVISIBLE;
            }
            scrollTo((int) ((xpos + getBehindWidth()) * scrollScale), pagerScrollX);
        } else if (mode == SLIDING_RIGHT) {
            if (xpos <= above.getLeft()) {
                vis = View.INVISIBLE;
            }
            // Right mode, anchored at behindWidth - width. Example with width 1080, behind width
            // 800 and scrollScale 0.33: xpos 800 gives -280 and xpos 400 gives -280 - 132 = -412.
            scrollTo((int) ((getBehindWidth() - getWidth()) + (xpos - getBehindWidth())
                    * scrollScale), pagerScrollX);
        } else if (mode == SLIDING_BOTH) {
            // Both mode shows only the side being revealed: content left of the above view,
            // secondaryContent right of it.
            content.setVisibility(xpos >= above.getLeft() ? View.INVISIBLE
                    : View.VISIBLE);
            secondaryContent.setVisibility(xpos <= above.getLeft() ? View.INVISIBLE
                    : View.VISIBLE);
            // Both mode hides the whole view only at exactly xpos 0.
            if (xpos == 0) {
                vis = View.INVISIBLE;
            }
            // The left or right formula is picked by the side the above view has moved to.
            if (xpos <= above.getLeft()) {
                scrollTo((int) ((xpos + getBehindWidth()) * scrollScale), pagerScrollX);
            } else {
                scrollTo((int) ((getBehindWidth() - getWidth()) + (xpos - getBehindWidth())
                        * scrollScale), pagerScrollX);
            }
        }

        if (vis == INVISIBLE)
            Log.v(TAG, "behind INVISIBLE");
        // Hiding this view also stops any music preview through onVisibilityStateChanged.
        setVisibility(vis);
    }


    /**
     * Left and both modes return above.getLeft() - behind width, right mode returns
     * above.getLeft(), and any other mode 0.
     */
    public int getClosedOffset(View above) {
        if (mode == SLIDING_LEFT || mode == SLIDING_BOTH)
            return above.getLeft() - getBehindWidth();
        else if (mode == SLIDING_RIGHT) {
            return above.getLeft();
        }
        return 0;
    }


    /**
     * Left mode returns above.getLeft(), right and both modes return above.getLeft() + behind
     * width, and any other mode 0.
     */
    public int getOpenedOffset(View above) {
        if (mode == SLIDING_LEFT)
            return above.getLeft();
        else if (mode == SLIDING_RIGHT || mode == SLIDING_BOTH) {
            return above.getLeft() + getBehindWidth();
        }
        return 0;
    }


    /**
     * Per mode: left maps 0 to left - behind width and 2 to left. Right maps 0 to left and 2 to
     * left + behind width. Both maps 0 and 2 to minus and plus behind width. Any other case
     * returns above.getLeft().
     */
    public int getTargetOffset(View above, int position) {
        if (mode == SLIDING_LEFT) {
            if (position == 0)
                return above.getLeft() - getBehindWidth();
            else if (position == 2)
                return above.getLeft();
        } else if (mode == SLIDING_RIGHT) {
            if (position == 0)
                return above.getLeft();
            else if (position == 2) {
                return above.getLeft() + getBehindWidth();
            }
        } else if (mode == SLIDING_BOTH) {
            if (position == 0)
                return above.getLeft() - getBehindWidth();
            else if (position == 2)
                return above.getLeft() + getBehindWidth();
        }
        return above.getLeft();
    }


    /**
     * Clamps to 0, 1 or 2, then removes the side a one-sided mode lacks. Example: left mode 5
     * becomes 2 and then 0; right mode -3 becomes 0 and then 2; 1 stays 1 in every mode.
     */
    public int getValidPosition(int position) {
        if (position > 1) {
            position = 2;
        } else if (position < 1) {
            position = 0;
        }
        if (mode == SLIDING_LEFT && position > 1) {
            position = 0;
        } else if (mode == SLIDING_RIGHT && position < 1) {
            position = 2;
        }
        return position;
    }


    /**
     * Bands marginThreshold pixels wide inside the above view's left and/or right edge, ends
     * included. Example: left 0 and threshold 96 accept x from 0 to 96 in left mode; any other
     * mode value returns false.
     */
    public boolean isInMarginArea(View above, int xvalue) {
        int left = above.getLeft();
        int right = above.getRight();
        if (mode == SLIDING_LEFT) {
            return xvalue >= left && xvalue <= left + marginThreshold;
        } else if (mode == SLIDING_RIGHT) {
            return xvalue <= right && xvalue >= right - marginThreshold;
        } else if (mode == SLIDING_BOTH) {
            return (xvalue >= left && xvalue <= left + marginThreshold)
                    || (xvalue <= right && xvalue >= right - marginThreshold);
        }
        return false;
    }


    /**
     * Left opens on a positive dx, right on a negative one, both on any dx; canCloseWith mirrors
     * this.
     */
    public boolean canOpenWith(float dx) {
        if (mode == SLIDING_LEFT) {
            return dx > 0;
        } else if (mode == SLIDING_RIGHT) {
            return dx < 0;
        } else if (mode == SLIDING_BOTH) {
            return true;
        }
        return false;
    }


    /**
     * Left closes on a negative dx, right on a positive one, both on any dx, and an unknown mode
     * never closes.
     */
    public boolean canCloseWith(float dx) {
        if (mode == SLIDING_LEFT) {
            return dx < 0;
        } else if (mode == SLIDING_RIGHT) {
            return dx > 0;
        } else if (mode == SLIDING_BOTH) {
            return true;
        }
        return false;
    }


    /**
     * Margin mode defers to isWithinBehind; otherwise only TOUCHMODE_FULLSCREEN allows the touch,
     * and any other value refuses it.
     */
    public boolean isTouchAllowed(View above, int position, float x) {
        return (touchMode == TOUCHMODE_MARGIN) ? isWithinBehind(above, position, x)
                : touchMode == TOUCHMODE_FULLSCREEN;
    }


    /**
     * Left mode, or both mode at position 0, accepts x at or right of the above view's left edge;
     * right mode, or both mode at position 2, accepts x at or left of its right edge.
     */
    public boolean isWithinBehind(View above, int position, float x) {
        return ((mode == SLIDING_LEFT || (mode == SLIDING_BOTH && position == 0))
                && x >= above.getLeft())
                || ((mode == SLIDING_RIGHT || (mode == SLIDING_BOTH && position == 2))
                && x <= above.getRight());
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }


    /**
     * Replaces content with menu and rebuilds everything for the given type. Also resets
     * pendingIndex and fadeTriggered and makes a new TrackPlayer, so a reconfigured menu starts
     * with no preview. List setup, adapter and click handler are installed only if the menu has a
     * music_menu_list_view.
     */
    public void configureMenu(View menu, int type, SlidingMenu.OnMenuListener cb, SettingsFragment host) {

        // The old content is removed first so only one content child remains.
        if (content != null) {
            removeView(content);
        }
        this.menuType = type;
        this.host = host;
        this.callback = cb;
        content = menu;
        addView(content);
        pendingIndex = 0;
        // A new TrackPlayer is created on each call. The countdown is built only for the music
        // menu, which is why the visibility handler null-checks fadeTimer.
        player = new TrackPlayer(App.getContext());
        fadeTriggered = false;

        if (menuType == MENU_MUSIC) {
            // Mutual exclusion keeps one music row open at a time, and lockDrag("0") keeps the
            // none row from swiping.
            viewState.setMutualExclusive(true);
            viewState.lockDrag("0");

            // Row "2" opens at 800 ms and closes at 1200 ms, briefly showing that rows can be
            // swiped.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewState.open("2");
                }
            }, 800);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewState.close("2");
                }
            }, 1200);
            // A 100 second countdown with a 1 ms tick interval; it only measures the preview,
            // while the track itself loops in the player.
            fadeTimer = new CountDownTimer(PREVIEW_DURATION_MS, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed time is total minus remaining. Example: 10000 ms remaining gives
                    // 90000, not yet past FADE_OUT_START_MS; the next tick passes it and starts
                    // the fade-out once.
                    fadeElapsed = PREVIEW_DURATION_MS - millisUntilFinished;
                    if (fadeElapsed > FADE_OUT_START_MS && !fadeTriggered) {
                        fadeTriggered = true;
                        startFadeOut();
                    }
                }

                @Override
                public void onFinish() {
                    // At the end the preview is reset and stopped and the list redrawn, so the row
                    // goes back to play.
                    fadeElapsed = 0;
                    fadeTriggered = false;
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    adapter.notifyDataSetChanged();
                }
            };
        }

        listView = content.findViewById(R.id.music_menu_list_view);

        if (listView != null) {
            if (menuType == MENU_MUSIC) {

                // Row order matters: position 0 is the none row that pendingIndex uses as "no
                // preview", and titles are stored by position.
                musicTitles = new ArrayList();
                musicTitles.add(AppStrings.noneLabel);
                musicTitles.add(AppStrings.whoEmbracesYou);
                musicTitles.add(AppStrings.letGoLabel);
                musicTitles.add(AppStrings.driftLabel);
                musicTitles.add(AppStrings.floatLabel);
                musicTitles.add(AppStrings.streamLabel);
                musicTitles.add(AppStrings.beachLabel);
                musicTitles.add(AppStrings.rainLabel);
                // A blank footer view adds space below the last row.
                listView.addFooterView(new View(host.getActivity()));

            } else if (menuType == MENU_INDUCTION) {

                // Labels and track files are paired by index; both item clicks and onPositive
                // write the pair from one position.
                multiLabels = new ArrayList();
                multiLabels.add(AppStrings.muscleRelaxLabel);
                multiLabels.add(AppStrings.relaxingColorLabel);

                multiValues = new ArrayList();
                multiValues.add(SettingsConstants.inductionATrackFile);
                multiValues.add(SettingsConstants.inductionBTrackFile);

                // This footer is part of the menu layout, not a list footer, and is only made
                // visible.
                View v = content.findViewById(R.id.music_menu_footer_view);
                v.setVisibility(View.VISIBLE);
            } else if (menuType == MENU_AWAKEN) {
                LayoutInflater inflater = (LayoutInflater) host.getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Not selectable; getView writes its text when binding row 0.
                footerView = inflater.inflate(R.layout.music_menu_list_footer_view, null);
                listView.addFooterView(footerView, null, false);
            } else {
                // Built for the delay menu and also for the play count menu, which needs index 0
                // when loop resets the delay. -1 marks the custom hours row, which must stay last
                // for onValueChange.
                delayLabels = new ArrayList();
                delayLabels.add(AppStrings.noneLabel);
                delayLabels.add(AppStrings.fiveMinutesLabel);
                delayLabels.add(AppStrings.tenMinutesLabel);
                delayLabels.add(AppStrings.twentyMinutesLabel);
                delayLabels.add(AppStrings.thirtyMinutesLabel);
                delayLabels.add(AppStrings.hoursLabel);

                delayValues = new ArrayList();
                delayValues.add(0);
                delayValues.add(300);
                delayValues.add(600);
                delayValues.add(1200);
                delayValues.add(1800);
                delayValues.add(-1);

                if (menuType == MENU_DELAY) {

                    LayoutInflater inflater = (LayoutInflater) host.getActivity()
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                    // The delay footer only carries a fixed note.
                    footerView = inflater.inflate(R.layout.music_menu_list_footer_view, null);
                    TextView footerText = footerView.findViewById(R.id.music_menu_footer_tv);

                    footerText.setText(AppStrings.backgroundSoundNoteLong);
                    listView.addFooterView(footerView, null, false);
                } else {
                    // 1, 2 and 3 plays and -1 for loop; the loop value is checked by
                    // confirmLoopChoice, onPositive and the visibility rules.
                    playCounts = new ArrayList<>();
                    playCounts.add(1);
                    playCounts.add(2);
                    playCounts.add(3);
                    playCounts.add(-1);

                    LayoutInflater inflater = (LayoutInflater) host.getActivity()
                            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    footerView = inflater.inflate(R.layout.constant_switch_list_footer_view, null);

                    // Holds the repeat-induction switch that applyRepeatInductionToggle controls.
                    switchContainer = footerView.findViewById(R.id.loop_info_container);
                    SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);
                    TextView title = switchContainer.findViewById(R.id.constant_switch_title_tv);
                    title.setText(AppStrings.repeatInductionLabel);
                    if (AppStrings.languageCode.equalsIgnoreCase("DE") || AppStrings.languageCode.equalsIgnoreCase("RU"))
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    TextView description = switchContainer.findViewById(R.id.constant_switch_description_tv);
                    description.setText(AppStrings.inductionDescription);
                    // Switch state defaults to true when nothing is stored.
                    repeatInductionSwitch = switchContainer.findViewById(R.id.musicmenu_awaken_switch);
                    boolean repeatInduction = sp.getBoolean(SettingsConstants.repeatInductionKey, true);
                    repeatInductionSwitch.setChecked(repeatInduction);
                    repeatInductionSwitch.setTextOn(AppStrings.onLabel.toUpperCase());
                    repeatInductionSwitch.setTextOff(AppStrings.offLabel.toUpperCase());
                    repeatInductionSwitch.setSwitchTypeface(mediumTypeface);
                    repeatInductionSwitch.setOnChangeAttemptListener(new MySwitch.OnChangeAttemptListener() {
                        @Override
                        public void onChangeAttempt(boolean checked) {
                            applyRepeatInductionToggle(checked);
                        }
                    });

                    int value = host.getActivity().getPreferences(Context.MODE_PRIVATE).getInt(SettingsConstants.voiceLoopKey, 1);
                    // Shown only for a count above 1 or loop, and AppStrings.initialOne being 0
                    // hides it regardless.
                    switchContainer.setVisibility(value <= 1 && value != -1 ? View.GONE : VISIBLE);
                    if (AppStrings.initialOne == 0)
                        switchContainer.setVisibility(View.GONE);
                    listView.addFooterView(footerView, null, false);
                }
            }

            mediumTypeface = Typeface.createFromAsset(content.getResources().getAssets(), "HelveticaNeueLTStd-Md.otf");
            boldTypeface = Typeface.createFromAsset(content.getResources().getAssets(), "HelveticaNeueLTStd-Bd.otf");

            // The resource id is unused because getView inflates its own rows.
            adapter = new MenuAdapter(host.getActivity(), 0);
            listView.setAdapter(adapter);
            // Each menu follows the same order: no purchase leads to the unlock screen, a started
            // session leads to a confirming UnlockDialog, and otherwise the change is written at
            // once. Returns skip the shared redraw and callback at the end.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    Log.d(TAG, "CVB_LOG: Item Clicked = " + i);
                    // Stored before anything else so dialog answers arriving later still know the
                    // row.
                    selectedIndex = i;
                    HomeActivity homeActivity = (HomeActivity) host.getActivity();
                    ShopController shopController = homeActivity.shopController;
                    SharedPreferences sp = host.getActivity().getPreferences(Context.MODE_PRIVATE);
                    boolean isPurchased = sp.getBoolean(SettingsConstants.purchasedProKey, false);
                    SharedPreferences.Editor editor = sp.edit();

                    // Delay: loop active asks via delayEndNeedsLoopOffDialogId, the custom row
                    // opens the picker, and any other row stores its value with the picker value
                    // set back to 0.
                    if (menuType == MENU_DELAY) {
                        if (!isPurchased) {
                            EventLogger.logEvent(homeActivity, "settings_delay_ending_opened_unlock_popup");
                            closeAfterDelay(homeActivity);
                            return;
                        } else {
                            EventLogger.logEvent(homeActivity, "settings_delay_ending_changed");
                            if (shopController.isSessionStarted()) {
                                if (host.getParentFragmentManager().findFragmentByTag("100") == null) {
                                    UnlockDialog unlockDialog = new UnlockDialog(BehindMenuView.this, AppStrings.delayEndChangeNote, SettingsConstants.delayEndChangeDialogId, false);
                                    unlockDialog.show(host.getParentFragmentManager(), "100");
                                    return;
                                }
                            } else {
                                // Setting a delay while looping asks first
                                // (delayEndNeedsLoopOffDialogId), and accepting sets voiceLoopKey
                                // back to 1.
                                int value = sp.getInt(SettingsConstants.voiceLoopKey, 1);
                                if (value == -1) {
                                    UnlockDialog unlockDialog = new UnlockDialog(BehindMenuView.this, AppStrings.delayEndNeedsLoopOff, SettingsConstants.delayEndNeedsLoopOffDialogId, true);
                                    unlockDialog.show(host.getParentFragmentManager(), "100");
                                    return;
                                } else {
                                    // This picker gets no opener id, so onValueChange ends with
                                    // updateSettings.
                                    if ((int) delayValues.get(i) == -1) {
                                        timePicker = new HoursPickerDialogFragment();
                                        timePicker.setValueChangeListener(BehindMenuView.this);
                                        timePicker.show(host.getParentFragmentManager(), "time picker");
                                    } else {
                                        editor.putInt(SettingsConstants.backgroundDelayPickerKey, 0);
                                        editor.putInt(SettingsConstants.backgroundDelayKey, (int) delayValues.get(i));
                                        editor.putString(SettingsConstants.backgroundDelayNameKey, (String) delayLabels.get(i));
                                        editor.apply();
                                        shopController.updateSettings();
                                    }
                                }
                            }
                        }
                    } else if (menuType == MENU_INDUCTION) {
                        if (!isPurchased) {
                            EventLogger.logEvent(homeActivity, "settings_multi_induction_opened_unlock_popup");
                            closeAfterDelay(homeActivity);
                            return;
                        } else if (shopController.isSessionStarted()) {
                            UnlockDialog unlockDialog = new UnlockDialog(BehindMenuView.this, AppStrings.inductionChangeNote, SettingsConstants.inductionChangeDialogId, false);
                            unlockDialog.show(host.getParentFragmentManager(), "100");
                            return;
                        } else {
                            // Outside a session the label and file pair is written straight away.
                            editor.putString(SettingsConstants.inductionMusicKey, (String) multiLabels.get(i));
                            editor.putString(SettingsConstants.inductionValueKey, (String) multiValues.get(i));
                            editor.apply();
                            shopController.applySettings();
                        }
                    } else if (menuType == MENU_PLAY_COUNT) {
                        if (!isPurchased) {
                            EventLogger.logEvent(homeActivity, "settings_play_count_opened_unlock_popup");
                            closeAfterDelay(homeActivity);
                            return;
                        } else {
                            EventLogger.logEvent(homeActivity, "settings_play_count_changed");
                            if (shopController.isSessionStarted()) {
                                UnlockDialog unlockDialog = new UnlockDialog(BehindMenuView.this, AppStrings.listenCountChangeNote, SettingsConstants.listenCountChangeDialogId, false);
                                unlockDialog.show(host.getParentFragmentManager(), "100");
                                return;
                            } else {
                                // Loop goes through confirmLoopChoice, which redraws and notifies
                                // itself, so this returns early.
                                int clickedValue = (int) playCounts.get(i);
                                if (clickedValue == -1) {
                                    confirmLoopChoice();
                                    return;
                                } else {
                                    if (shopController.isSessionStarted()) {
                                        UnlockDialog unlockDialog = new UnlockDialog(BehindMenuView.this, AppStrings.listenCountChangeNote, SettingsConstants.listenCountChangeDialogId, false);
                                        unlockDialog.show(host.getParentFragmentManager(), "100");
                                        return;
                                    } else {
                                        // A plain count is stored directly and repeatStarted is
                                        // cleared.
                                        editor.putInt(SettingsConstants.voiceLoopKey, clickedValue);
                                        editor.apply();
                                        shopController.repeatStarted = false;
                                        shopController.updateSettings();
                                    }
                                }
                            }
                        }
                    } else if (menuType == MENU_AWAKEN) {
                        Log.d(TAG, "Awaken: Index = " + i);
                        if (!isPurchased) {
                            EventLogger.logEvent(homeActivity, "settings_awaken_end_opened_unlock_popup");
                            closeAfterDelay(homeActivity);
                            return;
                        } else {
                            EventLogger.logEvent(homeActivity, "settings_awaken_end_changed");
                            if (shopController.isSessionStarted()) {
                                if (host.getFragmentManager().findFragmentByTag("100") == null) {
                                    UnlockDialog unlockDialog = new UnlockDialog(BehindMenuView.this, AppStrings.changeSettingsRestartNote, SettingsConstants.awakenAfterEndingDialogId, false);
                                    unlockDialog.show(host.getParentFragmentManager(), "100");
                                    return;
                                }
                            } else {
                                // Row 0 writes nothing; row 1 stores false and row 2 true, as in
                                // onPositive.
                                if (i == 1) {
                                    editor.putBoolean(SettingsConstants.awakenAfterEndingKey, false);
                                } else if (i == 2) {
                                    editor.putBoolean(SettingsConstants.awakenAfterEndingKey, true);
                                }
                                editor.apply();
                                shopController.updateSettings();
                            }
                        }
                    }
                    // Redraw so ticks and footers follow the new preferences.
                    adapter.notifyDataSetChanged();
                    if (callback != null) {
                        // The play count footer follows the same visibility rule as the switch;
                        // play count, music and delay report false, and the remaining menus true.
                        if (menuType == MENU_PLAY_COUNT) {
                            int value = (int) playCounts.get(i);
                            footerView.setVisibility(value <= 1 && value != -1 ? View.INVISIBLE : VISIBLE);
                            if (AppStrings.initialOne == 0)
                                footerView.setVisibility(View.INVISIBLE);
                            callback.onMenuChanged(false);

                        } else if (menuType == MENU_MUSIC) {
                            callback.onMenuChanged(false);

                        } else if (menuType == MENU_DELAY) {
                            callback.onMenuChanged(false);
                        } else
                            callback.onMenuChanged(true);
                    }

                }


            });
        }

    }


    public void setCanvasTransformer(SlidingMenu.CanvasTransformer t) {
    }


    public void setChildrenEnabled(boolean enabled) {
        childrenEnabled = enabled;
    }


    public void setCustomViewAbove(CustomViewAbove customViewAbove) {
        this.customViewAbove = customViewAbove;
    }


    /**
     * Accepts 0 to 1 inclusive; anything else throws IllegalStateException and leaves the old
     * degree.
     */
    public void setFadeDegree(float degree) {
        if (degree > 1.0f || degree < 0.0f)
            throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
        fadeDegree = degree;
    }


    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }


    public void setMarginThreshold(int marginThreshold) {
        this.marginThreshold = marginThreshold;
    }


    /**
     * One-sided modes show content and hide secondaryContent; both mode leaves visibility to
     * scrollBehind, and other values are stored without checks.
     */
    public void setMode(int mode) {
        if (mode == SLIDING_LEFT || mode == SLIDING_RIGHT) {
            if (content != null)
                content.setVisibility(View.VISIBLE);
            if (secondaryContent != null)
                secondaryContent.setVisibility(View.INVISIBLE);
        }
        this.mode = mode;
    }


    public void setScrollScale(float scrollScale) {
        this.scrollScale = scrollScale;
    }


    /**
     * Replaces the previous secondary child so at most one exists.
     */
    public void setSecondaryContent(View v) {
        if (secondaryContent != null)
            removeView(secondaryContent);
        secondaryContent = v;
        addView(secondaryContent);
    }


    public void setSecondaryShadowDrawable(Drawable d) {
        secondaryShadowDrawable = d;
        invalidate();
    }


    /**
     * Tag value that marks the selected view for drawSelector.
     */
    private static final String SELECTED_VIEW_BEHIND_TAG = "CustomViewBehindSelectedView";


    /**
     * The old selection is untagged first; a view is only accepted if it has a parent, otherwise
     * the selection stays empty.
     */
    public void setSelectedView(View v) {
        if (selectedView != null) {
            selectedView.setTag(R.id.custom_behind_selected_tag, null);
            selectedView = null;
        }
        // invalidate redraws so the selector appears at the new view.
        if (v != null && v.getParent() != null) {
            selectedView = v;
            selectedView.setTag(R.id.custom_behind_selected_tag, SELECTED_VIEW_BEHIND_TAG);
            invalidate();
        }
    }


    public void setSelectorBitmap(Bitmap bitmap) {
        selectorBitmap = bitmap;
        refreshDrawableState();
    }


    public void setSelectorEnabled(boolean enabled) {
        selectorEnabled = enabled;
    }


    public void setShadowDrawable(Drawable d) {
        shadowDrawable = d;
        invalidate();
    }


    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }


    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }


    /**
     * Measurement and layout both depend on the offset, so a new layout pass is requested.
     */
    public void setWidthOffset(int widthOffset) {
        this.widthOffset = widthOffset;
        requestLayout();
    }


    /**
     * Starts the player silent and raises its volume in steps on the main looper until it reaches
     * the ShopController's background volume.
     */
    public void startFadeIn() {
        if (player == null) return;
        AppStrings.logWarning("playing background audio with fade");
        if (null != fadeHandler && null != fadeInRunnable)
            fadeHandler.removeCallbacks(fadeInRunnable);
        // The volume is set to 0 before play so the track does not start at full level.
        player.setVolume(0, 0);
        player.play();
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        final float targetVolume = shopController.getBackgroundVolume();

        if (null == fadeHandler)
            fadeHandler = new Handler(Looper.getMainLooper());

        // A one-slot array gives the anonymous runnable an elapsed counter it can change.
        final long[] elapsedMs = {0};

        fadeInRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // x runs from 0 to 1 over fadeInSeconds. The curve x * exp(c * (x - 1)) is 0
                    // at x = 0 and exactly 1 at x = 1, where volume equals targetVolume and the
                    // chain stops.
                    float x_t = elapsedMs[0] / (SettingsConstants.fadeInSeconds * 1000.0f);

                    float easeOutValue = (float) (x_t * Math.exp(SettingsConstants.fadeInCurve * (x_t - 1.0f)));

                    volume = easeOutValue * targetVolume;

                    // At or above the target the exact target is set and the field cleared, which
                    // ends the chain.
                    if (volume >= targetVolume) {

                        AppStrings.logWarning("background player volume set to " + targetVolume);
                        player.setVolume(targetVolume, targetVolume);
                        fadeInRunnable = null;

                    } else {
                        AppStrings.logWarning("background player volume set to " + volume);
                        player.setVolume((float) volume, (float) volume);
                        elapsedMs[0] += SettingsConstants.fadeStepMillis;

                        // Reposts only while this runnable is still the current one, so clearing
                        // the field elsewhere stops the fade.
                        if (null != fadeHandler && null != fadeInRunnable)
                            fadeHandler.postDelayed(fadeInRunnable, SettingsConstants.fadeStepMillis);
                    }
                } catch (Exception e) {
                    // Any failure while setting volume ends the fade rather than retrying.
                    AppStrings.logWarning("exception in setting volume for background player");
                    fadeInRunnable = null;
                }
            }
        };

        fadeHandler.post(fadeInRunnable);
    }

    /**
     * Lowers the player's volume from the ShopController's background volume to 0 in steps and
     * then stops it; started by the countdown once 90 seconds have passed.
     */
    public void startFadeOut() {
        if (player == null) return;
        AppStrings.logWarning("stop background audio with fade");
        if (null != fadeOutHandler && null != fadeOutRunnable)
            fadeOutHandler.removeCallbacks(fadeOutRunnable);
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        ShopController shopController = homeActivity.shopController;
        // The fade starts from the configured background volume, not from the value last written
        // to volume.
        final float targetVolume = shopController.getBackgroundVolume();

        if (null == fadeOutHandler)
            fadeOutHandler = new Handler(Looper.getMainLooper());

        final long[] elapsedMs = {0};

        fadeOutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    float x_t = elapsedMs[0] / (SettingsConstants.fadeOutSeconds * 1000.0f);
                    // (1 - x) * exp(-c * x) equals 1 at x = 0 and 0 at x = 1, so after
                    // fadeOutSeconds the volume reaches 0 and the player is stopped.
                    float easeOutValue = (float) ((1.0f - x_t) * Math.exp(-SettingsConstants.fadeOutCurve * x_t));
                    volume = easeOutValue * targetVolume;

                    // Stopping here ends the preview before the countdown itself finishes.
                    if (volume <= 0) {
                        AppStrings.logWarning("background player volume set to 0 in fading");
                        player.stop();
                        player.setVolume(0, 0);
                        fadeOutRunnable = null;
                    } else {
                        AppStrings.logWarning("background player volume set to " + volume);
                        player.setVolume((float) volume, (float) volume);
                        elapsedMs[0] += SettingsConstants.fadeStepMillis;

                        // Reposts only while this runnable is still current, matching the fade-in
                        // chain.
                        if (null != fadeOutHandler && null != fadeOutRunnable)
                            fadeOutHandler.postDelayed(fadeOutRunnable, SettingsConstants.fadeStepMillis);
                    }
                } catch (IllegalStateException e) {
                    // Only IllegalStateException is caught here; it ends the fade.
                    e.printStackTrace();
                    fadeOutRunnable = null;
                }
            }
        };
        fadeOutHandler.post(fadeOutRunnable);
    }


    /**
     * Handles a click on a music row whose tag holds its position. Without the purchase it goes to
     * the unlock screen. Otherwise it stores the title, drops the service's primary track,
     * rebuilds background music in the ShopController and resumes it only if audio was playing
     * before.
     */
    void onMusicItemClicked(View v) {
        int index = (int) v.getTag();
        Activity activity = host.getActivity();
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        HomeActivity homeActivity = (HomeActivity) host.getActivity();
        boolean isPur = sp.getBoolean(SettingsConstants.purchasedProKey, false);
        ShopController shopController = homeActivity.shopController;
        Log.d("CVB_LOG: ", index + "");

        if (isPur) {
            EventLogger.logEvent(homeActivity, "settings_bg_music_changed");
            // The title itself is stored, matching what getView compares against.
            editor.putString(SettingsConstants.backgroundMusicKey, (String) musicTitles.get(index));
            editor.apply();
            boolean isStartServicePlayer = false;
            // Whether the old primary track was playing is read before it is released, since
            // afterwards there is nothing to ask.
            if (getServiceBinder().getPrimaryTrack() != null) {
                isStartServicePlayer = getServiceBinder().getPrimaryTrack().isPlaying();
                getServiceBinder().getPrimaryTrack().release();
                getServiceBinder().setPrimaryTrack(null);
            }

            // Reset before prepare so the controller builds the player for the newly stored title.
            shopController.resetBackgroundMusic();
            shopController.prepareBackgroundMusic();
            boolean widgetPlaying = false;

            try {
                // trackIndex is used one-based; at 0 the index is -1 and the exception is caught,
                // leaving widgetPlaying false before the widget check.
                String playingAudio = shopController.trackFiles[shopController.trackIndex - 1];

                boolean audioPlaying = false;

                if (getServiceBinder().getPrimaryController() != null) {
                    audioPlaying = getServiceBinder().getPrimaryController().isPlaying();
                }
                // Grouped as (induction, session or awaken track AND primary controller playing)
                // OR secondary controller playing, because && binds tighter than ||.
                if ((playingAudio.equalsIgnoreCase(sp.getString(SettingsConstants.inductionValueKey, SettingsConstants.inductionATrackFile)) ||
                        playingAudio.equalsIgnoreCase(SettingsConstants.hypnoticSessionTrackFile) ||
                        playingAudio.equalsIgnoreCase(SettingsConstants.awakenTrackFile)) && audioPlaying ||
                        (getServiceBinder().getSecondaryController() != null && getServiceBinder().getSecondaryController().isPlaying()))
                    widgetPlaying = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A current widget track counts as playing even when the checks above failed or threw.
            widgetPlaying |= (shopController.getWidgetPlayer().getCurrentTrack() != null);
            if (widgetPlaying || isStartServicePlayer)
                shopController.resumeBackgroundMusic();

            adapter.notifyDataSetChanged();
        } else {
            EventLogger.logEvent(homeActivity, "settings_bg_music_opened_unlock_popup");
            closeAfterDelay(homeActivity);
        }
    }

    @Override
    public void onSwipeProgress(SwipeRevealLayout view, float progress) {
    }

    @Override
    public void onRevealOpened(SwipeRevealLayout view) {
        Log.d(TAG, "CVB_LOG: On Opened");
    }

    /**
     * Closing a swiped row while a preview plays requests a stop; the redraw lets getView stop the
     * player for the pendingIndex row.
     */
    @Override
    public void onRevealClosed(SwipeRevealLayout view) {
        Log.d(TAG, "CVB_LOG: On Closed");
        if (null != player && player.isPlaying()) {
            stopPending = true;
            adapter.notifyDataSetChanged();
        }
    }
}
