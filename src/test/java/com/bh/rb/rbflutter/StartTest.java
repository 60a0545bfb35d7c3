/*
 * Starts the app and checks two replies: a known method (appType) answers android, and an unknown
 * method yields Dart.NOT_IMPLEMENTED.
 */
package com.bh.rb.rbflutter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startedAppAnswersDartAndRefusesUnknownMethods() {
        Dart dart = Dart.start();
        assertEquals("android", dart.call("appType", "{}"));
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("noSuchMethod", "{}"));
    }
}
