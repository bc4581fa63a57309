/*
 * Builds the login screen and sends the login request through the hosting LoginActivity. Labels
 * come from the application's languageParser, and a spinner lists five languages; picking a
 * different one updates the application and parser, then recreates the activity so every text is
 * rebuilt. The login button checks for non-blank fields and a network connection, shows a loading
 * dialog, sets isProcessing and asks the activity to call "memberLogin". handleWebserviceCallBack
 * takes that result, stores session and profile fields on the application, opens the main menu,
 * clears isProcessing and dismisses the dialog. Touches outside text fields hide the soft
 * keyboard.
 */
package com.zalteno.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.LoginActivity;
import com.zalteno.adapter.LanguageArrayAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Language;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Map;

public class LoginFragment extends Fragment
{
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    /**
     * Shared instance, used only to check connectivity before a login request.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * Rebuilt on each onViewCreated; its order fixes the spinner positions, 0 for english through
     * 4 for japanese.
     */
    private ArrayList<Language> languagesList     = new ArrayList<>();
    /**
     * Position of the language now in effect. The Spinner also fires onItemSelected for its
     * initial selection, and comparing against this value keeps that callback from recreating the
     * activity in a loop.
     */
    private int languageFlag                      = 0;
    private ArrayAdapter languageArrayAdapter;

    /**
     * True from sending "memberLogin" until handleWebserviceCallBack runs, so repeated taps send
     * no duplicate requests.
     */
    public boolean isProcessing = false;
    /**
     * Set on the first tap of the register control so a second tap cannot open the registration
     * screen twice.
     */
    public boolean isNextPageClicked = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d(tag , "onCreateView()");
        // onCreateView runs before onViewCreated and the callbacks, so every later use of
        // application relies on this assignment.
        application = (ZalteNoApplication)getActivity().getApplication();
        // ADJUST_PAN pans the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        application.setCurrentViewFragment("Login");
        ((LoginActivity) getActivity()).getSupportActionBar().hide();

