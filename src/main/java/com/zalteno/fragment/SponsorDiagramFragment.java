/*
 * Shows the sponsor tree around one member in three switchable sections: a flat list of direct
 * downlines, a horizontal card view of the target with five downline slots paged by
 * horizontalPage, and an expandable vertical list with the target as its single group. Each tab,
 * card, back, top, paging and list handler updates targetID, horizontalPage or the searchList
 * stack, shows the host's loading dialog, sets isProcessing and asks MainActivity to call
 * getSponsorTree. handleWebserviceCallBack renders a reply for whichever section is current, then
 * clears isProcessing. Search leaves through searchUsername, which sets isNextPageClicked, and its
 * results return through searchCallBack as a getSponsorTreeByUsername call.
 */
package com.zalteno.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.ListingTreeDiagramAdapter;
import com.zalteno.adapter.VerticalTreeDiagramAdapter;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.TreeNode;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields below belong to the fragment instance, not to its view, so section, horizontalPage,
 * targetID and searchList keep their values when the view is destroyed and onViewCreated runs
 * again, for example after returning from the Search fragment. The view references, by contrast,
 * are bound afresh on every onViewCreated call.
 */
public class SponsorDiagramFragment extends Fragment {
    private ZalteNoApplication application;
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String tag = this.getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * These three names are sent as the viewType value in every getSponsorTree request, and
     * section is compared against them with equals to pick both the layout and the way a reply is
     * rendered.
     */
    private static final String LISTING = "Listing";
    private static final String HORIZONTAL = "Horizontal";
    private static final String VERTICAL = "Vertical";

    /**
     * Public and starting at Horizontal, so a fresh fragment opens on the card view. onViewCreated
     * treats any value other than Horizontal or Vertical as Listing.
     */
    public String section = HORIZONTAL;
    /**
     * One-based page of downlines shown in the horizontal slots. Every change of target resets it
     * to 1, the left button decrements it and the right button increments it; because the left
     * button is hidden on page 1, it does not drop below 1 through that button.
     */
    private int horizontalPage = 1;

    private TextView listingTab;
    private View tabView1;
    private TextView horizontalTab;
    private View tabView2;
    private TextView verticalTab;
    private View tabView3;
    private LinearLayout listingLayout;
    private LinearLayout horizontalLayout;
    private LinearLayout verticalLayout;
    private TextView backToPrevious;
    /**
     * Client ID of the member whose tree is on screen; stays 0 until onViewCreated or a tab switch
     * sets it to the signed-in client's ID.
     */
    private long targetID = 0;
    /**
     * Stack of previously viewed target IDs kept as strings. Drilling into a downline pushes the
     * current targetID before replacing it; back and top pop the last entry into targetID.
     * Example: start with targetID C and stack [C], tap downline D to get [C, C] with targetID D,
     * then back gives targetID C and stack [C].
     */
    private ArrayList<String> searchList = new ArrayList<>();
    /**
     * The list handed to ListingTreeDiagramAdapter. handleWebserviceCallBack clears and refills
     * this same object rather than assigning a new one, then calls notifyDataSetChanged; the item
     * click indexes into it.
     */
    private ArrayList<TreeNode> listingItems = new ArrayList<>();
    private TextView sponsorDownlinesLabel;
    private ListingTreeDiagramAdapter diagramListingAdapter;
    private ImageView topButton;
    private TextView targetUsername;
    private TextView targetMemberID;
    private TextView targetPackage;
    private TextView targetJoinDate;
    private ImageView leftButton;
    private View downline1Line2;
    private LinearLayout downline1Info;
    private TextView downline1Username;
    private TextView downline1MemberID;
    private TextView downline1Package;
    private TextView downline1JoinDate;
    private LinearLayout downline1NoMember;
    private View downline2Line2;
    private LinearLayout downline2Info;
    private TextView downline2Username;
    private TextView downline2MemberID;
    private TextView downline2Package;
    private TextView downline2JoinDate;
    private LinearLayout downline2NoMember;
    private View downline3Line2;
    private LinearLayout downline3Info;
    private TextView downline3Username;
    private TextView downline3MemberID;
    private TextView downline3Package;
    private TextView downline3JoinDate;
    private LinearLayout downline3NoMember;
    private View downline4Line2;
    private LinearLayout downline4Info;
    private TextView downline4Username;
    private TextView downline4MemberID;
    private TextView downline4Package;
    private TextView downline4JoinDate;
    private LinearLayout downline4NoMember;
    private View downline5Line2;
    private LinearLayout downline5Info;
    private TextView downline5Username;
    private TextView downline5MemberID;
    private TextView downline5Package;
    private TextView downline5JoinDate;
    private LinearLayout downline5NoMember;
    private ImageView rightButton;
    /**
     * Downline nodes from the latest reply, in the order read from the response. Horizontal slot n
     * shows index n-1, and each slot's click handler checks the size before reading its index. A
     * vertical reply also replaces this list.
     */
    private ArrayList<TreeNode> downlineNodes = new ArrayList<>();
    private TextView backToPrevious2;
    /**
     * Adapter for the vertical section; it receives the group and child collections through its
     * constructor and again through setData after each vertical reply.
     */
    private VerticalTreeDiagramAdapter verticalAdapter;
    /**
     * In a vertical reply this holds at most one group, the target node.
     */
    private ArrayList<TreeNode> verticalGroupList = new ArrayList<>();
    /**
     * Maps each group node to its downline nodes. The child click handler looks children up by the
     * group object taken from verticalGroupList, which is the same instance used as the key here.
     */
    private HashMap<TreeNode, ArrayList<TreeNode>> verticalChildList = new HashMap<>();

