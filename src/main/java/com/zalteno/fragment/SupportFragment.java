/*
 * Shows a support form with a subject spinner filled from the server, a free-text message field
 * and a send action in the options menu. onCreateView configures the action bar and stores the
 * application object that every later label lookup reads through its languageParser. onViewCreated
 * binds the widgets, requests the subject list through the activity's "getTicketSubjectList"
 * webservice call, and attaches keyboard-hiding touch listeners across the view tree.
 * handleWebserviceCallBack receives the replies: it fills the spinner for the subject list and
 * shows a dialog after "createTicket". isProcessing is set when a request goes out and cleared by
 * the reply handler, so a second send is ignored while one is pending.
 */
package com.zalteno.fragment;

import android.app.Activity;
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
import com.zalteno.model.CurlResponse;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;
import java.util.Map;

public class SupportFragment extends Fragment{
    private String tag=this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private NetworkConnection networkConnection=NetworkConnection.getInstance();
    public boolean isProcessing=false;
    public boolean isNextPageClicked=false;
    private Spinner subject;
    private ArrayList<String> subjectList;
    private ArrayAdapter<String> subjectAdapter;
    private EditText message;
    private Bundle bundle;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(tag,"onCreateView()");
        // The application reference must be set here, before onViewCreated and onCreateOptionsMenu
        // run, because both read their labels through application.languageParser.
        this.application=(ZalteNoApplication)getActivity().getApplication();
        // Without this flag the framework would not call onCreateOptionsMenu, and the send item
        // would not appear.
        this.setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_support,container,false);
        application.setCurrentViewFragment("Support");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00545"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();
        return view;
    }

    public void onViewCreated(View view,Bundle savedInstanceState){
        Log.d(tag, "onViewCreated()");
        ((TextView)view.findViewById(R.id.tv_subject)).setText(application.languageParser.getText("M00254"));
        ((TextView)view.findViewById(R.id.tv_message)).setText(application.languageParser.getText("M00256"));
        ((EditText)view.findViewById(R.id.message)).setHint(application.languageParser.getText("M00251"));
        subject=(Spinner)view.findViewById(R.id.subject);
        message=(EditText)view.findViewById(R.id.message);
        bundle=this.getArguments();

        subjectList=new ArrayList<String>();
        // The adapter wraps subjectList itself, so items the reply handler appends to that list
        // appear in the spinner after notifyDataSetChanged, with no new adapter.
        subjectAdapter=new ArrayAdapter<>(this.getActivity(),R.layout.spinner_item,subjectList);
        subjectAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        subject.setAdapter(subjectAdapter);
        if(!isProcessing&&subjectList.isEmpty()&&this.getActivity()!=null){
            isProcessing=true;
            ((MainActivity)getActivity()).displayLoadingDialog();
            // The subject list request takes no parameters, so a single empty field and value pair
            // is passed.
            String[] fields={""};
            String[] values={""};
            ((MainActivity)getActivity()).callWebservice("getTicketSubjectList",fields,values,null);
        }
        isProcessing=false;
        isNextPageClicked=false;
        // setupUI covers the whole inflated tree, so a touch anywhere outside a text field hides
        // the keyboard.
        setupUI(view);
        if(this.getActivity()!=null){
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        Log.i(tag,"onCreateOptionsMenu()");
        // The inflated send item's title is replaced with a localized label before the menu is
        // shown.
        inflater.inflate(R.menu.fragment_support,menu);
        MenuItem send=menu.findItem(R.id.send);
        send.setTitle(application.languageParser.getText("M00783"));
        super.onCreateOptionsMenu(menu,inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        Log.i(tag, "onOptionsItemSelected()");
        switch(item.getItemId()){
            case R.id.send:
                addTicket();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recursive walk, depth first: every view except an EditText gets a touch listener that hides
     * the keyboard, and each ViewGroup's children are visited in turn. onTouch returns false,
     * leaving the event unconsumed, so clicks and scrolling on those views still work. Text fields
     * are skipped so that tapping one keeps the keyboard open.
     */
    public void setupUI(View view){
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener(){
                public boolean onTouch(View view,MotionEvent event){
                    hideSoftKeyboard();
                    return false;
                }
            });
        }
        if(view instanceof ViewGroup){
            for(int i=0;i<((ViewGroup)view).getChildCount();i++){
                View innerView=((ViewGroup)view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * getActivity() is used without a null check, so this must only run while the fragment is
     * attached. Clearing focus after hiding means a later call takes the window-token branch
     * below.
     */
    public void hideSoftKeyboard(){
        View view=this.getActivity().getCurrentFocus();
        InputMethodManager inputMethodManager=(InputMethodManager)this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(view!=null){
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }else{
            // With no focused view there is no view token to hide with, so the window's own token
            // is used instead.
            inputMethodManager.hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void handleWebserviceCallBack(String command,CurlResponse curlResponse,Bundle extras){
        Map<String,Object> data=curlResponse.getData();
        switch(command){
            case "getTicketSubjectList":
                // "ticketList" is expected to be a list whose first element maps keys to entry
                // maps; each entry's "display" string becomes one spinner item, in key order. For
                // example {"1":{"name":"x","display":"Billing"}} adds "Billing". A missing list,
                // or an empty string in its place, leaves the spinner unchanged.
                if(data.get("ticketList")!=null&&!data.get("ticketList").equals("")){
                    int total_=((Map<String,Object>)((ArrayList<Object>)data.get("ticketList")).get(0)).keySet().size();
                    // An empty first map adds nothing and skips the adapter refresh.
                    if(total_!=0){
                        for(String key:((Map<String,Object>)((ArrayList<Object>)data.get("ticketList")).get(0)).keySet()){
                            String name=(String)((Map<String,Object>)((Map<String,Object>)((ArrayList<Object>)data.get("ticketList")).get(0)).get(key)).get("name");
                            Object display=((Map<String,Object>)((Map<String,Object>)((ArrayList<Object>)data.get("ticketList")).get(0)).get(key)).get("display");
                            String subject=(String)display;
                            // Items are appended to whatever the list already holds.
                            subjectList.add(subject);
                        }
                        subjectAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Reply data is not inspected for this command; the dialog is built from two localized
            // texts, with "Inbox" passed as its tag.
            case "createTicket":
                String tag_="Inbox";
                String title_=application.languageParser.getText("M00257");
                String message_=application.languageParser.getText("M00258");
                ((MainActivity)getActivity()).displayAccessConfirmationDialog(title_,message_,null,false,tag_,null);
                break;
        }
        // Both flags are cleared after any command, including ones not matched above, so the next
        // send is accepted.
        isProcessing=false;
        isNextPageClicked=false;
    }

    /**
     * Runs from the send menu item and hides the keyboard first. It does nothing while a request
     * is pending or once detached. A blank or whitespace-only message shows an error dialog.
     * Otherwise, if a subject is selected, the subject text and the untrimmed message are sent as
     * "subject" and "msg". With no selection, for example while the subject list is still empty,
     * nothing is sent and no message is shown.
     */
    public void addTicket(){
        hideSoftKeyboard();
        if(!isProcessing&&this.getActivity()!=null){
            if(message.getText().toString().trim().equals("")){
                ((MainActivity)getActivity()).displayCommonDialog(null,application.languageParser.getText("E00119"),null);
            }else if(subject.getSelectedItem()!=null){
                // The flag is set before the call, so repeated taps are ignored until the reply
                // handler clears it.
                isProcessing=true;
                ((MainActivity)getActivity()).displayLoadingDialog();
                String[] fields={"subject", "msg"};
                String[] values={subject.getSelectedItem().toString(),message.getText().toString()};
                ((MainActivity)getActivity()).callWebservice("createTicket",fields,values,null);
            }
        }
    }
}
