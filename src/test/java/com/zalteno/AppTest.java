package com.zalteno;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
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
        // A request runs when the main looper next idles, after what the step that sent it queued (a
        // screen change, say), as a reply over the network comes after it; a thread could answer first.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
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

    /** Sends the app to the background and back, its saved state written to a parcel as Android does. */
    protected void background() {
        android.os.Bundle state = new android.os.Bundle();
        mainController.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        mainController.restart().resume();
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
            idle();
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

    /** The alert dialog shown last that still shows (a loading dialog may show over it), once one shows. */
    protected static android.app.Dialog alert() {
        return waitFor(() -> {
            java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof android.support.v7.app.AlertDialog && shown.get(i).isShowing()) {
                    return shown.get(i);
                }
            }
            return null;
        });
    }

    /** The message of the dialog shown last (a common or error dialog), once one shows. */
    protected static String dialogMessage() {
        return waitFor(() -> {
            TextView message = alert().findViewById(android.R.id.message);
            return message == null ? null : message.getText().toString();
        });
    }

    /** The message of the dialog shown, which is then closed so that the next one can be read. */
    protected static String dialog() {
        String message = dialogMessage();
        alert().dismiss();
        return message;
    }

    /** Waits until the dialog shown last says the message (other dialogs may show first). */
    protected static void waitForDialog(String message) {
        waitFor(() -> message.equals(dialogMessage()));
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ((android.support.v7.app.AlertDialog) alert()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static View view(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The text of the view with the id inside a row or other view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id on the fragment's screen. */
    protected static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    /** Waits until the list on the screen holds this many rows (footers not counted), and returns it. */
    protected ListView rows(int id, int count) {
        return waitFor(() -> {
            ListView list = (ListView) view(main, id);
            return list.getAdapter().getCount() - list.getFooterViewsCount() == count ? list : null;
        });
    }

    /** The row at the position, as the list's adapter draws it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at the position, as the member would. */
    protected static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) view(activity, id)).setText(value);
    }

    /** Presses an item of the toolbar's menu (next, confirm, search …). */
    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Picks the item at the position of a spinner, as a tap on it would. */
    protected static void pick(Activity activity, int id, int position) {
        ((Spinner) view(activity, id)).setSelection(position);
        idle();
    }

    protected static void click(Activity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app, with its language, session and settings. */
    protected static ZalteNoApplication application() {
        return (ZalteNoApplication) RuntimeEnvironment.getApplication();
    }

    /** The text of the code in the language chosen. */
    protected static String lang(String code) {
        return application().languageParser.getText(code);
    }

    /** The balance of the member's wallet of this credit type in the stand-in's data, or null. */
    protected String balance(long clientID, String creditType) {
        for (Map<String, String> row : server.db.where("balance", "clientID", clientID)) {
            if (row.get("creditType").equals(creditType)) {
                return row.get("balance");
            }
        }
        return null;
    }

    /** The stand-in's memberID of the member. */
    protected String memberID(String username) {
        return server.db.find("member", "username", username).get("memberID");
    }

    /** Types an amount per wallet and the transaction password on a payment screen, then Next. */
    protected void pay(String password, String... amounts) {
        ViewGroup wallets = (ViewGroup) view(main, R.id.credit_container);
        for (int i = 0; i < amounts.length; i++) {
            ((EditText) wallets.getChildAt(i).findViewById(R.id.amount)).setText(amounts[i]);
        }
        type(main, R.id.transaction_password, password);
        menu(main, R.id.next);
    }

    /** Fills a registration form's own fields for a new member (password: username + 123) once its countries have come. */
    protected static void fillNewMember(Activity a, String username) {
        waitFor(() -> ((Spinner) view(a, R.id.country)).getCount() > 1);
        type(a, R.id.full_name, username.substring(0, 1).toUpperCase() + username.substring(1) + " Ho");
        type(a, R.id.username, username);
        type(a, R.id.password, username + "123");
        type(a, R.id.retype_password, username + "123");
        type(a, R.id.transaction_password, "tx1234");
        type(a, R.id.retype_transaction_password, "tx1234");
        type(a, R.id.nric, "900515-14-1111");
        type(a, R.id.mobile_number, "0129999999");
        type(a, R.id.email_address, username + "@example.com");
    }

    /** Picks Malaysia, then its first state, city and county, each list filled by the service. */
    protected static void pickPlace(Activity a) {
        pick(a, R.id.country, 1);
        waitFor(() -> view(a, R.id.stateLayout).getVisibility() == View.VISIBLE);
        assertEquals(3, ((Spinner) view(a, R.id.state)).getCount());
        pick(a, R.id.state, 1);
        waitFor(() -> view(a, R.id.cityLayout).getVisibility() == View.VISIBLE);
        pick(a, R.id.city, 1);
        waitFor(() -> view(a, R.id.countyLayout).getVisibility() == View.VISIBLE);
        pick(a, R.id.county, 1);
    }

    /** Lets the app write to storage, as the member allows it. */
    protected static void grantStorage() {
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The file saveFile writes under the name: in Documents (or the app's files) / app_name. */
    protected File saved(String name) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) : main.getFilesDir();
        return new File(new File(dir, main.getString(R.string.app_name)), name);
    }
}
