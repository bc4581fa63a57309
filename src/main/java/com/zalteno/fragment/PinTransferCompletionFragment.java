/*
 * Shows the result of a finished pin transfer. It reads the receiver's details and the transferred
 * Pin list from the fragment arguments and shows the pin codes as one comma-separated line. Two
 * buttons lead to "Pin Listing" and "Dashboard". No requests are sent from here, and
 * handleWebserviceCallBack only clears isProcessing and dismisses the loading dialog for any
 * command.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Pin;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;

public class PinTransferCompletionFragment extends Fragment {

    private String tag = getClass().getSimpleName();

    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    private Bundle bundle;
    private ArrayList<Pin> pinItems;
    
    private ZalteNoApplication application;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();
        
        // The fragment asks for an options menu, but onCreateOptionsMenu only calls super, so it
        // adds no items of its own.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_pin_transfer_completion, container,
                false);

        application.setCurrentViewFragment("Pin Transfer Completion");
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01257"));
        ((MainActivity) this.getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.success_message)).setText(application.languageParser.getText("M01299"));
        ((TextView) view.findViewById(R.id.tv_transfer_to)).setText(application.languageParser.getText("M01131"));
        ((TextView) view.findViewById(R.id.tv_full_name)).setText(application.languageParser.getText("M01149"));
        ((TextView) view.findViewById(R.id.tv_email_address)).setText(application.languageParser.getText("M01150"));
        ((TextView) view.findViewById(R.id.tv_mobile_number)).setText(application.languageParser.getText("M01151"));
        ((TextView) view.findViewById(R.id.tv_pincode)).setText(application.languageParser.getText("M00233"));
        ((TextView) view.findViewById(R.id.new_pin_transfer)).setText(application.languageParser.getText("M01152"));
        ((TextView) view.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M00918"));
        
        TextView transferTo = (TextView) view.findViewById(R.id.transfer_to);
        TextView fullName = (TextView) view.findViewById(R.id.full_name);
        TextView emailAddress = (TextView) view.findViewById(R.id.email_address);
        TextView mobileNumber = (TextView) view.findViewById(R.id.mobile_number);
        TextView pinCode = (TextView) view.findViewById(R.id.pincode);
        
        TextView newPinTransfer = (TextView) view.findViewById(R.id.new_pin_transfer);
        TextView backToDashboard = (TextView) view.findViewById(R.id.back_to_dashboard);

        // The arguments must hold "pinCodeData" as an ArrayList of Pin; a null bundle or a missing
        // list throws before anything is shown.
        bundle = this.getArguments();
        pinItems = (ArrayList<Pin>) bundle.getSerializable("pinCodeData");
        
        transferTo.setText(bundle.getString("receiverUsername"));
        fullName.setText(bundle.getString("receiverName"));
        emailAddress.setText(bundle.getString("receiverEmail"));
        mobileNumber.setText(bundle.getString("receiverPhone"));
        
        String pinCodeStr = "";
        
        // Joins the codes with ", " between them: codes A1, B2 and C3 give "A1, B2, C3", one code
        // gives just that code, and an empty list gives "".
        for (int i = 0; i < pinItems.size(); i ++) {
            if (i > 0) {
                pinCodeStr += (", ");
            }
            pinCodeStr += (pinItems.get(i).getCode());
        }
        
        pinCode.setText(pinCodeStr);
        
        newPinTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(getActivity() != null) {
                    // Set before navigating and reset to false each time onViewCreated runs.
                    isNextPageClicked = true;
                    ((MainActivity)getActivity()).callFragment("Pin Listing",	null);
                }
            }
        });
        
        backToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(getActivity() != null) {
                    isNextPageClicked = true;
                    ((MainActivity)getActivity()).callFragment("Dashboard", null);
                }
            }
        });

        // Both flags are reset each time the view is built, so a rebuilt screen starts idle.
        isProcessing = false;
        isNextPageClicked = false;

    }

    /**
     * Only passes through to the base class.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * No command has its own branch, so every reply takes the default path.
     */
    public void handleWebserviceCallBack(final String command, final CurlResponse curlResponse, Bundle extras) {
        switch (command) {

        default:
            break;

        }
        // Cleared for every reply, along with the loading dialog when an activity is still
        // attached.
        isProcessing = false;
        if (getActivity() != null) {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }

    }

}
