package CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.elneria.endanxiety.fragments.SettingsFragment;

/**
 * Sliding menu of the settings screen: the content of a frame slides in a CustomViewAbove over a
 * BehindMenuView, which holds one of the settings submenus.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Drawable resource drawn behind the submenu lists.
     */
    public int menuBackground;

    private final CustomViewAbove viewAbove;
    private final BehindMenuView viewBehind;
    private OnMenuListener menuListener;

    public SlidingMenu(Context context) {
        super(context);
        viewBehind = new BehindMenuView(context);
        viewAbove = new CustomViewAbove(context);
        // The behind view is added first, so the sliding content is drawn over it.
        addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewAbove.setCustomViewBehind(viewBehind);
        viewBehind.setCustomViewAbove(viewAbove);
        viewBehind.setFadeEnabled(true);
    }

    /**
     * Moves the views of the frame into the sliding content and puts the menu in their place. The
     * settings screen slides the content of a frame of its own, so the fragment, the slide style
     * and the overlay flag change nothing here.
     */
    public void attach(Fragment fragment, int slideStyle, ViewGroup frame, boolean actionbarOverlay) {
        FrameLayout content = new FrameLayout(getContext());
        // Child 0 is always taken. Removing it shifts the rest down, so their order is kept. Each
        // child leaves the frame before being added, because a view can have only one parent.
        while (frame.getChildCount() > 0) {
            View child = frame.getChildAt(0);
            frame.removeViewAt(0);
            // Keeps the child's own layout params.
            content.addView(child, child.getLayoutParams());
        }
        viewAbove.setContent(content);
        // The menu takes the frame's place as its only child, filling it.
        frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates a submenu layout and hands it to the behind view, which fills it for menuType.
     */
    public void setMenu(int layoutId, int menuType, SettingsFragment host) {
        // The behind view is given as parent but not attached to, so the layout root's params are
        // built for it.
        View menu = LayoutInflater.from(getContext()).inflate(layoutId, viewBehind, false);
        // 0 leaves the layout's own background.
        if (menuBackground != 0)
            menu.setBackgroundResource(menuBackground);
        viewBehind.configureMenu(menu, menuType, menuListener, host);
    }

    /**
     * Opens the menu when the content shows, and shows the content when the menu is open.
     */
    public void toggle() {
        // 0 asks for a menu; the behind view fits it to its mode in setCurrentItem.
        viewAbove.setCurrentItem(viewAbove.isMenuOpen() ? 1 : 0);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        viewAbove.setOnClosedListener(listener);
    }

    /**
     * The listener the submenus call back after a change. It is handed on by the next setMenu.
     */
    public void setOnContentClickListener(OnMenuListener listener) {
        menuListener = listener;
    }

    public void setMode(int mode) {
        viewBehind.setMode(mode);
    }

    public void setTouchModeAbove(int touchMode) {
        viewAbove.setTouchMode(touchMode);
    }

    /**
     * The part of the content that stays in sight while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        // The dimension resource is read in pixels.
        viewBehind.setWidthOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setFadeDegree(float degree) {
        viewBehind.setFadeDegree(degree);
    }

    /**
     * Told by a submenu after a change; closeMenu asks for the menu to be closed.
     */
    public interface OnMenuListener {
        void onMenuChanged(boolean closeMenu);
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
