/*
 * Shows a member dashboard: account details, wallet tiles, bitcoin and bitcoinCandy summaries,
 * income figures, a withholding countdown and up to two news bulletins. onCreateView sets up the
 * host MainActivity's action bar and drawer. onViewCreated fills the localized labels, binds
 * views, adapters and click handlers, then shows a loading dialog and sends a parameterless
 * "getMemberDetail" request. handleWebserviceCallBack takes the reply, copies profile and
 * portfolio values into the shared ZalteNoApplication, fills the views and rebuilds the drawer's
 * wallet rows. isProcessing is true from the request until the reply is handled.
 */
package com.zalteno.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.adapter.WalletAdapter;
import com.zalteno.model.Bulletin;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.Wallet;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;
import com.zalteno.util.ProcessData;
import com.zalteno.util.Utility;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Every navigation call casts getActivity() to MainActivity, so a different host activity would
 * throw ClassCastException. Results reach handleWebserviceCallBack keyed by the same command
 * string passed to callWebservice.
 */
public class DashboardFragment extends Fragment{

	/**
	 * Log tag taken from the runtime class name, so a subclass logs under its own name.
	 */
	private String tag = getClass().getSimpleName();
	private ZalteNoApplication application;
	private NetworkConnection networkConnection = NetworkConnection.getInstance();

	private ProgressBar progressBar;
	private TextView circularProgressbarInsideLabel;
	private TextView userDisplayName, packageDisplay, joinDate, usernameDisplay, emailDisplay, countryDisplay, withholdingIncome, incomeCeiling, totalIncome;
	private TextView bitcoinDisplay, bitcoinAmount, bitcoinAvailableAmount, vaultAddress, bitcoinCandyDisplay, bitcoinCandyAmount, bitcoinCandyUSDValue, bitcoinCandyAddress;
	private TextView ledgerBalance;

	private ScrollView dashboardScroll;
	private LinearLayout myAccountSection, portfolioList, bonusRankingSection, walletSection, newsSection, newsList, bitcoinLayout, bitcoinCandyLayout, dashboardHeader, seeMorePortfolioContainer, seemoreNewsContainer, bonusRankingList, bitcoinwalletList;
	private WalletAdapter walletAdapter;
	private BulletinAdapter bulletinAdapter;
	private GridView walletList;
	private ListView bulletinList;
	private View newsDivider, bulletinDivider1, bulletinDivider2;
	
	
	
	/**
	 * walletItems backs the wallet grid. walletItems2 backs the drawer rows and also holds the
	 * bitcoinCash and bitcoinCandy wallets, which the grid leaves out.
	 */
	public ArrayList<Wallet> walletItems = new ArrayList<Wallet>();
	public ArrayList<Wallet> walletItems2 = new ArrayList<Wallet>();
	/**
	 * These collect the "bitcoinCash" and "bitcoinCandy" wallets from each reply. Only
	 * onViewCreated clears them, so a second reply on the same view appends again, and the click
	 * handlers use index 0, the first one added.
	 */
	public ArrayList<Wallet> bitcoinwalletItems = new ArrayList<Wallet>();
	public ArrayList<Wallet> bitcoinCandywalletItems = new ArrayList<Wallet>();
	private ArrayList<Bulletin> bulletinItems = new ArrayList<Bulletin>();
	
