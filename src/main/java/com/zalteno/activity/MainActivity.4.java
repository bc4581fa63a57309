package com.zalteno.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.AboutFragment;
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
import com.zalteno.fragment.LanguageFragment;
import com.zalteno.fragment.NewsDetailsFragment;
import com.zalteno.fragment.NewsFragment;
import com.zalteno.fragment.PackagePinPurchaseCompletionFragment;
import com.zalteno.fragment.PackagePinPurchaseConfirmationFragment;
import com.zalteno.fragment.PackagePinPurchaseFragment;
import com.zalteno.fragment.PackagePinPurchasePaymentFragment;
import com.zalteno.fragment.PackageRedemptionCompletionFragment;
import com.zalteno.fragment.PackageRedemptionConfirmationFragment;
import com.zalteno.fragment.PackageRedemptionFragment;
import com.zalteno.fragment.PackageRedemptionListingFragment;
import com.zalteno.fragment.PackageSelectionFragment;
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
import com.zalteno.fragment.ReentryCompletionFragment;
import com.zalteno.fragment.ReentryConfirmationFragment;
import com.zalteno.fragment.ReentryFragment;
import com.zalteno.fragment.ReentryPaymentFragment;
import com.zalteno.fragment.RegistrationCompletionFragment;
import com.zalteno.fragment.RegistrationConfirmationFragment;
import com.zalteno.fragment.RegistrationFragment;
import com.zalteno.fragment.RegistrationPaymentFragment;
import com.zalteno.fragment.SearchFragment;
import com.zalteno.fragment.SponsorBonusFragment;
import com.zalteno.fragment.SponsorDiagramFragment;
import com.zalteno.fragment.SupportFragment;
import com.zalteno.fragment.TopUpUnitsCompletionFragment;
import com.zalteno.fragment.TopUpUnitsConfirmationFragment;
import com.zalteno.fragment.TopUpUnitsFragment;
import com.zalteno.fragment.TopUpUnitsPaymentFragment;
import com.zalteno.fragment.ViewCertificateFragment;
import com.zalteno.fragment.WalletConvertCreditsCompletionFragment;
import com.zalteno.fragment.WalletConvertCreditsFragment;
import com.zalteno.fragment.WalletPaymentGatewayFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCConfirmationFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCListingFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCViewPictureFragment;
import com.zalteno.fragment.WalletTransactionHistoryFragment;
import com.zalteno.fragment.WalletTransferCreditsCompletionFragment;
import com.zalteno.fragment.WalletTransferCreditsConfirmationFragment;
import com.zalteno.fragment.WalletTransferCreditsFragment;
import com.zalteno.fragment.WalletTransitionFragment;
import com.zalteno.fragment.WalletWithdrawalCompletionFragment;
import com.zalteno.fragment.WalletWithdrawalConfirmationFragment;
import com.zalteno.fragment.WalletWithdrawalFragment;
import com.zalteno.fragment.WalletWithdrawalListingFragment;
import com.zalteno.fragment.WaterBucketBonusFragment;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * This must be set before callFragment is first called, because callFragment dereferences it
     * before any branch runs.
     */
    private ZalteNoApplication application;
    /**
     * This holds the runtime class's simple name, so a subclass logs under its own name.
     */
    private String tag = this.getClass().getSimpleName();

    /**
     * Maps a requested screen type onto the matching fragment, manages the back
     * stack for the screens that need it, and commits the transaction.
     */
    public void callFragment(String type, Bundle data) {
        Log.d(tag, "callFragment()");

        // The stack depth is logged before any of the pops below.
        Log.i(tag, "Fragment Type = " + type + " ## " + this.getSupportFragmentManager().getBackStackEntryCount());
        // The transaction only records operations until the commit at the end. That is why the
        // immediate pops inside the branches take effect before the replace.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This is called with type before type is matched. It therefore also runs for a type that
        // has no branch below and leaves the screen unchanged.
        this.application.setCurrentViewFragment(type);

        // The list is rebuilt on every call. Each entry must equal the type string of a branch
        // below exactly, or that screen opens without clearing the stack.
        ArrayList<String> clearStackContainer = new ArrayList<>();
        clearStackContainer.add("Edit Profile");
        clearStackContainer.add("Password Maintain");
        clearStackContainer.add("Add Bank Account");
        clearStackContainer.add("Bank Account Listing");
        clearStackContainer.add("Registration");
        clearStackContainer.add("Pin Registration");
        clearStackContainer.add("Package Pin Purchase");
        clearStackContainer.add("Pin Listing");
        clearStackContainer.add("Invoice");
        clearStackContainer.add("Sponsor Diagram");
        clearStackContainer.add("Placement Diagram");
        clearStackContainer.add("Daily Dividend");
        clearStackContainer.add("Sponsor Bonus");
        clearStackContainer.add("Placement Bonus");
        clearStackContainer.add("Water Bucket Bonus");
        clearStackContainer.add("Goldmine Bonus");
        clearStackContainer.add("Reentry");
        clearStackContainer.add("Reentry By Package");
        clearStackContainer.add("Top Up Units");
        clearStackContainer.add("Portfolio");
        clearStackContainer.add("Package Redemption Listing");
        clearStackContainer.add("Currency Exchange Rate");
        clearStackContainer.add("Certificate");
        clearStackContainer.add("Wallet Transition");
        clearStackContainer.add("News");
        clearStackContainer.add("Inbox");
        clearStackContainer.add("Downloads");
        clearStackContainer.add("Language");
        clearStackContainer.add("About");

        // Opening one of these screens first discards the whole back stack, so Back from it does
        // not retrace earlier menu choices. Matching against type is exact and case-sensitive.
        // Types absent from the list, such as detail, confirmation and completion screens, keep
        // the existing stack and push onto it.
        if (clearStackContainer.contains(type) && this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // This runs synchronously, so every pop is finished before the replace recorded below
            // is committed. The new screen therefore becomes the first entry on an empty stack.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // A null type throws NullPointerException here, because contains above simply returns
        // false for null. A type that matches no branch leads to an empty transaction being
        // committed, and mainFrame stays as it is.
        if (type.equals("Dashboard")) {
            DashboardFragment dashboardFragment = new DashboardFragment();
            // A new fragment is created on every call, so nothing carries over from an earlier
            // visit to the same type. data becomes its arguments before the transaction is
            // committed.
            dashboardFragment.setArguments(data);
            // Dashboard is the only screen replaced without a back stack entry, so no pop restores
            // the screen it replaced. Every screen is added with type as its tag, which makes it
            // findable with findFragmentByTag(type).
            ft.replace(R.id.mainFrame, dashboardFragment, type);
        } else if ((type.equals("Edit Profile"))) {
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            editProfileFragment.setArguments(data);
            ft.replace(R.id.mainFrame, editProfileFragment, type);
            // Unnamed entries are left only through Back or by an inclusive pop to a named entry
            // beneath them.
            ft.addToBackStack(null);
        } else if ((type.equals("Password Maintain"))) {
            PasswordMaintainFragment passwordMaintainFragment = new PasswordMaintainFragment();
            passwordMaintainFragment.setArguments(data);
            ft.replace(R.id.mainFrame, passwordMaintainFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Add Bank Account"))) {
            AddBankAccountFragment addBankAccountFragment = new AddBankAccountFragment();
            addBankAccountFragment.setArguments(data);
            ft.replace(R.id.mainFrame, addBankAccountFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Bank Account Listing"))) {
            BankAccountListingFragment bankAccountListingFragment = new BankAccountListingFragment();
            bankAccountListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, bankAccountListingFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Registration"))) {
            RegistrationFragment registrationFragment = new RegistrationFragment();
            registrationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, registrationFragment, type);
            // The entry is named, but Registration Completion clears the whole stack instead of
            // popping to this name.
            ft.addToBackStack("Registration");
        } else if ((type.equals("Package Selection"))) {
            PackageSelectionFragment packageSelectionFragment = new PackageSelectionFragment();
            packageSelectionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packageSelectionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Registration Payment"))) {
            RegistrationPaymentFragment registrationPaymentFragment = new RegistrationPaymentFragment();
            registrationPaymentFragment.setArguments(data);
            ft.replace(R.id.mainFrame, registrationPaymentFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Registration Confirmation"))) {
            RegistrationConfirmationFragment registrationConfirmationFragment = new RegistrationConfirmationFragment();
            registrationConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, registrationConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Registration Completion"))) {
            // Popping with a null name and the inclusive flag clears the whole stack. Back from
            // the completion screen then leaves the registration steps entirely instead of
            // reopening payment or confirmation.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            RegistrationCompletionFragment registrationCompletionFragment = new RegistrationCompletionFragment();
            registrationCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, registrationCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Pin Registration"))) {
            PinRegistrationFragment pinRegistrationFragment = new PinRegistrationFragment();
            pinRegistrationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, pinRegistrationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Public Registration Verification"))) {
            PublicRegistrationConfirmationFragment publicRegisterConfirmationFragment = new PublicRegistrationConfirmationFragment();
            publicRegisterConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, publicRegisterConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Public Registration Completion"))) {
            // This is the same full clear as Registration Completion, so none of the public
            // registration steps remain reachable with Back.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PublicRegistrationCompletionFragment publicRegistrationCompletionFragment = new PublicRegistrationCompletionFragment();
            publicRegistrationCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, publicRegistrationCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Pin Purchase"))) {
            PackagePinPurchaseFragment packagePinPurchaseFragment = new PackagePinPurchaseFragment();
            packagePinPurchaseFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchaseFragment, type);
            // This name is the pop target for Package Pin Purchase Completion. Renaming one
            // without the other leaves that pop matching nothing.
            ft.addToBackStack("Package Pin Purchase");
        } else if ((type.equals("Package Pin Purchase Payment"))) {
            PackagePinPurchasePaymentFragment packagePinPurchasePaymentFragment = new PackagePinPurchasePaymentFragment();
            packagePinPurchasePaymentFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchasePaymentFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Pin Purchase Confirmation"))) {
            PackagePinPurchaseConfirmationFragment packagePinPurchasePaymentFragment = new PackagePinPurchaseConfirmationFragment();
            packagePinPurchasePaymentFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchasePaymentFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Pin Purchase Completion"))) {
            // POP_BACK_STACK_INCLUSIVE removes the entry named "Package Pin Purchase" and every
            // entry above it, so Back from the completion screen cannot reach the payment or
            // confirmation steps. That name is in the clear list, so its entry is normally the
            // bottom of the stack and this pop empties it. For example, Package Pin Purchase,
            // Payment and Confirmation are all removed, and then Completion is pushed alone. A
            // name that is not on the stack pops nothing, and the completion screen is pushed on
            // top of whatever is there.
            getSupportFragmentManager().popBackStackImmediate("Package Pin Purchase", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PackagePinPurchaseCompletionFragment packagePinPurchaseCompletionFragment = new PackagePinPurchaseCompletionFragment();
            packagePinPurchaseCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchaseCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Pin Listing"))) {
            PinListingFragment pinListingFragment = new PinListingFragment();
            pinListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, pinListingFragment, type);
            // This name is the pop target for Pin Transfer Completion and must stay in step with
            // it.
            ft.addToBackStack("Pin Listing");
        } else if ((type.equals("Pin Transfer Verification"))) {
            PinTransferVerificationFragment pinTransferVerificationFragment = new PinTransferVerificationFragment();
            pinTransferVerificationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, pinTransferVerificationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Pin Transfer Confirmation"))) {
            PinTransferConfirmationFragment pinTransferConfirmationFragment = new PinTransferConfirmationFragment();
            pinTransferConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, pinTransferConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Pin Transfer Completion"))) {
            // This pops back to and including the "Pin Listing" entry, removing the listing and
            // both transfer steps. Back from the completion screen therefore skips past the
            // listing as well.
            getSupportFragmentManager().popBackStackImmediate("Pin Listing", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PinTransferCompletionFragment pinTransferCompletionFragment = new PinTransferCompletionFragment();
            pinTransferCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, pinTransferCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Invoice"))) {
            InvoiceFragment invoiceFragment = new InvoiceFragment();
            invoiceFragment.setArguments(data);
            ft.replace(R.id.mainFrame, invoiceFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Invoice Details"))) {
            InvoiceDetailsFragment invoiceDetailsFragment = new InvoiceDetailsFragment();
            invoiceDetailsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, invoiceDetailsFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Sponsor Diagram"))) {
            SponsorDiagramFragment sponsorDiagramFragment = new SponsorDiagramFragment();
            sponsorDiagramFragment.setArguments(data);
            ft.replace(R.id.mainFrame, sponsorDiagramFragment, type);
            ft.addToBackStack("Sponsor Diagram");
        } else if ((type.equals("Placement Diagram"))) {
            PlacementDiagramFragment placementDiagramFragment = new PlacementDiagramFragment();
            placementDiagramFragment.setArguments(data);
            ft.replace(R.id.mainFrame, placementDiagramFragment, type);
            ft.addToBackStack("Placement Diagram");
        } else if ((type.equals("Diagram Registration"))) {
            DiagramRegistrationFragment diagramRegistrationFragment = new DiagramRegistrationFragment();
            diagramRegistrationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, diagramRegistrationFragment, type);
            // Diagram Registration is not in the clear list, so it is pushed on top of the
            // existing stack.
            ft.addToBackStack("Diagram Registration");
        } else if ((type.equals("Sponsor Bonus"))) {
            SponsorBonusFragment sponsorBonusFragment = new SponsorBonusFragment();
            sponsorBonusFragment.setArguments(data);
            ft.replace(R.id.mainFrame, sponsorBonusFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Placement Bonus"))) {
            PlacementBonusFragment placementBonusFragment = new PlacementBonusFragment();
            placementBonusFragment.setArguments(data);
            ft.replace(R.id.mainFrame, placementBonusFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Daily Dividend"))) {
            DailyDividendFragment dailyDividendFragment = new DailyDividendFragment();
            dailyDividendFragment.setArguments(data);
            ft.replace(R.id.mainFrame, dailyDividendFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Water Bucket Bonus"))) {
            WaterBucketBonusFragment waterBucketBonusFragment = new WaterBucketBonusFragment();
            waterBucketBonusFragment.setArguments(data);
            ft.replace(R.id.mainFrame, waterBucketBonusFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Goldmine Bonus"))) {
            GoldmineBonusFragment goldmineBonusFragment = new GoldmineBonusFragment();
            goldmineBonusFragment.setArguments(data);
            ft.replace(R.id.mainFrame, goldmineBonusFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Reentry"))) {
            ReentryFragment reentryFragment = new ReentryFragment();
            reentryFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryFragment, type);
            // This name is the pop target for Reentry Completion.
            ft.addToBackStack("Reentry");
        } else if ((type.equals("Reentry By Package"))) {
            ReentryByPackageFragment reentryByPackageFragment = new ReentryByPackageFragment();
            reentryByPackageFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryByPackageFragment, type);
            // This name differs from "Reentry", so the Reentry Completion pop never matches this
            // entry.
            ft.addToBackStack("Reentry By Package");
        } else if ((type.equals("Reentry Payment"))) {
            ReentryPaymentFragment reentryPaymentFragment = new ReentryPaymentFragment();
            reentryPaymentFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryPaymentFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Reentry Confirmation"))) {
            ReentryConfirmationFragment reentryConfirmationFragment = new ReentryConfirmationFragment();
            reentryConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Reentry Completion"))) {
            // This pops to and including the entry named exactly "Reentry", dropping the reentry,
            // payment and confirmation screens. An entry named "Reentry By Package" does not match
            // this name.
            getSupportFragmentManager().popBackStackImmediate("Reentry", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ReentryCompletionFragment reentryCompletionFragment = new ReentryCompletionFragment();
            reentryCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Top Up Units"))) {
            TopUpUnitsFragment topUpUnitsFragment = new TopUpUnitsFragment();
            topUpUnitsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, topUpUnitsFragment, type);
            // This name is the pop target for Top Up Units Completion.
            ft.addToBackStack("Top Up Units");
        } else if ((type.equals("Top Up Units Payment"))) {
            TopUpUnitsPaymentFragment topUpUnitsPaymentFragment = new TopUpUnitsPaymentFragment();
            topUpUnitsPaymentFragment.setArguments(data);
            ft.replace(R.id.mainFrame, topUpUnitsPaymentFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Top Up Units Confirmation"))) {
            TopUpUnitsConfirmationFragment topUpUnitsConfirmationFragment = new TopUpUnitsConfirmationFragment();
            topUpUnitsConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, topUpUnitsConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Top Up Units Completion"))) {
            // This pops to and including "Top Up Units", so Back from the completion screen cannot
            // reach the payment or confirmation steps.
            getSupportFragmentManager().popBackStackImmediate("Top Up Units", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            TopUpUnitsCompletionFragment topUpUnitsCompletionFragment = new TopUpUnitsCompletionFragment();
            topUpUnitsCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, topUpUnitsCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Portfolio"))) {
            PortfolioFragment portfolioFragment = new PortfolioFragment();
            portfolioFragment.setArguments(data);
            ft.replace(R.id.mainFrame, portfolioFragment, type);
            // This name is the pop target for Package Redemption Completion, which removes the
            // redemption screens stacked above it.
            ft.addToBackStack("Portfolio");
        } else if ((type.equals("Package Redemption"))) {
            PackageRedemptionFragment packageRedemptionFragment = new PackageRedemptionFragment();
            packageRedemptionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packageRedemptionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Redemption Confirmation"))) {
            PackageRedemptionConfirmationFragment packageRedemptionConfirmationFragment = new PackageRedemptionConfirmationFragment();
            packageRedemptionConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packageRedemptionConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Redemption Completion"))) {
            // The redemption steps have no named entry of their own. This pops to and including
            // "Portfolio", which sits below Package Redemption and its confirmation, so all three
            // are removed.
            getSupportFragmentManager().popBackStackImmediate("Portfolio", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PackageRedemptionCompletionFragment packageRedemptionCompletionFragment = new PackageRedemptionCompletionFragment();
            packageRedemptionCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packageRedemptionCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Redemption Listing"))) {
            PackageRedemptionListingFragment packageRedemptionListingFragment = new PackageRedemptionListingFragment();
            packageRedemptionListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packageRedemptionListingFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Currency Exchange Rate"))) {
            CurrencyExchangeRateFragment currencyExchangeRateFragment = new CurrencyExchangeRateFragment();
            currencyExchangeRateFragment.setArguments(data);
            ft.replace(R.id.mainFrame, currencyExchangeRateFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Certificate"))) {
            CertificateFragment certificateFragment = new CertificateFragment();
            certificateFragment.setArguments(data);
            ft.replace(R.id.mainFrame, certificateFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("View Certificate"))) {
            ViewCertificateFragment viewCertificateFragment = new ViewCertificateFragment();
            viewCertificateFragment.setArguments(data);
            ft.replace(R.id.mainFrame, viewCertificateFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Transition"))) {
            WalletTransitionFragment walletTransitionFragment = new WalletTransitionFragment();
            walletTransitionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransitionFragment, type);
            // The wallet sub-screens pop down to this entry with flag 0, which keeps it. Because
            // it is in the clear list, the stack is emptied before this entry is added, so it sits
            // at the bottom.
            ft.addToBackStack("Wallet Transition");
        } else if ((type.equals("Wallet Transaction History"))) {
            // Flag 0 is not inclusive. It pops only the entries above the one named "Wallet
            // Transition" and keeps that entry, so this screen sits directly above the wallet menu
            // and Back returns there. For example, a stack of Wallet Transition, Wallet Withdrawal
            // and Wallet Withdrawal Confirmation shrinks to Wallet Transition, and then this
            // screen is pushed on top. If no entry has that name, nothing is popped. The count
            // check only skips the call when the stack is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletTransactionHistoryFragment walletTransactionHistoryFragment = new WalletTransactionHistoryFragment();
            walletTransactionHistoryFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransactionHistoryFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Transfer Credits"))) {
            // This is the same non-inclusive pop as for Wallet Transaction History. The Wallet
            // Transition entry stays and everything above it is removed before this form is
            // pushed.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletTransferCreditsFragment walletTransferCreditsFragment = new WalletTransferCreditsFragment();
            walletTransferCreditsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransferCreditsFragment, type);
            // This name is the pop target for Wallet Transfer Credits Completion.
            ft.addToBackStack("Wallet Transfer Credits");
        } else if ((type.equals("Wallet Transfer Credits Confirmation"))) {
            WalletTransferCreditsConfirmationFragment walletTransferCreditsConfirmationFragment = new WalletTransferCreditsConfirmationFragment();
            walletTransferCreditsConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransferCreditsConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Transfer Credits Completion"))) {
            // The inclusive pop of "Wallet Transfer Credits" removes the transfer form and its
            // confirmation. The Wallet Transition entry below them stays, so Back from the
            // completion screen returns to the wallet menu.
            getSupportFragmentManager().popBackStackImmediate("Wallet Transfer Credits", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            WalletTransferCreditsCompletionFragment walletTransferCreditsCompletionFragment = new WalletTransferCreditsCompletionFragment();
            walletTransferCreditsCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransferCreditsCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Withdrawal"))) {
            // This uses the same non-inclusive pop down to the wallet menu entry, so an unfinished
            // wallet flow left above it is discarded.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletWithdrawalFragment walletWithdrawalFragment = new WalletWithdrawalFragment();
            walletWithdrawalFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalFragment, type);
            // This name is the pop target for Wallet Withdrawal Completion.
            ft.addToBackStack("Wallet Withdrawal");
        } else if ((type.equals("Wallet Withdrawal Confirmation"))) {
            WalletWithdrawalConfirmationFragment walletWithdrawalConfirmationFragment = new WalletWithdrawalConfirmationFragment();
            walletWithdrawalConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Withdrawal Completion"))) {
            // The inclusive pop removes the withdrawal form and its confirmation. The Wallet
            // Transition entry below them is kept.
            getSupportFragmentManager().popBackStackImmediate("Wallet Withdrawal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            WalletWithdrawalCompletionFragment walletWithdrawalCompletionFragment = new WalletWithdrawalCompletionFragment();
            walletWithdrawalCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Withdrawal Listing"))) {
            // This uses the same non-inclusive pop, so the listing always opens directly above the
            // Wallet Transition entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletWithdrawalListingFragment walletWithdrawalListingFragment = new WalletWithdrawalListingFragment();
            walletWithdrawalListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalListingFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Convert Credits"))) {
            // This uses the same non-inclusive pop down to the Wallet Transition entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletConvertCreditsFragment walletConvertCreditsFragment = new WalletConvertCreditsFragment();
            walletConvertCreditsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletConvertCreditsFragment, type);
            // This name is the pop target for Wallet Convert Credits Completion.
            ft.addToBackStack("Wallet Convert Credits");
        } else if ((type.equals("Wallet Convert Credits Completion"))) {
            // The inclusive pop removes the convert form, leaving the Wallet Transition entry
            // beneath the completion screen.
            getSupportFragmentManager().popBackStackImmediate("Wallet Convert Credits", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            WalletConvertCreditsCompletionFragment walletConvertCreditsCompletionFragment = new WalletConvertCreditsCompletionFragment();
            walletConvertCreditsCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletConvertCreditsCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Payment Gateway"))) {
            // This uses the same non-inclusive pop down to the Wallet Transition entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletPaymentGatewayFragment walletPaymentGatewayFragment = new WalletPaymentGatewayFragment();
            walletPaymentGatewayFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPaymentGatewayFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Purchase Credits BTC"))) {
            // This uses the same non-inclusive pop down to the Wallet Transition entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletPurchaseCreditsBTCFragment walletPurchaseCreditsBTCFragment = new WalletPurchaseCreditsBTCFragment();
            walletPurchaseCreditsBTCFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCFragment, type);
            ft.addToBackStack("Wallet Purchase Credits BTC");
        } else if ((type.equals("Wallet Purchase Credits BTC Confirmation"))) {
            WalletPurchaseCreditsBTCConfirmationFragment walletPurchaseCreditsBTCConfirmationFragment = new WalletPurchaseCreditsBTCConfirmationFragment();
            walletPurchaseCreditsBTCConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Purchase Credits BTC Listing"))) {
            // This uses the same non-inclusive pop down to the Wallet Transition entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = new WalletPurchaseCreditsBTCListingFragment();
            walletPurchaseCreditsBTCListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCListingFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Purchase Credits BTC View Picture"))) {
            WalletPurchaseCreditsBTCViewPictureFragment walletPurchaseCreditsBTCViewPictureFragment = new WalletPurchaseCreditsBTCViewPictureFragment();
            walletPurchaseCreditsBTCViewPictureFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCViewPictureFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("News"))) {
            NewsFragment newsFragment = new NewsFragment();
            newsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, newsFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("News Details"))) {
            NewsDetailsFragment newsDetailsFragment = new NewsDetailsFragment();
            newsDetailsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, newsDetailsFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Support"))) {
            SupportFragment supportFragment = new SupportFragment();
            supportFragment.setArguments(data);
            ft.replace(R.id.mainFrame, supportFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Inbox"))) {
            InboxFragment inboxFragment = new InboxFragment();
            inboxFragment.setArguments(data);
            ft.replace(R.id.mainFrame, inboxFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Inbox Details"))) {
            InboxDetailsFragment inboxDetailsFragment = new InboxDetailsFragment();
            inboxDetailsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, inboxDetailsFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Downloads"))) {
            DownloadsFragment downloadsFragment = new DownloadsFragment();
            downloadsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, downloadsFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Language"))) {
            LanguageFragment languageFragment = new LanguageFragment();
            languageFragment.setArguments(data);
            ft.replace(R.id.mainFrame, languageFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("About"))) {
            AboutFragment aboutFragment = new AboutFragment();
            aboutFragment.setArguments(data);
            ft.replace(R.id.mainFrame, aboutFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Search"))) {
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setArguments(data);
            ft.replace(R.id.mainFrame, searchFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Bulletin"))) {
            BulletinFragment bulletinFragment = new BulletinFragment();
            bulletinFragment.setArguments(data);
            ft.replace(R.id.mainFrame, bulletinFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Bulletin Details"))) {
            BulletinDetailsFragment bulletinDetailsFragment = new BulletinDetailsFragment();
            bulletinDetailsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, bulletinDetailsFragment, type);
            ft.addToBackStack(null);
        }
        // commit() is asynchronous, so the replace runs later on the main thread. This call and
        // popBackStackImmediate both throw IllegalStateException if they run after the activity's
        // state has been saved. The commit happens even when no branch matched.
        ft.commit();
    }
}
