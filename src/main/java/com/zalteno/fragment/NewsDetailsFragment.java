/*
 * Shows one announcement inside MainActivity and lets the user download its attachment.
 * onCreateView configures the action bar with a back indicator, then onViewCreated requests
 * "getAnnouncementDetails" for the "newsID" argument. The map-based callback fills the subject,
 * content, an optional Base64 image and the date, and records the attachment id and name. The
 * menu's attachment item requests "announcementDownload" only while nothing is cached; the
 * string-based callback caches the result in response and passes it to saveFile, so later taps
 * save the cached text without a new request.
 */
package com.zalteno.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.News;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.Map;

public class NewsDetailsFragment extends Fragment
{
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    /**
     * Fragment arguments; a missing "newsID" makes getLong return 0.
     */
    private Bundle bundle;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Bound in onViewCreated and filled only by the "getAnnouncementDetails" callback.
     */
    private TextView subject,content,date,attachment;

    private ImageView image;

    /**
     * Stays 0 until the details callback sets it; the download sends whatever value is held.
     */
    private long attachmentID = 0;

    /**
     * Set by the details callback and used as the file name for saveFile.
     */
    public String attachmentName = "";
    /**
     * Caches the downloaded file's text, the last comma segment of the body. An empty string
     * means the attachment has not been downloaded yet.
     */
    public String response = "";

    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d(tag , "onCreateView()");
        application = (ZalteNoApplication)getActivity().getApplication();
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.fragment_news_details, container, false);
        // Also shows the action bar with a back arrow and calls invalidateOptionsMenu so
        // onCreateOptionsMenu adds this fragment's attachment item.
        application.setCurrentViewFragment("News Details");

        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00058"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();

        return view;
    }

    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        Log.d(tag , "onViewCreated()");

        bundle = getArguments();

        subject     = (TextView)view.findViewById(R.id.subject);
        content     = (TextView)view.findViewById(R.id.content);
        image       = (ImageView)view.findViewById(R.id.image);
        date       = (TextView)view.findViewById(R.id.date);
        attachment       = (TextView)view.findViewById(R.id.attachment);

        if (isProcessing == false)
        {
            if (getActivity() != null)
            {
                isProcessing = true;
                ((MainActivity)getActivity()).displayLoadingDialog();
                String[] parameterKey   = {"ID"};
                // The id is sent as its decimal string, e.g. 42 becomes "42".
                String[] parameterValue = {String.valueOf(bundle.getLong("newsID"))};
                ((MainActivity)getActivity()).callWebservice("getAnnouncementDetails",parameterKey,parameterValue,null);
            }
        }
        isProcessing = false;
        isNextPageClicked = false;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu supplies the R.id.attachment item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.fragment_news_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(tag, "onOptionsItemSelected()");
        boolean done = false;

        switch (item.getItemId()){

            case R.id.attachment:

                // Download the attachment only if it has not been fetched yet
                if(response.equals("")){
                    // Cleared by the string-based handleWebserviceCallBack once the download
                    // returns.
                    isProcessing = true;
                    ((MainActivity)getActivity()).displayLoadingDialog();
                    String[] key = {"attachmentID"};
                    String[] value = {String.valueOf(attachmentID)};
                    ((MainActivity)getActivity()).callWebservice("announcementDownload",key,value,null);
                }
                else
                {
                    ((MainActivity)getActivity()).saveFile(attachmentName,response);
                }

                // Returning true marks the item as consumed in both branches.
                done = true;
                break;

            default:
                // Other items, such as the home-as-up arrow, go to the default handling.
                done = super.onOptionsItemSelected(item);
                break;
        }

        return done;
    }

    /* Handles the callback of the webservice call */
    public void handleWebserviceCallBack(String functionName, CurlResponse response, Bundle extras)
    {
        // Process the response here depending on the specific webservice function name
        Map<String, Object> data = response.getData();

        switch (functionName) {
            case "getAnnouncementDetails":
            {
                // null or "" means no announcement; otherwise the first list element maps ids to
                // announcement maps.
                if (data.get("announcement") != null && !data.get("announcement").equals(""))
                {
                    int totalBulletinAnnouncement = ((ArrayList<Map<String, Object>>) data.get("announcement")).get(0).keySet().size();

                    if (totalBulletinAnnouncement != 0)
                    {
                        // Each entry overwrites the same views, so with several entries the last
                        // one iterated is shown.
                        for (String id : ((ArrayList<Map<String, Object>>) data.get("announcement")).get(0).keySet())
                        {
                            Map<String, Object> list    = (Map<String, Object>) ((ArrayList<Map<String, Object>>) data.get("announcement")).get(0).get(id);
                            News    bulletin            = ProcessData.processNewsAnnouncement(list);

                            subject.setText(bulletin.getSubject());
                            content.setText(bulletin.getContent());
                            if(bulletin.getImageData() != null && bulletin.getImageData().equals("") == false)
                            {
                                // Only the text after the first comma is decoded, so
                                // "prefix,payload" decodes "payload"; with no comma, indexOf gives
                                // -1 and the whole string is decoded.
                                byte[] decodedString = Base64.decode(bulletin.getImageData().substring(bulletin.getImageData().indexOf(",")+1), Base64.DEFAULT);

                                Bitmap decodedByte   = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                image.setImageBitmap(decodedByte);
                            }
                            date.setText(DateTimeFormatting.timestampToDateTime(bulletin.getCreatedOn()));
                            attachmentID = bulletin.getAttachmentID();
                            attachmentName = bulletin.getAttachmentName();
                        }
                    }
                }
                break;
            }
        }

        isProcessing = false;
        if(getActivity() != null)
        {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Handles a response delivered as raw text; Java tells it apart from the map-based overload by
     * the String parameter.
     */
    public void handleWebserviceCallBack(String functionName, String response,Bundle extras)
    {
        switch (functionName)
        {
            case "announcementDownload":
            {
                // The last comma-separated segment is cached and goes to saveFile. With no comma,
                // split returns the whole response as its only element.
                String[] attachment = response.split(",");
                // "a,b,c" gives "c". split drops trailing empty strings, so "a,b," gives "b".
                String attachmentClick = attachment[attachment.length - 1];
                // Cached so the next menu tap calls saveFile directly without a second request.
                this.response = attachmentClick;
                Log.i(tag, "attachmentClick = " + attachmentClick);
                if(getActivity() != null) {
                    ((MainActivity)getActivity()).saveFile(attachmentName,attachmentClick);
                }
                break;
            }
        }

        // Runs for every function name so the dialog opened by onOptionsItemSelected is always
        // dismissed.
        isProcessing = false;
        if(getActivity() != null)
        {
            ((MainActivity)getActivity()).dismissLoadingDialog();
        }
    }
}
