/*
 * Adds a payee bank account through a two-step exchange with the "memberAddPayee" web service,
 * sent by the host MainActivity. onViewCreated labels the form, binds an empty bank spinner and
 * sends step 1; the step 1 response fills the member details and the spinner's bank names. The
 * submit menu item runs addBankAccount, which checks the fields and sends step 2 with the form
 * values. The step 2 response shows a message, clears the form and opens the bank account listing.
 * Both requests share one callback, so the step field tells it which request a response answers,
 * and isProcessing blocks a new request while one is pending.
 */
package com.zalteno.fragment;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.BankAccount;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class AddBankAccountFragment extends Fragment {
	
	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	
	/**
	 * Read-only member details, filled only from the step 1 response.
	 */
	private TextView joinDate, username, fullName, memberID;
	private EditText accountHolderName, accountNo, province, branch, transactionPassword;
	private Spinner bank;
	
	private ArrayAdapter<String> bankArrayAdapter;
	
	/**
	 * Backs the spinner adapter directly. Index 0 always holds the prompt entry, so spinner
	 * position p matches bankAccountItems index p - 1.
	 */
	private ArrayList<String> bankNameList = new ArrayList<String>();
	/**
	 * Holds the BankAccount objects in the same order as the bank names after the prompt;
	 * addBankAccount reads the bank ID from here.
	 */
	private ArrayList<BankAccount> bankAccountItems = new ArrayList<BankAccount>();
	
	/**
	 * Either 1 (load member and bank data) or 2 (submit the new account). It is set just before
	 * each request so that handleWebserviceCallBack can branch on it.
	 */
	private int step = 1;
	
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		this.application = (ZalteNoApplication) getActivity().getApplication();
		this.setHasOptionsMenu(true);
		
        View rootView = inflater.inflate(R.layout.fragment_add_bank_account, container, false);
        
        application.setCurrentViewFragment("Add Bank Account");
        
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00614"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
    	((MainActivity) getActivity()).invalidateOptionsMenu();

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.tv_join_date)).setText(application.languageParser.getText("M00617"));
		((TextView) view.findViewById(R.id.tv_username)).setText(application.languageParser.getText("M00618"));
		((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M00619"));
		((TextView) view.findViewById(R.id.tv_member_id)).setText(application.languageParser.getText("M00620"));
		((TextView) view.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00621") + "*");
		((EditText) view.findViewById(R.id.account_holder_name)).setHint(application.languageParser.getText("M00621"));
		((TextView) view.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00622") + "*");
		((TextView) view.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M00623") + "*");
		((EditText) view.findViewById(R.id.account_number)).setHint(application.languageParser.getText("M00623"));
		((TextView) view.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00624") + "*");
		((EditText) view.findViewById(R.id.province)).setHint(application.languageParser.getText("M00624"));
		((TextView) view.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00625") + "*");
		((EditText) view.findViewById(R.id.branch)).setHint(application.languageParser.getText("M00625"));
		((TextView) view.findViewById(R.id.tv_transaction_password)).setText(application.languageParser.getText("M00932") + "*");
		((EditText) view.findViewById(R.id.transaction_password)).setHint(application.languageParser.getText("M00932"));
		
		this.joinDate = (TextView) view.findViewById(R.id.join_date);
		this.username = (TextView) view.findViewById(R.id.username);
		this.fullName = (TextView) view.findViewById(R.id.full_name);
		this.memberID = (TextView) view.findViewById(R.id.member_id);
		this.accountHolderName = (EditText) view.findViewById(R.id.account_holder_name);
		this.accountNo = (EditText) view.findViewById(R.id.account_number);
		this.province = (EditText) view.findViewById(R.id.province);
		this.branch = (EditText) view.findViewById(R.id.branch);
		this.transactionPassword = (EditText) view.findViewById(R.id.transaction_password);
		
		bank = (Spinner) view.findViewById(R.id.bank);
		bankNameList.clear();
        // The adapter keeps a reference to bankNameList, so the callback only has to add to the
        // list and call notifyDataSetChanged to refresh the spinner.
        bankArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, bankNameList);
        bankArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        bank.setAdapter(bankArrayAdapter);

		// Both flags are reset just before the check below, so the step 1 request goes out
		// whenever the activity is attached.
		this.isProcessing = false;
    	this.isNextPageClicked = false;

		if (!isProcessing) {
			if (getActivity() != null) {
				// Set before the request so that a submit tapped while the data is still loading
				// is ignored by addBankAccount.
				this.isProcessing = true;
				((MainActivity) (getActivity())).displayLoadingDialog();
				
		
				this.step = 1;
				String[] newParamKey = {"step"};
				String[] newParamValue = {"1"};
				((MainActivity) (getActivity())).callWebservice("memberAddPayee", newParamKey, newParamValue, null);
			}
		}
		
		// Starts from the root view, so every non-text view in the form gets the keyboard-hiding
		// touch listener.
		setupUI(view);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_add_bank_account, menu);
		MenuItem mi = menu.findItem(R.id.submit);
		// The submit item's title comes from the language parser rather than the menu resource.
		mi.setTitle(application.languageParser.getText("M01044"));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");

		boolean result = true;

		switch (item.getItemId()) {
			case R.id.submit:
				// Handled here, so the method returns true; other items fall through to the
				// superclass.
				addBankAccount();
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	/**
	 * Walks the view tree depth first. Each view that is not an EditText, including container
	 * views, gets a listener that hides the keyboard. The listener returns false, so the touch is
	 * not consumed and clicks and scrolling still work as usual.
	 */
	public void setupUI(View view) {
	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
                	hideSoftKeyboard();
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
	
	public void hideSoftKeyboard() {
		// When no view has focus, the keyboard is hidden using the decor view's window token
		// instead.
		View v = getActivity().getCurrentFocus();
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	    
	    if (v != null) {
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    // Clearing focus stops the EditText from keeping a cursor after the keyboard closes.
		    v.clearFocus();
	    } else {
	    	imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	public void handleWebserviceCallBack(String methodName, CurlResponse curlResponse, Bundle argumentData) {
    	Map<String, Object> resultMap = curlResponse.getData();
    	
    	switch(methodName) {
			case "memberAddPayee":
				if (step == 1) {
					// clientData is a list whose first element maps keys to member records. Each
					// record in the loop overwrites the same fields, so the last one wins. The
					// account holder field is prefilled with the member's name.
					if((resultMap.get("clientData") != null) && (!(resultMap.get("clientData").equals("")))) {
						for (String itemKey : ((Map<String, Object>) ((ArrayList<Object>) resultMap.get("clientData")).get(0)).keySet()) {
							Map<String, Object> tempMap = (Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) resultMap.get("clientData")).get(0)).get(itemKey);
							
							this.joinDate.setText(tempMap.get("createdOn").toString());
							this.username.setText(tempMap.get("username").toString());
							this.fullName.setText(tempMap.get("name").toString());
							this.memberID.setText(tempMap.get("memberID").toString());
							this.accountHolderName.setText(tempMap.get("name").toString());
						}
					}
					
					// The list is rebuilt with the prompt entry first, so spinner position 0
					// always means that no bank has been chosen.
					bankNameList.clear();
	        		bankNameList.add(application.languageParser.getText("M00626"));
	        		
					if ((resultMap.get("bankData") != null) && (!(resultMap.get("bankData").equals("")))) {
		        		// Counts the entries in the first map of bankData; the spinner is
		        		// refreshed only when there is at least one.
		        		int totalBankAccount = (((Map<String, Object>) ((ArrayList<Object>) resultMap.get("bankData")).get(0)).keySet()).size();
		        		
		        		if (totalBankAccount > 0) {
		        			for (String bankKey : ((Map<String, Object>) ((ArrayList<Object>) resultMap.get("bankData")).get(0)).keySet()) {
		        				String bankName = ((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) resultMap.get("bankData")).get(0)).get(bankKey)).get("name").toString();
		        				// Two bank names are left out of both lists together, so the names
		        				// and the BankAccount objects stay aligned.
		        				if (!bankName.equals("United Kingdom HSBC Holdings") && !bankName.equals("Postal Savings Bank of China")) {
		        					BankAccount bankAccount = ProcessData.processBankAccountData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) resultMap.get("bankData")).get(0)).get(bankKey));
			        				// The display name is looked up with the bank's language code,
			        				// replacing the name that ProcessData set.
			        				bankAccount.setBankName(application.languageParser.getText(bankAccount.getLanguageCode()));
			        				bankAccountItems.add(bankAccount);
			        				bankNameList.add(bankAccount.getBankName());
		        				}
		        			}
		        			bankArrayAdapter.notifyDataSetChanged();
		        		}
	        		}
				} else if (step == 2) {
					((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("M00645"), null);
					bank.setSelection(0);
					accountNo.setText("");
					province.setText("");
					branch.setText("");
					transactionPassword.setText("");
					isNextPageClicked = true;
					((MainActivity) getActivity()).callFragment("Bank Account Listing", null);
				}
				break;
    	}
    	
    	// Runs after every response, whatever the method name, so a new request can be sent
    	// afterwards.
    	this.isProcessing = false;
    	
    	if (getActivity() != null) {
			((MainActivity) (getActivity())).dismissLoadingDialog();
		}
    }
	
	/**
	 * Hides the keyboard, then does nothing while a request is pending. Fields are checked in
	 * order: holder name, bank, account number, province, branch. The first empty one shows its
	 * message and stops the submit.
	 */
	public void addBankAccount() {
		hideSoftKeyboard();
		
		if (!isProcessing) {
			if (accountHolderName.getText().toString().isEmpty()) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00153"), null);
			} else if (bank.getSelectedItemPosition() == 0) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00151"), null);
			} else if (accountNo.getText().toString().isEmpty()) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00152"), null);
			} else if (province.getText().toString().isEmpty()) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00154"), null);
			} else if (branch.getText().toString().isEmpty()) {
				((MainActivity) getActivity()).displayCommonDialog(null, application.languageParser.getText("E00155"), null);
			} else {
				if (getActivity() != null) {
					this.isProcessing = true;
					((MainActivity) (getActivity())).displayLoadingDialog();
					
					// Set before the request so that the shared callback treats the response as
					// the submit result.
					this.step = 2;
					String[] newParamKey = {"step", "accountName", "bankID", "accountNo", "province", "branch", "transactionPassword"};
					// The bank ID is read at spinner position minus one because of the prompt
					// entry; for example, position 3 gives bankAccountItems index 2.
					String[] newParamValue = {"2", this.accountHolderName.getText().toString(), String.valueOf(bankAccountItems.get(bank.getSelectedItemPosition() - 1).getID()), this.accountNo.getText().toString(), this.province.getText().toString(), this.branch.getText().toString(), this.transactionPassword.getText().toString()};
					((MainActivity) (getActivity())).callWebservice("memberAddPayee", newParamKey, newParamValue, null);
				}
			}
		}
	}
}