	/**
	 * True while the getMemberDetail request is outstanding. The "see more" news handler ignores
	 * taps until handleWebserviceCallBack resets it at its end.
	 */
	public boolean isProcessing = false;
	public boolean isNextPageClicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		// Cached here because onViewCreated and the reply handler both read application, and the
		// lifecycle runs this method before either of them.
		application = (ZalteNoApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

		application.setCurrentViewFragment("Dashboard");
		((MainActivity) getActivity()).getSupportActionBar().show();
		((MainActivity) getActivity()).getSupportActionBar().setTitle("");
		((MainActivity) getActivity()).dbLogo.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator (R.drawable.menu);
		((MainActivity) getActivity()).invalidateOptionsMenu();
		((MainActivity) getActivity()).drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		
		// Every static label gets its text from application.languageParser using a message code.
		// Some codes serve two labels; M01280 is used for both the withholding income label and
		// the bottom progress label.
		Log.d(tag, "onViewCreated()");
		
		((TextView) view.findViewById(R.id.welcome)).setText(application.languageParser.getText("M00806") + ", ");
		((TextView) view.findViewById(R.id.my_account)).setText(application.languageParser.getText("M01052"));
		((TextView) view.findViewById(R.id.join_date_label)).setText(application.languageParser.getText("M00800") );
		((TextView) view.findViewById(R.id.username_label)).setText(application.languageParser.getText("M00014") );
		((TextView) view.findViewById(R.id.email_label)).setText(application.languageParser.getText("M00018") );
		((TextView) view.findViewById(R.id.country_label)).setText(application.languageParser.getText("M00017") );
		((TextView) view.findViewById(R.id.wallet)).setText(application.languageParser.getText("M00023") );
		((TextView) view.findViewById(R.id.bitcoin_amount_label)).setText(application.languageParser.getText("M01377") );
		((TextView) view.findViewById(R.id.bitcoin_available_amount_label)).setText(application.languageParser.getText("M01378") );
		((TextView) view.findViewById(R.id.vault_address_label)).setText(application.languageParser.getText("M01366") );
		((TextView) view.findViewById(R.id.income_section_label)).setText(application.languageParser.getText("M01283") );
		((TextView) view.findViewById(R.id.withholding_income_label)).setText(application.languageParser.getText("M01280") );
		((TextView) view.findViewById(R.id.income_ceiling_label)).setText(application.languageParser.getText("M01277") );
		((TextView) view.findViewById(R.id.total_income_label)).setText(application.languageParser.getText("M01278") );
		((TextView) view.findViewById(R.id.ledger_balance_label)).setText(application.languageParser.getText("M01279") );
		((TextView) view.findViewById(R.id.circular_progressbar_label)).setText(application.languageParser.getText("M00961") );
		((TextView) view.findViewById(R.id.circular_progressbar_bottom_label)).setText(application.languageParser.getText("M01280") );
		((TextView) view.findViewById(R.id.news_label)).setText(application.languageParser.getText("M00058") );
		((TextView) view.findViewById(R.id.see_bulletin)).setText(application.languageParser.getText("M00780") );
		((TextView) view.findViewById(R.id.bulletin_view_all)).setText(application.languageParser.getText("M00778") );
		((TextView) view.findViewById(R.id.package_display_label)).setText(application.languageParser.getText("M00428") );
		((TextView) view.findViewById(R.id.bitcoinCandy_amount_label)).setText(application.languageParser.getText("M01456") );
		((TextView) view.findViewById(R.id.bitcoinCandy_USD_value_label)).setText(application.languageParser.getText("M01457") );
		((TextView) view.findViewById(R.id.bitcoinCandy_address_label)).setText(application.languageParser.getText("M01458") );
		
		// Views are bound to fields here because handleWebserviceCallBack writes to them later,
		// after the request sent at the end of this method returns.
		dashboardScroll = (ScrollView)view.findViewById(R.id.dashboardScroll);
		
		dashboardHeader = (LinearLayout)view.findViewById(R.id.dashboard_header);
		myAccountSection = (LinearLayout)view.findViewById(R.id.my_account_section);
		userDisplayName = (TextView) view.findViewById(R.id.userDisplayName);
		packageDisplay = (TextView) view.findViewById(R.id.package_display);
		joinDate = (TextView) view.findViewById(R.id.join_date);
		usernameDisplay = (TextView) view.findViewById(R.id.username);
		emailDisplay = (TextView) view.findViewById(R.id.email);
		countryDisplay = (TextView) view.findViewById(R.id.country);
		bitcoinAmount = (TextView) view.findViewById(R.id.bitcoin_amount);
		bitcoinAvailableAmount = (TextView) view.findViewById(R.id.bitcoin_available_amount);
		vaultAddress = (TextView) view.findViewById(R.id.vault_address);
		bitcoinDisplay = (TextView) view.findViewById(R.id.bitcoin_label);
		bitcoinCandyAmount = (TextView) view.findViewById(R.id.bitcoinCandy_amount);
		bitcoinCandyUSDValue = (TextView) view.findViewById(R.id.bitcoinCandy_USD_value);
		bitcoinCandyAddress = (TextView) view.findViewById(R.id.bitcoinCandy_address);
		bitcoinCandyDisplay = (TextView) view.findViewById(R.id.bitcoinCandy_label);
		withholdingIncome = (TextView) view.findViewById(R.id.withholding_income);
		incomeCeiling = (TextView) view.findViewById(R.id.income_ceiling);
		totalIncome = (TextView) view.findViewById(R.id.total_income);
		ledgerBalance = (TextView) view.findViewById(R.id.ledger_balance);
		progressBar = (ProgressBar)view.findViewById(R.id.circularProgressbar);
		circularProgressbarInsideLabel = (TextView)view.findViewById(R.id.circular_progressbar_inside_label);
		walletSection = (LinearLayout)view.findViewById(R.id.wallet_section);
		portfolioList = (LinearLayout)view.findViewById(R.id.portfolio_list);

		
		newsSection = (LinearLayout)view.findViewById(R.id.news_section);
		newsSection.setVisibility(View.GONE);
		bulletinDivider1 = view.findViewById(R.id.bulletin_divider_2);
		newsList = (LinearLayout)view.findViewById(R.id.news_list);
		newsDivider = view.findViewById(R.id.news_divider);
		seemoreNewsContainer = (LinearLayout)view.findViewById(R.id.seemoreNewsContainer);
		bulletinDivider2 = view.findViewById(R.id.bulletin_divider_2);
		bitcoinLayout = (LinearLayout)view.findViewById(R.id.bitcoin_layout);
		bitcoinCandyLayout = (LinearLayout)view.findViewById(R.id.bitcoinCandy_layout);
		
		// The fragment instance and its lists outlive a recreated view, so the lists are emptied
		// before new adapters are attached to them.
		walletItems.clear();
		walletList = (GridView)view.findViewById(R.id.wallet_list);
		// Each grid column gets half the screen width. A width of 1080 gives columns of 540, so
		// the tiles lay out two per row.
		walletList.setColumnWidth(application.getScreenWidth()/2);
		
		// The reply handler fills walletItems and then calls notifyDataSetChanged on this adapter,
		// so the grid must be given this exact list.
		walletAdapter = new WalletAdapter(walletItems);
		walletList.setAdapter(walletAdapter);
		
		bitcoinwalletItems.clear();
		bitcoinCandywalletItems.clear();
		bulletinItems.clear();
		bulletinList = (ListView)view.findViewById(R.id.bulletin_list);
		
		bulletinAdapter = new BulletinAdapter(bulletinItems);
		bulletinList.setAdapter(bulletinAdapter);

		// The position indexes walletItems directly, so the grid rows must keep the list's order.
		// The chosen wallet is passed to "Wallet Transition" under the key "wallet".
		walletList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle data = new Bundle();
				data.putSerializable("wallet", walletItems.get(position));
				((MainActivity)getActivity()).callFragment("Wallet Transition", data);
			}
		});
		
		bitcoinLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// The list is empty until a reply has added a "bitcoinCash" wallet; a tap before
				// that does nothing.
				if(bitcoinwalletItems.isEmpty()) return;
				data.putSerializable("wallet", bitcoinwalletItems.get(0));
				((MainActivity)getActivity()).callFragment("Wallet Transition", data);
				
			}
		});


		bitcoinCandyLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// Same rule as the bitcoin layout for the "bitcoinCandy" wallet.
				if(bitcoinCandywalletItems.isEmpty()) return;
				data.putSerializable("wallet", bitcoinCandywalletItems.get(0));
				((MainActivity)getActivity()).callFragment("Wallet Transition", data);
				
			}
		});

		
		// Hands the tapped bulletin's id, subject, content and creation time to "News Details" as
		// separate extras rather than the whole object.
		bulletinList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle data = new Bundle();
				data.putLong("newsID",bulletinItems.get(position).getID());
				data.putString("subject", bulletinItems.get(position).getSubject());
				data.putString("content", bulletinItems.get(position).getContent());
				data.putLong("date", bulletinItems.get(position).getCreatedOn());
				((MainActivity)getActivity()).callFragment("News Details", data);
			}

		});

		
		
		// Opens the full "Bulletin" screen only once the member detail reply has been handled.
		// Before that, isProcessing is true and the tap does nothing.
		seemoreNewsContainer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!isProcessing){
					((MainActivity)getActivity()).callFragment("Bulletin", null);
				}
				
			}
		});
		
		// A restriction value of 1 hides the account section and, when that layout is bound, the
		// bonus ranking section. The reply handler applies the same value again to limit the
		// wallet grid.
		if(application.getAccountRestrictions() == 1){
			myAccountSection.setVisibility(View.GONE);
			if(bonusRankingSection != null){
				bonusRankingSection.setVisibility(View.GONE);
			}
		}else{
			myAccountSection.setVisibility(View.VISIBLE);
		}

		// Reset right before the check, so the request below is sent every time the view is
		// created.
		isProcessing = false;
		if(!isProcessing){
			((MainActivity) getActivity()).displayLoadingDialog();
			isProcessing = true;
			// Empty arrays send the command with no parameters. The command name must match the
			// check in handleWebserviceCallBack.
			String[] fields ={};
			String[] values = {};
			((MainActivity)getActivity()).callWebservice("getMemberDetail", fields, values, null);
		}
		
	}

	/**
	 * Only logs and defers to the default behaviour. No menu items are inflated here.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(tag,"onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Logs the selection and returns the default result, so no item is handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(tag,"onOptionsItemSelected()");
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only "getMemberDetail" is processed. For any command, isProcessing is cleared at the end
	 * and, if the fragment is still attached, the loading dialog is dismissed. Every key read with
	 * toString() must be present in the reply; a missing one throws NullPointerException before
	 * that reset.
	 */
	public void handleWebserviceCallBack(String command,CurlResponse curlResponse, Bundle data){
		Map<String, Object> data2 = curlResponse.getData();
		
		if(command.equals("getMemberDetail")){
			// The profile list must hold at least one row, and only row 0 is read. Numeric fields
			// such as createdOn, lastLogin and the ids are parsed from their string form.
			ArrayList<Map<String, Object>> profile = (ArrayList<Map<String, Object>>) data2.get("profile");
			application.profile.setUsername(profile.get(0).get("username").toString());	
			application.profile.setMemberID(profile.get(0).get("memberID").toString());
			application.profile.setCreatedOn(Long.parseLong(profile.get(0).get("createdOn").toString()));
			application.profile.setPhone(profile.get(0).get("phone").toString());
			application.profile.country.setID(Integer.parseInt(profile.get(0).get("countryID").toString()));
			application.profile.country.setName(profile.get(0).get("country").toString());
			application.profile.setCountryDisplay(profile.get(0).get("countryDisplay").toString());
			application.profile.setEmail(profile.get(0).get("email").toString());
			application.profile.setDateOfBirth(profile.get(0).get("dateOfBirth").toString());
			application.profile.setStatus(profile.get(0).get("status").toString());
			application.profile.state.setName(profile.get(0).get("state").toString());
			application.profile.city.setName(profile.get(0).get("city").toString());
			application.profile.county.setName(profile.get(0).get("county").toString());
			application.profile.country.setID(Integer.valueOf(profile.get(0).get("countryID").toString()));
			application.profile.state.setID(Integer.valueOf(profile.get(0).get("stateID").toString()));
			application.profile.city.setID(Integer.valueOf(profile.get(0).get("cityID").toString()));
			application.profile.county.setID(Integer.valueOf(profile.get(0).get("countyID").toString()));
			application.profile.setPostcode(profile.get(0).get("postcode").toString());
			application.profile.setAddress(profile.get(0).get("address").toString());
			application.profile.setLastLogin(Long.parseLong(profile.get(0).get("lastLogin").toString()));
			application.profile.setCountryDisplay(profile.get(0).get("countryDisplay").toString());
			application.profile.setLastIP(profile.get(0).get("lastIP").toString());
			// nric is optional and is only copied when present.
			if(profile.get(0).get("nric") != null){
				application.profile.setNric(profile.get(0).get("nric").toString());
			}
			// The package name is optional. When it is absent, the previously stored package
			// display is kept and shown below.
			if(((ArrayList<Map<String, Object>>) data2.get("portfolio")).get(0).get("package") != null){
				application.portfolio.packageObj.setDisplay(((ArrayList<Map<String, Object>>) data2.get("portfolio")).get(0).get("package").toString());	
			}
			
			ArrayList<Map<String, Object>> portfolioData = (ArrayList<Map<String, Object>>) data2.get("portfolio");
			//ZalteNo Bonus
			if(portfolioData.get(0).get("sponsorBonusPercentage") != null && !portfolioData.get(0).get("sponsorBonusPercentage").equals("")){
				application.setSponsorBonus(Double.parseDouble(portfolioData.get(0).get("sponsorBonusPercentage").toString()));
			}
			if(portfolioData.get(0).get("pairingBonusPercentage") != null && !portfolioData.get(0).get("pairingBonusPercentage").equals("")){
				application.setPlacementBonus(Double.parseDouble(portfolioData.get(0).get("pairingBonusPercentage").toString()));	
			}
			if(portfolioData.get(0).get("rebateBonusPercentage") != null && !portfolioData.get(0).get("rebateBonusPercentage").equals("")){
				application.setDailyDividend(Double.parseDouble(portfolioData.get(0).get("rebateBonusPercentage").toString()));	
			}	
			if(portfolioData.get(0).get("waterBucketBonusPercentage") != null && !portfolioData.get(0).get("waterBucketBonusPercentage").equals("")){
				application.setWaterBucketBonus(Double.parseDouble(portfolioData.get(0).get("waterBucketBonusPercentage").toString()));	
			}
			if(portfolioData.get(0).get("goldmineBonusPercentage") != null && !portfolioData.get(0).get("goldmineBonusPercentage").equals("")){
				application.setGoldmineBonus(Double.parseDouble(portfolioData.get(0).get("goldmineBonusPercentage").toString()));	
			}
			// Parsed as an int, so "3" works but a decimal such as "3.0" throws
			// NumberFormatException.
			if(portfolioData.get(0).get("goldmineBonusLevel") != null && !portfolioData.get(0).get("goldmineBonusLevel").equals("")){
				application.setGoldmineBonusLevel(Integer.parseInt(portfolioData.get(0).get("goldmineBonusLevel").toString()));	
			}
			
			// Separators are stripped, and the decimal point and a minus sign kept. For example
			// "1,234.50" becomes 1234.5. A value with no digits fails to parse.
			application.setTotalUnits(Double.parseDouble(data2.get("totalUnits").toString().replaceAll("[^0-9.-]", "")));
			// Unlike totalUnits, unitPrice is parsed without stripping separators, so a value such
			// as "1,000" throws NumberFormatException.
			application.setUnitPrice(Double.parseDouble(data2.get("unitPrice").toString()));
			application.setUnitTier(data2.get("unitTier").toString());
		
			
			
			
			
			// The display name is read straight from the reply, and the other fields are read from
			// profile row 0 again.
			userDisplayName.setText(((ArrayList<Map<String, Object>>) data2.get("profile")).get(0).get("name").toString());
			packageDisplay.setText(application.portfolio.packageObj.getDisplay());
			joinDate.setText(DateTimeFormatting.timestampToDate(Long.valueOf(profile.get(0).get("createdOn").toString())));
			usernameDisplay.setText(((ArrayList<Map<String, Object>>) data2.get("profile")).get(0).get("username").toString());
			emailDisplay.setText(((ArrayList<Map<String, Object>>) data2.get("profile")).get(0).get("email").toString());
			countryDisplay.setText(((ArrayList<Map<String, Object>>) data2.get("profile")).get(0).get("countryDisplay").toString());
			
			// The grid and drawer lists are rebuilt from scratch on each reply. The bitcoin lists
			// are not cleared here.
			walletItems.clear();
			walletItems2.clear();
			Wallet tmpWallet;
			// These start as new Wallet objects, so the summary lines below still have an object
			// to read when the reply contains no bitcoinCash or bitcoinCandy wallet.
			Wallet tmpBitCoinWallet = new Wallet();
			Wallet tmpBitcoinCandy = new Wallet();
			
			// Each value under row 0 of "wallet" is a map turned into a Wallet. The grid and
			// drawer order follow this key iteration order.
			for(String item: ((ArrayList<Map<String, Object>>) data2.get("wallet")).get(0).keySet()){
				tmpWallet = ProcessData.processWalletData((Map<String, Object>)((ArrayList<Map<String, Object>>) data2.get("wallet")).get(0).get(item));
				// The bitcoinCash wallet feeds its own summary layout and the drawer, but not the
				// grid. The continue skips the grid filter below.
				if(tmpWallet.getName().equals("bitcoinCash")){
					tmpBitCoinWallet = tmpWallet;
					bitcoinwalletItems.add(tmpBitCoinWallet);
					walletItems2.add(tmpWallet);
					continue;
				}

				
				if(tmpWallet.getName().equals("bitcoinCandy")){
					tmpBitcoinCandy = tmpWallet;
					bitcoinCandywalletItems.add(tmpBitcoinCandy);
					walletItems2.add(tmpWallet);
					continue;
				}
				
				// bonusValue and maxCap never appear in the grid or drawer. When the restriction
				// is 1, only registerCredit passes. For "cashCredit", (true && true) is negated to
				// false, so it is excluded; for "registerCredit", (true && false) is negated to
				// true, so it is kept. The wallet must also be showable.
				if(!tmpWallet.getName().equals("bonusValue")&&!tmpWallet.getName().equals("maxCap") && !(application.getAccountRestrictions() == 1 && !tmpWallet.getName().equals("registerCredit"))){
					if(tmpWallet.isShowAble()){
						walletItems.add(tmpWallet);
						walletItems2.add(tmpWallet);
					}
				}
			}
			
			// Keys item0 to item3 fill withholding income, income ceiling, total income and ledger
			// balance, in that order. Other keys are ignored, and a missing key leaves its field
			// unchanged.
			for(String item : ((ArrayList<Map<String, Object>>) data2.get("extraInfo")).get(0).keySet()){
				
				if(item.equals("item0")){
					Map<String, Object> row0 = (Map<String, Object>) ((ArrayList<Map<String, Object>>) data2.get("extraInfo")).get(0).get(item);
					withholdingIncome.setText(General.numberFormat(Double.valueOf(row0.get("balance").toString()), true, 2));
				}
				
				if(item.equals("item1")){
					Map<String, Object> row1 = (Map<String, Object>) ((ArrayList<Map<String, Object>>) data2.get("extraInfo")).get(0).get(item);
					incomeCeiling.setText(General.numberFormat(Double.valueOf(row1.get("balance").toString()), true, 2));
				}
				
				if(item.equals("item2")){
					Map<String, Object> row2 = (Map<String, Object>) ((ArrayList<Map<String, Object>>) data2.get("extraInfo")).get(0).get(item);
					totalIncome.setText(General.numberFormat(Double.valueOf(row2.get("balance").toString()), true, 2));
				}
				
				if(item.equals("item3")){
					Map<String, Object> row3 = (Map<String, Object>) ((ArrayList<Map<String, Object>>) data2.get("extraInfo")).get(0).get(item);
					ledgerBalance.setText(General.numberFormat(Double.valueOf(row3.get("balance").toString()), true, 2));
				}
			}
			
			
			// Days left map to the progress value: 1 gives 30, 2 gives 60, 3 gives 90, and any
			// other count gives 0. The label is the count followed by localized text, for example
			// 2 followed by M00467.
			if(data2.get("clientWithHoldingFlushDayLeft") != null){
				int clientWithHoldingFlushDayLeft = Integer.valueOf(data2.get("clientWithHoldingFlushDayLeft").toString());
				circularProgressbarInsideLabel.setText(clientWithHoldingFlushDayLeft+ application.languageParser.getText("M00467"));
				
				if(clientWithHoldingFlushDayLeft == 1){
					progressBar.setProgress(30);
				}else if(clientWithHoldingFlushDayLeft == 2){
					progressBar.setProgress(60);
				}else if(clientWithHoldingFlushDayLeft == 3){
					progressBar.setProgress(90);
				}else{
					progressBar.setProgress(0);
				}
			}
			
			// The USD value is balance times candyRate; a balance of 100 at a rate of 0.05 shows
			// 5. candyRate must be present even when no bitcoinCandy wallet was found.
			bitcoinCandyDisplay.setText(tmpBitcoinCandy.getWalletDisplay());
			bitcoinCandyAmount.setText(General.numberFormat(tmpBitcoinCandy.getBalance(),true, 2));
			bitcoinCandyUSDValue.setText(General.numberFormat(tmpBitcoinCandy.getBalance() * Double.valueOf(data2.get("candyRate").toString()),true,2));
			
			if(data2.get("bitcoinCandyAddress") != null){
				bitcoinCandyAddress.setText(data2.get("bitcoinCandyAddress").toString());
			}
			
			// The available amount comes from the bitcoinCash wallet balance, while the total
			// amount comes from the separate totalBccGet field.
			bitcoinDisplay.setText(tmpBitCoinWallet.getWalletDisplay());
			bitcoinAvailableAmount.setText(General.numberFormat(tmpBitCoinWallet.getBalance(),true,2));
			bitcoinAmount.setText(General.numberFormat(Double.valueOf(data2.get("totalBccGet").toString()),true,2));
		
			if(data2.get("vaultAddress") != null){
				vaultAddress.setText(data2.get("vaultAddress").toString());
			}
			
			// The grid height is recomputed from its children before the adapter is notified of
			// the new wallet list.
			Utility.setGridViewHeightBasedOnChildren(walletList,application);
			walletAdapter.notifyDataSetChanged();
			
			// The drawer rows belong to the activity, so they are rebuilt only while the fragment
			// is attached. A reply arriving after detach skips this step.
			if(getActivity() != null){
			((MainActivity)getActivity()).userDisplayName.setText(application.profile.getName());
			
		 	((MainActivity)getActivity()).creditWalletsRow.removeAllViewsInLayout();
		 	for(int i = 0; i < walletItems2.size(); i++){
		 		LinearLayout contentView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_left_drawer_wallets,null,false);
		 		((TextView)contentView.findViewById(R.id.walletLabel)).setText(walletItems2.get(i).getWalletDisplay());
		 		((MainActivity)getActivity()).creditWalletsRow.addView(contentView);
		 		// A final copy is made for each row, so each listener opens its own wallet rather
		 		// than the loop's last one.
		 		final Wallet wallet = walletItems2.get(i);
		 		((MainActivity)getActivity()).creditWalletsRow.getChildAt(i).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The dialog is dismissed and the drawer closed before navigating to
						// "Wallet Transition" with the chosen wallet.
						Bundle data = new Bundle();
						data.putSerializable("wallet", wallet);
						((MainActivity)getActivity()).dismissLoadingDialog();
						((MainActivity)getActivity()).drawer.closeDrawer(((MainActivity)getActivity()).leftDrawer);
						((MainActivity)getActivity()).callFragment("Wallet Transition", data);
					}
		 			
		 		});
		 	}
		 	((MainActivity)getActivity()).displayHideLeftDrawer();
		 	}
		 	
		 	
		 	// When newsInDashboard is null, the news area is left untouched. When it is a String,
		 	// totalNews stays 0 and the no-result view is shown. Otherwise, the number of keys in
		 	// row 0 is the count.
		 	if(data2.get("newsInDashboard") != null){
				
				int totalNews = 0;
				
				if(!(data2.get("newsInDashboard") instanceof String)){
					totalNews = ((ArrayList<Map<String, Object>>) data2.get("newsInDashboard")).get(0).keySet().size();
				}
				
				if(totalNews>0){
					// the dashboard shows at most two bulletins
					int counter = 0;
	    			// bulletinItems is not cleared here, so a second reply on the same view
	    			// appends up to two more bulletins.
	    			for(String news: ((ArrayList<Map<String, Object>>) data2.get("newsInDashboard")).get(0).keySet()){
	    				Bulletin bulletinRow = ProcessData.processBulletinAnnouncement((Map<String, Object>)((ArrayList<Map<String, Object>>) data2.get("newsInDashboard")).get(0).get(news));
	    				bulletinItems.add(bulletinRow);
	    				
	    				counter++;
	    				
	    				if(counter == 2){
	    					break;
	    				}
	    			}
					
					
	    			// The list height is set from its children and then the adapter is refreshed.
	    			// The news divider is shown only when bulletins exist.
	    			Utility.setListViewHeightBasedOnChildren(bulletinList,application);
	    			bulletinAdapter.notifyDataSetChanged();
	    			
	    			newsDivider.setVisibility(View.VISIBLE);
	    			
	    			
				}else{
					// With no news, a no-result view with the M00290 text and the no_news image is
					// added to newsList. The "see more" link and the divider are then hidden.
					View contentView = LayoutInflater.from(newsList.getContext()).inflate(R.layout.noresult, null, false);
		    		TextView noresults = (TextView)contentView.findViewById(R.id.tv_noresults);
		    		ImageView newsNoResultsImage = (ImageView)contentView.findViewById(R.id.noresultsImage);
		    		
					noresults.setText(application.languageParser.getText("M00290"));
					newsNoResultsImage.setImageResource(R.drawable.no_news);
					newsList.addView(contentView);
					
					seemoreNewsContainer.setVisibility(View.GONE);
					
					newsDivider.setVisibility(View.GONE);
				}
				
				
				
			}
		 	
	    	// The session deadline is the current time in seconds plus the expire time. For
	    	// example, 1000 plus 900 gives 1900.
	    	application.setSessionTimeout((System.currentTimeMillis() / 1000)+application.getSessionExpireTime());
		 	    	// notificationCount must be present and hold an integer string.
		 	    	application.setNotificationCount(Integer.valueOf(data2.get("notificationCount").toString()));
		 		    	
		 		    	
		 		    	
		 	// The posted task runs after the current message finishes, so the scroll to the top
		 	// comes after the content changes made above.
		 	Handler handler = new Handler();
		 		  
		 		    	handler.post(new Runnable() {
		     	           public void run() {
		 		    		
		     	        	   dashboardScroll.scrollTo(0,0 ); 
		 		    		   
		 		    	   }
		 		    	});
		}
		// Runs for every command and after the branch above completes, so "see more" news taps
		// work again.
		isProcessing = false;
		if(getActivity() != null)
			((MainActivity)getActivity()).dismissLoadingDialog();
	}
}
