/*
 * Drives the app under Robolectric the way the Android system would, keeping its own back stack of
 * activity controllers. Every public action ends in settle or run, which call tick. Tick advances
 * the main looper's virtual clock, then alternately launches the activities the app asked for and
 * tears down the ones that finished, handing each result to the screen below, until neither
 * changes. Replies arrive from other threads, so each tick also sleeps briefly in real time, and
 * waitFor and waitUntil give up after a real-time bound rather than a virtual one. With a
 * PrintStream, report prints a screen again only when the dialog or top activity changes.
 */
package com.zalrero.cz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the app under Robolectric, as Android would: starts the screens the
 * app asks for, closes the ones it finishes, hands results back, and runs the main looper with
 * time passing while requests come back on other threads. Intents for other apps (a call, an
 * install, the settings) are kept in {@link #outside}. With a PrintStream it prints each screen,
 * dialog and toast the app shows.
 */
public class AppHost {

    /**
     * Wall-clock bound for waitFor and waitUntil. Virtual time still advances 10 ms per tick, so a
     * slow machine runs more virtual time before giving up.
     */
    private static final long TIMEOUT_MS = 20000;

    /**
     * One entry of the back stack: the controller that drives the activity's lifecycle, the
     * request code to answer when it finishes (-1 when started without a result), and whether the
     * host left it resumed, so pause and stop are only called on a resumed screen.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        int requestCode;
        boolean resumed;
    }

    /**
     * Bottom screen first, top screen last; only launch and closeFinished change it.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Intents with no component or a component outside the app's package, in the order the app
     * started them, so tests can check the last one.
     */
    public final List<Intent> outside = new ArrayList<>();
    /** Every screen started, in order. */
    public final List<Class<?>> launched = new ArrayList<>();
    /**
     * Null makes the host silent: print and report then do nothing.
     */
    private final PrintStream out;
    /**
     * The activity most recently created by launch; startRequested reads new start requests
     * through its shadow.
     */
    private Activity anyActivity;
    /**
     * The dialog or activity report printed last, compared by identity.
     */
    private Object shown;
    /**
     * How many toasts report has already printed.
     */
    private int toasts;

    public AppHost(PrintStream out) {
        this.out = out;
    }

    /** Starts the app from the launcher intent, as the home screen does. */
    public Activity startApp() {
        // An implicit launcher intent limited to the app's package is resolved through the package
        // manager and then given an explicit component, because launch loads the class the
        // component names.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo;
        return start(launcher.setComponent(new ComponentName(info.packageName, info.name)));
    }

    /** Gives the device a platform location fix, as a phone's network provider does. */
    public void locate(String city, String adcode, double lat, double lng) {
        // The fix carries city and adcode as extras next to the coordinates and the current time;
        // settle afterwards lets listeners on the main looper handle it.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("city", city);
        extras.putString("adcode", adcode);
        location.setExtras(extras);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /** Starts the screen the intent names. */
    public Activity start(Intent intent) {
        // Request code -1 marks a screen that expects no result, so closeFinished never calls
        // onActivityResult for it.
        launch(intent, -1);
        settle();
        return top();
    }

    public int stackSize() {
        return stack.size();
    }

    public Activity top() {
        // Null once every screen has closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The last dialog shown over the top screen that still shows. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, so the most recently shown dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context owner = dialog.getContext();
            // A dialog's context is often a wrapper such as a themed context; unwrapping stops at
            // the first Activity, and an owner that is not an activity never equals top().
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs the app for the given virtual time. */
    public void run(long millis) {
        // Steps of 50 ms round the total up to a multiple of 50: run(120) ticks at 0, 50 and 100,
        // i.e. 150 ms; run(0) runs nothing.
        for (long t = 0; t < millis; t += 50) {
            tick(50);
        }
    }

    /** Runs the app until the top screen is of the class. */
    public <T extends Activity> T waitFor(Class<T> cls) {
        // The deadline is in wall-clock time and is checked before each 10 ms virtual tick.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!cls.isInstance(top())) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + cls.getSimpleName() + ", top is " + top());
            }
            tick(10);
        }
        return cls.cast(top());
    }

    /** Runs the app until the condition holds. */
    public void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            tick(10);
        }
    }

    /** Lets queued work and replies that are already on their way finish. */
    public void settle() {
        // 30 ticks of 10 ms give 300 ms of virtual time, and the real sleeps between them let
        // background threads post their replies.
        for (int i = 0; i < 30; i++) {
            tick(10);
        }
    }

    /** Prints the screen again at the next step. */
    public void reprint() {
        // report compares by identity, so clearing shown makes the current dialog or screen print
        // again even if it is unchanged.
        shown = null;
    }

    /** Closes every screen, as when the app's process ends. */
    public void closeAll() {
        // finish only marks each activity; the ticks in settle then stop, destroy and remove them
        // through closeFinished.
        for (Screen screen : stack) {
            screen.controller.get().finish();
        }
        settle();
        launched.clear();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** The view with the id in the showing dialog, else in the top screen. */
    public View view(int id) {
        Dialog dialog = dialog();
        // The dialog's views are searched first, so an id present in both the dialog and the
        // screen resolves to the dialog's view.
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null && top() != null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            // The error names the resource entry when the id is known, otherwise the number.
            throw new AssertionError("no view " + name(id));
        }
        return view;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void tap(int id) {
        View view = view(id);
        // performClick returns false when no click listener ran, and that is raised as an error.
        if (!view.performClick()) {
            throw new AssertionError(name(id) + " is not clickable");
        }
        settle();
    }

    /**
     * Sets the text without settling; anything the change posts runs at the next tick.
     */
    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps row position of the list with the id (or of the list inside it). */
    public void item(int id, int position) {
        // findList accepts the list itself or a container that holds it.
        AdapterView<?> list = findList(view(id));
        // A fresh row view from the adapter stands in for the on-screen child, so positions that
        // are not laid out can still be clicked; the item click gets this position and the
        // adapter's item id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** The list with the id (or the one inside it). */
    public AdapterView<?> list(int id) {
        return findList(view(id));
    }

    /** Drags a finger over the view, in its own coordinates, from (x, fromY) to (x, toY). */
    public void drag(View view, float x, float fromY, float toY) {
        // All events share down time t: a DOWN at fromY, ten MOVEs 10 ms apart, each a tenth
        // further, and an UP at t+120. With fromY 50 and toY 300 the moves land at 75, 100 and so
        // on up to 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        settle();
    }

    public void back() {
        // A showing dialog takes the back press first, as on a device; otherwise a back key down
        // and up go to the top screen.
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /**
     * Depth-first in child order; returns the first AdapterView found, or null when there is none.
     */
    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void tick(long millis) {
        // Moves the main looper's virtual clock forward by millis and runs every task due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean changed = true;
        while (changed) {
            // The non-short-circuit | runs both steps on every pass. A start can finish screens
            // through CLEAR_TOP, and a close can trigger a new start from onActivityResult, so the
            // loop repeats until one pass changes nothing.
            changed = startRequested() | closeFinished();
        }
        report();
        try {
            // A short real sleep lets other threads, such as those carrying network replies, post
            // back before the next tick.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean startRequested() {
        // Nothing has been launched yet, so there is no shadow to poll.
        if (anyActivity == null) {
            return false;
        }
        ShadowActivity.IntentForResult next = shadowOf(anyActivity).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        // Also drains one entry from the application's record of started activities; the value is
        // not used.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent intent = next.intent;
        // Only an explicit component in the app's own package becomes a screen; implicit intents,
        // such as an install intent with ACTION_VIEW, go to outside.
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            launch(intent, next.requestCode);
        } else {
            outside.add(intent);
            print("-> outside the app: " + intent);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // The class comes from the component name, so an intent reaching here must name a
            // component.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // With stack [Home, List, Detail] and a CLEAR_TOP intent for Home, the search from the top
        // finds Home, and List and Detail are finished and closed. If SINGLE_TOP is also set, that
        // Home gets onNewIntent and no screen is created; otherwise Home is finished too and a new
        // one is built on top.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).controller.get();
                if (cls.isInstance(activity)) {
                    for (int j = i + 1; j < stack.size(); j++) {
                        stack.get(j).controller.get().finish();
                    }
                    closeFinished();
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        stack.get(i).controller.newIntent(intent);
                        return;
                    }
                    activity.finish();
                    closeFinished();
                    break;
                }
            }
        }
        // The covered screen is paused and stopped once; closeFinished resumes it when it is on
        // top again.
        if (!stack.isEmpty()) {
            Screen below = stack.get(stack.size() - 1);
            if (below.resumed) {
                below.controller.pause().stop();
                below.resumed = false;
            }
        }
        // Recorded before creation, so a screen that finishes during onCreate still appears in the
        // list.
        launched.add(cls);
        Screen screen = new Screen();
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(cls, intent);
        stack.add(screen);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // new screen is resumed when it returns.
        screen.controller.setup();
        screen.resumed = true;
        anyActivity = screen.controller.get();
    }

    private boolean closeFinished() {
        boolean closed = false;
        // Scanning from the top means removing index i leaves the lower indices valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            closed = true;
            stack.remove(i);
            // A stopped screen only needs destroy; a resumed one is paused and stopped first, in
            // lifecycle order.
            if (screen.resumed) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
            // After removal, index i-1 is the screen just below. With [Home, Login with request
            // code 5], finishing Login gives Home onActivityResult(5, Login's result code, Login's
            // result intent). A bottom screen, or code -1, delivers nothing.
            if (screen.requestCode >= 0 && i > 0 && i <= stack.size()) {
                ShadowActivity child = shadowOf(activity);
                shadowOf(stack.get(i - 1).controller.get())
                        .callOnActivityResult(screen.requestCode, child.getResultCode(), child.getResultIntent());
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            // The new top was stopped when it was covered, so it is restarted and resumed, unless
            // it is finishing itself and a later pass removes it.
            if (!top.resumed && !top.controller.get().isFinishing()) {
                top.controller.restart().resume();
                top.resumed = true;
            }
        }
        return closed;
    }

    private void report() {
        if (out == null) {
            return;
        }
        Dialog dialog = dialog();
        Object now = dialog != null ? dialog : top();
        // now is null only when no screen is left. A new dialog or top screen prints once, and
        // repeats print nothing.
        if (now != shown && now != null) {
            shown = now;
            print("== " + (dialog != null ? "dialog over " : "") + top().getClass().getSimpleName());
            describe(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), "  ");
        }
        // Counting toasts instead of comparing their text prints two equal toasts in a row as two
        // lines.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            print("~~ toast: " + toast());
        }
    }

    /** Prints the shown texts, with the ids to tap or type in. */
    private void describe(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own package in Android's resource id layout,
        // get a name; framework ids and generated ids get none.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? name(view.getId()) : null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            // An empty field prints its hint in parentheses, so input fields still show what they
            // ask for.
            if (text.isEmpty() && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            // An unnamed text view prints only when it has text; newlines are flattened so each
            // view stays on one line.
            if (!text.isEmpty() || id != null) {
                print(indent + (id != null ? id + ": " : "") + text.replace('\n', ' '));
            }
        } else if (id != null && (view.isClickable() || view instanceof AdapterView)) {
            print(indent + id + (view instanceof AdapterView ? " [list]" : " [tap]"));
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows are numbered by adapter position, the first visible position plus the child
                // index, so a scrolled list prints its real positions.
                print(indent + "  row " + (list.getFirstVisiblePosition() + i) + ":");
                describe(list.getChildAt(i), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private String name(int id) {
        try {
            // An unknown id throws Resources.NotFoundException, a RuntimeException, and then
            // prints as the plain number.
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
