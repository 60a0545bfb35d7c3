/*
 * Tests JsCore, the object a web page calls, inside a plain Activity holding a WebView. setUp
 * records each delegate call by name in a list. The tests check that page calls reach the
 * delegate, that window events become javascript: URLs loaded on the main thread, that key-values
 * persist across JsCore instances, and that the browser and SMS calls start intents.
 */
package com.bh.rb.rbflutter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.bh.rb.rbflutter.delegate.WebActivityDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsCoreTest {
    private Activity activity;
    private WebView webView;
    private final List<String> delegateCalls = new ArrayList<>();
    private JsCore jsCore;

    @Before
    public void setUp() {
        // setup takes the activity to resumed, so appclosewindow can later finish it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        jsCore = new JsCore(webView, new WebActivityDelegate() {
            @Override
            public void appBackRefresh() {
                delegateCalls.add("appBackRefresh");
            }

            @Override
            public void finishActivity() {
                delegateCalls.add("finishActivity");
            }
        });
    }

    @Test
    public void pageCallsReachDelegateWebViewAndActivity() {
        jsCore.appBackRefresh();
        jsCore.finishActivity();
        assertEquals(List.of("appBackRefresh", "finishActivity"), delegateCalls);
        // With a null delegate, appBackRefresh neither throws nor records anything.
        new JsCore(webView, null).appBackRefresh();

        jsCore.onWindowPause();
        // The load is run by the main looper, so the looper is idled before the last loaded URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:if(window.onWindowPause){onWindowPause();}", shadowOf(webView).getLastLoadedUrl());
        assertEquals("frxandroid", jsCore.webcore());
        assertEquals("1.30.08", jsCore.appversion());

        assertFalse(activity.isFinishing());
        jsCore.appclosewindow();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowEventsFromThePageReachItOnTheMainThread() throws Exception {
        List<String> loads = new ArrayList<>();
        // This loadUrl override records the calling thread's name with each URL, so the test sees
        // which thread made the load.
        WebView page = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loads.add(Thread.currentThread().getName() + " " + url);
            }
        };
        activity.setContentView(page);
        JsCore core = new JsCore(page, null);
        // Both events are sent from a thread named JavaBridge, the name of the thread WebView runs
        // page calls on. After the looper is idled, the loads must show up on the main thread, in
        // call order.
        Thread bridge = new Thread(() -> {
            core.onWindowDestroy();
            core.onWindowResume();
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        String main = Looper.getMainLooper().getThread().getName();
        assertEquals(List.of(main + " javascript:if(window.onWindowDestroy){onWindowDestroy();}",
                main + " javascript:if(window.onWindowResume){onWindowResume();}"), loads);
    }

    @Test
    public void keyValuesRoundTripThroughPreferences() {
        assertEquals("", jsCore.getkeyvalue("token"));
        jsCore.setkeyvalue("token", "abc");
        // A fresh JsCore on another WebView reads the value, so it lives in preferences and not in
        // the instance.
        assertEquals("abc", new JsCore(new WebView(activity), null).getkeyvalue("token"));
        jsCore.setClientValue("{\"a\":1}");
        assertEquals("{\"a\":1}", jsCore.getAppclientvalue());
    }

    @Test
    public void smsAndBrowserStartTheirIntents() {
        ShadowActivity shadowActivity = shadowOf(activity);
        // An empty URL starts nothing.
        jsCore.opensystembrowser("");
        assertNull(shadowActivity.getNextStartedActivity());
        jsCore.opensystembrowser("https://example.com/a");
        Intent browser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/a"), browser.getData());

        jsCore.sendsms("10086", "hello");
        ShadowActivity.IntentForResult sms = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Uri.parse("smsto:10086"), sms.intent.getData());
        assertEquals("hello", sms.intent.getStringExtra("sms_body"));
        // sendsms starts its activity for result with request code 1002, an smsto: URI carrying
        // the number, and the text in sms_body.
        assertEquals(1002, sms.requestCode);
    }
}
