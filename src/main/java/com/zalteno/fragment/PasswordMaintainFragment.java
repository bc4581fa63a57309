/*
 * Lets the user change either the login password or the transaction password, both entered through
 * one shared set of three fields. onCreateView sets up the action bar, and onViewCreated picks the
 * starting tab from the "section" argument. The tab listeners keep section in step with the
 * visible tab. The save menu item runs changePassword, which checks the fields and sends
 * "memberChangePassword" through MainActivity.callWebservice. isProcessing blocks a second send
 * until handleWebserviceCallBack shows the server message, clears the fields and releases the
 * guard.
 */
package com.zalteno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.NetworkConnection;

public class PasswordMaintainFragment extends Fragment {
    
    private String tag = getClass().getSimpleName();
    
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    public static final String TAB_CHANGE_PASSWORD = "Change Password";
    public static final String TAB_CHANGE_TRANSACTION_PASSWORD = "Change Transaction Password";

    /**
     * Set just before a change request is sent and cleared in handleWebserviceCallBack and
     * onViewCreated; while true, save does not send another request.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;
    
    /**
     * Holds one of the two TAB_ constants once onViewCreated has run; changePassword maps it to
     * the changeField value sent to the server.
     */
    private String section;

    private EditText oldPass;
    private EditText newPass;
    private EditText retypePass;

    private ZalteNoApplication application;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");
        
