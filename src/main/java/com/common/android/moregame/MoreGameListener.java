/*
 * Callbacks for more-games events: icons downloaded, view appeared, view disappeared.
 */
package com.common.android.moregame;

public interface MoreGameListener {
    public void onMoreGameIconDowloaded();
    public void onMoreGameDidAppeared();
    public void onMoreGameDidDisappeared();
}
