/*
 * Checks that AuthService keeps privacy consent and the token in the auth shared preferences, so a
 * new instance on the same context sees what an earlier one saved. With a null context nothing is
 * saved: consent reads false and the token reads empty.
 */
package com.bh.rb.rbflutter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    @Test
    public void privacyConsentAndTokenLiveInAuthPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        AuthService auth = new AuthService(context);
        assertFalse(auth.isYinsi());
        assertEquals("", auth.getToken());

        auth.saveYinsi();
        // The token is put straight into the auth file under KEY_TOKEN and committed, so the new
        // instance can only get it from the preferences.
        context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString(AuthService.KEY_TOKEN, "t-1").commit();
        AuthService later = new AuthService(context);
        assertTrue(later.isYinsi());
        assertEquals("t-1", later.getToken());
    }

    @Test
    public void withoutContextNothingIsKept() {
        AuthService auth = new AuthService(null);
        auth.saveYinsi();
        assertFalse(auth.isYinsi());
        assertEquals("", auth.getToken());
    }
}
