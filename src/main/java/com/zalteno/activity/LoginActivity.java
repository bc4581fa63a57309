/*
 * Hosts the sign-in and public registration screens in one container, swapping four fragment types
 * into R.id.mainFrame and recording the visible one by name in the shared application object. On
 * creation it settles a display language, builds a reusable loading dialog, and then either shows
 * the login screen at once or first fetches language data from the server. Fragments start server
 * calls through callWebservice. Its listeners find the fragment whose tag matches the recorded
 * name and hand it the reply, or clear its isProcessing flag and show a dialog on errors. The same
 * name steers back-key keyboard handling and where the date picker sends its result, while intents
 * that finish this activity lead to the main menu or to a fresh login task.
 */
package com.zalteno.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.LoginFragment;
import com.zalteno.fragment.PublicRegistrationCompletionFragment;
import com.zalteno.fragment.PublicRegistrationConfirmationFragment;
import com.zalteno.fragment.PublicRegistrationFragment;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.CurlWebService;
import com.zalteno.util.NetworkConnection;

import de.quist.app.errorreporter.ExceptionReporter;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Shared connection checker; onCreate consults it once to decide whether to ask the server for
     * languages.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Assigned in onCreate and read everywhere after it: it holds the language, the session ID,
     * the loadLanguageFromServer flag and the name of the visible fragment that every routing
     * branch below compares against.
     */
    private ZalteNoApplication application;
    /**
     * Set while the session-expired dialog is up, so several expiry callbacks arriving together
     * open only one dialog; cleared again when that dialog is confirmed or cancelled.
     */
    private boolean isSessionExpiredDialogShown = false;
    /**
     * Built once in onCreate and reused; displayLoadingDialog and dismissLoadingDialog only toggle
     * whether it is showing.
     */
    private Dialog loadingDialog;
    /**
     * Started once during onCreate and never stopped here, so the frames keep cycling whenever the
     * loading dialog is shown.
     */
    private AnimationDrawable frameAnimation;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

          Log.d(tag, "onCreate()");

          // Registered ahead of super.onCreate so the reporter is in place before the rest of
          // creation runs.
          ExceptionReporter.register(this, "0", "", "0");

          super.onCreate(savedInstanceState);

          // Cached before anything reads application, which the language block just below already
          // does.
          application = (ZalteNoApplication) getApplication();

          Log.d(tag,"language = " + application.getLanguage());

          // A stored language wins; only a null or empty value leads to locale detection, and once
          // setLanguage stores a value, later creations skip this block.
          if(application.getLanguage() == null || application.getLanguage().isEmpty())
          {
              // No saved language yet: pick one from the device locale
              Log.i("Language Settings", "Local Language");
              // Default for every device language not tested below, e.g. a French locale keeps
              // "english".
              String lang = "english";

              if(Locale.getDefault().getLanguage().equals("en"))
              {
                  lang = "english";
              }
              else if(Locale.getDefault().getLanguage().equals("zh"))
              {
                  // Chinese locales are told apart by their full display name; of the three exact
                  // names tested, the first yields simplified and the other two traditional
                  // characters.
                  if(Locale.getDefault().getDisplayName().equals("中文 (中国)"))
                  {
                      lang = "chineseSimplified";
                  }
                  else if(Locale.getDefault().getDisplayName().equals("中文 (台灣)"))
                  {
                      lang = "chineseTraditional";
                  }
                  else if(Locale.getDefault().getDisplayName().equals("中文 (香港)"))
                  {
                      lang = "chineseTraditional";
                  }
                  else
                  {
                      // Any other Chinese display name, such as one with no region or an unlisted
                      // region, falls back to simplified.
                      lang = "chineseSimplified";
                  }
              }


              application.setLanguage(lang);
          }

          // Runs on every creation, for both a stored and a newly detected language, so text
          // lookups through languageParser use the current choice before any fragment appears.
          application.languageParser.setLanguage(application.getLanguage());

        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loadingDialog = new Dialog(this);
        // The no-title feature is requested before setContentView on the dialog, as Android
        // requires window features to be set before content is added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back or an outside tap cannot hide the spinner; only
        // dismissLoadingDialog closes it.
        loadingDialog.setCancelable(false);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(LoginActivity.this).inflate(R.layout.loading_more, null, false);
        ImageView loadingImage = (ImageView) layout.findViewById(R.id.loadingImage);
        frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
        loadingDialog.setContentView(layout);
        // A transparent window background leaves only the inflated spinner layout visible.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The server fetch is skipped when languages were already loaded in this process (the
        // getAllLanguage reply sets the flag) or when there is no connection; either way Login is
        // shown at once. For example, when goToLogin recreates this activity after a successful
        // fetch, the flag sends it straight to Login.
        if (application.loadLanguageFromServer || !networkConnection.checkConnection()) {
            callFragment("Login",null);
        } else {
            // The spinner stays up until one of the getAllLanguage callbacks dismisses it.
            displayLoadingDialog();
            // The Login fragment is shown when getAllLanguage ends (reply or connection error), not here.
            callWebservice("getAllLanguage", null, null, null);
        }
    }

    @Override
    public void onBackPressed(){
        Log.i(tag, "onBackPressed()");
        // The keyboard is hidden before the default back handling pops the fragment or finishes
        // the activity; only these two text-entry screens are handled, and other names fall
        // straight through.
        if(application.getCurrentViewFragment().equals("Login")){
            LoginFragment frg = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");
            if(frg!=null){
                frg.hideSoftKeyboard();
            }
        }else if(application.getCurrentViewFragment().equals("Public Registration")){
            PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
            if(frg!=null){
                frg.hideSoftKeyboard();
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        Log.i(tag, "onSupportNavigateUp()");
        // Sends the toolbar Up arrow through the same keyboard-hiding back logic; returning true
        // marks the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(tag, "onCreateOptionsMenu()");
        // Adds no items and only logs; both menu methods defer entirely to the default handling.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    /**
     * type is both the fragment tag and the stored current-view name, and the routing code finds
     * fragments with findFragmentByTag(type), so the two must match. An unknown type still updates
     * the stored name and commits an empty transaction.
     */
    public void callFragment(String type, Bundle bundle){
        Log.d(tag, "callFragment()");
        Log.i(tag, "Type = " + type);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Set before the transaction is committed, so routing by name switches to the new screen
        // straight away.
        application.setCurrentViewFragment(type);

        if(type.equals("Login")){
            LoginFragment login = new LoginFragment();
            login.setArguments(bundle);
            ft.replace(R.id.mainFrame, login, type);
            // Clears the whole back stack so Login becomes the root and Back from it leaves the
            // activity; this pop is queued rather than run immediately.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }else if(type.equals("Public Registration")){
            PublicRegistrationFragment publicRegistration = new PublicRegistrationFragment();
            publicRegistration.setArguments(bundle);
            ft.replace(R.id.mainFrame, publicRegistration, type);
            // Recorded on the back stack so Back returns to the screen shown before, e.g. from
            // Public Registration to Login.
            ft.addToBackStack(null);
        }else if(type.equals("Public Registration Verification")){
            PublicRegistrationConfirmationFragment publicRegistrationConfirmation = new PublicRegistrationConfirmationFragment();
            publicRegistrationConfirmation.setArguments(bundle);
            ft.replace(R.id.mainFrame, publicRegistrationConfirmation, type);
            ft.addToBackStack(null);
        }else if(type.equals("Public Registration Completion")){
            // This immediate pop runs before the replace, dropping the registration and
            // verification entries; the completion step is then pushed on its own, so Back undoes
            // only it instead of stepping through the earlier forms.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PublicRegistrationCompletionFragment publicRegistrationCompletion = new PublicRegistrationCompletionFragment();
            publicRegistrationCompletion.setArguments(bundle);
            ft.replace(R.id.mainFrame, publicRegistrationCompletion, type);
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    public void goToLogin(){
        Log.d(tag, "goToLogin()");
        Intent iLogin = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK wipes the task so the new LoginActivity is its only
        // activity, with a fresh fragment stack and a newly built loading dialog.
        iLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(iLogin);
    }

    public void goToMainMenu() {
        Log.d(tag, "goToMainMenu()");
        Intent iMainMenu = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes anything
        // above it rather than stacking a second copy; finish() then removes this activity so Back
        // from the menu does not return here.
        iMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(iMainMenu);
        finish();
    }

    public void displayLoadingDialog(){
        // Skipped while the activity is finishing, since a window shown for a finishing activity
        // can fail to attach; the isShowing check makes repeated calls harmless.
        if(!this.isFinishing()) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                Log.i(tag, "Display Loading...");
                loadingDialog.show();
            }
        }
    }

    public void dismissLoadingDialog(){
        // The same guards in reverse: dismissing while hidden or finishing does nothing, so every
        // callback path can call this without checking first.
        if(!this.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Log.i(tag, "Dismiss Loading...");
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * paramsName and paramsValue go unchanged to setParams. command is echoed into each callback
     * to pick the handling, and bundle is passed untouched to the fragment's
     * handleWebserviceCallBack. The request starts only at execute(), after every listener is set.
     */
    public void callWebservice(final String command, String[] paramsName, String[] paramsValue, final Bundle bundle){
        Log.d(tag, "callWebservice()");
        CurlWebService curlWebService = new CurlWebService(getApplicationContext());
        curlWebService.setCommand(command);
        curlWebService.setParams(paramsName, paramsValue);
        curlWebService.setTaskCompletedListener(new CurlWebService.TaskCompletedListener() {
            @Override
            public void onTaskCompleted(CurlResponse response) {
                Log.d(tag, command + " (Status) => " + response.getStatus());
                Log.d(tag, command + " (Code) => " + response.getCode());
                Log.d(tag, command + " (Message) => " + response.getMessage());
                Log.d(tag, command + " (Data) => " + response.getData());

                Map<String, Object> data = response.getData();

                if (command.equals("getAllLanguage")) {
                    // Marks languages as loaded for the life of the application object, so later
                    // onCreate runs skip the fetch.
                    application.loadLanguageFromServer = true;
                    dismissLoadingDialog();
                    // Opened only after the spinner closes, which ends the startup path begun in
                    // onCreate.
                    callFragment("Login",null);
                } else {
                    // Other commands go to whichever fragment the stored name points at; if no
                    // fragment is attached under that tag, the reply is dropped without notice.
                    if (application.getCurrentViewFragment().equals("Login")) {
                        LoginFragment frg = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");
                        if (frg != null) {
                            frg.handleWebserviceCallBack(command, response, bundle);
                        }
                    } else if (application.getCurrentViewFragment().equals("Public Registration")) {
                        PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
                        if (frg != null) {
                            frg.handleWebserviceCallBack(command, response, bundle);
                        }
                    } else if (application.getCurrentViewFragment().equals("Public Registration Verification")) {
                        PublicRegistrationConfirmationFragment frg = (PublicRegistrationConfirmationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                        if (frg != null) {
                            frg.handleWebserviceCallBack(command, response, bundle);
                        }
                    } else if (application.getCurrentViewFragment().equals("Public Registration Completion")) {
                        PublicRegistrationCompletionFragment frg = (PublicRegistrationCompletionFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Completion");
                        if (frg != null) {
                            frg.handleWebserviceCallBack(command, response, bundle);
                        }
                    }
                }
            }
        });

        curlWebService.setConnectionErrorListener(new CurlWebService.ConnectionErrorListener() {
            @Override
            public void onConnectionError(CurlResponse response) {
                // The current screen's isProcessing is cleared so its form can submit again; the
                // connection-error path never calls handleWebserviceCallBack.
                if (application.getCurrentViewFragment().equals("Login")) {
                    LoginFragment frg = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration")) {
                    PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration Verification")) {
                    PublicRegistrationConfirmationFragment frg = (PublicRegistrationConfirmationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration Completion")) {
                    PublicRegistrationCompletionFragment frg = (PublicRegistrationCompletionFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Completion");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }

                dismissLoadingDialog();
                // During startup no screen is shown yet, so Login opens despite the failure;
                // loadLanguageFromServer stays false, so the next creation tries the fetch again.
                if (command.equals("getAllLanguage")) {
                    callFragment("Login",null);
                }
                // The message text is looked up by key in the language table, so it appears in the
                // selected language.
                displayCommonDialog(null, application.languageParser.getText("E00093"), null);
            }
        });

        curlWebService.setTaskErrorListener(new CurlWebService.TaskErrorListener() {
            @Override
            public void onTaskError(CurlResponse response) {
                Log.d(tag, command + " (Status) => " + response.getStatus());
                Log.d(tag, command + " (Code) => " + response.getCode());
                Log.d(tag, command + " (Message) => " + response.getMessage());

                // Mirrors the connection-error reset, but the dialog below shows the server's own
                // message rather than a table text.
                if (application.getCurrentViewFragment().equals("Login")) {
                    LoginFragment frg = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration")) {
                    PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration Verification")) {
                    PublicRegistrationConfirmationFragment frg = (PublicRegistrationConfirmationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration Completion")) {
                    PublicRegistrationCompletionFragment frg = (PublicRegistrationCompletionFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Completion");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }

                dismissLoadingDialog();
                displayCommonDialog(null, response.getMessage(), null);
            }
        });

        curlWebService.setSessionExpiredListener(new CurlWebService.SessionExpiredListener() {
            @Override
            public void onSessionExpired(CurlResponse response) {
                // Only closes the spinner and opens the single expiry dialog; fragment flags are
                // left as they are because that dialog's button restarts the task.
                dismissLoadingDialog();
                displaySessionExpiredDialog();
            }
        });

        curlWebService.setIncomingActionListener(new CurlWebService.IncomingActionListener() {
            @Override
            public void onActionListener(CurlResponse response) {
                // The spinner is closed and the current screen's isProcessing cleared before the
                // server-requested action dialog is built.
                dismissLoadingDialog();
                if (application.getCurrentViewFragment().equals("Login")) {
                    LoginFragment frg = (LoginFragment) getSupportFragmentManager().findFragmentByTag("Login");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration")) {
                    PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration Verification")) {
                    PublicRegistrationConfirmationFragment frg = (PublicRegistrationConfirmationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }else if (application.getCurrentViewFragment().equals("Public Registration Completion")) {
                    PublicRegistrationCompletionFragment frg = (PublicRegistrationCompletionFragment) getSupportFragmentManager().findFragmentByTag("Public Registration Completion");
                    if (frg != null) {
                        frg.isProcessing = false;
                    }
                }
                // The response data must carry actionPerform; its value becomes the dialog type,
                // and for "update apps" the updatePackageName entry is copied as well for
                // displayCommonDialog to open.
                Map<String, Object> data = response.getData();
                Bundle bundleDialog = new Bundle();
                bundleDialog.putString("type", data.get("actionPerform").toString());
                if (data.get("actionPerform").toString().equals("update apps")) {
                    bundleDialog.putString("updatePackageName", data.get("updatePackageName").toString());
                }
                displayCommonDialog(null, response.getMessage(), bundleDialog);
            }
        });

        curlWebService.execute();
    }

    /**
     * A null title gives no icon and no title; an empty title shows the alert icon without a
     * title; any other title shows both. A null bundle, or a type other than "update apps", gives
     * a plain OK dialog.
     */
    public void displayCommonDialog(String title, String message, final Bundle bundle){
        if(!this.isFinishing()) {
            AlertDialog.Builder commonDialog = new AlertDialog.Builder(LoginActivity.this);
            // Not cancelable, so the message stays until OK is pressed; for the update prompt that
            // OK button is the only way to reach the store.
            commonDialog.setCancelable(false);

            if (title != null) {
                commonDialog.setIcon(android.R.drawable.ic_dialog_alert);
                if(!title.equals("")) {
                    commonDialog.setTitle(title);
                }
            }

            if (bundle == null) {
                commonDialog.setMessage(message);
                commonDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                if (bundle.getString("type", "").equals("update apps")) {
                    commonDialog.setMessage(message);
                    commonDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // A missing updatePackageName defaults to an empty string, which
                                // makes openGooglePlayStore fall back to this app's own store
                                // page; any failure is only printed.
                                openGooglePlayStore(bundle.getString("updatePackageName", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                }else {
                    commonDialog.setMessage(message);
                    commonDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            AlertDialog dialog = commonDialog.create();
            dialog.show();
        }
    }

    public void displaySessionExpiredDialog(){
        if(!this.isFinishing()) {
            // Guarded by the flag, so a second expiry while the dialog is open returns without
            // doing anything.
            if(!isSessionExpiredDialogShown) {
                isSessionExpiredDialogShown = true;
                AlertDialog.Builder sessionExpiredDialog = new AlertDialog.Builder(LoginActivity.this);
                sessionExpiredDialog.setCancelable(false);
                // Fixed English text, not taken from languageParser like the other messages.
                sessionExpiredDialog.setMessage("Your account has been logged on another device.");
                sessionExpiredDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isSessionExpiredDialogShown = false;
                        // The stored session ID is emptied before goToLogin restarts the task.
                        application.setSessionID("");
                        goToLogin();
                    }
                });
                // With setCancelable(false), Back cannot cancel this dialog; the listener repeats
                // the OK reset for any cancel that still happens.
                sessionExpiredDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        isSessionExpiredDialogShown = false;
                        application.setSessionID("");
                        goToLogin();
                    }
                });
                AlertDialog dialog = sessionExpiredDialog.create();
                dialog.show();
            }
        }
    }

    // Opens the given update link, or this app's store page when none is given
    private void openGooglePlayStore(String packageName){
        // Logs this app's own package name, not the argument.
        Log.i(tag, "Package name = " + getPackageName());
        // For a null or empty argument, this app's page is opened through the market scheme; if no
        // installed app handles that scheme, the ActivityNotFoundException leads to the https
        // store page instead.
        if(packageName == null || packageName.equals("")){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            try {
                // A non-empty argument is parsed as a complete URI, not as a package ID, so it has
                // to be a full link; failures are only printed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * calendar supplies the preselected date; the chosen date is delivered only to the Public
     * Registration fragment, and only while it is the current view.
     */
    public void displayDatePickerDialog(Calendar calendar){
        if(!this.isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
            LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
            View addView = inflater.inflate(R.layout.dialog_datepicker, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setView(addView);
            builder.setTitle("Set date");

            final DatePicker datePicker = (DatePicker) addView.findViewById(R.id.datePicker);
            // Calendar.MONTH and DatePicker months are both zero-based, so the value passes
            // through without adjustment.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Not cancelable, so one of the three buttons has to close it.
            builder.setCancelable(false);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (application.getCurrentViewFragment().equals("Public Registration")) {
                                PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
                                // Builds dd/MM/yyyy with zero padding; getMonth() is zero-based,
                                // hence the +1. Example: day 5, month index 2, year 1990 gives
                                // "05/03/1990".
                                frg.updateDateOfBirth(new StringBuilder().append(datePicker.getDayOfMonth() < 10?"0" + datePicker.getDayOfMonth():datePicker.getDayOfMonth()).append("/").append(datePicker.getMonth()+1 < 10?"0"+(datePicker.getMonth()+1):datePicker.getMonth()+1).append("/").append(datePicker.getYear()).toString());
                            }
                            dialog.cancel();
                        }
                    }
            );
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );

            builder.setNeutralButton("Clear",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(application.getCurrentViewFragment().equals("Public Registration")) {
                                PublicRegistrationFragment frg = (PublicRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Public Registration");
                                // Clear sends an empty string in place of a date, then closes the
                                // dialog like the other buttons.
                                frg.updateDateOfBirth("");
                            }
                            dialog.cancel();
                        }
                    }
            );

            final AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