    /**
     * True from the moment a request is sent until handleWebserviceCallBack finishes. Every click
     * handler and searchCallBack do nothing while it is set, so only one request is in flight at a
     * time.
     */
    public boolean isProcessing = false;
    /**
     * Set by searchUsername when leaving for the Search fragment and cleared at the end of
     * onViewCreated. While set, all click handlers and searchUsername itself do nothing.
     */
    public boolean isNextPageClicked = false;

    public SponsorDiagramFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout and sets up the host's action bar: shows it, sets the title text looked
     * up by key, hides the host's dbLogo, and shows a back indicator. invalidateOptionsMenu makes
     * the host rebuild its menu so onCreateOptionsMenu below adds the search item.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        // The host activity's application object must be a ZalteNoApplication, and the activity
        // itself a MainActivity, for the casts below.
        application = (ZalteNoApplication) getActivity().getApplication();
        // Without this call the framework would not route onCreateOptionsMenu and
        // onOptionsItemSelected to this fragment, and the search item would not appear.
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View view = inflater.inflate(R.layout.fragment_sponsor_diagram, container, false);
        // The same name is passed as prevFragment in searchUsername.
        application.setCurrentViewFragment("Sponsor Diagram");
        ((MainActivity)getActivity()).getSupportActionBar().show();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00052"));
        ((MainActivity)getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity)getActivity()).invalidateOptionsMenu();

        return view;
    }

    /**
     * Binds and labels every view, builds both adapters, shows the layout for the current section
     * and wires all listeners. It then loads the client's own tree unless a request is already
     * pending or a Search round trip is being resumed, and finally clears isNextPageClicked.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.listing_tab)).setText(application.languageParser.getText("M00261"));
        ((TextView)view.findViewById(R.id.horizontal_tab)).setText(application.languageParser.getText("M00262"));
        ((TextView)view.findViewById(R.id.vertical_tab)).setText(application.languageParser.getText("M00263"));
        ((TextView)view.findViewById(R.id.back_to_previous)).setText(application.languageParser.getText("M00770"));
        ((TextView)view.findViewById(R.id.back_to_previous_2)).setText(application.languageParser.getText("M00770"));

        ((TextView)view.findViewById(R.id.downline1NoMemberText)).setText(application.languageParser.getText("M00008"));
        ((TextView)view.findViewById(R.id.downline2NoMemberText)).setText(application.languageParser.getText("M00008"));
        ((TextView)view.findViewById(R.id.downline3NoMemberText)).setText(application.languageParser.getText("M00008"));
        ((TextView)view.findViewById(R.id.downline4NoMemberText)).setText(application.languageParser.getText("M00008"));
        ((TextView)view.findViewById(R.id.downline5NoMemberText)).setText(application.languageParser.getText("M00008"));

        // Tab underlines and section layouts are kept in fields because the tab listeners and the
        // section check below switch their visibility.
        listingTab = view.findViewById(R.id.listing_tab);
        tabView1 = view.findViewById(R.id.tab_view_1);
        horizontalTab = view.findViewById(R.id.horizontal_tab);
        tabView2 = view.findViewById(R.id.tab_view_2);
        verticalTab = view.findViewById(R.id.vertical_tab);
        tabView3 = view.findViewById(R.id.tab_view_3);
        listingLayout = view.findViewById(R.id.listing_layout);
        horizontalLayout = view.findViewById(R.id.horizontal_layout);
        verticalLayout = view.findViewById(R.id.vertical_layout);

        backToPrevious = view.findViewById(R.id.back_to_previous);
        // Hidden until a Listing reply shows a target other than the signed-in client.
        backToPrevious.setVisibility(View.GONE);

        // The fragment instance may still hold items from an earlier view; clearing here keeps the
        // header count at 0 until the first reply arrives.
        listingItems.clear();

        ListView treeListing = view.findViewById(R.id.tree_listing);
        // The header is inflated without a parent; its label is kept in a field so
        // handleWebserviceCallBack can update the count shown in brackets.
        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_title, null);
        sponsorDownlinesLabel = convertView.findViewById(R.id.header_title_label);
        sponsorDownlinesLabel.setText(application.languageParser.getText("M00281") + " (" + listingItems.size() + ")");
        // Header and footer are added with isSelectable false and before setAdapter, which older
        // platform versions require. The header takes list position 0, so the item click subtracts
        // 1 to reach listingItems.
        treeListing.addHeaderView(convertView, null, false);

        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        // Unselectable footer; it sits after the last item, so no click reaches an index past the
        // end of listingItems.
        treeListing.addFooterView(convertView, null, false);

        // The adapter wraps listingItems, which is refilled in place by each Listing reply.
        diagramListingAdapter = new ListingTreeDiagramAdapter(listingItems);
        treeListing.setAdapter(diagramListingAdapter);

        topButton = view.findViewById(R.id.topButton);
        targetUsername = view.findViewById(R.id.targetUsername);
        targetMemberID = view.findViewById(R.id.targetMemberID);
        targetPackage = view.findViewById(R.id.targetPackage);
        targetJoinDate = view.findViewById(R.id.targetJoinDate);
        LinearLayout targetLeftRow = view.findViewById(R.id.targetLeftRow);
        // The left and right rows of the target card are hidden here, and the same is done for
        // each of the five downline cards below.
        targetLeftRow.setVisibility(View.GONE);
        TextView targetLeftLabel = view.findViewById(R.id.targetL);
        TextView targetLeftCarryForward = view.findViewById(R.id.targetCFL);
        LinearLayout targetRightRow = view.findViewById(R.id.targetRightRow);
        targetRightRow.setVisibility(View.GONE);
        TextView targetRightLabel = view.findViewById(R.id.targetR);
        TextView targetRightCarryForward = view.findViewById(R.id.targetCFR);
        leftButton = view.findViewById(R.id.leftButton);
        // Each downline slot has a connector line, an info card shown when a member fills the
        // slot, and a placeholder shown when it is empty; handleWebserviceCallBack toggles these
        // per reply.
        downline1Line2 = view.findViewById(R.id.downline1Line2);
        downline1Info = view.findViewById(R.id.downline1Info);
        downline1Username = view.findViewById(R.id.downline1Username);
        downline1MemberID = view.findViewById(R.id.downline1MemberID);
        downline1Package = view.findViewById(R.id.downline1Package);
        downline1JoinDate = view.findViewById(R.id.downline1JoinDate);
        LinearLayout downline1LeftRow = view.findViewById(R.id.downline1LeftRow);
        downline1LeftRow.setVisibility(View.GONE);
        TextView downline1LeftLabel = view.findViewById(R.id.downline1L);
        TextView downline1LeftCarryForward = view.findViewById(R.id.downline1CFL);
        LinearLayout downline1RightRow = view.findViewById(R.id.downline1RightRow);
        downline1RightRow.setVisibility(View.GONE);
        TextView downline1RightLabel = view.findViewById(R.id.downline1R);
        TextView downline1RightCarryForward = view.findViewById(R.id.downline1CFR);
        downline1NoMember = view.findViewById(R.id.downline1NoMember);
        TextView downline1NoMemberText = view.findViewById(R.id.downline1NoMemberText);
        downline2Line2 = view.findViewById(R.id.downline2Line2);
        downline2Info = view.findViewById(R.id.downline2Info);
        downline2Username = view.findViewById(R.id.downline2Username);
        downline2MemberID = view.findViewById(R.id.downline2MemberID);
        downline2Package = view.findViewById(R.id.downline2Package);
        downline2JoinDate = view.findViewById(R.id.downline2JoinDate);
        LinearLayout downline2LeftRow = view.findViewById(R.id.downline2LeftRow);
        downline2LeftRow.setVisibility(View.GONE);
        TextView downline2LeftLabel = view.findViewById(R.id.downline2L);
        TextView downline2LeftCarryForward = view.findViewById(R.id.downline2CFL);
        LinearLayout downline2RightRow = view.findViewById(R.id.downline2RightRow);
        downline2RightRow.setVisibility(View.GONE);
        TextView downline2RightLabel = view.findViewById(R.id.downline2R);
        TextView downline2RightCarryForward = view.findViewById(R.id.downline2CFR);
        downline2NoMember = view.findViewById(R.id.downline2NoMember);
        TextView downline2NoMemberText = view.findViewById(R.id.downline2NoMemberText);
        downline3Line2 = view.findViewById(R.id.downline3Line2);
        downline3Info = view.findViewById(R.id.downline3Info);
        downline3Username = view.findViewById(R.id.downline3Username);
        downline3MemberID = view.findViewById(R.id.downline3MemberID);
        downline3Package = view.findViewById(R.id.downline3Package);
        downline3JoinDate = view.findViewById(R.id.downline3JoinDate);
        LinearLayout downline3LeftRow = view.findViewById(R.id.downline3LeftRow);
        downline3LeftRow.setVisibility(View.GONE);
        TextView downline3LeftLabel = view.findViewById(R.id.downline3L);
        TextView downline3LeftCarryForward = view.findViewById(R.id.downline3CFL);
        LinearLayout downline3RightRow = view.findViewById(R.id.downline3RightRow);
        downline3RightRow.setVisibility(View.GONE);
        TextView downline3RightLabel = view.findViewById(R.id.downline3R);
        TextView downline3RightCarryForward = view.findViewById(R.id.downline3CFR);
        downline3NoMember = view.findViewById(R.id.downline3NoMember);
        TextView downline3NoMemberText = view.findViewById(R.id.downline3NoMemberText);
        downline4Line2 = view.findViewById(R.id.downline4Line2);
        downline4Info = view.findViewById(R.id.downline4Info);
        downline4Username = view.findViewById(R.id.downline4Username);
        downline4MemberID = view.findViewById(R.id.downline4MemberID);
        downline4Package = view.findViewById(R.id.downline4Package);
        downline4JoinDate = view.findViewById(R.id.downline4JoinDate);
        LinearLayout downline4LeftRow = view.findViewById(R.id.downline4LeftRow);
        downline4LeftRow.setVisibility(View.GONE);
        TextView downline4LeftLabel = view.findViewById(R.id.downline4L);
        TextView downline4LeftCarryForward = view.findViewById(R.id.downline4CFL);
        LinearLayout downline4RightRow = view.findViewById(R.id.downline4RightRow);
        downline4RightRow.setVisibility(View.GONE);
        TextView downline4RightLabel = view.findViewById(R.id.downline4R);
        TextView downline4RightCarryForward = view.findViewById(R.id.downline4CFR);
        downline4NoMember = view.findViewById(R.id.downline4NoMember);
        TextView downline4NoMemberText = view.findViewById(R.id.downline4NoMemberText);
        downline5Line2 = view.findViewById(R.id.downline5Line2);
        downline5Info = view.findViewById(R.id.downline5Info);
        downline5Username = view.findViewById(R.id.downline5Username);
        downline5MemberID = view.findViewById(R.id.downline5MemberID);
        downline5Package = view.findViewById(R.id.downline5Package);
        downline5JoinDate = view.findViewById(R.id.downline5JoinDate);
        LinearLayout downline5LeftRow = view.findViewById(R.id.downline5LeftRow);
        downline5LeftRow.setVisibility(View.GONE);
        TextView downline5LeftLabel = view.findViewById(R.id.downline5L);
        TextView downline5LeftCarryForward = view.findViewById(R.id.downline5CFL);
        LinearLayout downline5RightRow = view.findViewById(R.id.downline5RightRow);
        downline5RightRow.setVisibility(View.GONE);
        TextView downline5RightLabel = view.findViewById(R.id.downline5R);
        TextView downline5RightCarryForward = view.findViewById(R.id.downline5CFR);
        downline5NoMember = view.findViewById(R.id.downline5NoMember);
        TextView downline5NoMemberText = view.findViewById(R.id.downline5NoMemberText);
        rightButton = view.findViewById(R.id.rightButton);

        // Back button for the vertical section, hidden until a Vertical reply shows a target other
        // than the signed-in client.
        backToPrevious2 = view.findViewById(R.id.back_to_previous_2);
        backToPrevious2.setVisibility(View.GONE);

        // The vertical adapter starts from the current group and child collections, which are
        // empty until a Vertical reply arrives.
        ExpandableListView verticalListing = view.findViewById(R.id.vertical_listing);
        verticalAdapter = new VerticalTreeDiagramAdapter(verticalGroupList, verticalChildList);
        verticalListing.setAdapter(verticalAdapter);

        // Restores the layout for the section kept on the fragment instance. Underlines use
        // INVISIBLE so the tab row keeps its spacing, while the section layouts use GONE so only
        // one takes space. The final else covers Listing and any other value.
        if(section.equals(HORIZONTAL)) {
            tabView1.setVisibility(View.INVISIBLE);
            tabView2.setVisibility(View.VISIBLE);
            tabView3.setVisibility(View.INVISIBLE);
            listingLayout.setVisibility(View.GONE);
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
        }
        else if(section.equals(VERTICAL)) {
            tabView1.setVisibility(View.INVISIBLE);
            tabView2.setVisibility(View.INVISIBLE);
            tabView3.setVisibility(View.VISIBLE);
            listingLayout.setVisibility(View.GONE);
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
        }
        else {
            tabView1.setVisibility(View.VISIBLE);
            tabView2.setVisibility(View.INVISIBLE);
            tabView3.setVisibility(View.INVISIBLE);
            listingLayout.setVisibility(View.VISIBLE);
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.GONE);
        }

        // Switching tabs always restarts at the signed-in client's own tree: page 1, targetID set
        // to the client, and the stack reduced to that one ID. Tapping the tab already selected
        // sends nothing.
        listingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while a request is pending or a Search round trip is under way.
                if (!isProcessing && !isNextPageClicked) {
                    if(!section.equals(LISTING)) {
                        section = LISTING;
                        horizontalPage = 1;
                        targetID = application.getClientID();
                        searchList.clear();
                        searchList.add(String.valueOf(targetID));

                        tabView1.setVisibility(View.VISIBLE);
                        tabView2.setVisibility(View.INVISIBLE);
                        tabView3.setVisibility(View.INVISIBLE);
                        listingLayout.setVisibility(View.VISIBLE);
                        horizontalLayout.setVisibility(View.GONE);
                        verticalLayout.setVisibility(View.GONE);

                        // Hidden at once because the tab always starts at the client's own tree,
                        // where the back button is not shown.
                        backToPrevious.setVisibility(View.GONE);
                        ((MainActivity)getActivity()).displayLoadingDialog();
                        // Set right after the loading dialog is shown; handleWebserviceCallBack
                        // clears it and dismisses the dialog.
                        isProcessing = true;
                        // fields and values are parallel arrays: fields[i] names values[i]. The
                        // Listing request carries no pageNumber.
                        String[] fields = new String[] { "targetID", "viewType" };
                        String[] values = new String[] { String.valueOf(targetID), section };
                        ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                    }
                }
            }
        });

        // Same reset as the Listing tab, but the request includes pageNumber, which is 1 at this
        // point.
        horizontalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    if(!section.equals(HORIZONTAL)) {
                        section = HORIZONTAL;
                        horizontalPage = 1;
                        targetID = application.getClientID();
                        searchList.clear();
                        searchList.add(String.valueOf(targetID));

                        tabView1.setVisibility(View.INVISIBLE);
                        tabView2.setVisibility(View.VISIBLE);
                        tabView3.setVisibility(View.INVISIBLE);
                        listingLayout.setVisibility(View.GONE);
                        horizontalLayout.setVisibility(View.VISIBLE);
                        verticalLayout.setVisibility(View.GONE);

                        ((MainActivity)getActivity()).displayLoadingDialog();
                        isProcessing = true;
                        // The horizontal request is the one that carries pageNumber, so paging can
                        // ask for later groups of downlines.
                        String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                        String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                        ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                    }
                }
            }
        });

        // Same reset as the other tabs; the Vertical request omits pageNumber like the Listing
        // one.
        verticalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    if(!section.equals(VERTICAL)) {
                        section = VERTICAL;
                        horizontalPage = 1;
                        targetID = application.getClientID();
                        searchList.clear();
                        searchList.add(String.valueOf(targetID));

                        tabView1.setVisibility(View.INVISIBLE);
                        tabView2.setVisibility(View.INVISIBLE);
                        tabView3.setVisibility(View.VISIBLE);
                        listingLayout.setVisibility(View.GONE);
                        horizontalLayout.setVisibility(View.GONE);
                        verticalLayout.setVisibility(View.VISIBLE);

                        ((MainActivity) getActivity()).displayLoadingDialog();
                        isProcessing = true;
                        String[] fields = new String[]{"targetID", "viewType"};
                        String[] values = new String[]{String.valueOf(targetID), section};
                        ((MainActivity) getActivity()).callWebservice("getSponsorTree", fields, values, null);
                    }
                }
            }
        });

        // Listing back button: pops the last stack entry into targetID and reloads. It reads the
        // last entry, so the stack must hold at least one ID; the button is visible only after a
        // reply whose target is not the client, which follows a push.
        backToPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    horizontalPage = 1;
                    // The stack holds strings, so the ID is parsed back to a long before the entry
                    // is removed.
                    targetID = Long.valueOf(searchList.get(searchList.size() - 1));
                    searchList.remove(searchList.size() - 1);

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType" };
                    String[] values = new String[] { String.valueOf(targetID), section };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Drills into a listed downline: pushes the current target, makes the tapped member the
        // target and reloads the Listing view at page 1.
        treeListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isProcessing && !isNextPageClicked) {
                    horizontalPage = 1;
                    searchList.add(String.valueOf(targetID));
                    // position counts the header row, so the first downline at position 1 maps to
                    // listingItems index 0.
                    targetID = listingItems.get(position - 1).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType" };
                    String[] values = new String[] { String.valueOf(targetID), section };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Horizontal top button: pops the previous target from the stack and reloads at page 1. It
        // is visible only when the shown target is not the signed-in client.
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    horizontalPage = 1;
                    targetID = Long.valueOf(searchList.get(searchList.size() - 1));
                    searchList.remove(searchList.size() - 1);

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Shows the previous page of the same target's downlines; targetID and the stack stay
        // unchanged.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    // The button is hidden on page 1, so from page 2 this goes back to 1.
                    horizontalPage--;

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Shows the next page of the same target's downlines. The button is visible only when the
        // last reply filled all five slots; for example, page 1 with 5 downlines shows it, and if
        // page 2 returns 3 it is hidden again.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    horizontalPage++;

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Drills into the member in slot 1: pushes the current target, takes that node's client ID
        // and reloads at page 1.
        downline1Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check matches the index read below, so tapping while the slot is empty
                // does nothing.
                if (!isProcessing && !isNextPageClicked && downlineNodes.size() > 0) {
                    horizontalPage = 1;
                    searchList.add(String.valueOf(targetID));
                    targetID = downlineNodes.get(0).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Slot 2 works as slot 1 but needs at least two downlines and reads index 1.
        downline2Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked && downlineNodes.size() > 1) {
                    horizontalPage = 1;
                    searchList.add(String.valueOf(targetID));
                    targetID = downlineNodes.get(1).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Slot 3 needs at least three downlines and reads index 2.
        downline3Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked && downlineNodes.size() > 2) {
                    horizontalPage = 1;
                    searchList.add(String.valueOf(targetID));
                    targetID = downlineNodes.get(2).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Slot 4 needs at least four downlines and reads index 3.
        downline4Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked && downlineNodes.size() > 3) {
                    horizontalPage = 1;
                    searchList.add(String.valueOf(targetID));
                    targetID = downlineNodes.get(3).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Slot 5 needs at least five downlines and reads index 4.
        downline5Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked && downlineNodes.size() > 4) {
                    horizontalPage = 1;
                    searchList.add(String.valueOf(targetID));
                    targetID = downlineNodes.get(4).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType", "pageNumber" };
                    String[] values = new String[] { String.valueOf(targetID), section, String.valueOf(horizontalPage) };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Vertical back button: pops the previous target from the stack and reloads the vertical
        // view without a pageNumber.
        backToPrevious2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    horizontalPage = 1;
                    targetID = Long.valueOf(searchList.get(searchList.size() - 1));
                    searchList.remove(searchList.size() - 1);

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType" };
                    String[] values = new String[] { String.valueOf(targetID), section };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
            }
        });

        // Shared by all five empty-slot placeholders: opens the Diagram Registration fragment,
        // passing the username of the target currently shown on the horizontal card as the
        // sponsor.
        View.OnClickListener noMemberOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isProcessing && !isNextPageClicked) {
                    if(getActivity() != null) {
                        ((MainActivity)getActivity()).displayLoadingDialog();
                        Bundle bundle = new Bundle();
                        // Reads the text already on screen, which holds the target set by the last
                        // horizontal reply.
                        bundle.putString("sponsorUsername", targetUsername.getText().toString());
                        ((MainActivity)getActivity()).callFragment("Diagram Registration", bundle);
                    }
                }
            }
        };

        downline1NoMember.setOnClickListener(noMemberOnClickListener);
        downline2NoMember.setOnClickListener(noMemberOnClickListener);
        downline3NoMember.setOnClickListener(noMemberOnClickListener);
        downline4NoMember.setOnClickListener(noMemberOnClickListener);
        downline5NoMember.setOnClickListener(noMemberOnClickListener);

        // Drills into a vertical child: pushes the current target, then looks up the tapped child
        // through its group and makes that child the target.
        verticalListing.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                if (!isProcessing && !isNextPageClicked) {
                    searchList.add(String.valueOf(targetID));
                    // A vertical reply holds at most one group, so groupPosition is 0 in practice
                    // and childPosition indexes that group's downlines.
                    targetID = verticalChildList.get(verticalGroupList.get(groupPosition)).get(childPosition).getClientID();

                    ((MainActivity)getActivity()).displayLoadingDialog();
                    isProcessing = true;
                    String[] fields = new String[] { "targetID", "viewType" };
                    String[] values = new String[] { String.valueOf(targetID), section };
                    ((MainActivity)getActivity()).callWebservice("getSponsorTree", fields, values, null);
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        // Coming back from Search, the view is rebuilt with isNextPageClicked still true. In that
        // case the default load of the client's own tree is skipped for Listing and Vertical, and
        // for Horizontal too while the search's request is pending. This request sends pageNumber
        // whatever the section, and it reuses whatever horizontalPage was left at.
        if(!isProcessing && (!isNextPageClicked || section.equals(HORIZONTAL))) {
            // The default load always starts from the signed-in client's own tree.
            targetID = application.getClientID();
            // The stack is not cleared here, so this ID is pushed on top of whatever entries the
            // fragment instance still holds.
            searchList.add(String.valueOf(targetID));

            ((MainActivity) getActivity()).displayLoadingDialog();
            isProcessing = true;
            String[] fields = new String[]{"targetID", "viewType", "pageNumber"};
            String[] values = new String[]{String.valueOf(targetID), section, String.valueOf(horizontalPage)};
            ((MainActivity) getActivity()).callWebservice("getSponsorTree", fields, values, null);
        }

        // Cleared only after the check above, so the Search round trip affects this one rebuild;
        // the next rebuild loads the default tree again.
        isNextPageClicked = false;
    }

    //region Options Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search item with text looked up by key.
        Log.i(tag, "onCreateOptionsMenu()");

        inflater.inflate(R.menu.fragment_sponsor_diagram, menu);

        MenuItem search = menu.findItem(R.id.search);
        // The item's id is matched in onOptionsItemSelected to start the search.
        search.setTitle(application.languageParser.getText("M00100"));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        boolean value;

        // The search item starts searchUsername and is reported as handled; any other item,
        // including the home arrow, goes to the superclass.
        switch (item.getItemId()) {
            case R.id.search:
                searchUsername();
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }
    //endregion

    //region Handle Webservice Returned Data
    public void handleWebserviceCallBack(String webserviceName, CurlResponse curlResponse, Bundle passThroughData) {
        // Reply data is a map whose target entry is a list whose first element holds the target's
        // fields, and whose downline entry is a list whose first element maps keys to each
        // downline's fields.
        Map<String, Object> responseMap = curlResponse.getData();

        // Both tree calls are rendered the same way, chosen by the section current when the reply
        // arrives. Any other name skips rendering but still reaches the cleanup after the switch.
        switch (webserviceName) {
            case "getSponsorTree":
            case "getSponsorTreeByUsername":
                // Horizontal: fills the target card and up to five downline slots, then sets the
                // top, left and right buttons.
                if(section.equals(HORIZONTAL)) {
                    if(responseMap.get("target") != null) {
                        // Only the first element of the target list is used.
                        Map<String, Object> target = ((ArrayList<Map<String, Object>>)responseMap.get("target")).get(0);
                        TreeNode targetNode = ProcessData.processTreeNodeData(target);
                        // A search reply names its own target, so the fragment adopts it: the
                        // previous target is pushed on the stack, paging restarts at 1 and
                        // targetID becomes the found member's ID.
                        if(webserviceName.equals("getSponsorTreeByUsername")) {
                            horizontalPage = 1;
                            searchList.add(String.valueOf(targetID));
                            targetID = targetNode.getClientID();
                        }
                        targetUsername.setText(targetNode.getUsername());
                        targetMemberID.setText(targetNode.getMemberID());
                        // An empty package name is shown as a dash.
                        targetPackage.setText(!targetNode.getPackageName().equals("") ? targetNode.getPackageName() : "-");
                        // The created-on timestamp is turned into display text by
                        // DateTimeFormatting.
                        targetJoinDate.setText(DateTimeFormatting.timestampToDate(targetNode.getCreatedOn()));

                        // The top button is hidden when the card shows the signed-in client, since
                        // there is nothing above it to return to.
                        if(targetID == application.getClientID())
                            topButton.setVisibility(View.GONE);
                        else
                            topButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Without a target in the reply the card is left as it was and only the
                        // top button is hidden.
                        topButton.setVisibility(View.GONE);
                    }

                    // A fresh list per reply, so the slot click handlers read only this reply's
                    // members.
                    downlineNodes = new ArrayList<>();

                    if(responseMap.get("downline") != null) {
                        // Each value of the first downline map is parsed into a TreeNode and added
                        // in the key order of that map, which sets which member lands in which
                        // slot.
                        for (String key : ((Map<String, Object>)((ArrayList<Object>)responseMap.get("downline")).get(0)).keySet()) {
                            TreeNode downlineNode = ProcessData.processTreeNodeData((Map<String, Object>) ((Map<String, Object>)((ArrayList<Object>)responseMap.get("downline")).get(0)).get(key));
                            downlineNodes.add(downlineNode);
                        }
                    }

                    // From API level 23 getColor takes a theme argument; earlier versions use the
                    // single-argument form. All connector lines start grey.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        downline1Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
                        downline2Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
                        downline3Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
                        downline4Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
                        downline5Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
                    }
                    else {
                        downline1Line2.setBackgroundColor(getResources().getColor(R.color.grey));
                        downline2Line2.setBackgroundColor(getResources().getColor(R.color.grey));
                        downline3Line2.setBackgroundColor(getResources().getColor(R.color.grey));
                        downline4Line2.setBackgroundColor(getResources().getColor(R.color.grey));
                        downline5Line2.setBackgroundColor(getResources().getColor(R.color.grey));
                    }

                    // Every slot is reset to its empty placeholder before filling, so a reply with
                    // fewer downlines than the last leaves no stale cards.
                    downline1Info.setVisibility(View.GONE);
                    downline1NoMember.setVisibility(View.VISIBLE);
                    downline2Info.setVisibility(View.GONE);
                    downline2NoMember.setVisibility(View.VISIBLE);
                    downline3Info.setVisibility(View.GONE);
                    downline3NoMember.setVisibility(View.VISIBLE);
                    downline4Info.setVisibility(View.GONE);
                    downline4NoMember.setVisibility(View.VISIBLE);
                    downline5Info.setVisibility(View.GONE);
                    downline5NoMember.setVisibility(View.VISIBLE);

                    // Slots fill in order while nodes remain: each filled slot gets a black
                    // connector, its card shown and its placeholder hidden. With 3 nodes, slots 1
                    // to 3 are filled and slots 4 and 5 keep grey lines and placeholders; nodes
                    // past the fifth are not shown.
                    if(downlineNodes.size() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            downline1Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
                        }
                        else {
                            downline1Line2.setBackgroundColor(getResources().getColor(R.color.black));
                        }

                        downline1Info.setVisibility(View.VISIBLE);
                        downline1NoMember.setVisibility(View.GONE);
                        downline1Username.setText(downlineNodes.get(0).getUsername());
                        downline1MemberID.setText(downlineNodes.get(0).getMemberID());
                        downline1Package.setText(!downlineNodes.get(0).getPackageName().equals("") ? downlineNodes.get(0).getPackageName() : "-");
                        downline1JoinDate.setText(DateTimeFormatting.timestampToDate(downlineNodes.get(0).getCreatedOn()));

                        if(downlineNodes.size() > 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                downline2Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
                            }
                            else {
                                downline2Line2.setBackgroundColor(getResources().getColor(R.color.black));
                            }

                            downline2Info.setVisibility(View.VISIBLE);
                            downline2NoMember.setVisibility(View.GONE);
                            downline2Username.setText(downlineNodes.get(1).getUsername());
                            downline2MemberID.setText(downlineNodes.get(1).getMemberID());
                            downline2Package.setText(!downlineNodes.get(1).getPackageName().equals("") ? downlineNodes.get(1).getPackageName() : "-");
                            downline2JoinDate.setText(DateTimeFormatting.timestampToDate(downlineNodes.get(1).getCreatedOn()));

                            if(downlineNodes.size() > 2) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    downline3Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
                                }
                                else {
                                    downline3Line2.setBackgroundColor(getResources().getColor(R.color.black));
                                }

                                downline3Info.setVisibility(View.VISIBLE);
                                downline3NoMember.setVisibility(View.GONE);
                                downline3Username.setText(downlineNodes.get(2).getUsername());
                                downline3MemberID.setText(downlineNodes.get(2).getMemberID());
                                downline3Package.setText(!downlineNodes.get(2).getPackageName().equals("") ? downlineNodes.get(2).getPackageName() : "-");
                                downline3JoinDate.setText(DateTimeFormatting.timestampToDate(downlineNodes.get(2).getCreatedOn()));

                                if(downlineNodes.size() > 3) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        downline4Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
                                    }
                                    else {
                                        downline4Line2.setBackgroundColor(getResources().getColor(R.color.black));
                                    }

                                    downline4Info.setVisibility(View.VISIBLE);
                                    downline4NoMember.setVisibility(View.GONE);
                                    downline4Username.setText(downlineNodes.get(3).getUsername());
                                    downline4MemberID.setText(downlineNodes.get(3).getMemberID());
                                    downline4Package.setText(!downlineNodes.get(3).getPackageName().equals("") ? downlineNodes.get(3).getPackageName() : "-");
                                    downline4JoinDate.setText(DateTimeFormatting.timestampToDate(downlineNodes.get(3).getCreatedOn()));

                                    if(downlineNodes.size() > 4) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            downline5Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
                                        }
                                        else {
                                            downline5Line2.setBackgroundColor(getResources().getColor(R.color.black));
                                        }

                                        downline5Info.setVisibility(View.VISIBLE);
                                        downline5NoMember.setVisibility(View.GONE);
                                        downline5Username.setText(downlineNodes.get(4).getUsername());
                                        downline5MemberID.setText(downlineNodes.get(4).getMemberID());
                                        downline5Package.setText(!downlineNodes.get(4).getPackageName().equals("") ? downlineNodes.get(4).getPackageName() : "-");
                                        downline5JoinDate.setText(DateTimeFormatting.timestampToDate(downlineNodes.get(4).getCreatedOn()));
                                    }
                                }
                            }
                        }
                    }

                    // Page 1 has no previous page, so the left button is hidden there.
                    if(horizontalPage == 1)
                        leftButton.setVisibility(View.GONE);
                    else
                        leftButton.setVisibility(View.VISIBLE);

                    // Fewer than five downlines means this page was not full, so the right button
                    // is hidden; five or more shows it.
                    if(downlineNodes.size() < 5)
                        rightButton.setVisibility(View.GONE);
                    else
                        rightButton.setVisibility(View.VISIBLE);
                }
                else if(section.equals(VERTICAL)) {
                    // Vertical: new group and child collections are built for each reply and
                    // handed to the adapter through setData, replacing the fields the child click
                    // handler reads.
                    verticalGroupList = new ArrayList<>();
                    verticalChildList = new HashMap<>();

                    // With a target, the reply becomes one group, the target, whose children are
                    // its downlines.
                    if(responseMap.get("target") != null) {
                        Map<String, Object> target = ((ArrayList<Map<String, Object>>)responseMap.get("target")).get(0);
                        TreeNode targetNode = ProcessData.processTreeNodeData(target);
                        // The vertical back button is hidden when the target is the signed-in
                        // client.
                        if(targetID == application.getClientID())
                            backToPrevious2.setVisibility(View.GONE);
                        else
                            backToPrevious2.setVisibility(View.VISIBLE);

                        // The target node is the single group at position 0.
                        verticalGroupList.add(targetNode);
                        // downlineNodes is replaced here as well, so after a vertical reply it
                        // holds these downlines while the horizontal slots keep their last
                        // drawing.
                        downlineNodes = new ArrayList<>();
                        if(responseMap.get("downline") != null) {
                            for (String key : ((Map<String, Object>)((ArrayList<Object>)responseMap.get("downline")).get(0)).keySet()) {
                                TreeNode downlineNode = ProcessData.processTreeNodeData((Map<String, Object>) ((Map<String, Object>)((ArrayList<Object>)responseMap.get("downline")).get(0)).get(key));
                                downlineNodes.add(downlineNode);
                            }
                        }
                        // Keyed by the exact node added to the group list, which is the object the
                        // child click uses for lookup.
                        verticalChildList.put(verticalGroupList.get(0), downlineNodes);
                    }
                    else {
                        // Without a target the group list stays empty, so the vertical list shows
                        // nothing.
                        backToPrevious2.setVisibility(View.GONE);
                    }

                    // setData takes the new collections and the adapter shows the result.
                    verticalAdapter.setData(verticalGroupList, verticalChildList);
                }
                else {
                    // Listing: the shared list is cleared first, so a reply without downlines
                    // leaves it empty with a count of 0.
                    listingItems.clear();
                    if(responseMap.get("target") != null) {
                        Map<String, Object> target = ((ArrayList<Map<String, Object>>)responseMap.get("target")).get(0);
                        TreeNode targetNode = ProcessData.processTreeNodeData(target);
                        if(targetID == application.getClientID())
                            backToPrevious.setVisibility(View.GONE);
                        else
                            backToPrevious.setVisibility(View.VISIBLE);
                    }
                    else {
                        backToPrevious.setVisibility(View.GONE);
                    }

                    // Downlines are appended in the key order of the first downline map, which is
                    // the order of the rows.
                    if(responseMap.get("downline") != null) {
                        for(String key : ((Map<String, Object>)((ArrayList<Object>)responseMap.get("downline")).get(0)).keySet()) {
                            TreeNode downlineNode = ProcessData.processTreeNodeData((Map<String, Object>)((Map<String, Object>)((ArrayList<Object>)responseMap.get("downline")).get(0)).get(key));
                            listingItems.add(downlineNode);
                        }
                    }

                    // The header shows the downline count in brackets; with 4 downlines it reads
                    // the label followed by (4).
                    sponsorDownlinesLabel.setText(application.languageParser.getText("M00281") + " (" + listingItems.size() + ")");
                    // The adapter is told the shared list changed so the rows are redrawn.
                    diagramListingAdapter.notifyDataSetChanged();
                }
                break;
        }

        // Runs after the switch for any webservice name, unblocking the handlers. The dialog is
        // dismissed only while the fragment is attached, since getActivity returns null otherwise.
        isProcessing = false;
        if(getActivity() != null)
            ((MainActivity)getActivity()).dismissLoadingDialog();
    }
    //endregion

    //region Implement ActionBar Search
    public void searchUsername() {
        // A second call while a Search round trip is under way does nothing, and nothing happens
        // when the fragment is detached.
        if(!isNextPageClicked) {
            if(getActivity() != null) {
                Log.d(tag, "searchUsername");
                // Set before leaving so every handler here stays blocked until onViewCreated
                // clears it.
                isNextPageClicked = true;
                ((MainActivity) getActivity()).displayLoadingDialog();
                Bundle bundle = new Bundle();
                // prevFragment and section go to the Search fragment with the request.
                bundle.putString("prevFragment", "Sponsor Diagram");
                bundle.putString("section", section);
                ((MainActivity) getActivity()).callFragment("Search", bundle);
            }
        }
    }

    /**
     * Receives the search fields and values and forwards them unchanged to
     * getSponsorTreeByUsername; the reply is rendered by handleWebserviceCallBack like a
     * getSponsorTree reply.
     */
    public void searchCallBack(String[] fields, String[] values) {
        // Nothing is sent while another request is pending or when the fragment is detached.
        if(!isProcessing) {
            if(getActivity() != null) {
                Log.d(tag, "searchCallBack");
                isProcessing = true;
                ((MainActivity)getActivity()).displayLoadingDialog();
                ((MainActivity)getActivity()).callWebservice("getSponsorTreeByUsername", fields, values, null);
            }
        }
    }
    //endregion
}
