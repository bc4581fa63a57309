package com.zalteno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zalteno.activity.LoginActivity;
import com.zalteno.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import webservice.WebService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app as a member does: the web service stand-in runs in-process with
 * fresh data, the launcher activity is created from the package's launch intent, and the helpers wait
 * for the replies that CurlWebService posts back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WebService server;
    protected LoginActivity login;
    protected MainActivity main;
    /** Their controllers: get() gives the activity again after a recreate (a change of language). */
    protected ActivityController<LoginActivity> loginController;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = new WebService(new File(".").getAbsoluteFile()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app as the launcher would and waits for the login screen. */
    protected LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        loginController = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = loginController.get();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("Login") != null);
        return login;
    }

    /** Logs in from the login screen; returns once the dashboard shows the member's name. */
    protected MainActivity logIn(String username, String password) {
        launch();
        type(login, R.id.usernameInput, username);
        type(login, R.id.passwordInput, password);
        click(login, R.id.loginBtn);
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        waitFor(() -> text(main, R.id.userDisplayName).length() > 0 ? true : null);
        return main;
    }

    /** Opens a screen as the app's own navigation does and waits until it is shown. */
    protected Fragment open(String type, android.os.Bundle data) {
        main.callFragment(type, data);
        return shown(main, type);
    }

    /** Waits until the fragment with this tag is the one shown, and returns it. */
    protected static Fragment shown(AppCompatActivity activity, String type) {
        return waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type);
            return f != null && f.isResumed() && f.getView() != null ? f : null;
        });
    }

    /** Idles the main looper until the condition gives a non-null (and non-false) value. */
    protected static <T> T waitFor(Callable<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError(e);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the dialog shown last (a common or error dialog), once one shows. */
    protected static String dialogMessage() {
        return waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) {
                TextView message = d.findViewById(android.R.id.message);
                return message == null ? null : message.getText().toString();
            }
            return null;
        });
    }

    protected static View view(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) view(activity, id)).setText(value);
    }

    /** Presses an item of the toolbar's menu (next, confirm, search …). */
    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item at the position of a spinner, as a tap on it would. */
    protected static void pick(Activity activity, int id, int position) {
        ((android.widget.Spinner) view(activity, id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
