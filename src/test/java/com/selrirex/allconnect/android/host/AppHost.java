/*
 * Boots the app under Robolectric, then feeds each non-comment script line to step. step turns a
 * line into a view action, an intent, or a change of phone state. settle follows every line,
 * idling the main looper and carrying out the starts and finishes the app asked for. The stack of
 * activity controllers (front at the head) and the services list are the host's whole model of the
 * task; launch, finishFront and startService keep them in step with lifecycles. Printed lines
 * start with > for steps, = for host events and ! for failures.
 */
package com.selrirex.allconnect.android.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app host: starts the manifest's application and its launcher activity in Robolectric, as a
 * phone would, then runs a script of steps (one a line) read from the file named by -Dhost.script.
 * It does the phone's part: it creates the activities and services that the app starts, hands a
 * finished activity's result back, and runs the main looper while background work goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {PhoneMediaSessions.Session.class, PhoneMediaSessions.Controller.class, PhoneMediaSessions.Transport.class,
        AllPlayLibrary.class, AppHost.PhoneVideoView.class, PhoneWebView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    // push and peek work on the same end, so peek is the shown activity and pop removes it.
    private final Deque<Entry> stack = new ArrayDeque<>();
    // At most one instance per class: startService looks here first and sends further starts to
    // the running one.
    private final List<Service> services = new ArrayList<>();
    /** The result of the last activity that finished with one: `key:result=<its extra>` hands it on. */
    private Intent lastResult;
    /** The SurfaceViews that have their surface. */
    private final java.util.Set<View> surfaces = new java.util.HashSet<>();

    /** The phone's VideoView: its own code over the media player (Robolectric's plays nothing), in place of ShadowVideoView. */
    @org.robolectric.annotation.Implements(android.widget.VideoView.class)
    public static class PhoneVideoView extends org.robolectric.shadows.ShadowSurfaceView {
    }

    // One stacked activity with its request code. -1 marks a plain start; finishFront hands a
    // result back only for a code of 0 or more.
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void run() throws Exception {
        // StandIns.start runs before any activity exists, and StandIns.stop only after the last
        // script line.
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app, System.getProperty("host.data"));
        installBrowser(app);
        // Wi-Fi starts enabled and connected; a wifi step in the script can change it.
        wifi("on");
        // A phone has been up a while: time-based limits start from a realistic clock.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Only the first launcher activity returned is started. With none, the stack stays empty
        // and steps that need front() throw.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (!found.isEmpty()) {
            launcher.setClassName(app, found.get(0).activityInfo.name);
            launch(launcher, -1);
        }
        String script = System.getProperty("host.script");
        // A missing or empty property, or one starting with $, runs no script.
        if (script != null && !script.isEmpty() && !script.startsWith("$")) {
            try (BufferedReader in = new BufferedReader(new FileReader(script))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    // Lines are trimmed; blank ones and those starting with # are neither run nor
                    // echoed.
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    System.out.println("> " + line);
                    try {
                        step(line);
                    } catch (Exception e) {
                        // A failing step prints ! with its stack trace, and the script goes on
                        // with the next line.
                        System.out.println("! " + e);
                        e.printStackTrace(System.out);
                    }
                    // settle runs after every line, failed or not, so the app's reaction is
                    // finished before the next step.
                    settle();
                }
            }
        }
        StandIns.stop();
    }

    private void step(String line) throws Exception {
        // At most three words: the command, its target, and the rest of the line unsplit. So "text
        // search hello world" sets the field to "hello world".
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "click":
                // When the named view takes no clicks, the click goes to its nearest clickable
                // ancestor.
                tapTarget(view(w[1])).performClick();
                break;
            case "longclick":
                view(w[1]).performLongClick();
                break;
            // Without a third word the field is set to an empty text.
            case "text":
                ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "item":
                // The third word is a zero-based position in the list's adapter.
                item(view(w[1]), Integer.parseInt(w[2]));
                break;
            case "menu":
                // Clicks the options-menu item whose id name is given, through the front
                // activity's shadow.
                shadowOf(front()).clickMenuItem(id(w[1]));
                break;
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(w[1]));
                break;
            case "dump":
                dump();
                break;
            case "shot":
                shot(new File(w[1]));
                break;
            case "intent":
                // intent, clicktext and notification take everything after the first space, so a
                // text or title may contain spaces.
                intent(line.substring(line.indexOf(' ') + 1).trim());
                break;
            case "wifi":
                wifi(w[1]);
                break;
            case "enter":
                // The keyboard's action key on a text field that has the focus.
                TextView field = (TextView) view(w[1]);
                shadowOf(front()).setCurrentFocus(field);
                // Masking imeOptions keeps only the action bits, so a field set to actionSearch
                // reports IME_ACTION_SEARCH, as its key would.
                field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                break;
            case "clicktext":
                clickText(line.substring(line.indexOf(' ') + 1).trim());
                break;
            case "notification":
                notificationAction(line.substring(line.indexOf(' ') + 1).trim());
                break;
            case "swipe":
                swipe(view(w[1]), w[2]);
                break;
            case "permission":
                permission(w[1].equals("allow"));
                break;
            case "seekbar":
                seekBar((android.widget.SeekBar) view(w[1]), Integer.parseInt(w[2]));
                break;
            case "dragrow":
            case "swiperow":
                // The third word is split again: dragrow takes a source and a target position,
                // swiperow only a position.
                row((RecyclerView) view(w[1]), w[0].equals("dragrow"), w[2].split("\\s+"));
                break;
            case "standin":
                // The name and the whole remaining text both go to StandIns.standIn.
                StandIns.standIn(w[1], w[2]);
                break;
            case "tap":
                View tapped = view(w[1]);
                // A down and up at the view's centre with no hold or movement. Unlike
                // performClick, it passes through touch listeners and gesture detectors.
                finger(tapped, tapped.getWidth() / 2f, tapped.getHeight() / 2f, tapped.getWidth() / 2f, tapped.getHeight() / 2f, 0);
                break;
            case "query":
                // The argument is parsed as a content URI and queried through the app's resolver.
                query(android.net.Uri.parse(w[1]));
                break;
            default:
                // An unknown command is printed and skipped, not thrown.
                System.out.println("! unknown step " + w[0]);
        }
    }

    /** The phone's Wi-Fi: on (enabled and connected), disconnected (enabled, no network) or off; a change is broadcast. */
    @SuppressWarnings("deprecation")
    private void wifi(String state) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only "on" means connected. Any value but "off", such as "disconnected", leaves Wi-Fi
        // enabled without a network.
        boolean connected = state.equals("on");
        wifi.setWifiEnabled(!state.equals("off"));
        // One NetworkInfo carries both the detailed state and the connected flag, so a check of
        // either gives the same answer.
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, connected);
        // Without a connection there is no active network at all, while the Wi-Fi entry still
        // reports DISCONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? info : null);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, info);
        // The broadcast lets registered receivers read the state set above.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Clicks the clickable view that holds (or is) the shown view with exactly this text or content description. */
    private void clickText(String text) {
        // Roots are searched in roots() order, so text in a panel or dialog wins over the same
        // text in the activity window.
        for (View root : roots()) {
            View found = findText(root, text);
            if (found != null) {
                // Climbs toward the window root and stops at the first clickable view. If none is
                // clickable, the root itself gets the click.
                while (found.getParent() instanceof View) {
                    // Checked before isClickable: a RecyclerView row without click listeners gets
                    // item()'s touch tap, even if it is clickable.
                    if (found.getParent() instanceof RecyclerView && !found.hasOnClickListeners()) {
                        // A row of a list that watches touches, not clicks: a finger's tap on it.
                        item((View) found.getParent(), ((RecyclerView) found.getParent()).getChildAdapterPosition(found));
                        return;
                    }
                    if (found.isClickable()) {
                        break;
                    }
                    found = (View) found.getParent();
                }
                found.performClick();
                return;
            }
        }
        // Thrown when no visible view in any root matches; run prints it and goes on.
        throw new IllegalArgumentException("no shown text " + text);
    }

    // Searches depth-first in child order, and a view that is not VISIBLE hides its whole subtree.
    // A match needs the whole string equal to a TextView's text or to any view's content
    // description: "Play" matches a view labelled "Play" but not "Play all".
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void intent(String args) throws Exception {
        // w[0] is the class name. Each later word is key=value, where a suffix on the key picks
        // the extra's type.
        String[] w = args.split("\\s+");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), w[0]);
        for (int i = 1; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            String key = w[i].substring(0, eq);
            String value = w[i].substring(eq + 1);
            // The suffix is cut off the key: count:int=3 puts the int extra "count" with value 3,
            // and on:bool=true a boolean "on".
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else if (key.endsWith(":video")) {
                // key:video=path puts the MediaInfo that video() builds for that file.
                intent.putExtra(key.substring(0, key.length() - 6), video(value));
            } else if (key.endsWith(":result")) {
                // key:result=name copies the Parcelable extra called name from the last result
                // that had extras. Before any such result, lastResult is null and the step throws.
                intent.putExtra(key.substring(0, key.length() - 7), lastResult.<android.os.Parcelable>getParcelableExtra(value));
            } else if (key.equals("action")) {
                intent.setAction(value);
            } else if (key.equals("data")) {
                intent.setData(android.net.Uri.parse(value));
            } else if (key.equals("type")) {
                // setDataAndType keeps the data already set, since setType alone clears it.
                // setData likewise clears a type, so data= must come before type= on the line.
                intent.setDataAndType(intent.getData(), value);
            } else {
                // Any other key becomes a String extra; action, data and type are exact keys, not
                // suffixes.
                intent.putExtra(key, value);
            }
        }
        // A Service subclass goes to startService; anything else is launched as an activity with
        // request code -1.
        if (Service.class.isAssignableFrom(Class.forName(w[0]))) {
            startService(intent);
        } else {
            launch(intent, -1);
        }
    }

    /** The app's MediaInfo of a local video file, titled by the file name without extension (by reflection: the host is compiled before the app's files join the build). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static android.os.Parcelable video(String path) throws Exception {
        // Constants are looked up by name, so VIDEO and LOCAL must exist in these enums at run
        // time.
        Class type = Class.forName("unnamed.MediaType2");
        Class source = Class.forName("unnamed.MediaSource");
        Class<?> builder = Class.forName("com.selrirex.allconnect.contentmanager.containers.MediaInfo$MediaInfoBuilder");
        Object b = builder.getConstructor(type, source, String.class, String.class)
                .newInstance(Enum.valueOf(type, "VIDEO"), Enum.valueOf(source, "LOCAL"), path, "video/mp4");
        builder.getMethod("setFormat", String.class).invoke(b, path);
        // The title drops only the last extension: holiday.clip.mp4 gives holiday.clip, and a name
        // without a dot stays whole.
        builder.getMethod("setTitle2", String.class).invoke(b, new File(path).getName().replaceFirst("\\.[^.]*$", ""));
        return (android.os.Parcelable) builder.getMethod("build").invoke(b);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // CLEAR_TOP counts only when an activity of that class is already stacked; otherwise the
        // flag is ignored and a plain start follows.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(e -> e.activity().getClass() == type);
        // singleTop (the manifest's launch mode or the intent's flag): the front activity of that class gets the intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Either the intent's flag or the manifest's launch mode makes the start singleTop.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info != null && info.activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        // For singleTop without CLEAR_TOP, a front activity of the same class is paused, given
        // onNewIntent and resumed. Nothing new is pushed.
        if (singleTop && !clearTop && !stack.isEmpty() && stack.peek().activity().getClass() == type) {
            stack.peek().controller.pause().newIntent(intent).resume();
            return;
        }
        if (!stack.isEmpty()) {
            // The covered activity is paused and stopped before the new one is created.
            stack.peek().controller.pause().stop();
        }
        // CLEAR_TOP: the task's activity of that class and all above it finish; a new one comes (standard launch mode).
        while (clearTop && stack.peek().activity().getClass() != type) {
            // The loop ends, because clearTop is set only when the stack holds that class. Each
            // popped entry is destroyed without handing back a result.
            stack.pop().controller.destroy();
        }
        if (clearTop && singleTop) {
            // CLEAR_TOP with singleTop keeps the found activity, which gets the intent, then
            // restarts and resumes.
            stack.peek().controller.newIntent(intent).restart().resume();
            return;
        }
        if (clearTop) {
            // Plain CLEAR_TOP also destroys the found activity, so a fresh instance takes its
            // place.
            stack.pop().controller.destroy();
        }
        // setup takes the activity through create, start, postCreate, resume and visible, so it is
        // shown when pushed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(new Entry(controller, requestCode));
    }

    private void startService(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        for (Service running : services) {
            if (running.getClass() == type) {
                // No new instance is made. The start id is services.size() + 1, so with two
                // services kept it is 3.
                running.onStartCommand(intent, 0, services.size() + 1);
                return;
            }
        }
        // A new service is created, given start id 1, and kept for later starts.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        services.add(service);
    }

    /** Runs the main looper, then does what the app asked of the phone: start activities and services, finish activities. */
    private void settle() throws Exception {
        // At most 20 rounds, and a round that changes nothing ends it. A chain of starts, such as
        // an activity that starts another while being created, is followed to that depth.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Shown SurfaceViews of the front window get their surface. A new surface counts as a
            // change, since its callbacks may post more work.
            boolean changed = !stack.isEmpty() && surfaces(front().getWindow().getDecorView(), true);
            Application app = RuntimeEnvironment.getApplication();
            Intent service;
            // All pending service starts are drained; an intent without a component is taken off
            // the list but not started.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent() != null) {
                    startService(service);
                    changed = true;
                }
            }
            if (!stack.isEmpty()) {
                // A start made by the front activity is taken first, with its request code, so a
                // later result can find its way back.
                ShadowActivity.IntentForResult next = shadowOf(front()).getNextStartedActivityForResult();
                if (next != null) {
                    // The same start is also listed for the application: take it once.
                    Intent twin = shadowOf(app).peekNextStartedActivity();
                    // filterEquals ignores extras, so an application entry with the same action,
                    // data, type, class and categories counts as the same start.
                    if (twin != null && twin.filterEquals(next.intent)) {
                        shadowOf(app).getNextStartedActivity();
                    }
                    start(next.intent, next.requestCode);
                    changed = true;
                    // continue skips the finish check while starts are pending, so an activity
                    // that starts another and finishes is popped in a later round.
                    continue;
                }
            }
            // Starts from a context that is not an activity, such as a service, appear only on the
            // application's list and get no request code.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                start(started, -1);
                changed = true;
                continue;
            }
            // Only the front is checked; an activity below it that is finishing is handled once it
            // becomes front.
            if (!stack.isEmpty() && front().isFinishing()) {
                finishFront();
                changed = true;
            }
            // A round with no change means nothing more is pending that the host can see.
            if (!changed) {
                return;
            }
        }
    }

    private void start(Intent intent, int requestCode) throws Exception {
        // An implicit intent is resolved here; an explicit one goes straight to launch.
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // A web address resolves to the registered browser activity, which browse plays
            // instead of launching anything.
            if (info != null && info.activityInfo.name.equals(BROWSER.getClassName())) {
                browse(intent.getDataString());
                return;
            }
            // A target in another package is only printed with =, so the app's screen stays as it
            // is.
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("= outside the app: " + intent);
                return;
            }
            // The resolved class is set on the intent, since launch needs a component.
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        launch(intent, requestCode);
    }

    // installBrowser registers these names, and start compares each resolved activity against this
    // class name.
    private static final ComponentName BROWSER = new ComponentName("phone.browser", "phone.browser.BrowserActivity");

    /** The phone's browser: a package whose activity the package manager lists for web VIEW intents. */
    private static void installBrowser(Application app) {
        android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
        browser.packageName = BROWSER.getPackageName();
        browser.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(BROWSER);
        // VIEW with DEFAULT and BROWSABLE on http and https, so an implicit web intent resolves to
        // this activity.
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(BROWSER, web);
    }

    /** The browser opens the address and follows its redirects; one to another scheme (an app's sign-in redirect) goes to the activity taking it. */
    private void browse(String url) throws Exception {
        // startsWith("http") also covers https. The loop ends at a reply that is not a redirect,
        // an I/O failure, or a Location in another scheme.
        while (url.startsWith("http")) {
            try {
                java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                // Redirects are followed by hand, so each hop is printed and a target in another
                // scheme can be caught.
                page.setInstanceFollowRedirects(false);
                // Any 3xx status counts as a redirect; every other status ends browsing after the
                // print.
                String location = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
                System.out.println("= browser " + url + " " + page.getResponseCode() + (location == null ? "" : " -> " + location));
                if (location == null) {
                    return;
                }
                // Location is resolved against the current address, so a relative /next keeps the
                // scheme and host.
                url = java.net.URI.create(url).resolve(location).toString();
            } catch (java.io.IOException e) {
                System.out.println("= browser " + url + " not found");
                return;
            }
        }
        // A Location in another scheme becomes a BROWSABLE VIEW intent. start either gives it to
        // the app activity that takes it or prints it as outside.
        start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), -1);
    }

    private void finishFront() {
        Entry done = stack.pop();
        ShadowActivity shadow = shadowOf(done.activity());
        // Surfaces are taken back first, while the views are still attached, so surfaceDestroyed
        // comes before onPause.
        surfaces(done.activity().getWindow().getDecorView(), false);
        done.controller.pause().stop().destroy();
        // Only a result with extras is printed and kept for the :result keys of intent; a bare
        // result code is not kept.
        if (shadow.getResultIntent() != null && shadow.getResultIntent().getExtras() != null) {
            System.out.println("= result " + shadow.getResultCode() + " " + shadow.getResultIntent().getExtras());
            lastResult = shadow.getResultIntent();
        }
        if (!stack.isEmpty()) {
            Entry parent = stack.peek();
            // A result reaches the parent only if this activity was started for one, and
            // onActivityResult runs before the parent restarts.
            if (done.requestCode >= 0) {
                shadowOf(parent.activity()).receiveResult(done.activity().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            // The parent was stopped when it was covered, so it is restarted and resumed to become
            // front again.
            parent.controller.restart().resume();
        }
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog sits above the activity and takes the back press first.
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return;
        }
        front().onBackPressed();
    }

    private void waitFor(long ms) throws Exception {
        // Runs for ms of real time, so threads off the main looper get to work. Each 50 ms sleep
        // is matched by 50 ms of looper time and a settle, so wait 500 gives about ten rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            settle();
        }
    }

    // Steps that act on the screen throw here when no activity is stacked.
    private Activity front() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity");
        }
        return stack.peek().activity();
    }

    // Looks the name up as an id in the app's package, then among the platform's android ids. If
    // both give 0, the name is unknown and the call throws.
    private int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** A view by id name, or the first shown view of a class, named "class:EditText" (e.g. an input without id). */
    private View view(String name) {
        // The class: prefix skips the id lookup; class:EditText matches the first shown view whose
        // class or any superclass has that simple name.
        int id = name.startsWith("class:") ? 0 : id(name);
        // The first match in roots() order wins, so panels and dialogs take precedence over the
        // activity window.
        for (View root : roots()) {
            View found = id == 0 ? find(root, name.substring(6)) : find(root, id);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no shown view " + name);
    }

    /** Finds the first shown view with the id (a dialog's first). */
    private static View find(View view, int id) {
        // A view that is not VISIBLE ends the search of its subtree, so nothing inside a hidden
        // parent is found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on a view that takes no clicks lands on its first ancestor that does, as on a phone. */
    private static View tapTarget(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // With no clickable ancestor the view itself is returned, so performClick still runs on
        // it.
        return target.isClickable() ? target : view;
    }

    // Checks the view's own class chain before its children, so class:View matches the first
    // visible root.
    private static View find(View view, String className) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(className)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), className);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Each shown dialog is inserted at index 0, which reverses getShownDialogs' order. The
        // activity window is appended, and panels go ahead of all, so the order is panels, then
        // dialogs, then the activity window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (!stack.isEmpty()) {
            roots.add(front().getWindow().getDecorView());
            // Panels the front activity put over its window (a MediaController's bar, a popup) come first.
            for (View panel : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(front().getWindowManager())).getViews()) {
                android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) panel.getLayoutParams();
                // Only sub-window types tied to the front window's token count, so panels of other
                // windows are left out.
                if (params.type >= params.FIRST_SUB_WINDOW && params.type <= params.LAST_SUB_WINDOW && panel.isShown()
                        && params.token == front().getWindow().getDecorView().getWindowToken()) {
                    roots.add(0, panel);
                }
            }
        }
        return roots;
    }

    /** Asks a content provider, as the system (its search) would, and prints the rows. */
    private static void query(android.net.Uri uri) {
        // try-with-resources closes the cursor. Each column is read with getString, whatever its
        // type.
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            System.out.println("= " + cursor.getCount() + " rows " + java.util.Arrays.toString(cursor.getColumnNames()));
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder("=");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(" | ").append(cursor.getString(i));
                }
                System.out.println(row);
            }
        }
    }

    /** A shown SurfaceView gets its surface (Robolectric's never does), and loses it when its activity ends, as on a phone. */
    private boolean surfaces(View view, boolean create) {
        boolean changed = false;
        // The set makes repeat calls harmless: a shown view gets surfaceCreated once, and
        // surfaceDestroyed once when its activity ends. On destroy, visibility does not matter.
        if (view instanceof android.view.SurfaceView && (view.isShown() || !create) && surfaces.contains(view) != create) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
            // The callbacks are copied first, so a callback that adds or removes callbacks does
            // not disturb the walk.
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(((org.robolectric.shadows.ShadowSurfaceView)
                    org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks())) {
                if (create) {
                    callback.surfaceCreated(holder);
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
            // Reports whether the set changed; settle treats that as work done and runs another
            // round.
            changed = create ? surfaces.add(view) : surfaces.remove(view);
        }
        // Children are walked whatever this view's type, so SurfaceViews nested at any depth are
        // found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            changed |= surfaces(((ViewGroup) view).getChildAt(i), create);
        }
        return changed;
    }

    private void item(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // performItemClick gets a fresh row view from getView, not the shown row; position and
            // id reach the listener as a real tap would send them.
            adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView), position,
                    adapterView.getAdapter().getItemId(position));
        } else if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            // Scrolling, measuring 1080 wide and at most 1920 high, then laying out makes the
            // holder for position exist before the lookup.
            recycler.scrollToPosition(position);
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                // Thrown when the position is still not laid out after the layout pass.
                throw new IllegalArgumentException("no item " + position);
            }
            if (holder.itemView.hasOnClickListeners()) {
                holder.itemView.performClick();
            } else {
                // A list that watches touches (a gesture detector) gets a finger's tap on the row, where its
                // window lays it out (the window lays it out again after the layout above).
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                View row = recycler.findViewHolderForAdapterPosition(position).itemView;
                // The row's centre is in the list's own coordinates, since the events go to the
                // RecyclerView, not the root.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                recycler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                // The looper is idled between down and up, so callbacks posted on the down run
                // first.
                shadowOf(Looper.getMainLooper()).idle();
                recycler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                // Waiting past the double-tap timeout lets a GestureDetector confirm a single tap.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                        android.view.ViewConfiguration.getDoubleTapTimeout() + 100));
            }
        } else if (list instanceof android.support.design.widget.TabLayout) {
            ((android.support.design.widget.TabLayout) list).getTabAt(position).select();
        } else {
            // Any view that is not an AdapterView, RecyclerView or TabLayout is refused.
            throw new IllegalArgumentException("not a list: " + list);
        }
    }

    private void dump() {
        for (View root : roots()) {
            // Each root is printed under a header: the activity's class name when its context is
            // an activity, otherwise window.
            System.out.println("[" + (root.getContext() instanceof Activity ? root.getContext().getClass().getSimpleName() : "window") + "]");
            dump(root, 0);
        }
        for (android.app.Notification n : notifications()) {
            StringBuilder line = new StringBuilder("[notification] \"").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append("\" \"").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('"');
            // A notification without actions prints no buttons.
            for (android.app.Notification.Action action : n.actions == null ? new android.app.Notification.Action[0] : n.actions) {
                line.append(" [").append(action.title).append(']');
            }
            System.out.println(line);
        }
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
            System.out.println("[toast] \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + '"');
            // reset clears the toast, so each toast shows in one dump only.
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    /** The notifications shown: posted ones and those of foreground services. */
    private List<android.app.Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        // Posted notifications are copied into a new list, so the foreground ones added below
        // leave the manager's list unchanged.
        List<android.app.Notification> shown = new ArrayList<>(shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications());
        for (Service service : services) {
            // A foreground notification counts only while it is still attached to its service.
            android.app.Notification foreground = shadowOf(service).isLastForegroundNotificationAttached()
                    ? shadowOf(service).getLastForegroundNotification() : null;
            // A notification posted under the foreground one's id replaced it, as on a phone.
            if (foreground != null && !shown.contains(foreground) && shadowOf((android.app.NotificationManager) app.getSystemService(
                    android.content.Context.NOTIFICATION_SERVICE)).getNotification(shadowOf(service).getLastForegroundNotificationId()) == null) {
                shown.add(foreground);
            }
        }
        return shown;
    }

    /** Answers the front activity's last permission request as the phone's dialog does: allow grants the permissions. */
    private void permission(boolean allow) {
        // Takes the front activity's latest request; with none, the step throws.
        ShadowActivity.PermissionsRequest request = shadowOf(front()).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission asked");
        }
        if (allow) {
            // Permissions are granted before the callback, so a check inside
            // onRequestPermissionsResult already sees them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        System.out.println("= asked " + String.join(", ", request.requestedPermissions) + (allow ? ": allowed" : ": denied"));
        front().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A finger's drag over the view: "up" moves a list toward its end, "down" pulls it (to refresh). */
    private void swipe(View view, String direction) {
        float x = view.getWidth() / 2f;
        // The drag runs between 10% and 90% of the height at the horizontal centre. On a
        // 1000-pixel view, up goes from 900 to 100 and down from 100 to 900.
        float top = view.getHeight() * 0.1f;
        float bottom = view.getHeight() * 0.9f;
        // The window draws its frames meanwhile, as a phone's does: view animations (a pulled list's spinner) end in a draw.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        try {
            finger(view, x, direction.equals("up") ? bottom : top, x, direction.equals("up") ? top : bottom, 0);
            // The canvas matches the root's size and is only drawn into, so the frames advance
            // animations; its pixels are not used.
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getRootView().getWidth(), view.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
            // Sixty frames of 16 ms give about a second of looper time, with a draw each frame.
            for (int frame = 0; frame < 60; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                // The root's drawing time is set to the looper clock before each draw, so
                // animations step by that clock.
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(shadowOf(view.getRootView()), "setDrawingTime",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, android.os.SystemClock.uptimeMillis()));
                view.getRootView().draw(canvas);
            }
        } finally {
            // Real view animations are switched off again even when the drag throws.
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** A finger taps the seek bar's track where the value lies, and lifts. */
    private void seekBar(android.widget.SeekBar bar, int value) {
        // The value maps linearly onto the track between the paddings. Width 220, padding 10 on
        // each side, max 100 and value 25 give x = 10 + 200 * 25 / 100 = 60.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
        finger(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f, 0);
    }

    /** dragrow: a long press on the row at args[0], moved to the row at args[1]; swiperow: the row at args[0] swept off sideways. */
    private void row(RecyclerView list, boolean drag, String[] args) {
        // The rows must be laid out: for a row off screen, findViewHolderForAdapterPosition
        // returns null and the step throws.
        View from = list.findViewHolderForAdapterPosition(Integer.parseInt(args[0])).itemView;
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        if (drag) {
            // The finger stops at 75% of the target row if it lies below the source, at 25% if
            // above. A target below with top 300 and height 100 gives y 375.
            View to = list.findViewHolderForAdapterPosition(Integer.parseInt(args[1])).itemView;
            // Past the target row's middle, so that the dragged row passes it.
            float y1 = to.getTop() + to.getHeight() * (to.getTop() > from.getTop() ? 0.75f : 0.25f);
            // The finger is held 200 ms past the long-press timeout, so the long press fires
            // before the move.
            finger(list, x, y, x, y1, android.view.ViewConfiguration.getLongPressTimeout() + 200);
        } else {
            // The swipe starts 10 pixels inside the row's left edge and ends at the list's last
            // pixel column, at the row's vertical centre.
            finger(list, from.getLeft() + 10, y, list.getWidth() - 1, y, 0);
        }
    }

    /** A finger on the view (its own coordinates), through its window: down, held, moved in ten steps, lifted; time runs meanwhile. */
    private void finger(View view, float x0, float y0, float x1, float y1, long holdMs) {
        int[] at = new int[2];
        // The view's own coordinates are shifted by its place in the window, because the events go
        // to the root view.
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        // All events share the down time t, so they form one gesture.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        // Ten moves, 20 ms of looper time apart, spread evenly: from y 100 to 200 they land at
        // 110, 120 and so on up to 200.
        for (int i = 1; i <= 10; i++) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, at[0] + x0 + (x1 - x0) * i / 10, at[1] + y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The up lands on the end point; the 500 ms after it let handlers posted by the gesture
        // run.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Presses the button with this title in a shown notification. */
    private void notificationAction(String title) throws Exception {
        for (android.app.Notification n : notifications()) {
            for (android.app.Notification.Action action : n.actions == null ? new android.app.Notification.Action[0] : n.actions) {
                // The first button with exactly this title is pressed, searching notifications in
                // notifications() order.
                if (title.contentEquals(action.title)) {
                    // The action's PendingIntent is sent, and the settle after this step picks up
                    // whatever it starts.
                    action.actionIntent.send();
                    return;
                }
            }
        }
        // A missing button prints ! but does not fail the step.
        System.out.println("! no notification button " + title);
    }

    private void dump(View view, int depth) {
        StringBuilder line = new StringBuilder();
        // Two spaces per level of depth.
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw, so the number is
            // printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        // Lists show their item count; a RecyclerView without an adapter shows 0.
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            int count = view instanceof AdapterView ? ((AdapterView<?>) view).getCount()
                    : ((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount();
            line.append(" [").append(count).append(" items]");
        }
        System.out.println(line);
        // Children of a hidden view are not printed, matching what find and findText can reach.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1);
            }
        }
    }

    private void shot(File file) throws Exception {
        List<View> roots = roots();
        // The first root is the topmost one: a panel, else the latest dialog, else the activity
        // window.
        View root = roots.get(0);
        // A root not yet laid out has width 0, so 1080 by 1920 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("= saved " + file.getAbsolutePath());
    }
}