        return view;
    }

    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        Log.d(tag , "onViewCreated()");

        ((TextView)view.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00001"));
        ((TextView)view.findViewById(R.id.usernameInput)).setHint(application.languageParser.getText("M00001"));

        ((TextView)view.findViewById(R.id.tv_password)).setText(application.languageParser.getText("M00002"));
        ((TextView)view.findViewById(R.id.tv_language)).setText(application.languageParser.getText("M00404"));
        ((TextView)view.findViewById(R.id.passwordInput)).setHint(application.languageParser.getText("M00002"));
        ((TextView)view.findViewById(R.id.loginBtn)).setText(application.languageParser.getText("M00005"));
        ((TextView)view.findViewById(R.id.registerNowLabel)).setText(application.languageParser.getText("M00406") + " " + application.languageParser.getText("M00407"));

        final EditText usernameInput = (EditText) view.findViewById(R.id.usernameInput);
        final EditText passwordInput = (EditText) view.findViewById(R.id.passwordInput);
        final TextView loginBtn      = (TextView) view.findViewById(R.id.loginBtn);
        final LinearLayout registerNowBtn  = (LinearLayout) view.findViewById(R.id.registerNowBtn);
        final Spinner language       = (Spinner) view.findViewById(R.id.language);
        final ImageView logo         = (ImageView)view.findViewById(R.id.logo);

        // The logo depends on the stored language, so it is set before the spinner can change it.
        setLogo(logo);

        // Cleared first so a rebuilt view does not append a second set of five entries.
        languagesList.clear();
        // Each Language holds the name compared with application.getLanguage(), a localised label
        // and a flag drawable; both Chinese variants share one drawable.
        languagesList.add(new Language("english", application.languageParser.getText("M00813"), R.drawable.english));
        languagesList.add(new Language("chineseSimplified", application.languageParser.getText("M00814"), R.drawable.chinese));
        languagesList.add(new Language("chineseTraditional", application.languageParser.getText("M00815"), R.drawable.chinese));
        languagesList.add(new Language("korean", application.languageParser.getText("M00816"), R.drawable.korea));
        languagesList.add(new Language("japanese", application.languageParser.getText("M01312"), R.drawable.japan));

        languageArrayAdapter = new LanguageArrayAdapter(getActivity(), R.layout.spinner_dropdown_item, languagesList);
        language.setAdapter(languageArrayAdapter);

        // Maps the stored name to its spinner index, e.g. "korean" gives position 3, and remembers
        // it in languageFlag so the first selection callback matches.
        if (application.getLanguage() != null && !application.getLanguage().isEmpty()) {
            for (int i = 0; i < languagesList.size(); i++) {
                if (application.getLanguage().equals(languagesList.get(i).getName())) {
                    language.setSelection(i);
                    languageFlag = i;
                    break;
                }
            }

            // If no name matched, this still selects languageFlag, which is 0 unless it was set
            // earlier.
            language.setSelection(languageFlag);
        }

        // Allow user to press enter on the keyboard to perform the sign in function
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN makes one Enter press trigger one login, not a
                // second one on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Goes through the button so the same checks and the isProcessing
                            // guard apply; returning true stops the EditText from handling the key
                            // itself.
                            loginBtn.performClick();
                            return true;

                        default:
                            break;

                    }
                }
                // Unhandled keys go on to the EditText so typing works normally.
                return false;
            }
        });

        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                hideSoftKeyboard();
                // Example: languageFlag is 0 and the user picks position 4, so "japanese" is
                // stored, languageFlag becomes 4 and the activity is recreated. The initial
                // callback reports position 0 and does nothing.
                if (position != languageFlag)
                {
                    // Both the application and the parser are updated before recreate() so the
                    // rebuilt screen reads texts in the new language.
                    application.setLanguage(languagesList.get(position).getName());
                    application.languageParser.setLanguage(languagesList.get(position).getName());
                    languageFlag = position;
                    ((LoginActivity)getActivity()).recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                hideSoftKeyboard();
                // Checks run in order: a blank username shows E00094, then a blank password shows
                // E00095, then no connection shows E00093; only when all pass is the request sent.
                if(isProcessing == false) {
                    if (usernameInput.getText().toString().trim().equals("")) {
                        // getActivity() is null once the fragment is detached, so every activity
                        // call is guarded.
                        if (getActivity() != null) {
                            ((LoginActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00094"), null);
                        }
                    }
                    else if (passwordInput.getText().toString().trim().equals("")) {
                        if (getActivity() != null) {
                            ((LoginActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00095"), null);
                        }
                    }
                    else if (networkConnection.checkConnection()) {
                        if (getActivity() != null) {
                            ((LoginActivity) getActivity()).displayLoadingDialog();
                            // Set only after the dialog is shown; handleWebserviceCallBack clears
                            // it.
                            isProcessing = true;
                            String[] parameterKey   = {"username", "password"};
                            // The values go out untrimmed; trim() above only decides whether a
                            // field counts as empty.
                            String[] parameterValue = {usernameInput.getText().toString(), passwordInput.getText().toString()};
                            ((LoginActivity) getActivity()).callWebservice("memberLogin",parameterKey,parameterValue,null);
                        }
                    } else {
                        if (getActivity() != null) {
                            ((LoginActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00093"), null);
                        }
                    }
                }
            }
        });

        registerNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                hideSoftKeyboard();
                // Stays true until onViewCreated runs again, so later taps on this screen are
                // ignored.
                if (isNextPageClicked == false) {
                    if (getActivity() != null) {
                        isNextPageClicked = true;
                        ((LoginActivity) getActivity()).callFragment("Public Registration", null);
                    }
                }
            }
        });

        // Resets both guards whenever the view is rebuilt, e.g. after returning from registration.
        isProcessing = false;
        isNextPageClicked = false;
        // Walks the whole tree from the root so touching any non-text area hides the keyboard.
        setupUI(view);
        hideSoftKeyboard();
        // Called after hideSoftKeyboard, which clears the current focus, so the username field
        // ends up focused.
        usernameInput.requestFocus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        return super.onOptionsItemSelected(item);
    }

    // To hide the soft keyboard when user touch outside the text field
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // EditText views get no listener, so touching a field keeps the keyboard open.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false lets the view still handle the touch, so buttons and the
                    // spinner keep working.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Depth-first recursion covers nested layouts as well as direct children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus; otherwise it hides the keyboard and clears focus so
        // the field stops showing as active.
        View view = getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }

    /* Handles the callback of the webservice call */
    public void handleWebserviceCallBack(String functionName, CurlResponse response, Bundle extras)
    {
        // Process the response here depending on the specific webservice function name
        Map<String, Object> data = response.getData();

        // Only "memberLogin" is handled; any other name goes straight to the shared cleanup after
        // the switch.
        switch (functionName)
        {
            case "memberLogin":
            {
                Log.d(tag, "data keys = " + data.keySet());
                // Each value is parsed from its string form, so the response must carry every key
                // read here.
                application.setClientID(Long.valueOf(data.get("ID").toString()));
                application.setSessionID(data.get("sessionID").toString());
                application.setSessionExpireTime(Long.valueOf(data.get("sessionExpireTime").toString()));
                // Absolute expiry in epoch seconds: now 1000 s plus sessionExpireTime 600 gives
                // 1600.
                application.setSessionTimeout((System.currentTimeMillis() / 1000L + Long.valueOf(data.get("sessionExpireTime").toString())));
                application.profile.setName(data.get("name").toString());
                application.setLastIP(data.get("lastIP").toString());
                application.setLastActivity(Long.valueOf(data.get("lastActivity").toString()));
                application.setLastLogin(Long.valueOf(data.get("lastLogin").toString()));
                application.setNotificationCount(Integer.valueOf(data.get("notificationCount").toString()));

                // Cleared first so no entry from an earlier login remains; a null or "" value
                // means no blocked rights.
                application.userBlockedRightsList.clear();
                if (data.get("userBlockedRightsList") != null && data.get("userBlockedRightsList").equals("") == false) {
                    ArrayList<Map<String, Object>> userBlockedRightsList = (ArrayList<Map<String, Object>>) data.get("userBlockedRightsList");
                    // Only the first list element is read; it maps ids to maps, and each map's
                    // "name" is added.
                    for (String id : userBlockedRightsList.get(0).keySet()) {
                        Map<String, String> accountList = (Map<String, String>) userBlockedRightsList.get(0).get(id);
                        application.userBlockedRightsList.add(accountList.get("name"));
                    }
                }

                if (getActivity() != null) {
                    ((LoginActivity) getActivity()).goToMainMenu();
                }
                break;
            }
        }

        // Runs for every function name, so the loading dialog is dismissed even when the switch
        // matched nothing.
        isProcessing = false;
        if (getActivity() != null) {
            ((LoginActivity) getActivity()).dismissLoadingDialog();
        }
    }

    public void setLogo(ImageView logo) {
        // Both Chinese variants use the cn logo; every other language uses the en logo.
        if (application.getLanguage().equals("chineseSimplified") || application.getLanguage().equals("chineseTraditional")) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.login_logo_cn));
        } else {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.login_logo_en));
        }
    }
}
