package com.zalteno.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.AddBankAccountFragment;
import com.zalteno.fragment.BankAccountListingFragment;
import com.zalteno.fragment.BulletinDetailsFragment;
import com.zalteno.fragment.BulletinFragment;
import com.zalteno.fragment.CertificateFragment;
import com.zalteno.fragment.CurrencyExchangeRateFragment;
import com.zalteno.fragment.DailyDividendFragment;
import com.zalteno.fragment.DashboardFragment;
import com.zalteno.fragment.DiagramRegistrationFragment;
import com.zalteno.fragment.DownloadsFragment;
import com.zalteno.fragment.EditProfileFragment;
import com.zalteno.fragment.GoldmineBonusFragment;
import com.zalteno.fragment.InboxDetailsFragment;
import com.zalteno.fragment.InboxFragment;
import com.zalteno.fragment.InvoiceDetailsFragment;
import com.zalteno.fragment.InvoiceFragment;
import com.zalteno.fragment.NewsDetailsFragment;
import com.zalteno.fragment.NewsFragment;
import com.zalteno.fragment.PackagePinPurchaseConfirmationFragment;
import com.zalteno.fragment.PackagePinPurchaseFragment;
import com.zalteno.fragment.PackagePinPurchasePaymentFragment;
import com.zalteno.fragment.PackageRedemptionConfirmationFragment;
import com.zalteno.fragment.PackageRedemptionFragment;
import com.zalteno.fragment.PackageRedemptionListingFragment;
import com.zalteno.fragment.PasswordMaintainFragment;
import com.zalteno.fragment.PinListingFragment;
import com.zalteno.fragment.PinRegistrationFragment;
import com.zalteno.fragment.PinTransferCompletionFragment;
import com.zalteno.fragment.PinTransferConfirmationFragment;
import com.zalteno.fragment.PinTransferVerificationFragment;
import com.zalteno.fragment.PlacementBonusFragment;
import com.zalteno.fragment.PlacementDiagramFragment;
import com.zalteno.fragment.PortfolioFragment;
import com.zalteno.fragment.PublicRegistrationCompletionFragment;
import com.zalteno.fragment.PublicRegistrationConfirmationFragment;
import com.zalteno.fragment.ReentryByPackageFragment;
import com.zalteno.fragment.ReentryConfirmationFragment;
import com.zalteno.fragment.ReentryFragment;
import com.zalteno.fragment.ReentryPaymentFragment;
import com.zalteno.fragment.RegistrationConfirmationFragment;
import com.zalteno.fragment.RegistrationFragment;
import com.zalteno.fragment.RegistrationPaymentFragment;
import com.zalteno.fragment.SearchFragment;
import com.zalteno.fragment.SponsorBonusFragment;
import com.zalteno.fragment.SponsorDiagramFragment;
import com.zalteno.fragment.SupportFragment;
import com.zalteno.fragment.TopUpUnitsConfirmationFragment;
import com.zalteno.fragment.TopUpUnitsFragment;
import com.zalteno.fragment.TopUpUnitsPaymentFragment;
import com.zalteno.fragment.ViewCertificateFragment;
import com.zalteno.fragment.WalletConvertCreditsFragment;
import com.zalteno.fragment.WalletPaymentGatewayFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCConfirmationFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCListingFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCViewPictureFragment;
import com.zalteno.fragment.WalletTransactionHistoryFragment;
import com.zalteno.fragment.WalletTransferCreditsConfirmationFragment;
import com.zalteno.fragment.WalletTransferCreditsFragment;
import com.zalteno.fragment.WalletWithdrawalConfirmationFragment;
import com.zalteno.fragment.WalletWithdrawalFragment;
import com.zalteno.fragment.WalletWithdrawalListingFragment;
import com.zalteno.fragment.WaterBucketBonusFragment;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.CurlWebService;
import java.util.Map;

