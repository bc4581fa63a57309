/*
 * Shows a member's placement tree in one of three tabs, Listing, Horizontal and Vertical, chosen
 * by the section field. Each tab switch, drill-down or back tap sets targetID, shows the loading
 * dialog, raises isProcessing and calls MainActivity.callWebservice for getPlacementTree, sending
 * the target and the section as viewType. handleWebserviceCallBack then fills the views of
 * whichever tab section names and clears isProcessing. searchList is a stack of earlier target
 * IDs: drilling down pushes the current one, and the back and top controls pop it. searchUsername
 * opens a Search screen, and searchCallBack sends the username-based request, whose reply takes
 * the same path.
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
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be hosted by MainActivity: every handler casts getActivity() to it for the loading dialog,
 * web service and fragment calls.
 */
public class PlacementDiagramFragment extends Fragment {

	private String tag = getClass().getSimpleName();

	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();
	
	/**
	 * Public and kept on the fragment instance, so when the view is rebuilt onViewCreated shows
	 * this tab again and reloads it. It also picks the branch in handleWebserviceCallBack, so it
	 * must already name the new tab before a request is sent.
	 */
	public String section = HORIZONTAL;
	/**
	 * These strings also go to the server as the viewType value of every request.
	 */
	private static final String LISTING = "Listing";
	private static final String HORIZONTAL = "Horizontal";
	private static final String VERTICAL = "Vertical";
	/**
	 * Client ID whose tree is shown or being requested; it stays 0 until the first load in
	 * onViewCreated sets it from application.getClientID().
	 */
	private long targetID = 0;
	/**
	 * History stack of earlier target IDs as strings, newest last. Example with client 10: the
	 * first load gives [10]; tapping member 25 pushes 10, giving [10, 10]; tapping 40 pushes 25,
	 * giving [10, 10, 25]; back then pops 25 into targetID, leaving [10, 10]. A tab switch resets
	 * it to just the client ID.
	 */
	private ArrayList<String> searchList = new ArrayList<>();
	
	private TextView sponsorDownlinesLabel;
	private TextView listingTab;
	private View tabView1;
	private TextView horizontalTab;
	private View tabView2;
	private TextView verticalTab;
	private View tabView3;
	private ImageView topButton;
	
	// listing tab
	private LinearLayout listingLayout;
	/**
	 * Shared with diagramListingAdapter, so it is only cleared and refilled in place, followed by
	 * notifyDataSetChanged, and never replaced.
	 */
	private ArrayList<TreeNode> listingItems = new ArrayList<>();
	private ListingTreeDiagramAdapter diagramListingAdapter;
	private TextView backToPrevious;
	
	// horizontal tab
	private LinearLayout horizontalLayout;
	private TextView targetUsername;
	private TextView targetMemberID;
	private TextView targetPackage;
	private TextView targetJoinDate;
	private TextView targetL;
	private TextView targetCFL;
	private TextView targetR;
	private TextView targetCFR;
	private View downline1Line2;
	private LinearLayout downline1Info;
	private TextView downline1Username;
	private TextView downline1MemberID;
	private TextView downline1Package;
	private TextView downline1JoinDate;
	private TextView downline1L;
	private TextView downline1CFL;
	private TextView downline1R;
	private TextView downline1CFR;
	private LinearLayout downline1NoMember;
	private View downline2Line2;
	private LinearLayout downline2Info;
	private TextView downline2Username;
	private TextView downline2MemberID;
	private TextView downline2Package;
	private TextView downline2JoinDate;
	private TextView downline2L;
	private TextView downline2CFL;
	private TextView downline2R;
	private TextView downline2CFR;
	private LinearLayout downline2NoMember;
	/**
	 * All nodes from the last Horizontal reply; only its size is read, by the downline panel click
	 * guards.
	 */
	private ArrayList<TreeNode> downlineNodes = new ArrayList<>();
	/**
	 * Depth-1 nodes at position 1 (left) and 2 (right) from the last Horizontal reply, or fresh
	 * TreeNode objects when no node matched that slot.
	 */
	private TreeNode downlineLeft = new TreeNode();
	private TreeNode downlineRight = new TreeNode();

