/*
 * Shows a certificate PDF. onViewCreated requests "certificateDownload" with the member's name and
 * ID from the profile, plus the certificate number, package name and date from the arguments.
 * handleWebserviceCallBack decodes the reply into bytes for the PDFView. The raw reply is kept in
 * response so the save menu item can hand it to MainActivity.saveFile, together with a file name
 * built from the certificate number.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.util.NetworkConnection;

public class ViewCertificateFragment extends Fragment{

    private String tag = getClass().getSimpleName();
    private ZalteNoApplication application;
    private PDFView pdfView;
    private Bundle bundle;

    // Singleton Network Connection object
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Set in onCreateView from the certificate number and reused as both the toolbar title and the
     * saved file's name.
     */
    public String fileName = "";
    /**
     * Holds the undecoded reply text once the callback has run; this is what the save item writes.
     */
    public String response = "";
    public boolean isSearched = false;
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        View view;

        application = (ZalteNoApplication) getActivity().getApplication();

        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.fragment_view_certificate, parent, false);

        application.setCurrentViewFragment("View Certificate");

        // Arguments are required, since getString is called on the bundle without a check; an
        // absent certificateNo falls back to the default given.
        bundle = getArguments();
        fileName = "Certificate_"+bundle.getString("certificateNo","")+".pdf";

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Certificate_"+bundle.getString("certificateNo","")+".pdf");
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        pdfView = (PDFView)view.findViewById(R.id.pdfView);

        // Sends the download request only when attached and not already busy; the loading dialog
        // stays up until the callback.
        if(!isProcessing && getActivity() != null){
            isProcessing = true;
            ((MainActivity) getActivity()).displayLoadingDialog();

            String [] fieldName = new String[]{"name","memberID","certificateNo","packageName","date"};
            String[] value = new String[]{application.profile.getName(),application.profile.getMemberID(),bundle.getString("certificateNo"),bundle.getString("packageName"),bundle.getString("date")};
            ((MainActivity)getActivity()).callWebservice("certificateDownload", fieldName, value, null);
        }

        // Cleared right after the request is sent, so isProcessing does not stay set while waiting
        // for the reply.
        isProcessing = false;
        isNextPageClicked = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(tag, "onCreateOptionsMenu()");

        // toolbar object
        inflater.inflate(R.menu.fragment_view_certificate, menu);

        // set title of save button
        MenuItem itemNext = menu.findItem(R.id.save);
        itemNext.setTitle(application.languageParser.getText("M00802"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");

        boolean processed;

        switch(item.getItemId()) {
            case R.id.save:
                ((MainActivity) getActivity()).saveFile(fileName,response);
                processed = true;
                break;
            default:
                processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    public void handleWebserviceCallBack(String function, String response, Bundle bundle) {
        byte[] decodedString;

        switch (function) {
            case "certificateDownload":
                // The undecoded text is kept for saving. If the text has no comma, indexOf gives
                // -1, so substring starts at 0 and the whole text is decoded.
                this.response = response;
                // response is a data URI; decode the base64 part after the comma
                decodedString = Base64.decode(response.substring(response.indexOf(",")+1), Base64.DEFAULT);

                // Nothing is rendered until load() is called on the configurator returned by
                // fromBytes.
                pdfView.fromBytes(decodedString)
                        .load();
                break;
            default:
                break;
        }

        // Cleared and the dialog dismissed for every function name, including unmatched ones.
        isProcessing = false;

        if(getActivity() != null)
            ((MainActivity)getActivity()).dismissLoadingDialog();
    }
}
