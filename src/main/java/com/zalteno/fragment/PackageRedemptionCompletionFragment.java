/*
 * Final screen of a package redemption. It reads the redeemed items, the wallet and the bank
 * account from the fragment arguments and displays them. onViewCreated inflates one row per
 * redeemed item, adds up their receivable amounts for the total, fills in the bank details and
 * finally dismisses the activity's loading dialog. Two links go to the portfolio or the dashboard,
 * and isNextPageClicked lets only the first tap navigate. The webservice callback handles no
 * service names and only clears isProcessing and the loading dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.activity.MainActivity;
import com.zalteno.model.BankAccount;
import com.zalteno.model.CurlResponse;
import com.zalteno.model.PackageRedemption;
import com.zalteno.model.Wallet;
import com.zalteno.util.DateTimeFormatting;
import com.zalteno.util.General;
import com.zalteno.util.NetworkConnection;

import java.util.ArrayList;

public class PackageRedemptionCompletionFragment extends Fragment {
    private String tag = this.getClass().getSimpleName();
    private ZalteNoApplication application;
    private Bundle bundle;
    private NetworkConnection networkConnection = NetworkConnection.getInstance();

    /**
     * isProcessing is only ever cleared in this fragment; isNextPageClicked stops the two
     * navigation links from opening a screen twice.
     */
    public boolean isProcessing = false;
    public boolean isNextPageClicked = false;

    public PackageRedemptionCompletionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView()");

        application = (ZalteNoApplication) getActivity().getApplication();
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_package_redemption_completion, container, false);
        application.setCurrentViewFragment("Package Redemption Completion");

        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(application.languageParser.getText("M01142"));
        ((MainActivity) getActivity()).dbLogo.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ((TextView) view.findViewById(R.id.message)).setText(application.languageParser.getText("M01146"));
        ((TextView) view.findViewById(R.id.tv_wallet_balance)).setText(application.languageParser.getText("M00186"));
        ((TextView) view.findViewById(R.id.tv_total_receivable_amount)).setText(application.languageParser.getText("M01202"));
        ((TextView) view.findViewById(R.id.tv_country)).setText(application.languageParser.getText("M00206"));
        ((TextView) view.findViewById(R.id.tv_bank)).setText(application.languageParser.getText("M00207") + " / " + application.languageParser.getText("M01285"));
        ((TextView) view.findViewById(R.id.tv_account_number)).setText(application.languageParser.getText("M00696"));
        ((TextView) view.findViewById(R.id.tv_account_holder_name)).setText(application.languageParser.getText("M00209"));
        ((TextView) view.findViewById(R.id.tv_province)).setText(application.languageParser.getText("M00735"));
        ((TextView) view.findViewById(R.id.tv_branch)).setText(application.languageParser.getText("M00695"));

        ((TextView) view.findViewById(R.id.make_new_redeem)).setText(application.languageParser.getText("M00948"));
        ((TextView) view.findViewById(R.id.back_to_dashboard)).setText(application.languageParser.getText("M00918"));

        LinearLayout portfolioList = (LinearLayout) view.findViewById(R.id.portfolio_list);
        TextView balance = (TextView) view.findViewById(R.id.balance);
        TextView totalReceivableAmount = (TextView) view.findViewById(R.id.total_receivable_amount);
        TextView country = (TextView) view.findViewById(R.id.country);
        TextView bank = (TextView) view.findViewById(R.id.bank);
        TextView accountNo = (TextView) view.findViewById(R.id.account_number);
        TextView accountHolderName = (TextView) view.findViewById(R.id.account_holder_name);
        TextView province = (TextView) view.findViewById(R.id.province);
        TextView branch = (TextView) view.findViewById(R.id.branch);

        TextView makeNewRedeem = (TextView) view.findViewById(R.id.make_new_redeem);
        TextView backToDashboard = (TextView) view.findViewById(R.id.back_to_dashboard);

        // The arguments must contain packageRedemption, wallet and bankAccount; each is read
        // without a null check, so a missing key fails when its value is first used.
        bundle = getArguments();

        ArrayList<PackageRedemption> packageRedemptionsItems = (ArrayList<PackageRedemption>) bundle.getSerializable("packageRedemption");

        // Clears the container before adding rows so that, if the view is built again, rows are
        // not added a second time.
        portfolioList.removeAllViewsInLayout();

        double receivableAmount = 0.00;

        // Each item produces one row and adds to the total; an empty list gives no rows and a
        // total of 0.00.
        for (int i = 0; i < packageRedemptionsItems.size(); i++) {

            View portfolioView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_portfolio_redemption, null, false);

            ((TextView) portfolioView.findViewById(R.id.tvEntryDate)).setText(application.languageParser.getText("M00436"));
            ((TextView) portfolioView.findViewById(R.id.tvRedemptionAmount)).setText(application.languageParser.getText("M01143"));
            ((TextView) portfolioView.findViewById(R.id.tvAdminCharges)).setText(application.languageParser.getText("M00581"));
            ((TextView) portfolioView.findViewById(R.id.tvAmountReceivable)).setText(application.languageParser.getText("M01201"));

            TextView portfolioPackage = (TextView) portfolioView.findViewById(R.id.portfolioPackage);
            TextView portfolioEntryDate = (TextView) portfolioView.findViewById(R.id.portfolioEntryDate);
            TextView portfolioRedemptionAmount = (TextView) portfolioView.findViewById(R.id.portfolioRedemptionAmount);
            TextView portfolioAdminCharges = (TextView) portfolioView.findViewById(R.id.portfolioAdminCharges);
            TextView portfolioAmountReceivable = (TextView) portfolioView.findViewById(R.id.portfolioAmountReceivable);

            View divider = portfolioView.findViewById(R.id.divider);

            portfolioPackage.setText(packageRedemptionsItems.get(i).getPackageDisplay());
            portfolioEntryDate.setText(DateTimeFormatting.timestampToDateTime(packageRedemptionsItems.get(i).getCreatedOn()));
            portfolioRedemptionAmount.setText("$ " + General.numberFormat(packageRedemptionsItems.get(i).getCurrentBonusValue(), true, 2));
            portfolioAdminCharges.setText("$ " + General.numberFormat(packageRedemptionsItems.get(i).getAdminFee(),true,2));
            portfolioAmountReceivable.setText("$ " + General.numberFormat(packageRedemptionsItems.get(i).getReceivableAmount(),true,2));

            // The divider is hidden only on the last row, so dividers appear only between items,
            // e.g. three items show two dividers.
            if (i == packageRedemptionsItems.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            portfolioList.addView(portfolioView);

            // Example: items receivable at 90 and 45 give a displayed total of "$ 135.00",
            // assuming General.numberFormat prints two decimals as its argument requests.
            receivableAmount += packageRedemptionsItems.get(i).getReceivableAmount();

        }

        // The balance comes from the wallet object passed in, not from a new request, so it shows
        // the value that object held when it was passed.
        balance.setText("$ " + General.numberFormat(((Wallet) bundle.getSerializable("wallet")).getBalance(),true,2));
        totalReceivableAmount.setText("$ " + General.numberFormat(receivableAmount, true, 2));
        // The country comes from the signed-in profile held by the application, not from the bank
        // account in the bundle.
        country.setText(application.profile.country.getDisplay());

        BankAccount bankAccount = (BankAccount) bundle.getSerializable("bankAccount");
        bank.setText(bankAccount.getBankName());
        // The account number is converted with String.valueOf so any stored type can be shown in
        // the TextView.
        accountNo.setText(String.valueOf(bankAccount.getAccountNo()));
        accountHolderName.setText(bankAccount.getAccountHolder());
        province.setText(bankAccount.getProvince());
        branch.setText(bankAccount.getBranch());

        makeNewRedeem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before navigating, so a second quick tap is ignored; it is
                // cleared again only at the end of onViewCreated.
                if (!isNextPageClicked) {
                    isNextPageClicked = true;
                    ((MainActivity) getActivity()).callFragment("Portfolio", null);
                }
            }
        });

        backToDashboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the portfolio link, this one also checks that the fragment is still
                // attached before casting the activity.
                if (!isNextPageClicked && getActivity() != null) {
                    isNextPageClicked = true;
                    Log.d("entered", "dashboard");
                    ((MainActivity) getActivity()).callFragment("Dashboard", null);
                }
            }
        });

        // The flags are reset and the loading dialog dismissed only after the whole screen has
        // been filled, so the dialog stays up until the data is shown.
        isProcessing = false;
        isNextPageClicked = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Log.i(tag, "onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(tag, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(item);
    }

    /**
     * No service names are handled, so every reply takes the same path: clear isProcessing and
     * dismiss the loading dialog if the fragment is still attached.
     */
    public void handleWebserviceCallBack(String webserviceName, CurlResponse response, Bundle bundle) {
        switch (webserviceName) {

        }

        isProcessing = false;
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }

    }
}
