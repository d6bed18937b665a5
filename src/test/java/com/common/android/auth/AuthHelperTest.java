/*
 * A single Robolectric test checks that anonymous sign-in calls onSignInSuccess before
 * signInAnonymously returns, since the result is asserted right after the call with no looper
 * pump.
 */
package com.common.android.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest {

    @Test
    public void anonymousSignInReachesTheListener() {
        StringBuilder result = new StringBuilder();
        AuthHelper.getInstance().signInAnonymously(new AuthListener() {
            @Override
            public void onSignInSuccess() {
                result.append("success");
            }

            @Override
            public void onSignInFailed() {
                result.append("failed");
            }
        });
        assertEquals("success", result.toString());
        // Releases the AuthHelper singleton so no sign-in state leaks into other tests.
        AuthHelper.destroy();
    }
}
