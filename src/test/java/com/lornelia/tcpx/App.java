/*
 * Drives the app under Robolectric. The constructor resets AppConstants.settings and the static
 * lists, then launches MainActivity. call invokes the top screen's bridge and then settle. settle
 * drains the main looper, pushes screens started with startActivity, answers permission prompts
 * and pops finished screens, then turns new WebView loads, toasts and dialogs into text events.
 * screens is a stack with its top at the end.
 */
package com.lornelia.tcpx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lornelia.tcpx.page.MainActivity;
import com.lornelia.tcpx.util.AppConstants;
import com.lornelia.tcpx.util.CacheActivity;
import com.lornelia.tcpx.util.page_js;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandInServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app from its launcher under Robolectric, run as Android would: a screen the app starts opens
 * over the one before, a finished one closes, hands its result down and resumes the one under it.
 * The H5 page's part is played by calling the bridge; what the app did in answer is kept in events.
 */
public class App {

    /**
     * Extra that Android puts on a permission-request intent; its presence marks a started intent
     * as a prompt rather than a screen.
     */
    private static final String PERMISSIONS = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    public final List<Intent> started = new ArrayList<>();
    /**
     * Intents started for a result; a closing top screen hands its result down only if its intent
     * is in this list.
     */
    private final List<Intent> forResult = new ArrayList<>();
    /** Whether the user allows the permissions the app asks for; else they are denied. */
    public boolean allow;
    /**
     * How many recorded JS loads, toasts and dialogs have already become events.
     */
    private int js, toasts, dialogs;

    public App() throws Exception {
        AppConstants fresh = new AppConstants();
        // Copies each public non-static field from a new instance into the static singleton,
        // undoing values earlier tests left behind.
        for (Field field : AppConstants.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(AppConstants.settings, field.get(fresh));
            }
        }
        // Static lists and the PayTask flag outlive a test within one JVM, so they are reset
        // before the first screen exists.
        CacheActivity.activityList.clear();
        RecordingWebView.calls.clear();
        PayTask.setPaid(false);
        // setup runs create, start and resume, so MainActivity.open and onResume have already run
        // when the constructor returns.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    public WebView web() {
        return top().findViewById(R.id.webView);
    }

    /** Starts the stand-in OSS and API server on a free port of this machine, serving dir, and points the settings at it. */
    public HttpServer serve(File dir) throws IOException {
        HttpServer server = StandInServer.start(0, dir);
        AppConstants.settings.ossEndpoint = AppConstants.settings.api_url = "http://localhost:" + server.getAddress().getPort();
        AppConstants.settings.ossAccessKeyId = "test-id";
        AppConstants.settings.ossAccessKeySecret = "test-secret";
        return server;
    }

    /** Calls the bridge of the top screen's WebView as the page's JavaScript would. */
    public void call(String method, String first, String rest) {
        // The bridge is the object Page registered as android; its methods only post work, which
        // is why settle follows.
        page_js bridge = (page_js) shadowOf(web()).getJavascriptInterface("android");
        if (method.equals("get_info")) {
            bridge.get_info(first, rest);
        } else if (method.equals("set_info")) {
            bridge.set_info(first, rest);
        } else {
            bridge.go_page(first, rest);
        }
        settle();
    }

    /** Runs the work posted to the UI thread and lets Android open and close screens. */
    public void settle() {
        // Runs the posted bridge work first, which may start activities or show toasts.
        shadowOf(Looper.getMainLooper()).idle();
        // Requests for a result are remembered so that the matching screen can later hand its
        // result down.
        for (ShadowActivity.IntentForResult request; (request = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            forResult.add(request.intent);
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent);
            String[] asked = intent.getStringArrayExtra(PERMISSIONS);
            // A prompt becomes "ask" plus the permission names without the android.permission.
            // prefix; an explicit start shows its short class name, and an implicit one shows its
            // action and data.
            events.add(asked != null ? "ask " + String.join(",", asked).replace("android.permission.", "")
                    : "start " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction() + " " + intent.getData()));
            // The prompt is answered at once, with grants given only when allow is set; each
            // result is read back from the screen, so permissions granted earlier still count.
            if (asked != null) {//the user answers
                if (allow) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                }
                int[] results = new int[asked.length];
                for (int i = 0; i < asked.length; i++) {
                    results[i] = top().checkSelfPermission(asked[i]);
                }
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(PERMISSIONS, asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            } else if (intent.getComponent() != null) {
                // The current top is paused and stopped, then the new screen is created with the
                // starting intent and pushed.
                screens.get(screens.size() - 1).pause().stop();
                screens.add(Robolectric.buildActivity(load(intent.getComponent().getClassName()), intent).setup());
            }
        }
        // Walks down from the top and stops above index 0, so the launch screen is never closed
        // here; removing index i leaves the lower indexes valid.
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity closing = screens.get(i).get();
            if (closing.isFinishing()) {
                boolean wasTop = i == screens.size() - 1;
                events.add("finish " + closing.getLocalClassName());
                screens.remove(i).pause().stop().destroy();
                Activity under = screens.get(i - 1).get();
                // A result goes down only from a closing top screen that was started for a result,
                // and remove keeps it from being delivered twice.
                if (wasTop && forResult.remove(closing.getIntent())) {
                    shadowOf(under).receiveResult(closing.getIntent(), shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
                }
                if (wasTop) {
                    // Only a closed top screen resumes the one under it; a finished screen lower
                    // in the stack is just removed.
                    screens.get(i - 1).start().resume();
                }
            }
        }
        // Drains again for work posted by resumed screens or by delivered results.
        shadowOf(Looper.getMainLooper()).idle();
        // Only loads recorded since the last settle are added, so no load becomes two events.
        for (String url : RecordingWebView.calls.subList(js, RecordingWebView.calls.size())) {
            events.add(url);
        }
        js = RecordingWebView.calls.size();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shown.subList(toasts, shown.size())) {
            events.add("toast " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        toasts = shown.size();
        List<Dialog> dialogsShown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogsShown.subList(dialogs, dialogsShown.size())) {
            events.add("dialog " + shadowOf((AlertDialog) dialog).getMessage());
        }
        dialogs = dialogsShown.size();
    }

    /** Settles until an event holding text has come, ten seconds at most; true if it came. */
    public boolean await(String text) throws InterruptedException {
        // Polls every 50 ms because network answers come on other threads. Any matching event
        // counts, including an older one, so tests clear events or wait for new text.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            settle();
            for (String event : events) {
                if (event.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> load(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
