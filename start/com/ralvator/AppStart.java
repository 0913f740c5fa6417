/*
 * Drives the app's start under Robolectric, playing the system and the user. It launches the
 * launcher activity from the package manager's launch intent. It then advances the main looper in
 * 20 ms steps while sleeping real time, so threads that talk to the device get to answer.
 * Activities started in this app's package are built in turn and become current; other intents are
 * only printed. Each name in the taps property is tapped against the shown popup, dialog and
 * activity, top first, and every step ends with a dump of the shown views and any new toast.
 */
package com.ralvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The app's start here, playing the host's part: launches the launcher activity as a device
 * would, runs the main looper so the status poll can answer, taps the views named in -Dtaps
 * (an id, a shown text, "back", or "deny" / "grant" to answer a permission request), follows
 * each activity of this app that is started, and prints every screen. Run: mvn -q test -Dtest=AppStart -Ddevice.host=127.0.0.1 -Dtaps=language_back,iv_k22
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity that taps, back, permission answers and prints act on; each launch replaces it.
     */
    private Activity current;
    /**
     * The last toast printed, so that a toast is printed only once.
     */
    private Toast lastToast;

    @Test
    public void start() throws InterruptedException {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Three seconds, or 150 steps of 20 ms, give the status poll time to answer before the
        // first print.
        run(3000);
        print("launch");
        for (String name : System.getProperty("taps", "").split(",")) {
            // An unset or empty property splits to a single empty string, which is skipped.
            if (name.isEmpty()) {
                continue;
            }
            tap(name);
            run(1500);
            print("tap " + name);
        }
    }

    private void launch(Intent intent) {
        try {
            // The class is loaded from the intent's component name; asSubclass rejects a class
            // that is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create through resume, and the focus change is the one a shown window
            // would receive.
            current = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for about ms milliseconds, following the activities that are started. */
    private void run(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 20) {
            // A real sleep lets other threads progress, while idleFor moves the looper's clock and
            // runs the messages that come due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            // getNextStartedActivity consumes the intent; the activity is checked first, then the
            // application for starts made from its context.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                continue;
            }
            // Only activities of this package are built; the earlier activity stays as it was and
            // is no longer current.
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("-> started " + next.getComponent().getShortClassName());
                launch(next);
            } else {
                System.out.println("-> intent " + next + (next.getData() == null ? "" : " data " + next.getDataString()));
            }
        }
    }

    private void tap(String name) {
        if (name.equals("back")) {
            back();
            return;
        }
        if (name.equals("deny") || name.equals("grant")) {
            answer(name.equals("grant"));
            return;
        }
        // getIdentifier gives 0 for an unknown name, and find never matches id 0, so such a name
        // can match only by text.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // Passes 0 to 2 look for a link reading name in the popup, dialog and activity; passes 3
        // to 5 look for an id or text in the same order, so a link anywhere wins.
        for (int pass = 0; pass < 6; pass++) {
            View root = roots()[pass % 3];
            View view = root == null ? null : find(root, id, name, pass < 3);
            if (view == null) {
                continue;
            }
            if (pass < 3) {
                // find matched on link, so link returns a span here, and its onClick is called
                // directly.
                link(view, name).onClick(view);
            } else if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            return;
        }
        System.out.println("!! nothing shown to tap: " + name);
    }

    /** As the system's back: a shown popup or dialog takes it first, then the activity. */
    private void back() {
        View[] roots = roots();
        if (roots[0] != null) {
            // roots[0] is set only for a showing popup, so the latest popup is the one dismissed.
            shadowOf(app).getLatestPopupWindow().dismiss();
        } else if (roots[1] != null) {
            ShadowDialog.getLatestDialog().onBackPressed();
        } else {
            current.onBackPressed();
        }
    }

    /** As the system's permission dialog: answers the current activity's last request, every permission alike. */
    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request == null) {
            System.out.println("!! no permission request to answer");
            return;
        }
        if (grant) {
            // Granting in the application makes later permission checks pass; a denial only
            // reports the result.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The link in this text view whose text is name, or null. */
    private static ClickableSpan link(View view, String name) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // The span's covered text must equal name exactly.
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(name)) {
                    return span;
                }
            }
        }
        return null;
    }

    /** The shown text view with a link that reads name, or the shown view with this id or text. */
    private View find(View view, int id, String name, boolean links) {
        // isShown also checks the ancestors, so a hidden subtree is skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // Without links, a view matches on a nonzero id or on text equal to name; the search is
        // depth-first, and the first child in order wins.
        if (links ? link(view, name) != null : view.getId() == id && id != 0
                || view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, name, links);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What is shown, top first: the popup, the dialog, the activity. */
    private View[] roots() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A popup or dialog counts only while showing and owned by current, so one left from an
        // earlier activity is ignored; the activity root is always present.
        return new View[]{popup != null && popup.isShowing() && popup.getContentView().getContext() == current
                ? popup.getContentView() : null,
                dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == current
                        ? dialog.getWindow().getDecorView() : null,
                current.getWindow().getDecorView()};
    }

    private void print(String step) {
        System.out.println("== after " + step + ": " + current.getClass().getSimpleName()
                + (current.isFinishing() ? " (finishing)" : ""));
        String[] kinds = {"popup", "dialog", "screen"};
        View[] roots = roots();
        for (int i = 0; i < roots.length; i++) {
            if (roots[i] != null) {
                System.out.println(" " + kinds[i] + ":");
                dump(roots[i]);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        // Toasts are compared by identity, so only a toast not printed before is shown.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println(" toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void dump(View view) {
        if (!view.isShown()) {
            return;
        }
        // Views without an id (NO_ID is -1) have no entry name to print.
        String line = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = (line == null ? "" : line + " ") + "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A drawable not made from a resource gives no positive id and is printed by its class
            // name.
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line = (line == null ? "image" : line) + " [" + (res > 0 ? app.getResources().getResourceEntryName(res)
                    : ((ImageView) view).getDrawable().getClass().getSimpleName()) + "]";
        }
        // A view with neither an id nor text or an image prints no line, but its children are
        // still dumped.
        if (line != null) {
            System.out.println("   " + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
