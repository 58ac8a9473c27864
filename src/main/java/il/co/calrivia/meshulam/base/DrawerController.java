/*
 * Drives a drawer layout with a left and a right panel and keeps it locked closed except while a
 * panel is shown. showRightPanel puts a view in the right panel, sets the lock mode and opens the
 * drawer. contentEnabled records that a panel is open, and openPanel refuses another until the
 * drawer is locked again. When the end-side drawer closes, the content callback, the lock callback
 * and every added listener are told. Then the drawer is locked again and both panels are emptied.
 */
package il.co.calrivia.meshulam.base;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import il.co.calrivia.meshulam.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DrawerController {

    private final DrawerLayout drawerLayout;
    private final FrameLayout leftPanel;
    private DrawerCallback contentCallback;
    private DrawerCallback lockedCallback;

    /**
     * Registers the drawer listener and locks the drawer closed at construction, so no panel is
     * open until one is shown.
     */
    DrawerController(DrawerLayout drawerLayout, FrameLayout panelLeft, FrameLayout panelRight) {
        this.drawerLayout = drawerLayout;
        this.leftPanel = panelLeft;
        this.rightPanel = panelRight;
        registerDrawerListener();
        lockDrawerSilently();
        listeners = new ArrayList();
    }
    private final FrameLayout rightPanel;
    private void openRightPanel(android.view.View layout, boolean lock, DrawerCallback callback) {
        openPanel(this.rightPanel, layout, lock, callback);
    }

    private final List<DrawerCallback> listeners;
    /**
     * Does nothing while a panel is already open. Otherwise it replaces the container's content
     * with panelContent. A locked panel can't be swiped closed; an unlocked one can.
     */
    private void openPanel(FrameLayout panelContainer, View panelContent, boolean panelLocked, DrawerCallback callback) {
        if (isContentEnabled()) {
            return;
        }
        contentEnabled = true;
        drawerLayout.setEnabled(contentEnabled);
        Log.logBlank();
        panelContainer.removeAllViews();
        panelContainer.addView(panelContent);
        this.contentCallback = callback;
        Log.logDebug("is locked?" + panelLocked);
        drawerLayout.setDrawerLockMode(panelLocked ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(panelContainer);
    }

    /**
     * True only when panelContent is the container's first child.
     */
    private boolean isPanelShowing(FrameLayout panelContainer, View panelContent) {
        View existing = panelContainer.getChildAt(0);
        if (existing != null && existing.equals(panelContent)) {
            return true;
        }
        return false;
    }

    /**
     * A null callback leaves the earlier lockedCallback in place, so lockDrawerSilently keeps it.
     * Locking also resets contentEnabled, which lets openPanel act again.
     */
    private void lockDrawer(DrawerCallback callback) {
        if (callback != null) {
            this.lockedCallback = callback;
        }
        contentEnabled = false;
        drawerLayout.setEnabled(contentEnabled);
        drawerLayout.closeDrawers();
        drawerLayout.setFocusableInTouchMode(contentEnabled);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showRightPanel(View view, DrawerCallback callback) {
        openRightPanel(view, false, callback);
    }

    public void addListener(DrawerCallback drawerCallback) {
        Log.logBlank();
        listeners.add(drawerCallback);
    }

    /**
     * True only when both panels are locked open; onBackPressed ignores back presses then.
     */
    public boolean areBothPanelsLockedOpen() {
        return drawerLayout.getDrawerLockMode(leftPanel) == DrawerLayout.LOCK_MODE_LOCKED_OPEN && drawerLayout.getDrawerLockMode(rightPanel) == DrawerLayout.LOCK_MODE_LOCKED_OPEN;
    }

    public boolean isViewInPanel(View view) {
        if (isPanelShowing(leftPanel, view) || isPanelShowing(rightPanel, view)) {
            return true;
        }
        return false;
    }

    /**
     * True from openPanel until the drawer is locked again.
     */
    public boolean isContentEnabled() {
        return contentEnabled;
    }

    private boolean contentEnabled;

    public void lockDrawerSilently() {
        lockDrawer(null);
    }

    private void registerDrawerListener() {
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View view, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View view) {
                Log.logBlank();
                // Callbacks fire only when the end-side drawer is the one open.
                if(drawerLayout.isDrawerOpen(Gravity.END)){
                    if (contentCallback != null) {
                        contentCallback.onOpened();
                    }
                    for (DrawerCallback callback : listeners) {
                        callback.onOpened();
                    }
                }

            }

            /**
             * Called when a drawer has closed; clears and locks the panels.
             */
            @Override
            public void onDrawerClosed(View view) {
                Log.logBlank();
                // Runs only once the end-side drawer is no longer open. The lock and clearing come
                // after the callbacks, so callbacks still see the panel content.
                if(!drawerLayout.isDrawerOpen(Gravity.END)) {
                    if (contentCallback != null) {
                        contentCallback.onClosed();
                    }
                    if (lockedCallback != null) {
                        lockedCallback.onClosed();
                    }

                    for (DrawerCallback callback : listeners) {
                        callback.onClosed();
                    }
                    lockDrawerSilently();
                    leftPanel.removeAllViews();
                    rightPanel.removeAllViews();
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.logDebug("state:" + newState);
            }
        };
        drawerLayout.addDrawerListener(drawerListener);
    }

    public interface DrawerCallback {
        void onOpened();
        void onClosed();
    }
}