	// vertical tab
	private LinearLayout verticalLayout;
	private TextView backToPrevious2;
	/**
	 * Replaced with new objects on each Vertical reply, so verticalAdapter only sees them through
	 * setData.
	 */
	private ArrayList<TreeNode> verticalGroupList = new ArrayList<>();
	/**
	 * Maps each group node to its downline nodes; the lookup uses the same TreeNode object that is
	 * stored in verticalGroupList.
	 */
	private HashMap<TreeNode, ArrayList<TreeNode>> verticalChildList = new HashMap<>();
	private VerticalTreeDiagramAdapter verticalAdapter;
	
	/**
	 * True from sending a tree or search request until handleWebserviceCallBack finishes, whatever
	 * its urlType. Every path that sends a request checks it first, so only one request is pending
	 * at a time.
	 */
	public boolean isProcessing = false;
	/**
	 * Set by searchUsername when the Search screen is opened and cleared at the end of
	 * onViewCreated; while true, taps that would load or navigate are ignored and a second search
	 * is refused.
	 */
	public boolean isNextPageClicked = false;
	
	/**
	 * Inflates the layout and sets up MainActivity's action bar; views are looked up later in
	 * onViewCreated. application is cached here because onViewCreated and the callbacks read it.
	 * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run for this fragment, and
	 * invalidateOptionsMenu asks the activity to rebuild the menu with it.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		Log.d(tag, "onCreateView()");
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.fragment_placement_diagram, container, false);
		// The same name this fragment passes as prevFragment when it opens Search.
		application.setCurrentViewFragment("Placement Diagram");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M00053"));
		((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		((MainActivity) getActivity()).invalidateOptionsMenu();
		
		return view;
	}

	/**
	 * Binds the views of all three tabs, shows the tab named by section, wires every tap handler
	 * and sends the first load. It runs again each time the view is rebuilt, including on return
	 * from Search, and the field values kept on the instance carry over.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		((TextView) view.findViewById(R.id.listing_tab)).setText(application.languageParser.getText("M00261"));
		((TextView) view.findViewById(R.id.horizontal_tab)).setText(application.languageParser.getText("M00262"));
		((TextView) view.findViewById(R.id.vertical_tab)).setText(application.languageParser.getText("M00263"));
		((TextView) view.findViewById(R.id.back_to_previous)).setText(application.languageParser.getText("M00770"));
		((TextView) view.findViewById(R.id.back_to_previous_2)).setText(application.languageParser.getText("M00770"));
		((TextView) view.findViewById(R.id.downline1NoMemberText)).setText(application.languageParser.getText("M00008"));
		((TextView) view.findViewById(R.id.downline2NoMemberText)).setText(application.languageParser.getText("M00008"));
		
		// tab layout
		listingTab = (TextView) view.findViewById(R.id.listing_tab);
		tabView1 = view.findViewById(R.id.tab_view_1);
		horizontalTab = (TextView) view.findViewById(R.id.horizontal_tab);
		tabView2 = view.findViewById(R.id.tab_view_2);
		verticalTab = (TextView) view.findViewById(R.id.vertical_tab);
		tabView3 = view.findViewById(R.id.tab_view_3);

		listingLayout = (LinearLayout) view.findViewById(R.id.listing_layout);
		horizontalLayout = (LinearLayout) view.findViewById(R.id.horizontal_layout);
		verticalLayout = (LinearLayout) view.findViewById(R.id.vertical_layout);
		
		// listing tab layout
		backToPrevious = (TextView) view.findViewById(R.id.back_to_previous);
		// Hidden until a Listing reply's target differs from the client.
		backToPrevious.setVisibility(View.GONE);
		
		// Cleared before the header label is built, so the label starts at a count of 0; the same
		// list object is handed to the adapter below.
		listingItems.clear();
		ListView treeListing = (ListView) view.findViewById(R.id.tree_listing);
		
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_title, null);
		sponsorDownlinesLabel = (TextView) header.findViewById(R.id.header_title_label);
		// Label text followed by the row count in parentheses, e.g. "(0)" here;
		// handleWebserviceCallBack rewrites it after each Listing reply.
		sponsorDownlinesLabel.setText(application.languageParser.getText("M00268") + " (" + listingItems.size() + ")");
		// The header takes list position 0, which is why the item click handler subtracts 1 from
		// the position.
		treeListing.addHeaderView(header, null, false);
		
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		treeListing.addFooterView(footer, null, false);
		
		diagramListingAdapter = new ListingTreeDiagramAdapter(listingItems);
		treeListing.setAdapter(diagramListingAdapter);
		
		// horizontal tab layout
		topButton = (ImageView) view.findViewById(R.id.topButton);
		targetUsername = (TextView) view.findViewById(R.id.targetUsername);
		targetMemberID = (TextView) view.findViewById(R.id.targetMemberID);
		targetPackage = (TextView) view.findViewById(R.id.targetPackage);
		targetJoinDate = (TextView) view.findViewById(R.id.targetJoinDate);
		LinearLayout targetLeftRow = (LinearLayout) view.findViewById(R.id.targetLeftRow);
		targetL = (TextView) view.findViewById(R.id.targetL);
		targetCFL = (TextView) view.findViewById(R.id.targetCFL);
		LinearLayout targetRightRow = (LinearLayout) view.findViewById(R.id.targetRightRow);
		targetR = (TextView) view.findViewById(R.id.targetR);
		targetCFR = (TextView) view.findViewById(R.id.targetCFR);
		ImageView leftButton = (ImageView) view.findViewById(R.id.leftButton);
		// The left and right buttons are hidden and given no handler here.
		leftButton.setVisibility(View.GONE);

		downline1Line2 = view.findViewById(R.id.downline1Line2);
		downline1Info = (LinearLayout) view.findViewById(R.id.downline1Info);
		downline1Username = (TextView) view.findViewById(R.id.downline1Username);
		downline1MemberID = (TextView) view.findViewById(R.id.downline1MemberID);
		downline1Package = (TextView) view.findViewById(R.id.downline1Package);
		downline1JoinDate = (TextView) view.findViewById(R.id.downline1JoinDate);
		LinearLayout downline1LeftRow = (LinearLayout) view.findViewById(R.id.downline1LeftRow);
		downline1L = (TextView) view.findViewById(R.id.downline1L);
		downline1CFL = (TextView) view.findViewById(R.id.downline1CFL);
		LinearLayout downline1RightRow = (LinearLayout) view.findViewById(R.id.downline1RightRow);
		downline1R = (TextView) view.findViewById(R.id.downline1R);
		downline1CFR = (TextView) view.findViewById(R.id.downline1CFR);
		downline1NoMember = (LinearLayout) view.findViewById(R.id.downline1NoMember);
		TextView downline1NoMemberText = (TextView) view.findViewById(R.id.downline1NoMemberText);
		ImageView rightButton = (ImageView) view.findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		
		downline2Line2 = view.findViewById(R.id.downline2Line2);
		downline2Info = (LinearLayout) view.findViewById(R.id.downline2Info);
		downline2Username = (TextView) view.findViewById(R.id.downline2Username);
		downline2MemberID = (TextView) view.findViewById(R.id.downline2MemberID);
		downline2Package = (TextView) view.findViewById(R.id.downline2Package);
		downline2JoinDate = (TextView) view.findViewById(R.id.downline2JoinDate);
		LinearLayout downline2LeftRow = (LinearLayout) view.findViewById(R.id.downline2LeftRow);
		downline2L = (TextView) view.findViewById(R.id.downline2L);
		downline2CFL = (TextView) view.findViewById(R.id.downline2CFL);
		LinearLayout downline2RightRow = (LinearLayout) view.findViewById(R.id.downline2RightRow);
		downline2R = (TextView) view.findViewById(R.id.downline2R);
		downline2CFR = (TextView) view.findViewById(R.id.downline2CFR);
		downline2NoMember = (LinearLayout) view.findViewById(R.id.downline2NoMember);
		TextView downline2NoMemberText = (TextView) view.findViewById(R.id.downline2NoMemberText);
		
		// vertical tab layout
		backToPrevious2 = (TextView) view.findViewById(R.id.back_to_previous_2);
		backToPrevious2.setVisibility(View.GONE);
		
		ExpandableListView verticalListing = (ExpandableListView) view.findViewById(R.id.vertical_listing);
		// The adapter keeps the collections passed here until setData hands it the new ones built
		// for each Vertical reply.
		verticalAdapter = new VerticalTreeDiagramAdapter(verticalGroupList, verticalChildList);
		verticalListing.setAdapter(verticalAdapter);

		// Restores the tab named by section; any value other than Horizontal or Vertical shows
		// Listing. The chosen tab's underline is VISIBLE and the others INVISIBLE, so they keep
		// their space, while the other content layouts are GONE.
		if (section.equals(HORIZONTAL)) {
			tabView1.setVisibility(View.INVISIBLE);
			tabView2.setVisibility(View.VISIBLE);
			tabView3.setVisibility(View.INVISIBLE);
			listingLayout.setVisibility(View.GONE);
			horizontalLayout.setVisibility(View.VISIBLE);
			verticalLayout.setVisibility(View.GONE);
		} else if (section.equals(VERTICAL)) {
			tabView1.setVisibility(View.INVISIBLE);
			tabView2.setVisibility(View.INVISIBLE);
			tabView3.setVisibility(View.VISIBLE);
			listingLayout.setVisibility(View.GONE);
			horizontalLayout.setVisibility(View.GONE);
			verticalLayout.setVisibility(View.VISIBLE);
		} else {
			tabView1.setVisibility(View.VISIBLE);
			tabView2.setVisibility(View.INVISIBLE);
			tabView3.setVisibility(View.INVISIBLE);
			listingLayout.setVisibility(View.VISIBLE);
			horizontalLayout.setVisibility(View.GONE);
			verticalLayout.setVisibility(View.GONE);
		}
		
		listingTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Ignored while a request is pending, while Search is opening, or when the tapped
				// tab is already current. Otherwise section changes before the request is sent, so
				// the reply is drawn into this tab, and history restarts at the client's own ID.
				if ((isProcessing == false) && (isNextPageClicked == false) && (!section.equals(LISTING))) {
					section = LISTING;
					targetID = application.getClientID();
					searchList.clear();
					searchList.add(String.valueOf(targetID));
					
					tabView1.setVisibility(View.VISIBLE);
					tabView2.setVisibility(View.INVISIBLE);
					tabView3.setVisibility(View.INVISIBLE);
					listingLayout.setVisibility(View.VISIBLE);
					horizontalLayout.setVisibility(View.GONE);
					verticalLayout.setVisibility(View.GONE);
					
					// Hidden at once because history now holds only the client ID.
					backToPrevious.setVisibility(View.GONE);
					
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
					
				}
				
			}
		});
		
		horizontalTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Same flow as the Listing tab, for Horizontal; the top button's visibility is set
				// by the reply.
				if ((isProcessing == false) && (isNextPageClicked == false) && (!section.equals(HORIZONTAL))) {
					section = HORIZONTAL;
					targetID = application.getClientID();
					searchList.clear();
					searchList.add(String.valueOf(targetID));
					
					tabView1.setVisibility(View.INVISIBLE);
					tabView2.setVisibility(View.VISIBLE);
					tabView3.setVisibility(View.INVISIBLE);
					listingLayout.setVisibility(View.GONE);
					horizontalLayout.setVisibility(View.VISIBLE);
					verticalLayout.setVisibility(View.GONE);
					
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		verticalTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Same flow as the Listing tab, for Vertical; backToPrevious2 is shown or hidden
				// by the reply.
				if ((isProcessing == false) && (isNextPageClicked == false) && (!section.equals(VERTICAL))) {
					section = VERTICAL;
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
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		backToPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					// Pops the newest history entry into targetID and reloads it in the current
					// section. Example: showing 40 with history [10, 10, 25] gives targetID 25 and
					// history [10, 10]. The link is shown only after a reply whose target differs
					// from the client.
					targetID = Long.valueOf(searchList.get(searchList.size() - 1));
					searchList.remove(searchList.size() - 1);
					
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		treeListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					// Pushes the shown target before replacing it, so back returns here. position
					// counts the header row, so tapping the first data row gives position 1 and
					// reads listingItems.get(0).
					searchList.add(String.valueOf(targetID));
					targetID = listingItems.get(position - 1).getClientID();
					
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		topButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					// Same pop as the Listing back link; the button is visible only after a
					// Horizontal reply for a target other than the client.
					targetID = Long.valueOf(searchList.get(searchList.size() - 1));
					searchList.remove(searchList.size() - 1);

					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		downline1Info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Drills into the left child; the guard requires the last reply to have returned
				// at least one downline.
				if ((isProcessing == false) && (isNextPageClicked == false) && (downlineNodes.size() > 0)) {
					searchList.add(String.valueOf(targetID));
					targetID = downlineLeft.getClientID();
					
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		downline2Info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// This guard checks only that some downline was returned. The panel itself is
				// visible only when downlineRight has a username.
				if ((isProcessing == false) && (isNextPageClicked == false) && (downlineNodes.size() > 0)) {
					// Pushes the shown target, then loads the right child in the same section.
					searchList.add(String.valueOf(targetID));
					targetID = downlineRight.getClientID();

					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		backToPrevious2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					// Same pop as the other back controls; in Vertical its visibility comes from
					// the reply's target client ID rather than from targetID.
					targetID = Long.valueOf(searchList.get(searchList.size() - 1));
					searchList.remove(searchList.size() - 1);
					
					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				
			}
		});
		
		downline1NoMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens registration for the empty left slot under the member whose username the
				// target card currently shows. It neither raises isProcessing nor touches history,
				// and the loading dialog is shown before callFragment.
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					if (getActivity() != null) {
						((MainActivity) getActivity()).displayLoadingDialog();
						Bundle data = new Bundle();
						data.putString("uplineUsername", targetUsername.getText().toString());
						data.putString("developmentPosition", "left");
						((MainActivity) getActivity()).callFragment("Diagram Registration", data);
					}
				}
			}
			
		});
		
		downline2NoMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the left slot, with the position set to right.
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					if (getActivity() != null) {
						((MainActivity) getActivity()).displayLoadingDialog();
						Bundle data = new Bundle();
						data.putString("uplineUsername", targetUsername.getText().toString());
						data.putString("developmentPosition", "right");
						((MainActivity) getActivity()).callFragment("Diagram Registration", data);
					}
				}
			}
			
		});
		
		verticalListing.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				// Each Vertical reply builds at most one group, the target, whose children are its
				// downlines. The current target is pushed, then the tapped child's client ID
				// becomes the new target.
				if ((isProcessing == false) && (isNextPageClicked == false)) {
					searchList.add(String.valueOf(targetID));
					targetID = verticalChildList.get(verticalGroupList.get(groupPosition)).get(childPosition).getClientID();

					((MainActivity) getActivity()).displayLoadingDialog();
					isProcessing = true;
					String[] keys = new String[]{"targetID", "viewType"};
					String[] values = new String[]{String.valueOf(targetID), section};
					((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
				}
				// Returning false reports the click as not handled, so the list's default
				// child-click handling still runs.
				return false;
			}
		});
		
		// The first load runs when nothing is pending and Search is not open. On the Horizontal tab
		// it also runs back from Search, unless the search's request is pending. The history is not
		// cleared here, so entries kept by this fragment instance stay below the new one.
		if ((isProcessing == false) && ((isNextPageClicked == false) || (section.equals(HORIZONTAL)))) {
			targetID = application.getClientID();
			searchList.add(String.valueOf(targetID));

			((MainActivity) getActivity()).displayLoadingDialog();
			isProcessing = true;
			String[] keys = new String[]{"targetID", "viewType"};
			String[] values = new String[]{String.valueOf(application.getClientID()), section};
			((MainActivity) getActivity()).callWebservice("getPlacementTree", keys, values, null);
		}
		
		// Cleared only after the load decision above, so that check still sees a return from
		// Search; taps are accepted again from here on.
		isNextPageClicked = false;
	}
	
	/**
	 * Inflates this fragment's menu and gives its search item a localized title.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag, "onCreateOptionsMenu()");
		inflater.inflate(R.menu.fragment_placement_diagram, menu);

		MenuItem search = menu.findItem(R.id.search);
		search.setTitle(application.languageParser.getText("M00100"));

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Only the search item is handled here; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag, "onOptionsItemSelected()");
		switch (item.getItemId()) {

			case R.id.search:
				searchUsername();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);

		}
	}
	
	/**
	 * Draws a reply into the tab named by section when the reply is handled, so a tab switch must
	 * set section before sending. Drill-down and username-search replies take the same branch.
	 * isProcessing is cleared and the loading dialog dismissed after every urlType, including
	 * unlisted ones.
	 */
	public void handleWebserviceCallBack(String urlType, CurlResponse response, Bundle parameters) {
		
		Map<String, Object> data = response.getData();
		switch (urlType) {
			
			case "getPlacementTree":
			case "getPlacementTreeByUsername":
			
				// For Listing, the target node only decides the back link; the rows are the
				// downline nodes.
				if (section.equals(LISTING)) {
					
					listingItems.clear();
					if (data.get("target") != null) {
						ProcessData.processTreeNodeData((Map<String, Object>) ((ArrayList<Object>) data.get("target")).get(0));
						
						// The back link shows when the requested target is not the client, since
						// history then holds an entry to pop.
						if (targetID == application.getClientID()) {
							backToPrevious.setVisibility(View.GONE);
						} else {
							backToPrevious.setVisibility(View.VISIBLE);
						}
					} else {
						backToPrevious.setVisibility(View.GONE);
					}
					
					// downline holds one map at index 0 whose values are node maps; rows are added
					// in that map's key iteration order.
					if (data.get("downline") != null) {
						for (String key : ((Map<String, Object>) ((ArrayList<Object>) data.get("downline")).get(0)).keySet()) {
							TreeNode treeNode = ProcessData.processTreeNodeData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("downline")).get(0)).get(key));
							listingItems.add(treeNode);
						}
					}
					