/**
 * Single activity that hosts every screen as a fragment added under a display-name tag. Web
 * service replies come back here and are passed to whichever fragment that tag names.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Every listener in callWebservice dereferences this field, so it has to be assigned before
     * any request is started.
     */
    private ZalteNoApplication application;
    /**
     * getClass() is resolved at run time, so a subclass of this activity logs under its own simple
     * name.
     */
    private String tag = getClass().getSimpleName();

    /**********************************************************************************************
     *************************************** i. UTILITY *******************************************
     *********************************************************************************************/

    /*
    * Call Webservice and route its callbacks to the fragment currently on screen
    */
    public void callWebservice(final String command, String[] fields, String[] values, final Bundle extras){
        // The command and extras are captured by every listener below and passed back unchanged.
        // That is how a fragment tells which of its requests a reply belongs to. The target
        // fragment is chosen when the reply arrives, not when the call is made. If the user has
        // moved to another screen in between, that screen's fragment receives a command it may
        // never have sent, so handlers have to check the command before acting on it.
        Log.d(tag, "callWebservice()");

        // A new helper is built on every call, so each request carries its own command, parameters
        // and listeners. The helper is given the application context, but the anonymous listeners
        // below still hold this activity through their enclosing instance.
        CurlWebService webServiceHelper = new CurlWebService(getApplicationContext());
        webServiceHelper.setCommand(command);
        webServiceHelper.setParams(fields,values);
        // Success path. Unlike the error listeners, it does not dismiss the loading dialog, clear
        // isProcessing or push the session timeout forward. None of that happens in this method
        // when a request succeeds. All these listeners touch the fragment manager and dialogs, so
        // they have to be called on the main thread.
        webServiceHelper.setTaskCompletedListener(new CurlWebService.TaskCompletedListener() {
            @Override
            public void onTaskCompleted(CurlResponse response) {
                // These log lines run for every successful reply before routing, so a reply is
                // logged even when no fragment ends up receiving it.
                Log.d(tag, command + " (Status) => " + response.getStatus());
                Log.d(tag, command + " (Code) => " + response.getCode());
                Log.d(tag, command + " (Message) => " + response.getMessage());
                Log.d(tag, command + " (Data) => " + response.getData());
                response.getData();
                // Routing key. The string from getCurrentViewFragment() is compared by exact,
                // case-sensitive equals against each screen name. The same literal is then passed
                // to findFragmentByTag, so a screen's name and its fragment tag must be spelled
                // identically. If the value is null, the first equals call throws
                // NullPointerException before any branch runs. A name that matches no branch drops
                // the reply without any notice. The value is read again for every test, so the
                // chain relies on it not changing while a reply is being dispatched.
                if(application.getCurrentViewFragment().equals("Dashboard")){
                    // findFragmentByTag returns null when no fragment with that tag is attached,
                    // and the check below turns that into a dropped reply. The cast throws
                    // ClassCastException if a fragment of another class was added under the same
                    // tag, so each tag has to belong to exactly one fragment class.
                    DashboardFragment dashboardFragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag("Dashboard");
                    if(dashboardFragment!=null){
                        dashboardFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Edit Profile")){
                    EditProfileFragment editProfileFragment = (EditProfileFragment)getSupportFragmentManager().findFragmentByTag("Edit Profile");
                    if(editProfileFragment!=null){
                        editProfileFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Password Maintain")){
                    PasswordMaintainFragment passwordMaintainFragment = (PasswordMaintainFragment)getSupportFragmentManager().findFragmentByTag("Password Maintain");
                    if(passwordMaintainFragment!=null){
                        passwordMaintainFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Add Bank Account")){
                    AddBankAccountFragment addBankAccountFragment = (AddBankAccountFragment)getSupportFragmentManager().findFragmentByTag("Add Bank Account");
                    if(addBankAccountFragment!=null){
                        addBankAccountFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Bank Account Listing")){
                    BankAccountListingFragment bankAccountListingFragment = (BankAccountListingFragment)getSupportFragmentManager().findFragmentByTag("Bank Account Listing");
                    if(bankAccountListingFragment!=null){
                        bankAccountListingFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Registration")){
                    RegistrationFragment registrationFragment = (RegistrationFragment)getSupportFragmentManager().findFragmentByTag("Registration");
                    if(registrationFragment!=null){
                        registrationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Registration Payment")){
                    // Names are matched in full, so "Registration" never catches "Registration
                    // Payment" or "Registration Confirmation". The order of branches in this chain
                    // does not change which one wins.
                    RegistrationPaymentFragment registrationPaymentFragment = (RegistrationPaymentFragment)getSupportFragmentManager().findFragmentByTag("Registration Payment");
                    if(registrationPaymentFragment!=null){
                        registrationPaymentFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Registration Confirmation")){
                    RegistrationConfirmationFragment registrationConfirmationFragment = (RegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Registration Confirmation");
                    if(registrationConfirmationFragment!=null){
                        registrationConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Registration")){
                    PinRegistrationFragment pinRegistrationFragment = (PinRegistrationFragment)getSupportFragmentManager().findFragmentByTag("Pin Registration");
                    if(pinRegistrationFragment!=null){
                        pinRegistrationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Public Registration Verification")){
                    // The screen name here is "Public Registration Verification" while the class
                    // is PublicRegistrationConfirmationFragment. Routing goes by the tag string,
                    // so that string is what has to match where the fragment is added.
                    PublicRegistrationConfirmationFragment publicRegisterConfirmationFragment = (PublicRegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if(publicRegisterConfirmationFragment!=null){
                        publicRegisterConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Public Registration Completion")){
                    PublicRegistrationCompletionFragment publicRegistrationCompletionFragment = (PublicRegistrationCompletionFragment)getSupportFragmentManager().findFragmentByTag("Public Registration Completion");
                    if(publicRegistrationCompletionFragment!=null){
                        publicRegistrationCompletionFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase")){
                    PackagePinPurchaseFragment packagePinPurchaseFragment = (PackagePinPurchaseFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase");
                    if(packagePinPurchaseFragment!=null){
                        packagePinPurchaseFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase Payment")){
                    PackagePinPurchasePaymentFragment packagePinPurchasePaymentFragment = (PackagePinPurchasePaymentFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Payment");
                    if(packagePinPurchasePaymentFragment!=null){
                        packagePinPurchasePaymentFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase Confirmation")){
                    PackagePinPurchaseConfirmationFragment packagePinPurchaseConfirmationFragment = (PackagePinPurchaseConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Confirmation");
                    if(packagePinPurchaseConfirmationFragment!=null){
                        packagePinPurchaseConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Listing")){
                    PinListingFragment pinListingFragment = (PinListingFragment)getSupportFragmentManager().findFragmentByTag("Pin Listing");
                    if(pinListingFragment!=null){
                        pinListingFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Verification")){
                    PinTransferVerificationFragment pinTransferVerificationFragment = (PinTransferVerificationFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Verification");
                    if(pinTransferVerificationFragment!=null){
                        pinTransferVerificationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Confirmation")){
                    PinTransferConfirmationFragment pinTransferConfirmationFragment = (PinTransferConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Confirmation");
                    if(pinTransferConfirmationFragment!=null){
                        pinTransferConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Completion")){
                    PinTransferCompletionFragment pinTransferCompletionFragment = (PinTransferCompletionFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Completion");
                    if(pinTransferCompletionFragment!=null){
                        pinTransferCompletionFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Invoice")){
                    InvoiceFragment invoiceFragment = (InvoiceFragment)getSupportFragmentManager().findFragmentByTag("Invoice");
                    if(invoiceFragment!=null){
                        invoiceFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Invoice Details")){
                    // This local has the same name as its class, so within this branch
                    // InvoiceDetailsFragment refers to the instance. The call below is an instance
                    // call, not a static one.
                    InvoiceDetailsFragment InvoiceDetailsFragment = (InvoiceDetailsFragment)getSupportFragmentManager().findFragmentByTag("Invoice Details");
                    if(InvoiceDetailsFragment!=null){
                        InvoiceDetailsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Sponsor Diagram")){
                    SponsorDiagramFragment sponsorDiagramFragment = (SponsorDiagramFragment)getSupportFragmentManager().findFragmentByTag("Sponsor Diagram");
                    if(sponsorDiagramFragment!=null){
                        sponsorDiagramFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Placement Diagram")){
                    PlacementDiagramFragment placementDiagramFragment = (PlacementDiagramFragment)getSupportFragmentManager().findFragmentByTag("Placement Diagram");
                    if(placementDiagramFragment!=null){
                        placementDiagramFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Diagram Registration")){
                    DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment)getSupportFragmentManager().findFragmentByTag("Diagram Registration");
                    if(diagramRegistrationFragment!=null){
                        diagramRegistrationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Sponsor Bonus")){
                    SponsorBonusFragment sponsorBonusFragment = (SponsorBonusFragment)getSupportFragmentManager().findFragmentByTag("Sponsor Bonus");
                    if(sponsorBonusFragment!=null){
                        sponsorBonusFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Placement Bonus")){
                    PlacementBonusFragment placementBonusFragment = (PlacementBonusFragment)getSupportFragmentManager().findFragmentByTag("Placement Bonus");
                    if(placementBonusFragment!=null){
                        placementBonusFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Daily Dividend")){
                    DailyDividendFragment dailyDividendFragment = (DailyDividendFragment)getSupportFragmentManager().findFragmentByTag("Daily Dividend");
                    if(dailyDividendFragment!=null){
                        dailyDividendFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Water Bucket Bonus")){
                    WaterBucketBonusFragment waterBucketBonusFragment = (WaterBucketBonusFragment)getSupportFragmentManager().findFragmentByTag("Water Bucket Bonus");
                    if(waterBucketBonusFragment!=null){
                        waterBucketBonusFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Goldmine Bonus")){
                    GoldmineBonusFragment goldmineBonusFragment = (GoldmineBonusFragment)getSupportFragmentManager().findFragmentByTag("Goldmine Bonus");
                    if(goldmineBonusFragment!=null){
                        goldmineBonusFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry")){
                    ReentryFragment reentryFragment = (ReentryFragment)getSupportFragmentManager().findFragmentByTag("Reentry");
                    if(reentryFragment!=null){
                        reentryFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry By Package")){
                    // "Reentry" and "Reentry By Package" are distinct full strings, and equals
                    // keeps them apart whichever is tested first.
                    ReentryByPackageFragment reentryByPackageFragment = (ReentryByPackageFragment)getSupportFragmentManager().findFragmentByTag("Reentry By Package");
                    if(reentryByPackageFragment!=null){
                        reentryByPackageFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry Payment")){
                    ReentryPaymentFragment reentryPaymentFragment = (ReentryPaymentFragment)getSupportFragmentManager().findFragmentByTag("Reentry Payment");
                    if(reentryPaymentFragment!=null){
                        reentryPaymentFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry Confirmation")){
                    ReentryConfirmationFragment reentryConfirmationFragment = (ReentryConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Reentry Confirmation");
                    if(reentryConfirmationFragment!=null){
                        reentryConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units")){
                    TopUpUnitsFragment topUpUnitsFragment = (TopUpUnitsFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units");
                    if(topUpUnitsFragment!=null){
                        topUpUnitsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units Payment")){
                    TopUpUnitsPaymentFragment topUpUnitsPaymentFragment = (TopUpUnitsPaymentFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units Payment");
                    if(topUpUnitsPaymentFragment!=null){
                        topUpUnitsPaymentFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units Confirmation")){
                    TopUpUnitsConfirmationFragment topUpUnitsConfirmationFragment = (TopUpUnitsConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units Confirmation");
                    if(topUpUnitsConfirmationFragment!=null){
                        topUpUnitsConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Portfolio")){
                    PortfolioFragment portfolioFragment = (PortfolioFragment)getSupportFragmentManager().findFragmentByTag("Portfolio");
                    if(portfolioFragment!=null){
                        portfolioFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption")){
                    PackageRedemptionFragment packageRedemptionFragment = (PackageRedemptionFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption");
                    if(packageRedemptionFragment!=null){
                        packageRedemptionFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption Confirmation")){
                    PackageRedemptionConfirmationFragment packageRedemptionConfirmationFragment = (PackageRedemptionConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption Confirmation");
                    if(packageRedemptionConfirmationFragment!=null){
                        packageRedemptionConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption Listing")){
                    PackageRedemptionListingFragment packageRedemptionListingFragment = (PackageRedemptionListingFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption Listing");
                    if(packageRedemptionListingFragment!=null){
                        packageRedemptionListingFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Currency Exchange Rate")){
                    CurrencyExchangeRateFragment exchangeRateFragment = (CurrencyExchangeRateFragment)getSupportFragmentManager().findFragmentByTag("Currency Exchange Rate");
                    if(exchangeRateFragment!=null){
                        exchangeRateFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Certificate")){
                    CertificateFragment certificateFragment = (CertificateFragment)getSupportFragmentManager().findFragmentByTag("Certificate");
                    if(certificateFragment!=null){
                        certificateFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transaction History")){
                    WalletTransactionHistoryFragment walletTransactionHistoryFragment = (WalletTransactionHistoryFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transaction History");
                    if(walletTransactionHistoryFragment!=null){
                        walletTransactionHistoryFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits")){
                    WalletTransferCreditsFragment walletTransferCreditsFragment = (WalletTransferCreditsFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits");
                    if(walletTransferCreditsFragment!=null){
                        walletTransferCreditsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits Confirmation")){
                    WalletTransferCreditsConfirmationFragment walletTransferCreditsConfirmationFragment = (WalletTransferCreditsConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits Confirmation");
                    if(walletTransferCreditsConfirmationFragment!=null){
                        walletTransferCreditsConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal")){
                    WalletWithdrawalFragment walletWithdrawalFragment = (WalletWithdrawalFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal");
                    if(walletWithdrawalFragment!=null){
                        walletWithdrawalFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal Confirmation")){
                    WalletWithdrawalConfirmationFragment walletWithdrawalConfirmationFragment = (WalletWithdrawalConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal Confirmation");
                    if(walletWithdrawalConfirmationFragment!=null){
                        walletWithdrawalConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal Listing")){
                    WalletWithdrawalListingFragment walletWithdrawalListingFragment = (WalletWithdrawalListingFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal Listing");
                    if(walletWithdrawalListingFragment!=null){
                        walletWithdrawalListingFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Convert Credits")){
                    WalletConvertCreditsFragment walletConvertCreditsFragment = (WalletConvertCreditsFragment)getSupportFragmentManager().findFragmentByTag("Wallet Convert Credits");
                    if(walletConvertCreditsFragment!=null){
                        walletConvertCreditsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Payment Gateway")){
                    WalletPaymentGatewayFragment walletPaymentGatewayFragment = (WalletPaymentGatewayFragment)getSupportFragmentManager().findFragmentByTag("Wallet Payment Gateway");
                    if(walletPaymentGatewayFragment!=null){
                        walletPaymentGatewayFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC")){
                    // Several wallet screens share the "Wallet Purchase Credits BTC" prefix; only
                    // the exact full name selects a branch.
                    WalletPurchaseCreditsBTCFragment walletPurchaseCreditsBTCFragment = (WalletPurchaseCreditsBTCFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC");
                    if(walletPurchaseCreditsBTCFragment!=null){
                        walletPurchaseCreditsBTCFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Confirmation")){
                    WalletPurchaseCreditsBTCConfirmationFragment walletPurchaseCreditsBTCConfirmationFragment = (WalletPurchaseCreditsBTCConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC Confirmation");
                    if(walletPurchaseCreditsBTCConfirmationFragment!=null){
                        walletPurchaseCreditsBTCConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")){
                    WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC Listing");
                    if(walletPurchaseCreditsBTCListingFragment!=null){
                        walletPurchaseCreditsBTCListingFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("News")){
                    NewsFragment newsFragment = (NewsFragment)getSupportFragmentManager().findFragmentByTag("News");
                    if(newsFragment!=null){
                        newsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("News Details")){
                    NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment)getSupportFragmentManager().findFragmentByTag("News Details");
                    if(newsDetailsFragment!=null){
                        newsDetailsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Support")){
                    SupportFragment supportAddTicketFragmentFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("Support");
                    if(supportAddTicketFragmentFragment!=null){
                        supportAddTicketFragmentFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Inbox")){
                    InboxFragment inboxFragment = (InboxFragment)getSupportFragmentManager().findFragmentByTag("Inbox");
                    if(inboxFragment!=null){
                        inboxFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Inbox Details")){
                    InboxDetailsFragment inboxDetailsFragment = (InboxDetailsFragment)getSupportFragmentManager().findFragmentByTag("Inbox Details");
                    if(inboxDetailsFragment!=null){
                        inboxDetailsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Downloads")){
                    DownloadsFragment downloadsFragment = (DownloadsFragment)getSupportFragmentManager().findFragmentByTag("Downloads");
                    if(downloadsFragment!=null){
                        downloadsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Search")){
                    SearchFragment searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentByTag("Search");
                    if(searchFragment!=null){
                        searchFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Bulletin")){
                    BulletinFragment bulletinFragment = (BulletinFragment)getSupportFragmentManager().findFragmentByTag("Bulletin");
                    if(bulletinFragment!=null){
                        bulletinFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Bulletin Details")){
                    BulletinDetailsFragment bulletinDetailsFragment = (BulletinDetailsFragment)getSupportFragmentManager().findFragmentByTag("Bulletin Details");
                    if(bulletinDetailsFragment!=null){
                        bulletinDetailsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }
            }
        });
        // Replies that arrive as a plain String rather than a CurlResponse come through here. The
        // fragments listed therefore need a handleWebserviceCallBack overload that accepts a
        // String. Only four screens are routed; a String reply for any other current screen is
        // dropped. Like the success path, this listener does not log, dismiss the loading dialog
        // or update the session timeout.
        webServiceHelper.setBase64CompletedListener(new CurlWebService.Base64CompletedListener() {
            @Override
            public void onBase64Completed(String response) {
                // "View Certificate" and "Wallet Purchase Credits BTC View Picture" are reached
                // only through this listener; they have no branch in the CurlResponse chains.
                if(application.getCurrentViewFragment().equals("View Certificate")){
                    ViewCertificateFragment viewCertificateFragment = (ViewCertificateFragment)getSupportFragmentManager().findFragmentByTag("View Certificate");
                    if(viewCertificateFragment!=null){
                        viewCertificateFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC View Picture")){
                    WalletPurchaseCreditsBTCViewPictureFragment walletPurchaseCreditsBTCViewPictureFragment = (WalletPurchaseCreditsBTCViewPictureFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC View Picture");
                    if(walletPurchaseCreditsBTCViewPictureFragment!=null){
                        walletPurchaseCreditsBTCViewPictureFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("News Details")){
                    NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment)getSupportFragmentManager().findFragmentByTag("News Details");
                    if(newsDetailsFragment!=null){
                        newsDetailsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }  else if(application.getCurrentViewFragment().equals("Downloads")){
                    DownloadsFragment downloadsFragment = (DownloadsFragment)getSupportFragmentManager().findFragmentByTag("Downloads");
                    if(downloadsFragment!=null){
                        downloadsFragment.handleWebserviceCallBack(command,response,extras);
                    }
                }
            }
        });
        // Connection failure. For the current screen it only clears the fragment's isProcessing
        // flag, and no message is shown to the user, unlike onTaskError. Each fragment class below
        // has its isProcessing field written directly, so that field must be visible from this
        // package.
        webServiceHelper.setConnectionErrorListener(new CurlWebService.ConnectionErrorListener() {
            @Override
            public void onConnectionError(CurlResponse response) {
                // Same routing rules as the success chain: exact name match, first match wins, and
                // a null fragment means nothing is reset.
                if(application.getCurrentViewFragment().equals("Dashboard")){
                    DashboardFragment dashboardFragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag("Dashboard");
                    if(dashboardFragment!=null){
                        // Only the flag changes; the fragment is not called, so it gets no notice
                        // of the failure beyond the flag itself.
                        dashboardFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Edit Profile")){
                    EditProfileFragment editProfileFragment = (EditProfileFragment)getSupportFragmentManager().findFragmentByTag("Edit Profile");
                    if(editProfileFragment!=null){
                        editProfileFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Password Maintain")){
                    PasswordMaintainFragment passwordMaintainFragment = (PasswordMaintainFragment)getSupportFragmentManager().findFragmentByTag("Password Maintain");
                    if(passwordMaintainFragment!=null){
                        passwordMaintainFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Add Bank Account")){
                    AddBankAccountFragment addBankAccountFragment = (AddBankAccountFragment)getSupportFragmentManager().findFragmentByTag("Add Bank Account");
                    if(addBankAccountFragment!=null){
                        addBankAccountFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Bank Account Listing")){
                    BankAccountListingFragment bankAccountListingFragment = (BankAccountListingFragment)getSupportFragmentManager().findFragmentByTag("Bank Account Listing");
                    if(bankAccountListingFragment!=null){
                        bankAccountListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Registration")){
                    RegistrationFragment registrationFragment = (RegistrationFragment)getSupportFragmentManager().findFragmentByTag("Registration");
                    if(registrationFragment!=null){
                        registrationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Registration Payment")){
                    RegistrationPaymentFragment registrationPaymentFragment = (RegistrationPaymentFragment)getSupportFragmentManager().findFragmentByTag("Registration Payment");
                    if(registrationPaymentFragment!=null){
                        registrationPaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Registration Confirmation")){
                    RegistrationConfirmationFragment registrationConfirmationFragment = (RegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Registration Confirmation");
                    if(registrationConfirmationFragment!=null){
                        registrationConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Registration")){
                    PinRegistrationFragment pinRegistrationFragment = (PinRegistrationFragment)getSupportFragmentManager().findFragmentByTag("Pin Registration");
                    if(pinRegistrationFragment!=null){
                        pinRegistrationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Public Registration Verification")){
                    PublicRegistrationConfirmationFragment publicRegisterConfirmationFragment = (PublicRegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if(publicRegisterConfirmationFragment!=null){
                        publicRegisterConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Public Registration Completion")){
                    PublicRegistrationCompletionFragment publicRegistrationCompletionFragment = (PublicRegistrationCompletionFragment)getSupportFragmentManager().findFragmentByTag("Public Registration Completion");
                    if(publicRegistrationCompletionFragment!=null){
                        publicRegistrationCompletionFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase")){
                    PackagePinPurchaseFragment packagePinPurchaseFragment = (PackagePinPurchaseFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase");
                    if(packagePinPurchaseFragment!=null){
                        packagePinPurchaseFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase Payment")){
                    PackagePinPurchasePaymentFragment packagePinPurchasePaymentFragment = (PackagePinPurchasePaymentFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Payment");
                    if(packagePinPurchasePaymentFragment!=null){
                        packagePinPurchasePaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase Confirmation")){
                    PackagePinPurchaseConfirmationFragment packagePinPurchaseConfirmationFragment = (PackagePinPurchaseConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Confirmation");
                    if(packagePinPurchaseConfirmationFragment!=null){
                        packagePinPurchaseConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Listing")){
                    PinListingFragment pinListingFragment = (PinListingFragment)getSupportFragmentManager().findFragmentByTag("Pin Listing");
                    if(pinListingFragment!=null){
                        pinListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Verification")){
                    PinTransferVerificationFragment pinTransferVerificationFragment = (PinTransferVerificationFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Verification");
                    if(pinTransferVerificationFragment!=null){
                        pinTransferVerificationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Confirmation")){
                    PinTransferConfirmationFragment pinTransferConfirmationFragment = (PinTransferConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Confirmation");
                    if(pinTransferConfirmationFragment!=null){
                        pinTransferConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Completion")){
                    PinTransferCompletionFragment pinTransferCompletionFragment = (PinTransferCompletionFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Completion");
                    if(pinTransferCompletionFragment!=null){
                        pinTransferCompletionFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Invoice")){
                    InvoiceFragment invoiceFragment = (InvoiceFragment)getSupportFragmentManager().findFragmentByTag("Invoice");
                    if(invoiceFragment!=null){
                        invoiceFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Invoice Details")){
                    InvoiceDetailsFragment InvoiceDetailsFragment = (InvoiceDetailsFragment)getSupportFragmentManager().findFragmentByTag("Invoice Details");
                    if(InvoiceDetailsFragment!=null){
                        InvoiceDetailsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Sponsor Diagram")){
                    SponsorDiagramFragment sponsorDiagramFragment = (SponsorDiagramFragment)getSupportFragmentManager().findFragmentByTag("Sponsor Diagram");
                    if(sponsorDiagramFragment!=null){
                        sponsorDiagramFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Placement Diagram")){
                    PlacementDiagramFragment placementDiagramFragment = (PlacementDiagramFragment)getSupportFragmentManager().findFragmentByTag("Placement Diagram");
                    if(placementDiagramFragment!=null){
                        placementDiagramFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Diagram Registration")){
                    DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment)getSupportFragmentManager().findFragmentByTag("Diagram Registration");
                    if(diagramRegistrationFragment!=null){
                        diagramRegistrationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Sponsor Bonus")){
                    SponsorBonusFragment sponsorBonusFragment = (SponsorBonusFragment)getSupportFragmentManager().findFragmentByTag("Sponsor Bonus");
                    if(sponsorBonusFragment!=null){
                        sponsorBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Placement Bonus")){
                    PlacementBonusFragment placementBonusFragment = (PlacementBonusFragment)getSupportFragmentManager().findFragmentByTag("Placement Bonus");
                    if(placementBonusFragment!=null){
                        placementBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Daily Dividend")){
                    DailyDividendFragment dailyDividendFragment = (DailyDividendFragment)getSupportFragmentManager().findFragmentByTag("Daily Dividend");
                    if(dailyDividendFragment!=null){
                        dailyDividendFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Water Bucket Bonus")){
                    WaterBucketBonusFragment waterBucketBonusFragment = (WaterBucketBonusFragment)getSupportFragmentManager().findFragmentByTag("Water Bucket Bonus");
                    if(waterBucketBonusFragment!=null){
                        waterBucketBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Goldmine Bonus")){
                    GoldmineBonusFragment goldmineBonusFragment = (GoldmineBonusFragment)getSupportFragmentManager().findFragmentByTag("Goldmine Bonus");
                    if(goldmineBonusFragment!=null){
                        goldmineBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry")){
                    ReentryFragment reentryFragment = (ReentryFragment)getSupportFragmentManager().findFragmentByTag("Reentry");
                    if(reentryFragment!=null){
                        reentryFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry Payment")){
                    ReentryPaymentFragment reentryPaymentFragment = (ReentryPaymentFragment)getSupportFragmentManager().findFragmentByTag("Reentry Payment");
                    if(reentryPaymentFragment!=null){
                        reentryPaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry Confirmation")){
                    ReentryConfirmationFragment reentryConfirmationFragment = (ReentryConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Reentry Confirmation");
                    if(reentryConfirmationFragment!=null){
                        reentryConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units")){
                    TopUpUnitsFragment topUpUnitsFragment = (TopUpUnitsFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units");
                    if(topUpUnitsFragment!=null){
                        topUpUnitsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units Payment")){
                    TopUpUnitsPaymentFragment topUpUnitsPaymentFragment = (TopUpUnitsPaymentFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units Payment");
                    if(topUpUnitsPaymentFragment!=null){
                        topUpUnitsPaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units Confirmation")){
                    TopUpUnitsConfirmationFragment topUpUnitsConfirmationFragment = (TopUpUnitsConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units Confirmation");
                    if(topUpUnitsConfirmationFragment!=null){
                        topUpUnitsConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Portfolio")){
                    PortfolioFragment portfolioFragment = (PortfolioFragment)getSupportFragmentManager().findFragmentByTag("Portfolio");
                    if(portfolioFragment!=null){
                        portfolioFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption")){
                    PackageRedemptionFragment packageRedemptionFragment = (PackageRedemptionFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption");
                    if(packageRedemptionFragment!=null){
                        packageRedemptionFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption Confirmation")){
                    PackageRedemptionConfirmationFragment packageRedemptionConfirmationFragment = (PackageRedemptionConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption Confirmation");
                    if(packageRedemptionConfirmationFragment!=null){
                        packageRedemptionConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption Listing")){
                    PackageRedemptionListingFragment packageRedemptionListingFragment = (PackageRedemptionListingFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption Listing");
                    if(packageRedemptionListingFragment!=null){
                        packageRedemptionListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Currency Exchange Rate")){
                    CurrencyExchangeRateFragment exchangeRateFragment = (CurrencyExchangeRateFragment)getSupportFragmentManager().findFragmentByTag("Currency Exchange Rate");
                    if(exchangeRateFragment!=null){
                        exchangeRateFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Certificate")){
                    CertificateFragment certificateFragment = (CertificateFragment)getSupportFragmentManager().findFragmentByTag("Certificate");
                    if(certificateFragment!=null){
                        certificateFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transaction History")){
                    WalletTransactionHistoryFragment walletTransactionHistoryFragment = (WalletTransactionHistoryFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transaction History");
                    if(walletTransactionHistoryFragment!=null){
                        walletTransactionHistoryFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits")){
                    WalletTransferCreditsFragment walletTransferCreditsFragment = (WalletTransferCreditsFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits");
                    if(walletTransferCreditsFragment!=null){
                        walletTransferCreditsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits Confirmation")){
                    WalletTransferCreditsConfirmationFragment walletTransferCreditsConfirmationFragment = (WalletTransferCreditsConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits Confirmation");
                    if(walletTransferCreditsConfirmationFragment!=null){
                        walletTransferCreditsConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal")){
                    WalletWithdrawalFragment walletWithdrawalFragment = (WalletWithdrawalFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal");
                    if(walletWithdrawalFragment!=null){
                        walletWithdrawalFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal Confirmation")){
                    WalletWithdrawalConfirmationFragment walletWithdrawalConfirmationFragment = (WalletWithdrawalConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal Confirmation");
                    if(walletWithdrawalConfirmationFragment!=null){
                        walletWithdrawalConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal Listing")){
                    WalletWithdrawalListingFragment walletWithdrawalListing = (WalletWithdrawalListingFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal Listing");
                    if(walletWithdrawalListing!=null){
                        walletWithdrawalListing.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Convert Credits")){
                    WalletConvertCreditsFragment walletConvertCreditsFragment = (WalletConvertCreditsFragment)getSupportFragmentManager().findFragmentByTag("Wallet Convert Credits");
                    if(walletConvertCreditsFragment!=null){
                        walletConvertCreditsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Payment Gateway")){
                    WalletPaymentGatewayFragment walletPaymentGatewayFragment = (WalletPaymentGatewayFragment)getSupportFragmentManager().findFragmentByTag("Wallet Payment Gateway");
                    if(walletPaymentGatewayFragment!=null){
                        walletPaymentGatewayFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC")){
                    WalletPurchaseCreditsBTCFragment walletPurchaseCreditsBTCFragment = (WalletPurchaseCreditsBTCFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC");
                    if(walletPurchaseCreditsBTCFragment!=null){
                        walletPurchaseCreditsBTCFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Confirmation")){
                    WalletPurchaseCreditsBTCConfirmationFragment walletPurchaseCreditsBTCConfirmationFragment = (WalletPurchaseCreditsBTCConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC Confirmation");
                    if(walletPurchaseCreditsBTCConfirmationFragment!=null){
                        walletPurchaseCreditsBTCConfirmationFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")){
                    WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC Listing");
                    if(walletPurchaseCreditsBTCListingFragment!=null){
                        walletPurchaseCreditsBTCListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("News")){
                    NewsFragment newsFragment = (NewsFragment)getSupportFragmentManager().findFragmentByTag("News");
                    if(newsFragment!=null){
                        newsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("News Details")){
                    NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment)getSupportFragmentManager().findFragmentByTag("News Details");
                    if(newsDetailsFragment!=null){
                        newsDetailsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Support")){
                    SupportFragment supportAddTicketFragmentFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("Support");
                    if(supportAddTicketFragmentFragment!=null){
                        supportAddTicketFragmentFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Inbox")){
                    InboxFragment inboxFragment = (InboxFragment)getSupportFragmentManager().findFragmentByTag("Inbox");
                    if(inboxFragment!=null){
                        inboxFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Inbox Details")){
                    InboxDetailsFragment inboxDetailsFragment = (InboxDetailsFragment)getSupportFragmentManager().findFragmentByTag("Inbox Details");
                    if(inboxDetailsFragment!=null){
                        inboxDetailsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Downloads")){
                    DownloadsFragment downloadsFragment = (DownloadsFragment)getSupportFragmentManager().findFragmentByTag("Downloads");
                    if(downloadsFragment!=null){
                        downloadsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Search")){
                    SearchFragment searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentByTag("Search");
                    if(searchFragment!=null){
                        searchFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Bulletin Details")){
                    BulletinDetailsFragment bulletinDetailsFragment = (BulletinDetailsFragment)getSupportFragmentManager().findFragmentByTag("Bulletin Details");
                    if(bulletinDetailsFragment!=null){
                        bulletinDetailsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Edit Profile")){
                    EditProfileFragment editProfileFragment = (EditProfileFragment)getSupportFragmentManager().findFragmentByTag("Edit Profile");
                    if(editProfileFragment!=null){
                        editProfileFragment.isProcessing = false;
                    }
                }
                // Runs whether or not a branch matched. The current time is turned from
                // milliseconds into whole seconds by integer division before
                // getSessionExpireTime() is added, so that value has to be in seconds. For
                // example, at 1,234,567 ms with an expire time of 900, the new timeout is 1,234 +
                // 900 = 2,134; the 567 ms are dropped.
                application.setSessionTimeout((System.currentTimeMillis()/1000)+application.getSessionExpireTime());
                // Closed after the flag is cleared and the session extended, so once the dialog is
                // gone the fragment already accepts a new request.
                dismissLoadingDialog();
            }
        });
        // Server-reported failure. It clears isProcessing on the current fragment, extends the
        // session, dismisses the loading dialog and then shows the server's message. The loading
        // dialog is always closed before the message dialog opens. Only status, code and message
        // are logged here, not the data.
        webServiceHelper.setTaskErrorListener(new CurlWebService.TaskErrorListener() {
            @Override
            public void onTaskError(CurlResponse response) {
                Log.d(tag, command + " (Status) => " + response.getStatus());
                Log.d(tag, command + " (Code) => " + response.getCode());
                Log.d(tag, command + " (Message) => " + response.getMessage());
                // Same exact-name routing as above. A screen with no branch here still gets the
                // session extension and the message dialog below; only its flag is left as it was.
                if(application.getCurrentViewFragment().equals("Dashboard")){
                    DashboardFragment dashboardFragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag("Dashboard");
                    if(dashboardFragment!=null){
                        dashboardFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Edit Profile")){
                    EditProfileFragment editProfileFragment = (EditProfileFragment)getSupportFragmentManager().findFragmentByTag("Edit Profile");
                    if(editProfileFragment!=null){
                        editProfileFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Password Maintain")){
                    PasswordMaintainFragment passwordMaintainFragment = (PasswordMaintainFragment)getSupportFragmentManager().findFragmentByTag("Password Maintain");
                    if(passwordMaintainFragment!=null){
                        passwordMaintainFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Add Bank Account")){
                    AddBankAccountFragment addBankAccountFragment = (AddBankAccountFragment)getSupportFragmentManager().findFragmentByTag("Add Bank Account");
                    if(addBankAccountFragment!=null){
                        addBankAccountFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Bank Account Listing")){
                    BankAccountListingFragment bankAccountListingFragment = (BankAccountListingFragment)getSupportFragmentManager().findFragmentByTag("Bank Account Listing");
                    if(bankAccountListingFragment!=null){
                        bankAccountListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Registration")){
                    RegistrationFragment registrationFragment = (RegistrationFragment)getSupportFragmentManager().findFragmentByTag("Registration");
                    if(registrationFragment!=null){
                        registrationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Registration Payment")){
                    RegistrationPaymentFragment registrationPaymentFragment = (RegistrationPaymentFragment)getSupportFragmentManager().findFragmentByTag("Registration Payment");
                    if(registrationPaymentFragment!=null){
                        registrationPaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Registration Confirmation")){
                    RegistrationConfirmationFragment registrationConfirmationFragment = (RegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Registration Confirmation");
                    if(registrationConfirmationFragment!=null){
                        registrationConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Registration")){
                    PinRegistrationFragment pinRegistrationFragment = (PinRegistrationFragment)getSupportFragmentManager().findFragmentByTag("Pin Registration");
                    if(pinRegistrationFragment!=null){
                        pinRegistrationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Public Registration Verification")){
                    PublicRegistrationConfirmationFragment publicRegisterConfirmationFragment = (PublicRegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if(publicRegisterConfirmationFragment!=null){
                        publicRegisterConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase")){
                    PackagePinPurchaseFragment packagePinPurchaseFragment = (PackagePinPurchaseFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase");
                    if(packagePinPurchaseFragment!=null){
                        packagePinPurchaseFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase Payment")){
                    PackagePinPurchasePaymentFragment packagePinPurchasePaymentFragment = (PackagePinPurchasePaymentFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Payment");
                    if(packagePinPurchasePaymentFragment!=null){
                        packagePinPurchasePaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Pin Purchase Confirmation")){
                    PackagePinPurchaseConfirmationFragment packagePinPurchaseConfirmationFragment = (PackagePinPurchaseConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Confirmation");
                    if(packagePinPurchaseConfirmationFragment!=null){
                        packagePinPurchaseConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Listing")){
                    PinListingFragment pinListingFragment = (PinListingFragment)getSupportFragmentManager().findFragmentByTag("Pin Listing");
                    if(pinListingFragment!=null){
                        pinListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Verification")){
                    PinTransferVerificationFragment pinTransferVerificationFragment = (PinTransferVerificationFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Verification");
                    if(pinTransferVerificationFragment!=null){
                        pinTransferVerificationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Confirmation")){
                    PinTransferConfirmationFragment pinTransferConfirmationFragment = (PinTransferConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Confirmation");
                    if(pinTransferConfirmationFragment!=null){
                        pinTransferConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Pin Transfer Completion")){
                    PinTransferCompletionFragment pinTransferCompletionFragment = (PinTransferCompletionFragment)getSupportFragmentManager().findFragmentByTag("Pin Transfer Completion");
                    if(pinTransferCompletionFragment!=null){
                        pinTransferCompletionFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Invoice")){
                    InvoiceFragment invoiceFragment = (InvoiceFragment)getSupportFragmentManager().findFragmentByTag("Invoice");
                    if(invoiceFragment!=null){
                        invoiceFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Invoice Details")){
                    InvoiceDetailsFragment invoiceDetailsFragment = (InvoiceDetailsFragment)getSupportFragmentManager().findFragmentByTag("Invoice Details");
                    if(invoiceDetailsFragment!=null){
                        invoiceDetailsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Sponsor Diagram")){
                    SponsorDiagramFragment sponsorDiagramFragment = (SponsorDiagramFragment)getSupportFragmentManager().findFragmentByTag("Sponsor Diagram");
                    if(sponsorDiagramFragment!=null){
                        sponsorDiagramFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Placement Diagram")){
                    PlacementDiagramFragment placementDiagramFragment = (PlacementDiagramFragment)getSupportFragmentManager().findFragmentByTag("Placement Diagram");
                    if(placementDiagramFragment!=null){
                        placementDiagramFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Diagram Registration")){
                    DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment)getSupportFragmentManager().findFragmentByTag("Diagram Registration");
                    if(diagramRegistrationFragment!=null){
                        diagramRegistrationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Sponsor Bonus")){
                    SponsorBonusFragment sponsorBonusFragment = (SponsorBonusFragment)getSupportFragmentManager().findFragmentByTag("Sponsor Bonus");
                    if(sponsorBonusFragment!=null){
                        sponsorBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Placement Bonus")){
                    PlacementBonusFragment placementBonusFragment = (PlacementBonusFragment)getSupportFragmentManager().findFragmentByTag("Placement Bonus");
                    if(placementBonusFragment!=null){
                        placementBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Daily Dividend")){
                    DailyDividendFragment dailyDividendFragment = (DailyDividendFragment)getSupportFragmentManager().findFragmentByTag("Daily Dividend");
                    if(dailyDividendFragment!=null){
                        dailyDividendFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Water Bucket Bonus")){
                    WaterBucketBonusFragment waterBucketBonusFragment = (WaterBucketBonusFragment)getSupportFragmentManager().findFragmentByTag("Water Bucket Bonus");
                    if(waterBucketBonusFragment!=null){
                        waterBucketBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Goldmine Bonus")){
                    GoldmineBonusFragment goldmineBonusFragment = (GoldmineBonusFragment)getSupportFragmentManager().findFragmentByTag("Goldmine Bonus");
                    if(goldmineBonusFragment!=null){
                        goldmineBonusFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry")){
                    ReentryFragment reentryFragment = (ReentryFragment)getSupportFragmentManager().findFragmentByTag("Reentry");
                    if(reentryFragment!=null){
                        reentryFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry Payment")){
                    ReentryPaymentFragment reentryPaymentFragment = (ReentryPaymentFragment)getSupportFragmentManager().findFragmentByTag("Reentry Payment");
                    if(reentryPaymentFragment!=null){
                        reentryPaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Reentry Confirmation")){
                    ReentryConfirmationFragment reentryConfirmationFragment = (ReentryConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Reentry Confirmation");
                    if(reentryConfirmationFragment!=null){
                        reentryConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units")){
                    TopUpUnitsFragment topUpUnitsFragment = (TopUpUnitsFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units");
                    if(topUpUnitsFragment!=null){
                        topUpUnitsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units Payment")){
                    TopUpUnitsPaymentFragment topUpUnitsPaymentFragment = (TopUpUnitsPaymentFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units Payment");
                    if(topUpUnitsPaymentFragment!=null){
                        topUpUnitsPaymentFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Top Up Units Confirmation")){
                    TopUpUnitsConfirmationFragment topUpUnitsConfirmationFragment = (TopUpUnitsConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Top Up Units Confirmation");
                    if(topUpUnitsConfirmationFragment!=null){
                        topUpUnitsConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Portfolio")){
                    PortfolioFragment portfolioFragment = (PortfolioFragment)getSupportFragmentManager().findFragmentByTag("Portfolio");
                    if(portfolioFragment!=null){
                        portfolioFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption")){
                    PackageRedemptionFragment packageRedemptionFragment = (PackageRedemptionFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption");
                    if(packageRedemptionFragment!=null){
                        packageRedemptionFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption Confirmation")){
                    PackageRedemptionConfirmationFragment packageRedemptionConfirmationFragment = (PackageRedemptionConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption Confirmation");
                    if(packageRedemptionConfirmationFragment!=null){
                        packageRedemptionConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Package Redemption Listing")){
                    PackageRedemptionListingFragment packageRedemptionListingFragment = (PackageRedemptionListingFragment)getSupportFragmentManager().findFragmentByTag("Package Redemption Listing");
                    if(packageRedemptionListingFragment!=null){
                        packageRedemptionListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Currency Exchange Rate")){
                    CurrencyExchangeRateFragment exchangeRateFragment = (CurrencyExchangeRateFragment)getSupportFragmentManager().findFragmentByTag("Currency Exchange Rate");
                    if(exchangeRateFragment!=null){
                        exchangeRateFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Certificate")){
                    CertificateFragment certificateFragment = (CertificateFragment)getSupportFragmentManager().findFragmentByTag("Certificate");
                    if(certificateFragment!=null){
                        certificateFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transaction History")){
                    WalletTransactionHistoryFragment walletTransactionHistoryFragment = (WalletTransactionHistoryFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transaction History");
                    if(walletTransactionHistoryFragment!=null){
                        walletTransactionHistoryFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits")){
                    WalletTransferCreditsFragment walletTransferCreditsFragment = (WalletTransferCreditsFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits");
                    if(walletTransferCreditsFragment!=null){
                        walletTransferCreditsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits Confirmation")){
                    WalletTransferCreditsConfirmationFragment walletTransferCreditsConfirmationFragment = (WalletTransferCreditsConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits Confirmation");
                    if(walletTransferCreditsConfirmationFragment!=null){
                        walletTransferCreditsConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal")){
                    WalletWithdrawalFragment walletWithdrawalFragment = (WalletWithdrawalFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal");
                    if(walletWithdrawalFragment!=null){
                        walletWithdrawalFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal Confirmation")){
                    WalletWithdrawalConfirmationFragment walletWithdrawalConfirmationFragment = (WalletWithdrawalConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal Confirmation");
                    if(walletWithdrawalConfirmationFragment!=null){
                        walletWithdrawalConfirmationFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Withdrawal Listing")){
                    WalletWithdrawalListingFragment walletWithdrawalListing = (WalletWithdrawalListingFragment)getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal Listing");
                    if(walletWithdrawalListing!=null){
                        walletWithdrawalListing.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Convert Credits")){
                    WalletConvertCreditsFragment walletConvertCreditsFragment = (WalletConvertCreditsFragment)getSupportFragmentManager().findFragmentByTag("Wallet Convert Credits");
                    if(walletConvertCreditsFragment!=null){
                        walletConvertCreditsFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Payment Gateway")){
                    WalletPaymentGatewayFragment walletPaymentGatewayFragment = (WalletPaymentGatewayFragment)getSupportFragmentManager().findFragmentByTag("Wallet Payment Gateway");
                    if(walletPaymentGatewayFragment!=null){
                        walletPaymentGatewayFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC")){
                    WalletPurchaseCreditsBTCFragment walletPurchaseCreditsBTCFragment = (WalletPurchaseCreditsBTCFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC");
                    if(walletPurchaseCreditsBTCFragment!=null){
                        walletPurchaseCreditsBTCFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Confirmation")){
                    WalletPurchaseCreditsBTCConfirmationFragment walletPurchaseCreditsBTCConfirmationFragment = (WalletPurchaseCreditsBTCConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC Confirmation");
                    if(walletPurchaseCreditsBTCConfirmationFragment!=null){
                        walletPurchaseCreditsBTCConfirmationFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")){
                    WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment)getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC Listing");
                    if(walletPurchaseCreditsBTCListingFragment!=null){
                        walletPurchaseCreditsBTCListingFragment.isProcessing = false;
                    }
                } else if(application.getCurrentViewFragment().equals("News")){
                    NewsFragment newsFragment = (NewsFragment)getSupportFragmentManager().findFragmentByTag("News");
                    if(newsFragment!=null){
                        newsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("News Details")){
                    NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment)getSupportFragmentManager().findFragmentByTag("News Details");
                    if(newsDetailsFragment!=null){
                        newsDetailsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Support")){
                    SupportFragment supportAddTicketFragmentFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("Support");
                    if(supportAddTicketFragmentFragment!=null){
                        supportAddTicketFragmentFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Inbox")){
                    InboxFragment inboxFragment = (InboxFragment)getSupportFragmentManager().findFragmentByTag("Inbox");
                    if(inboxFragment!=null){
                        inboxFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Inbox Details")){
                    InboxDetailsFragment inboxDetailsFragment = (InboxDetailsFragment)getSupportFragmentManager().findFragmentByTag("Inbox Details");
                    if(inboxDetailsFragment!=null){
                        inboxDetailsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Downloads")){
                    DownloadsFragment downloadsFragment = (DownloadsFragment)getSupportFragmentManager().findFragmentByTag("Downloads");
                    if(downloadsFragment!=null){
                        downloadsFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Search")){
                    SearchFragment searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentByTag("Search");
                    if(searchFragment!=null){
                        searchFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Bulletin")){
                    BulletinFragment bulletinFragment = (BulletinFragment)getSupportFragmentManager().findFragmentByTag("Bulletin");
                    if(bulletinFragment!=null){
                        bulletinFragment.isProcessing = false;
                    }
                }  else if(application.getCurrentViewFragment().equals("Bulletin Details")){
                    BulletinDetailsFragment bulletinDetailsFragment = (BulletinDetailsFragment)getSupportFragmentManager().findFragmentByTag("Bulletin Details");
                    if(bulletinDetailsFragment!=null){
                        bulletinDetailsFragment.isProcessing = false;
                    }
                }
                // Same seconds arithmetic as in onConnectionError, so a failed request also pushes
                // the session timeout forward.
                application.setSessionTimeout((System.currentTimeMillis()/1000)+application.getSessionExpireTime());
                dismissLoadingDialog();
                // The message text is displayed as returned by the response, with no local wording
                // added.
                displayCommonDialog(null, response.getMessage(), null);
            }
        });
        // Session expiry skips the per-screen handling entirely. No isProcessing flag is cleared
        // and the session timeout is not extended; only the loading dialog is closed and the
        // expiry dialog shown.
        webServiceHelper.setSessionExpiredListener(new CurlWebService.SessionExpiredListener() {
            @Override
            public void onSessionExpired(CurlResponse response) {
                dismissLoadingDialog();
                displaySessionExpiredDialog();
            }
        });
        // Server-requested action, not routed to any fragment, and no isProcessing flag is
        // cleared. getData() must return a map holding an "actionPerform" entry; if the map or
        // that entry is null, toString() throws NullPointerException before any dialog appears.
        // The loading dialog is dismissed first, so it is already closed even in that case.
        webServiceHelper.setIncomingActionListener(new CurlWebService.IncomingActionListener() {
            @Override
            public void onActionListener(CurlResponse response) {
                dismissLoadingDialog();
                Map<String,Object> returnData = response.getData();
                Bundle bundle = new Bundle();
                // "type" carries the action string unchanged, so whatever reads this bundle sees
                // exactly the value the response sent.
                bundle.putString("type" ,returnData.get("actionPerform").toString());
                // Exact, case-sensitive comparison. Only "update apps" needs the extra
                // "updatePackageName" entry, which then has to be present, or toString() throws
                // NullPointerException and no dialog is shown.
                if(returnData.get("actionPerform").toString().equals("update apps")){
                    bundle.putString("updatePackageName" ,returnData.get("updatePackageName").toString());
                }
                // Unlike onTaskError, the bundle is passed through, so the dialog receives the
                // action type along with the response message.
                displayCommonDialog(null, response.getMessage(), bundle);
            }
        });
        // Every listener is attached before execute(), so each callback the request can produce
        // already has its handler in place when the request starts.
        webServiceHelper.execute();
    }
}
