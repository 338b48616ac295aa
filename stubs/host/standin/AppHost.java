// Stand-in for the Android system that hosts the app, on Robolectric: it launches activities, follows
// the activities and services the app starts (a stack, as Android keeps one), hands SignalRService's
// binder to the screens that bind it, answers permission requests with "Allow", runs the main looper
// until the app is quiet, and lets a user (StartApp) or a test type, click, pick menu items, press
// back, change the phone's network and look at the screen.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ruksarzsmicrotech.foxdomoticshd.SignalRService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ServiceController<SignalRService> service;
    private int toastsSeen;
    private final List<String> newToasts = new ArrayList<>();

    /** Starts the activity as the launcher would and runs the app until it is quiet. */
    public static AppHost launch(Class<? extends Activity> activity, Intent intent) {
        AppHost host = new AppHost();
        host.bindableService();
        host.start(intent == null ? new Intent(host.app, activity) : intent.setClass(host.app, activity));
        host.settle();
        return host;
    }

    /**
     * Android creates SignalRService when a screen first binds it and hands the screen its binder:
     * here it is created up front and its binder is registered for every bind.
     */
    private void bindableService() {
        service = Robolectric.buildService(SignalRService.class).create();
        Intent intent = new Intent(app, SignalRService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SignalRService.class), service.get().onBind(intent));
    }

    public SignalRService service() {
        return service.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            top.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        stack.add(next);
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, follows started activities and services and drops finished screens. */
    public void settle() {
        settle(700, 20000);
    }

    public void settle(long quietMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long lastBusy = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && SignalRService.class.getName().equals(started.getComponent().getClassName())) {
                service.startCommand(0, 1);
                busy = true;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    allowPermissions();
                } else {
                    start(next);
                }
                busy = true;
            }
            busy |= dropFinished();
            if (busy) {
                lastBusy = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastBusy > quietMillis) {
                break;
            }
            sleep(20);
        }
        collectToasts();
    }

    private boolean dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                dropped = true;
            }
        }
        return dropped;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void collectToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            newToasts.add(ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
    }

    /** The toasts shown since the last call. */
    public List<String> takeToasts() {
        collectToasts();
        List<String> taken = new ArrayList<>(newToasts);
        newToasts.clear();
        return taken;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The view of the current screen (or its open dialog) with the given id name, or with that text. */
    public View view(String name) {
        View root = root();
        View found = id(name) == 0 ? null : shownOrFirst(root, id(name));
        return found != null ? found : shown(root, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText()));
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The first shown view (it and its parents visible) that matches, in drawing order. */
    private static View shown(View view, java.util.function.Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String name) {
        View v = view(name);
        if (v == null) {
            throw new IllegalArgumentException("no view '" + name + "' on " + current().getClass().getSimpleName());
        }
        return v;
    }

    public AppHost type(String name, String text) {
        ((TextView) need(name)).setText(text);
        return this;
    }

    public AppHost click(String name) {
        need(name).performClick();
        settle();
        return this;
    }

    /** Picks a row of a list, grid or spinner (a spinner without an id by the text it shows). */
    public AppHost pick(String name, int position) {
        View found = need(name);
        AdapterView<?> list = (AdapterView<?>) (found instanceof AdapterView ? found : found.getParent());
        if (list instanceof android.widget.AbsSpinner) {
            // Robolectric's one-argument form tells the listener at once and again at layout
            ((android.widget.AbsSpinner) list).setSelection(position, false);
        } else {
            shadowOf((android.widget.AbsListView) list).populateItems();
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        }
        settle();
        return this;
    }

    /**
     * Picks an item of the open popup menu, else an options-menu item of the current screen (its
     * fragments included), or Up for "home".
     */
    public AppHost menu(String name) {
        if (!popupItem(name)) {
            shadowOf(current()).clickMenuItem(name.equals("home") ? android.R.id.home : id(name));
        }
        settle();
        return this;
    }

    public AppHost back() {
        current().onBackPressed();
        settle();
        return this;
    }

    /** The texts on the current screen and its open dialog, one per line. */
    public String describe() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        texts(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0 || !id.isEmpty()) {
                out.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(shown == null ? "" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the current screen into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the item of the open popup menu, which then closes; false when no open popup has it. */
    private boolean popupItem(String name) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup == null || !shadowOf(popup).isShowing() ? null : popup.getMenu().findItem(id(name));
        if (item == null) {
            return false;
        }
        popup.dismiss();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        return true;
    }

    /** Scrolls a list or grid until row n shows, as a finger would. */
    public AppHost scroll(String name, int position) {
        ((android.widget.AbsListView) need(name)).setSelection(position);
        settle();
        return this;
    }

    /** The first view with the id that is shown (it and its parents visible), else the first one. */
    private static View shownOrFirst(View root, int id) {
        View shown = shown(root, v -> v.getId() == id);
        return shown != null ? shown : root.findViewById(id);
    }

    /** Taps the view with a finger at (x, y), in pixels from its top left corner: down, then up. */
    public AppHost touch(String name, float x, float y) {
        View view = need(name);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        return this;
    }

    /** Taps a seek bar where its value is n, as a user moves it there. */
    public AppHost seek(String name, int n) {
        SeekBar bar = (SeekBar) need(name);
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + track * (n - bar.getMin()) / (bar.getMax() - bar.getMin());
        return touch(name, x, bar.getHeight() / 2f);
    }

    /** Android's permission dialog, answered "Allow": the current screen gets what it asked for. */
    private void allowPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /**
     * The phone's network changes to "wifi" (joined to ssid, which a Wi-Fi scan then finds),
     * "mobile" or "none", and Android tells the app by its connectivity broadcast.
     */
    public AppHost network(String type, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo w = networkInfo(ConnectivityManager.TYPE_WIFI, type.equals("wifi"));
        NetworkInfo m = networkInfo(ConnectivityManager.TYPE_MOBILE, type.equals("mobile"));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(w.isConnected() ? w : m.isConnected() ? m : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (w.isConnected()) {
            shadowOf(info).setSSID(ssid);
            shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:00", "", -50, 2412)));
        }
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        return this;
    }

    private static NetworkInfo networkInfo(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
