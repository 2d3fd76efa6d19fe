/*
 * Runs a repeating shake animation on a menu item's action view while a refresh is marked in
 * progress. onRefreshBeginning inflates an action view, starts the animation on it and makes a
 * click on it run the given Callable. onRefreshComplete only clears the flag. The animation
 * listener checks that flag at each repeat and removes the action view once it is false. The
 * animation ending on its own also clears the flag, so the spin cannot be left marked as running
 * after its last repeat.
 */
package com.dorvilix.binhtd.musicplayer.customView;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvilix.binhtd.musicplayer.R;

import java.util.concurrent.Callable;

/**
 * Animates the action view of a menu item while a refresh is in progress.
 */
public class AnimatingRefreshButtonManager {

    private final MenuItem mRefreshItem;

    private final Animation mRotationAnimation;

    /**
     * True from onRefreshBeginning until onRefreshComplete or the animation's end; a second begin
     * call while it is true is ignored.
     */
    private boolean mIsRefreshInProgress = false;

    public AnimatingRefreshButtonManager(final Context context, MenuItem refreshItem) {
        mRefreshItem = refreshItem;
        mRotationAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        mRotationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onRefreshComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Completion is noticed only at repeat boundaries, so the current shake cycle
                // finishes before stopAnimation removes the view.
                if (!mIsRefreshInProgress) {
                    stopAnimation();
                }
            }
        });

        // A repeat count of 30 means at most 31 cycles; after that onAnimationEnd marks the
        // refresh complete even if no caller did.
        mRotationAnimation.setRepeatCount(30);
    }

    public void onRefreshBeginning(final Callable callable) {
        if (!mIsRefreshInProgress) {
            // Drops any leftover action view before a fresh one is set. Clearing a running spin
            // ends it, which marks the refresh complete, so the flag is set afterwards.
            stopAnimation();
            mIsRefreshInProgress = true;
            MenuItemCompat.setActionView(mRefreshItem, R.layout.recommend_app_view);
            View refreshActionView = MenuItemCompat.getActionView(mRefreshItem);
            if (refreshActionView != null) {
                refreshActionView.startAnimation(mRotationAnimation);
                refreshActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Exceptions from the callable are printed and swallowed, so they do
                            // not propagate out of the click handler.
                            callable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Only clears the flag; the action view is removed through stopAnimation, which the repeat
     * callback runs once the flag is false.
     */
    public void onRefreshComplete() {
        mIsRefreshInProgress = false;
    }

    /**
     * Does nothing when the item has no action view; otherwise stops the animation and leaves the
     * menu item without an action view.
     */
    public void stopAnimation() {
        View refreshActionView = MenuItemCompat.getActionView(mRefreshItem);
        if (refreshActionView != null) {
            refreshActionView.clearAnimation();
            MenuItemCompat.setActionView(mRefreshItem, null);
        }
    }

}
