/*
 * Stores each layout under a string key and keeps its last reported drag state as an integer;
 * states 2 and 3 count as open. When a layout is rebound, states 0, 1 and 4 restore it closed and
 * any other state restores it open. bind attaches a listener that records state changes and, in
 * mutual-exclusive mode, closes the other layouts. It also applies the stored state and lock flag
 * without animation. open, close and lockDrag store their effect by key and apply it to the bound
 * layout when there is one.
 */
package com.elneria.endanxiety.fragments;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the drag state of several {@link SwipeRevealLayout} views by key, with an optional
 * mode where opening one layout closes the others, and per-key drag locking.
 */
public class SwipeRevealManager {

    private Map<String, Integer> openStates;
    private Map<String, SwipeRevealLayout> layouts;
    private Set<String> lockedIds;
    private volatile boolean mutualExclusive = false;
    private final Object stateLock = new Object();

    public SwipeRevealManager() {
        this.openStates = Collections.synchronizedMap(new HashMap<String, Integer>());
        this.layouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
        lockedIds = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * Binds SwipeRevealLayout instances to the SwipeRevealManager.
     */
    public void bind(final SwipeRevealLayout layout, final String key) {

        if (layout.shouldRequestLayout()) {
            layout.requestLayout();
        }

        // A recycled layout may still be bound to an older key. Removing it first keeps each
        // layout under only one key, so closing the old key cannot close the view that now shows
        // the new key.
        layouts.values().remove(layout);
        layouts.put(key, layout);
        layout.resetDrag();
        layout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                openStates.put(key, state);
                if (mutualExclusive) {
                    closeOthers(key, layout);
                }
            }
        });

        // A new key starts at state 0 and is closed without animation.
        if (!openStates.containsKey(key)) {
            openStates.put(key, 0);
            layout.close(false);
        } else {
            int state = openStates.get(key);
            // For example, a stored 2 or 3 reopens the layout without animation, while a stored 1
            // closes it.
            if (state == 0 || state == 1 || state == 4) {
                layout.close(false);
            } else {
                layout.open(false);
            }
        }

        layout.setLockDrag(lockedIds.contains(key));
    }

    public void close(String key) {
        synchronized (stateLock) {
            openStates.put(key, 0);
            if (layouts.containsKey(key)) {
                layouts.get(key).close(true);
            }
        }
    }

    /**
     * Locks are stored even for unbound keys, so bind applies them later.
     */
    public void lockDrag(String... ids) {
        applyLockDrag(true, ids);
    }

    public void open(String key) {
        synchronized (stateLock) {
            openStates.put(key, 2);
            if (layouts.containsKey(key)) {
                layouts.get(key).open(true);
            } else if (mutualExclusive) {
                // For an unbound key, layouts.get returns null, so closeOthers closes every bound
                // layout. For a bound key, closeOthers is not called here.
                closeOthers(key, layouts.get(key));
            }
        }
    }

    public void setMutualExclusive(boolean mutualExclusive) {
        this.mutualExclusive = mutualExclusive;
    }

    private void closeOthers(String key, SwipeRevealLayout openedLayout) {
        synchronized (stateLock) {

            // Returns early when at most one state is open. For example, with states a=2, b=3 and
            // c=0 the count is 2, so b and c are set to 0 and every layout except the opened one
            // closes with animation.
            if (countOpened() <= 1) {
                return;
            }

            for (Map.Entry<String, Integer> entry : openStates.entrySet()) {
                if (!entry.getKey().equals(key)) {
                    entry.setValue(0);
                }
            }

            for (SwipeRevealLayout layout : layouts.values()) {
                if (layout != openedLayout) {
                    layout.close(true);
                }
            }
        }
    }

    private int countOpened() {
        int count = 0;
        for (Integer state : openStates.values()) {
            if (state == 2 || state == 3) {
                count += 1;
            }
        }
        return count;
    }

    private void applyLockDrag(boolean lock, String... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        if (lock) {
            lockedIds.addAll(Arrays.asList(ids));
        } else {
            lockedIds.removeAll(Arrays.asList(ids));
        }

        for (String id : ids) {
            SwipeRevealLayout layout = layouts.get(id);
            if (layout != null) {
                layout.setLockDrag(lock);
            }
        }
    }
}
