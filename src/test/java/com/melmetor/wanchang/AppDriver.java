package com.melmetor.wanchang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does under Robolectric: the stand-in backend on the loopback port
 * the build reserved (pom.xml sets the system properties NetInfo reads), activities started as
 * the app starts them, the main looper and the network turning while a condition is awaited.
 */
public final class AppDriver {
    private static Backend backend;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * The stand-in backend: one for the JVM, on the port the build reserved (backend.port), where
     * the system properties NetInfo reads at the app's start point.
     */
    public static synchronized Backend backend() {
        if (backend == null) backend = Backend.start(Integer.getInteger("backend.port"));
        return backend;
    }

    /** Starts the manifest's launcher activity as the launcher does. */
    public Activity launch() {
        backend();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen on top: the last activity started that has not finished. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Opens every activity the app has asked for since the last call; returns the top one. */
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) start(next);
        }
        return top();
    }

    /** Turns the main looper (its clock too) and lets the network work until cond holds. */
    public void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app has started an activity of this class and opens it. */
    public Activity waitForScreen(Class<? extends Activity> cls) {
        waitFor(cls.getSimpleName(), () -> {
            Activity a = follow();
            return a != null && a.getClass() == cls;
        });
        return top();
    }

    /** Clicks at a person's pace: the app drops a second tap within half a second. */
    public void click(int id) {
        click(top().findViewById(id));
    }

    /** Launches and logs in as a person through ChooseRoleUI and LoginUI; returns MainUI. */
    public Activity loginPerson(String mobile, String password) {
        launch();
        waitForScreen(com.melmetor.wanchang.business.common.ChooseRoleUI.class);
        click(R.id.tv_user);
        waitForScreen(com.melmetor.wanchang.business.common.LoginUI.class);
        type(R.id.et_mobile, mobile);
        type(R.id.et_pwd, password);
        click(R.id.btn_ok);
        return waitForScreen(com.melmetor.wanchang.business.common.MainUI.class);
    }

    /** Launches and logs in as a company (user name or e-mail) through CompanyLoginUI; returns MainUI. */
    public Activity loginCompany(String user, String password) {
        launch();
        waitForScreen(com.melmetor.wanchang.business.common.ChooseRoleUI.class);
        click(R.id.tv_company);
        waitForScreen(com.melmetor.wanchang.business.company.CompanyLoginUI.class);
        type(R.id.et_username, user);
        type(R.id.et_pwd, password);
        click(R.id.btn_login);
        return waitForScreen(com.melmetor.wanchang.business.common.MainUI.class);
    }

    /** Clicks a view, or its nearest clickable parent, at a person's pace. */
    public void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (!v.performClick()) throw new AssertionError("nothing handles a click on " + v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible text on the top screen (or on a dialog's root, when given). */
    public void clickText(String text) {
        click(find(top().getWindow().getDecorView(), text));
    }

    /** The first visible TextView under root whose text is text, or null. */
    public static TextView find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /** The texts of the visible views of the top screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Waits until the top screen shows the text. */
    public void waitForText(String text) {
        waitFor(text, () -> top() != null && find(top().getWindow().getDecorView(), text) != null);
    }

    /** Clicks the visible text in the dialog shown last. */
    public void clickInDialog(String text) {
        TextView t = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (t == null) throw new AssertionError("the dialog shows no " + text);
        click(t);
    }

    /**
     * For a test after the first in one JVM, which keeps the app's statics: SpManager still holds
     * the first test's preferences (cleared as a logout clears them) and isFastClick the last tap
     * on the first test's clock (set back to none, as in a new process).
     */
    public static void loggedOutAfresh() {
        com.melmetor.wanchang.util.SpManager.Companion.getInstance().clean();
        try {
            java.lang.reflect.Field last = Class.forName("com.melmetor.wanchang.other.ExtKt").getDeclaredField("lastClick");
            last.setAccessible(true);
            last.setLong(null, -500L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat hands its pay result to the app's WXPayEntryActivity, as no wallet app here can. */
    public void wechatAnswers() {
        Robolectric.buildActivity(com.melmetor.wanchang.wxapi.WXPayEntryActivity.class).setup().get()
                .onResp(new com.tencent.mm.opensdk.modelpay.PayResp());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays in the pay dialog on top by WeChat: unpaid while no wallet pays, paid after Backend.markPaid. */
    public void payByWechat(java.util.function.Supplier<String> orderSn) {
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_go));
        waitFor("the WeChat order", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        wechatAnswers();
        waitFor("the unpaid check", () -> "订单未支付".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        backend().markPaid(orderSn.get());
        wechatAnswers();
        waitFor("the paid check", () -> "支付成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