        // Must be assigned here, before onViewCreated and onCreateOptionsMenu read
        // application.languageParser, or those calls would throw.
        application = (ZalteNoApplication) this.getActivity().getApplication();
        // Without this the fragment's save item is never added and onOptionsItemSelected is never
        // called for it.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_password_maintain, container,
                false);
        
        application.setCurrentViewFragment("Password Maintain");
        ((MainActivity) this.getActivity()).getSupportActionBar().show();
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00021"));
        ((MainActivity) this.getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) this.getActivity()).invalidateOptionsMenu();

        return view;
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        ((TextView) view.findViewById(R.id.login_pass_tab)).setText(application.languageParser.getText("M00070"));
        ((TextView) view.findViewById(R.id.transaction_pass_tab)).setText(application.languageParser.getText("M00074"));
        ((TextView) view.findViewById(R.id.tv_old_password)).setText(application.languageParser.getText("M00071"));
        ((TextView) view.findViewById(R.id.old_password)).setHint(application.languageParser.getText("M00071"));
        ((TextView) view.findViewById(R.id.tv_new_password)).setText(application.languageParser.getText("M00072"));
        ((TextView) view.findViewById(R.id.new_password)).setHint(application.languageParser.getText("M00072"));
        ((TextView) view.findViewById(R.id.tv_retype_password)).setText(application.languageParser.getText("M00073"));
        ((TextView) view.findViewById(R.id.retype_password)).setHint(application.languageParser.getText("M00073"));
        
        TextView loginPassTab = (TextView) view.findViewById(R.id.login_pass_tab);
        TextView transactionPassTab = (TextView) view.findViewById(R.id.transaction_pass_tab);

        oldPass = (EditText) view.findViewById(R.id.old_password);
        newPass = (EditText) view.findViewById(R.id.new_password);
        retypePass = (EditText) view.findViewById(R.id.retype_password);
        
        // The two indicator views share the tab row; INVISIBLE rather than GONE keeps the hidden
        // one's space so the layout does not shift when tabs switch.
        final View loginTabView = view.findViewById(R.id.tab_view_1);
        final View transactionTabView = view.findViewById(R.id.tab_view_2);
        
        loginTabView.setVisibility(View.VISIBLE);
        transactionTabView.setVisibility(View.INVISIBLE);
        
        // getArguments() must not be null here; a missing "section" key falls back to the login
        // tab.
        section = this.getArguments().getString("section", PasswordMaintainFragment.TAB_CHANGE_PASSWORD);
        
        // Only an exact match selects the transaction tab; for example "Change Transaction
        // Password" shows tab_view_2, while any other string goes to the else branch.
        if (section.equals(PasswordMaintainFragment.TAB_CHANGE_TRANSACTION_PASSWORD)) {
        	transactionTabView.setVisibility(View.VISIBLE);
            loginTabView.setVisibility(View.INVISIBLE);
        } else {
        	// Normalising an unknown value here keeps section equal to one of the two constants,
        	// so changePassword always finds a changeField to send.
        	section = PasswordMaintainFragment.TAB_CHANGE_PASSWORD;
        	loginTabView.setVisibility(View.VISIBLE);
            transactionTabView.setVisibility(View.INVISIBLE);
        }
        
        loginPassTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginTabView.setVisibility(View.VISIBLE);
                transactionTabView.setVisibility(View.INVISIBLE);
                
                // Clearing the shared fields on a tab switch stops text typed for one password
                // from being sent as the other.
                oldPass.setText("");
                newPass.setText("");
                retypePass.setText("");
                
                section = PasswordMaintainFragment.TAB_CHANGE_PASSWORD;
            }
        });
        
        transactionPassTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	transactionTabView.setVisibility(View.VISIBLE);
                loginTabView.setVisibility(View.INVISIBLE);
                
                oldPass.setText("");
                newPass.setText("");
                retypePass.setText("");
                
                section = PasswordMaintainFragment.TAB_CHANGE_TRANSACTION_PASSWORD;
            }
        });
        
        // A rebuilt view starts with save enabled even if a request from an earlier view was still
        // marked pending.
        isProcessing = false;
        isNextPageClicked = false;
        
        // Walks the whole inflated tree, so a touch anywhere outside the three text fields hides
        // the keyboard.
        setupUI(view);
        
    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        inflater.inflate(R.menu.fragment_password_maintain, menu);

        MenuItem save = menu.findItem(R.id.save);
        // The save label comes from the language parser at runtime, not from the menu resource.
        save.setTitle(application.languageParser.getText("M00802"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.save:
            // A tap while a request is pending is swallowed: the event is still reported as
            // handled, but nothing is sent.
            if (!isProcessing) {
                changePassword();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Recursive depth-first pass: every view that is not an EditText gets a listener, and every
     * ViewGroup passes each child back in. This replaces any OnTouchListener those views already
     * had.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks, tab taps and
                    // scrolling still work after the keyboard is hidden.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Needs an attached activity; getActivity() is used without a null check.
     */
    public void hideSoftKeyboard() {

        View view = getActivity().getCurrentFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a focused view the window's decor view supplies the token instead.
        if (view != null) {
          inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
             // Clearing focus also removes the cursor, so the field does not reopen the keyboard
             // when it regains focus.
             view.clearFocus();
        } else {
           inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Only "memberChangePassword" has its own branch. All three fields are cleared whatever the
     * server said, and the server's message is the only feedback. The guard and the loading dialog
     * are released for every command.
     */
    public void handleWebserviceCallBack(final String command, final CurlResponse curlResponse, Bundle extras) {
        switch (command) {
            case "memberChangePassword":
                // getActivity() is null once the fragment is detached; the dialog is then skipped,
                // but the field resets below still act on this fragment's views.
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).displayCommonDialog(null, curlResponse.getMessage(), null);
                }
                
                newPass.setText("");
                oldPass.setText("");
                retypePass.setText("");
                oldPass.requestFocus();
                break;
            default:
                break;

        }
        isProcessing = false;
        if (getActivity() != null) {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }

    }

    /**
     * Checks the fields in order: old, then new, then retype. The first blank one gets its message
     * and focus, and nothing is sent until all three pass and the new entries match.
     */
    public void changePassword() {

        hideSoftKeyboard();
        
        // Blank means empty after trimming, so "   " counts as missing and is reset to "" before
        // focus moves there.
        if(oldPass.getText().toString().trim().equals("")) {
            ((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00135"), null);
            oldPass.setText("");
            oldPass.requestFocus();
        } else if(newPass.getText().toString().trim().equals("")) {
            ((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00134"), null);
            newPass.setText("");
            newPass.requestFocus();
        } else if(retypePass.getText().toString().trim().equals("")) {
            ((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00134"), null);
            retypePass.setText("");
            retypePass.requestFocus();
        } else {
            
            // The comparison and the values sent are not trimmed: "abc " and "abc" do not match
            // and get the mismatch message.
            if(newPass.getText().toString().equals(retypePass.getText().toString())) {
                // Repeats the isProcessing check because changePassword is public and can be
                // called without going through the menu handler.
                if (!isProcessing && !section.equals("")) {

                    isProcessing = true;

                    // Keys and values pair up by position: changeField, then the new password,
                    // then the old one as valueBefore.
                    String[] fields = new String[]{"editData[0][changeField]", "editData[0][changeValue]", "editData[0][valueBefore]"};
                    String changeField = "";
                    // For example, section TAB_CHANGE_PASSWORD sends changeField "profile", and
                    // TAB_CHANGE_TRANSACTION_PASSWORD sends "transaction".
                    if(section.equals(PasswordMaintainFragment.TAB_CHANGE_PASSWORD)) {
                        changeField = "profile";
                    } else if(section.equals(PasswordMaintainFragment.TAB_CHANGE_TRANSACTION_PASSWORD)) {
                        changeField = "transaction";
                    }
                    String[] values = new String[]{changeField, newPass.getText().toString(), oldPass.getText().toString()};
                    ((MainActivity)getActivity()).callWebservice("memberChangePassword", fields, values, null);
                }
            } else {
                ((MainActivity)getActivity()).displayCommonDialog(null, application.languageParser.getText("E00133"), null);
            }
        }
    }
    
}