					sponsorDownlinesLabel.setText(application.languageParser.getText("M00268") + " (" + listingItems.size() + ")");
					diagramListingAdapter.notifyDataSetChanged();
					
				} else if (section.equals(HORIZONTAL)) {

					// Fills the target card; an empty package name is shown as "-".
					if (data.get("target") != null) {
						TreeNode target = ProcessData.processTreeNodeData((Map<String, Object>) ((ArrayList<Object>) data.get("target")).get(0));
						targetUsername.setText(target.getUsername());
						targetMemberID.setText(target.getMemberID());
						targetPackage.setText(target.getPackageName().equals("") ? "-" : target.getPackageName());
						targetJoinDate.setText(DateTimeFormatting.timestampToDate(target.getCreatedOn()));
						// Each counter goes through String.valueOf and Double.valueOf, so whatever
						// numeric type the getter returns reaches General.numberFormat as a double
						// (1500 becomes 1500.0). It is formatted with the arguments true and 0 and
						// put after the localized prefix.
						targetL.setText(application.languageParser.getText("M00375") + General.numberFormat(Double.valueOf(String.valueOf(target.getPlacementL())), true,0));
						targetCFL.setText(application.languageParser.getText("M00373") + General.numberFormat(Double.valueOf(String.valueOf(target.getPlacementCFL())), true,0));
						targetR.setText(application.languageParser.getText("M00376") + General.numberFormat(Double.valueOf(String.valueOf(target.getPlacementR())), true,0));
						targetCFR.setText(application.languageParser.getText("M00374") + General.numberFormat(Double.valueOf(String.valueOf(target.getPlacementCFR())), true,0));
						
						// The top control appears only when the shown target is not the client,
						// matching the back links of the other tabs.
						if (targetID == application.getClientID()) {
							topButton.setVisibility(View.GONE);
						} else {
							topButton.setVisibility(View.VISIBLE);
						}
					} else {
						topButton.setVisibility(View.GONE);
					}
					
					// Drops the previous reply's nodes so neither panel shows stale children.
					clear();
					downlineLeft = new TreeNode();
					downlineRight = new TreeNode();
					if (data.get("downline") != null) {
						for (String key : ((Map<String, Object>) ((ArrayList<Object>) data.get("downline")).get(0)).keySet()) {
							TreeNode downline = ProcessData.processTreeNodeData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("downline")).get(0)).get(key));
							downlineNodes.add(downline);
							
							// Only depth-1 nodes are drawn: position 1 fills the left panel and
							// position 2 the right. Deeper nodes are only counted in
							// downlineNodes, and if two nodes share a slot the later one in key
							// order wins.
							if ((downline.getDept() == 1) && (downline.getPosition() == 1)) {
								downlineLeft = downline;
							}

							if ((downline.getDept() == 1) && (downline.getPosition() == 2)) {
								downlineRight = downline;
							}
						}
					}
					
					// Resources.getColor with a theme argument exists from API 23 (M); older
					// devices use the one-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						downline1Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
						downline2Line2.setBackgroundColor(getResources().getColor(R.color.grey, null));
					} else {
						downline1Line2.setBackgroundColor(getResources().getColor(R.color.grey));
						downline2Line2.setBackgroundColor(getResources().getColor(R.color.grey));
					}
					// Both panels reset to the grey line and the empty-slot placeholder before
					// being filled. A slot with no member keeps the placeholder, and tapping it
					// opens registration.
					downline1Info.setVisibility(View.GONE);
					downline1NoMember.setVisibility(View.VISIBLE);
					downline2Info.setVisibility(View.GONE);
					downline2NoMember.setVisibility(View.VISIBLE);
					
					// A non-null username marks a real member: the line turns black, and the info
					// card, whose tap drills down, replaces the placeholder.
					if (downlineLeft.getUsername() != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							downline1Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
						} else {
							downline1Line2.setBackgroundColor(getResources().getColor(R.color.black));
						}
						downline1Info.setVisibility(View.VISIBLE);
						downline1NoMember.setVisibility(View.GONE);
						
						downline1Username.setText(downlineLeft.getUsername());
						downline1MemberID.setText(downlineLeft.getMemberID());
						// Shows "-" for a null or empty package name.
						downline1Package.setText(downlineLeft.getPackageName() != null ? !downlineLeft.getPackageName().equals("") ? downlineLeft.getPackageName() : "-" : "-");
						downline1JoinDate.setText(DateTimeFormatting.timestampToDate(downlineLeft.getCreatedOn()));
						downline1L.setText(application.languageParser.getText("M00375") + General.numberFormat(Double.valueOf(String.valueOf(downlineLeft.getPlacementL())), true,0));
						downline1CFL.setText(application.languageParser.getText("M00373") + General.numberFormat(Double.valueOf(String.valueOf(downlineLeft.getPlacementCFL())), true,0));
						downline1R.setText(application.languageParser.getText("M00376") + General.numberFormat(Double.valueOf(String.valueOf(downlineLeft.getPlacementR())), true,0));
						downline1CFR.setText(application.languageParser.getText("M00374") + General.numberFormat(Double.valueOf(String.valueOf(downlineLeft.getPlacementCFR())), true,0));

					}
					
					if (downlineRight.getUsername() != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							downline2Line2.setBackgroundColor(getResources().getColor(R.color.black, null));
						} else {
							downline2Line2.setBackgroundColor(getResources().getColor(R.color.black));
						}
						downline2Info.setVisibility(View.VISIBLE);
						downline2NoMember.setVisibility(View.GONE);
						
						downline2Username.setText(downlineRight.getUsername());
						downline2MemberID.setText(downlineRight.getMemberID());
						downline2Package.setText(downlineRight.getPackageName().equals("") ? "-" : downlineRight.getPackageName());
						downline2JoinDate.setText(DateTimeFormatting.timestampToDate(downlineRight.getCreatedOn()));
						downline2L.setText(application.languageParser.getText("M00375") + General.numberFormat(Double.valueOf(String.valueOf(downlineRight.getPlacementL())), true,0));
						downline2CFL.setText(application.languageParser.getText("M00373") + General.numberFormat(Double.valueOf(String.valueOf(downlineRight.getPlacementCFL())), true,0));
						downline2R.setText(application.languageParser.getText("M00376") + General.numberFormat(Double.valueOf(String.valueOf(downlineRight.getPlacementR())), true,0));
						downline2CFR.setText(application.languageParser.getText("M00374") + General.numberFormat(Double.valueOf(String.valueOf(downlineRight.getPlacementCFR())), true,0));
					}
					
				} else if (section.equals(VERTICAL)) {

					// New collections are built on each reply; setData below passes them to the
					// adapter, which still holds the old ones until then.
					verticalGroupList = new ArrayList<>();
					verticalChildList = new HashMap<>();
					
					if (data.get("target") != null) {
						TreeNode treeNode = ProcessData.processTreeNodeData((Map<String, Object>) ((ArrayList<Object>) data.get("target")).get(0));
						// Unlike the other tabs, the back link here depends on the reply's target
						// client ID, not on targetID.
						if (treeNode.getClientID() == application.getClientID()) {
							backToPrevious2.setVisibility(View.GONE);
						} else {
							backToPrevious2.setVisibility(View.VISIBLE);
						}
						verticalGroupList.add(treeNode);
						
						ArrayList<TreeNode> treeNodes = new ArrayList<>();
						if (data.get("downline") != null) {
							for (String key : ((Map<String, Object>) ((ArrayList<Object>) data.get("downline")).get(0)).keySet()) {
								TreeNode downline = ProcessData.processTreeNodeData((Map<String, Object>) ((Map<String, Object>) ((ArrayList<Object>) data.get("downline")).get(0)).get(key));
								treeNodes.add(downline);
							}
						}
						// Children are keyed by the same TreeNode object that forms the single
						// group, so the child-click lookup finds them.
						verticalChildList.put(verticalGroupList.get(0), treeNodes);
					} else {
						// With no target, both collections stay empty and the list shows nothing.
						backToPrevious2.setVisibility(View.GONE);
					}
					
					verticalAdapter.setData(verticalGroupList, verticalChildList);
				}

				break;
		}
		
		isProcessing = false;
		if (getActivity() != null) {
			((MainActivity) getActivity()).dismissLoadingDialog();
		}
	}
	
	/**
	 * Opens the Search screen with this fragment's name and current section. isNextPageClicked
	 * stays true until onViewCreated runs again, so repeated taps open it only once, and the
	 * loading dialog is shown before the switch.
	 */
	public void searchUsername() {
		
		if ((isNextPageClicked == false) && (getActivity() != null)) {
			Log.d(tag, "searchUsername");
			isNextPageClicked = true;
			((MainActivity) getActivity()).displayLoadingDialog();
			
			Bundle data = new Bundle();
			data.putString("prevFragment", "Placement Diagram");
			data.putString("section", section);
			((MainActivity) getActivity()).callFragment("Search", data);
		}
	}
	
	/**
	 * Sends getPlacementTreeByUsername with the caller's keys and values, and the reply is drawn
	 * into the current section. It checks isProcessing but not isNextPageClicked. It leaves
	 * targetID and history unchanged, so back and top still pop to the entries kept before the
	 * search.
	 */
	public void searchCallBack(String[] keys, String[] values) {
		
		if ((isProcessing == false) && (getActivity() != null)) {
			Log.d(tag, "searchCallBack");
			isProcessing = true;
			((MainActivity) getActivity()).displayLoadingDialog();
			((MainActivity) getActivity()).callWebservice("getPlacementTreeByUsername", keys, values, null);
		}
	}
	
	/**
	 * Assigns new objects rather than emptying the old ones. downlineNodes' size drives the
	 * downline click guards, so both panels ignore taps until a reply adds nodes.
	 */
	public void clear() {
		downlineNodes = new ArrayList<>();
		downlineLeft = new TreeNode();
		downlineRight = new TreeNode();
	}
	
}
