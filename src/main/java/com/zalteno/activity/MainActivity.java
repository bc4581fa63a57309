/*
 * Hosts the signed-in screens as fragments swapped into one content frame, each keyed by a
 * screen-type string. callFragment stores that string in the application as the current view and
 * also uses it as the fragment tag. The routers for back presses, activity and permission results,
 * web-service listeners and the date picker read the string back and look up that tag, so the two
 * must match exactly. Drawer rows call callFragment, and the account restriction flag decides
 * which rows are visible. callWebservice builds one CurlWebService per request; its listeners
 * forward results to the current fragment, clear its isProcessing flag, refresh the session
 * timeout and show dialogs.
 */
package com.zalteno.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.util.NetworkConnection;

import de.quist.app.errorreporter.ExceptionReporter;
import android.util.Log;
import com.zalteno.fragment.AddBankAccountFragment;
import com.zalteno.fragment.DiagramRegistrationFragment;
import com.zalteno.fragment.EditProfileFragment;
import com.zalteno.fragment.InboxDetailsFragment;
import com.zalteno.fragment.PackagePinPurchaseFragment;
import com.zalteno.fragment.PackagePinPurchasePaymentFragment;
import com.zalteno.fragment.PasswordMaintainFragment;
import com.zalteno.fragment.PinRegistrationFragment;
import com.zalteno.fragment.PinTransferConfirmationFragment;
import com.zalteno.fragment.PinTransferVerificationFragment;
import com.zalteno.fragment.ReentryByPackageFragment;
import com.zalteno.fragment.ReentryFragment;
import com.zalteno.fragment.RegistrationFragment;
import com.zalteno.fragment.RegistrationPaymentFragment;
import com.zalteno.fragment.SearchFragment;
import com.zalteno.fragment.SupportFragment;
import com.zalteno.fragment.TopUpUnitsFragment;
import com.zalteno.fragment.TopUpUnitsPaymentFragment;
import com.zalteno.fragment.WalletConvertCreditsFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCFragment;
import com.zalteno.fragment.WalletTransferCreditsFragment;
import com.zalteno.fragment.WalletWithdrawalFragment;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import com.zalteno.fragment.DownloadsFragment;
import com.zalteno.fragment.NewsDetailsFragment;
import com.zalteno.fragment.ViewCertificateFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCListingFragment;
import com.zalteno.util.General;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import android.support.v4.app.FragmentTransaction;
import com.zalteno.fragment.AboutFragment;
import com.zalteno.fragment.BankAccountListingFragment;
import com.zalteno.fragment.BulletinDetailsFragment;
import com.zalteno.fragment.BulletinFragment;
import com.zalteno.fragment.CertificateFragment;
import com.zalteno.fragment.CurrencyExchangeRateFragment;
import com.zalteno.fragment.DailyDividendFragment;
import com.zalteno.fragment.DashboardFragment;
import com.zalteno.fragment.GoldmineBonusFragment;
import com.zalteno.fragment.InboxFragment;
import com.zalteno.fragment.InvoiceDetailsFragment;
import com.zalteno.fragment.InvoiceFragment;
import com.zalteno.fragment.LanguageFragment;
import com.zalteno.fragment.NewsFragment;
import com.zalteno.fragment.PackagePinPurchaseCompletionFragment;
import com.zalteno.fragment.PackagePinPurchaseConfirmationFragment;
import com.zalteno.fragment.PackageRedemptionCompletionFragment;
import com.zalteno.fragment.PackageRedemptionConfirmationFragment;
import com.zalteno.fragment.PackageRedemptionFragment;
import com.zalteno.fragment.PackageRedemptionListingFragment;
import com.zalteno.fragment.PackageSelectionFragment;
import com.zalteno.fragment.PinListingFragment;
import com.zalteno.fragment.PinTransferCompletionFragment;
import com.zalteno.fragment.PlacementBonusFragment;
import com.zalteno.fragment.PlacementDiagramFragment;
import com.zalteno.fragment.PortfolioFragment;
import com.zalteno.fragment.PublicRegistrationCompletionFragment;
import com.zalteno.fragment.PublicRegistrationConfirmationFragment;
import com.zalteno.fragment.ReentryCompletionFragment;
import com.zalteno.fragment.ReentryConfirmationFragment;
import com.zalteno.fragment.ReentryPaymentFragment;
import com.zalteno.fragment.RegistrationCompletionFragment;
import com.zalteno.fragment.RegistrationConfirmationFragment;
import com.zalteno.fragment.SponsorBonusFragment;
import com.zalteno.fragment.SponsorDiagramFragment;
import com.zalteno.fragment.TopUpUnitsCompletionFragment;
import com.zalteno.fragment.TopUpUnitsConfirmationFragment;
import com.zalteno.fragment.WalletConvertCreditsCompletionFragment;
import com.zalteno.fragment.WalletPaymentGatewayFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCConfirmationFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCViewPictureFragment;
import com.zalteno.fragment.WalletTransactionHistoryFragment;
import com.zalteno.fragment.WalletTransferCreditsCompletionFragment;
import com.zalteno.fragment.WalletTransferCreditsConfirmationFragment;
import com.zalteno.fragment.WalletTransitionFragment;
import com.zalteno.fragment.WalletWithdrawalCompletionFragment;
import com.zalteno.fragment.WalletWithdrawalConfirmationFragment;
import com.zalteno.fragment.WalletWithdrawalListingFragment;
import com.zalteno.fragment.WaterBucketBonusFragment;
import com.zalteno.model.CurlResponse;
import com.zalteno.util.CurlWebService;
import java.util.Map;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.DatePicker;
import com.zalteno.util.DateTimeFormatting;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    private LinearLayout aboutRow;
    private LinearLayout addBankAccountRow;
    /**
     * Shared application object, cast in onCreate. It holds the current-view string that every
     * router compares against, the session and client IDs, the language parser used for every
     * label and dialog button, and the session timeout that the failure listeners refresh.
     */
    private ZalteNoApplication application;
    private LinearLayout bankAccountListingRow;
    private LinearLayout bonusProgramSection;
    private LinearLayout certificateRow;
    private LinearLayout changeLoginPasswordRow;
    private LinearLayout changeTransactionPasswordRow;
    /**
     * Bound to the R.id.wallets_list view rather than to a clickable drawer row. setupLeftDrawer
     * attaches no listener to it, and displayHideLeftDrawer never changes its visibility.
     */
    public LinearLayout creditWalletsRow;
    public LinearLayout creditsSection;
    private LinearLayout dailyDividendRow;
    private LinearLayout dashboardRow;
    /**
     * Toolbar logo image. setLogo picks its drawable from the application's language, so this
     * field must be assigned before setLogo runs in onCreate.
     */
    public ImageView dbLogo;
    private LinearLayout diagramSection;
    private LinearLayout downloadRow;
    /**
     * Drawer container. Every row click closes it, and onSupportNavigateUp opens it on the
     * Dashboard; both always target leftDrawer as the drawer child.
     */
    public DrawerLayout drawer;
    private LinearLayout editProfileRow;
    private LinearLayout exchangeRateRow;
    /**
     * Frame animation taken from the loading image's background. It is started once in onCreate
     * and keeps running while the dialog is hidden and shown again, so nothing in this class
     * restarts or stops it.
     */
    private AnimationDrawable frameAnimation;
    private LinearLayout goldmineBonusRow;
    private LinearLayout inboxRow;
    private LinearLayout invoiceRow;
    private LinearLayout languageRow;
    public RelativeLayout leftDrawer;
    /**
     * Single loading dialog reused for every request. displayLoadingDialog and
     * dismissLoadingDialog both check isShowing, so repeated calls neither stack a second dialog
     * nor dismiss one that is not shown.
     */
    private Dialog loadingDialog;
    private LinearLayout logoutRow;
    private LinearLayout myAccountSection;
    private LinearLayout newsRow;
    public LinearLayout packagePinPurchaseRow;
    private LinearLayout pinListingRow;
    public LinearLayout pinRegistrationRow;
    private LinearLayout placementBonusRow;
    private LinearLayout placementDiagramRow;
    public LinearLayout portfolioRow;
    private LinearLayout purchaseSection;
    public LinearLayout redemptionListingRow;
    /**
     * Spelled as the layout ID it is bound to in onCreate; renaming the field alone does not
     * affect the view lookup.
     */
    public LinearLayout reentryByPacakageRow;
    public LinearLayout reentryRow;
    public LinearLayout registrationRow;
    private LinearLayout sponsorBonusRow;
    private LinearLayout sponsorDiagramRow;
    private LinearLayout supportRow;
    /**
     * Output URI handed to the camera app by openCamera. The capture intent writes the photo to
     * this URI, so onActivityResult reads the file from here for result code 1. It then clears the
     * field, whether the capture succeeded or not, so a later result never reuses an old path.
     */
    public Uri takePhotoUri;
    private Toolbar toolbar;
    private LinearLayout topUpPortfolioSection;
    private LinearLayout topUpUnitsCreditsRow;
    public TextView userDisplayName;
    private LinearLayout waterBucketBonusRow;
    /**
     * Log tag built from the runtime class name, so a subclass would log under its own name.
     */
    private String tag = getClass().getSimpleName();
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    /**
     * Guard that turns several session-expired responses arriving in a row into a single dialog.
     * Only that dialog's OK or cancel handler resets it to false.
     */
    private boolean isSessionExpiredDialogShown = false;

    /**
     * Builds the screen. It registers error reporting, inflates the layout, fills the drawer
     * labels from the language parser, binds the views, builds the loading dialog, wires the
     * drawer and opens the Dashboard. Order matters: application must be set before error
     * reporting and the labels, and every view field must be set before setupLeftDrawer
     * dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate because the error-reporter registration just below
        // already needs the client and session IDs from it.
        application = (ZalteNoApplication) getApplication();
        // The numeric client ID becomes a string through concatenation with an empty string. An
        // empty session ID is reported as "0", so the reporter always receives a non-empty session
        // value even before sign-in data exists.
        ExceptionReporter.register(this, application.getClientID() + "", "",
                application.getSessionID().equals("") ? "0" : application.getSessionID());

        super.onCreate(savedInstanceState);
        // Every findViewById call below depends on this layout. The label texts that follow come
        // from the language parser by message key, not from string resources. They therefore
        // reflect the language the application holds when the activity is created. The keys are
        // opaque IDs that must match the parser's tables.
        setContentView(R.layout.activity_main);

        ((TextView) findViewById(R.id.tv_welcome)).setText(application.languageParser.getText("M00806"));

        ((TextView) findViewById(R.id.dashboardLabel)).setText(application.languageParser.getText("M00717"));
        ((TextView) findViewById(R.id.myAccountLabel)).setText(application.languageParser.getText("M00532"));
        ((TextView) findViewById(R.id.editProfileLabel)).setText(application.languageParser.getText("M00020"));
        ((TextView) findViewById(R.id.changeLoginPasswordLabel)).setText(application.languageParser.getText("M00021"));
        ((TextView) findViewById(R.id.changeTransactionPasswordLabel)).setText(application.languageParser.getText("M01214"));
        ((TextView) findViewById(R.id.addBankAccountLabel)).setText(application.languageParser.getText("M00614"));
        ((TextView) findViewById(R.id.bankAccountListingLabel)).setText(application.languageParser.getText("M00615"));
        ((TextView) findViewById(R.id.purchaseLabel)).setText(application.languageParser.getText("M00042"));
        ((TextView) findViewById(R.id.registrationLabel)).setText(application.languageParser.getText("M00046"));
        ((TextView) findViewById(R.id.pinRegistrationLabel)).setText(application.languageParser.getText("M00301"));
        ((TextView) findViewById(R.id.packagePinPurchaseLabel)).setText(application.languageParser.getText("M00044"));
        ((TextView) findViewById(R.id.pinListingLabel)).setText(application.languageParser.getText("M00045"));
        ((TextView) findViewById(R.id.invoiceLabel)).setText(application.languageParser.getText("M00047"));
        ((TextView) findViewById(R.id.diagramLabel)).setText(application.languageParser.getText("M00571"));
        ((TextView) findViewById(R.id.sponsorDiagramLabel)).setText(application.languageParser.getText("M01167"));
        ((TextView) findViewById(R.id.placementDiagramLabel)).setText(application.languageParser.getText("M01168"));
        ((TextView) findViewById(R.id.bonusProgramLabel)).setText(application.languageParser.getText("M00572"));
        ((TextView) findViewById(R.id.sponsorBonusLabel)).setText(application.languageParser.getText("M00223"));
        ((TextView) findViewById(R.id.placementBonusLabel)).setText(application.languageParser.getText("M01164"));
        ((TextView) findViewById(R.id.dailyDividendLabel)).setText(application.languageParser.getText("M01161"));
        ((TextView) findViewById(R.id.waterBucketBonusLabel)).setText(application.languageParser.getText("M00640"));
        ((TextView) findViewById(R.id.goldmineBonusLabel)).setText(application.languageParser.getText("M01255"));
        ((TextView) findViewById(R.id.topUpPortfolioLabel)).setText(application.languageParser.getText("M00925"));
        ((TextView) findViewById(R.id.reentryLabel)).setText(application.languageParser.getText("M00041"));
        ((TextView) findViewById(R.id.reentryByPacakageLabel)).setText(application.languageParser.getText("M01266"));
        ((TextView) findViewById(R.id.topUpUnitsCreditsLabel)).setText(application.languageParser.getText("M00533"));
        ((TextView) findViewById(R.id.portfolioLabel)).setText(application.languageParser.getText("M01169"));
        ((TextView) findViewById(R.id.redemptionListingLabel)).setText(application.languageParser.getText("M01160"));
        ((TextView) findViewById(R.id.exchangeRateLabel)).setText(application.languageParser.getText("M00325"));
        ((TextView) findViewById(R.id.certificateLabel)).setText(application.languageParser.getText("M01300"));
        ((TextView) findViewById(R.id.creditsLabel)).setText(application.languageParser.getText("M00573"));
        ((TextView) findViewById(R.id.newsLabel)).setText(application.languageParser.getText("M00574"));
        ((TextView) findViewById(R.id.supportLabel)).setText(application.languageParser.getText("M00408"));
        ((TextView) findViewById(R.id.inboxLabel)).setText(application.languageParser.getText("M00010"));
        ((TextView) findViewById(R.id.downloadLabel)).setText(application.languageParser.getText("M00575"));
        ((TextView) findViewById(R.id.languageLabel)).setText(application.languageParser.getText("M00404"));
        ((TextView) findViewById(R.id.aboutLabel)).setText(application.languageParser.getText("M01418"));
        ((TextView) findViewById(R.id.logoutLabel)).setText(application.languageParser.getText("M00011"));

        // From here the drawer, toolbar and every row view are bound. All of these fields must be
        // set before setupLeftDrawer runs, because it calls setOnClickListener on each one and a
        // missing view would throw a NullPointerException there.
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar as the support action bar is what routes its up button to
        // onSupportNavigateUp.
        setSupportActionBar(toolbar);
        dbLogo = (ImageView) findViewById(R.id.logo);
        // Depends on both dbLogo, bound on the line above, and application, set at the top of this
        // method.
        setLogo();

        userDisplayName = (TextView) findViewById(R.id.userDisplayName);
        // Rows and section containers that setupLeftDrawer wires and displayHideLeftDrawer later
        // shows or hides. Every ID must exist in activity_main; otherwise the field stays null and
        // the failure only appears later, inside setupLeftDrawer.
        dashboardRow = (LinearLayout) findViewById(R.id.dashboardRow);
        myAccountSection = (LinearLayout) findViewById(R.id.myAccountSection);
        editProfileRow = (LinearLayout) findViewById(R.id.editProfileRow);
        changeLoginPasswordRow = (LinearLayout) findViewById(R.id.changeLoginPasswordRow);
        changeTransactionPasswordRow = (LinearLayout) findViewById(R.id.changeTransactionPasswordRow);
        addBankAccountRow = (LinearLayout) findViewById(R.id.addBankAccountRow);
        bankAccountListingRow = (LinearLayout) findViewById(R.id.bankAccountListingRow);
        purchaseSection = (LinearLayout) findViewById(R.id.purchaseSection);
        registrationRow = (LinearLayout) findViewById(R.id.registrationRow);
        pinRegistrationRow = (LinearLayout) findViewById(R.id.pinRegistrationRow);
        packagePinPurchaseRow = (LinearLayout) findViewById(R.id.packagePinPurchaseRow);
        pinListingRow = (LinearLayout) findViewById(R.id.pinListingRow);
        invoiceRow = (LinearLayout) findViewById(R.id.invoiceRow);
        diagramSection = (LinearLayout) findViewById(R.id.diagramSection);
        sponsorDiagramRow = (LinearLayout) findViewById(R.id.sponsorDiagramRow);
        placementDiagramRow = (LinearLayout) findViewById(R.id.placementDiagramRow);
        bonusProgramSection = (LinearLayout) findViewById(R.id.bonusProgramSection);
        sponsorBonusRow = (LinearLayout) findViewById(R.id.sponsorBonusRow);
        placementBonusRow = (LinearLayout) findViewById(R.id.placementBonusRow);
        dailyDividendRow = (LinearLayout) findViewById(R.id.dailyDividendRow);
        waterBucketBonusRow = (LinearLayout) findViewById(R.id.waterBucketBonusRow);
        goldmineBonusRow = (LinearLayout) findViewById(R.id.goldmineBonusRow);
        topUpPortfolioSection = (LinearLayout) findViewById(R.id.topUpPortfolioSection);
        reentryRow = (LinearLayout) findViewById(R.id.reentryRow);
        reentryByPacakageRow = (LinearLayout) findViewById(R.id.reentryByPacakageRow);
        topUpUnitsCreditsRow = (LinearLayout) findViewById(R.id.topUpUnitsCreditsRow);
        portfolioRow = (LinearLayout) findViewById(R.id.portfolioRow);
        redemptionListingRow = (LinearLayout) findViewById(R.id.redemptionListingRow);
        exchangeRateRow = (LinearLayout) findViewById(R.id.exchangeRateRow);
        certificateRow = (LinearLayout) findViewById(R.id.certificateRow);
        creditsSection = (LinearLayout) findViewById(R.id.creditsSection);
        creditWalletsRow = (LinearLayout) findViewById(R.id.wallets_list);
        newsRow = (LinearLayout) findViewById(R.id.newsRow);
        supportRow = (LinearLayout) findViewById(R.id.supportRow);
        inboxRow = (LinearLayout) findViewById(R.id.inboxRow);
        downloadRow = (LinearLayout) findViewById(R.id.downloadRow);
        languageRow = (LinearLayout) findViewById(R.id.languageRow);
        aboutRow = (LinearLayout) findViewById(R.id.aboutRow);
        logoutRow = (LinearLayout) findViewById(R.id.logoutRow);

        // The loading dialog is built once here and then reused. It has no title bar and cannot be
        // cancelled by a back press or an outside touch, so only dismissLoadingDialog closes it.
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        // Inflated with a null parent, so no parent layout parameters apply until the view becomes
        // the dialog's content.
        LinearLayout loadingDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more, null, false);
        ImageView loadingImage = (ImageView) loadingDialogLayout.findViewById(R.id.loadingImage);
        // The cast requires the loadingImage background in loading_more to be an
        // AnimationDrawable. Any other drawable type there throws a ClassCastException at startup,
        // before the first screen appears.
        frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
        loadingDialog.setContentView(loadingDialogLayout);
        // A transparent window background leaves only the animated image visible over the current
        // screen.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Only onDrawerOpened does any work. The other three callbacks are required by the
        // interface and are left empty.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Moves the drawer to the end of its parent's child order, so it draws above the
                // content frame while it is open.
                leftDrawer.bringToFront();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Attaches the row listeners and applies row visibility. It must run after every row field
        // has been bound above.
        setupLeftDrawer();

        ZalteNoApplication application = this.application;
        // The first screen is the Dashboard. Its branch in callFragment adds no back-stack entry,
        // so it becomes the base screen, and a back press on it leaves the activity.
        callFragment("Dashboard", null);
    }


	/** Hides the soft keyboard of the fragment currently shown before going back. */
	@Override
	public void onBackPressed() {
		// Only the form screens listed below have their keyboard hidden. Any other current view
		// goes straight to the default back handling. This method never updates the application's
		// current-view string.
		Log.i(tag, "onBackPressed()");

		// Each branch looks up the fragment under the same string that callFragment used as its
		// tag. The lookup can return null because callFragment stores the new type before its
		// committed transaction has run, which is why every branch keeps the null check.
		if(application.getCurrentViewFragment().equals("Edit Profile")) {
			EditProfileFragment editProfileFragment = (EditProfileFragment) getSupportFragmentManager().findFragmentByTag("Edit Profile");
			if(editProfileFragment != null) {
				editProfileFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Password Maintain")) {
			// Password Maintain hosts both the login-password form and the transaction-password
			// form, so either section's keyboard is hidden through the same fragment.
			PasswordMaintainFragment passwordMaintainFragment = (PasswordMaintainFragment) getSupportFragmentManager().findFragmentByTag("Password Maintain");
			if(passwordMaintainFragment != null) {
				passwordMaintainFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Add Bank Account")) {
			AddBankAccountFragment addBankAccountFragment = (AddBankAccountFragment) getSupportFragmentManager().findFragmentByTag("Add Bank Account");
			if(addBankAccountFragment != null) {
				addBankAccountFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Registration")) {
			RegistrationFragment registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("Registration");
			if(registrationFragment != null) {
				registrationFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Registration Payment")) {
			RegistrationPaymentFragment registrationPaymentFragment = (RegistrationPaymentFragment) getSupportFragmentManager().findFragmentByTag("Registration Payment");
			if(registrationPaymentFragment != null) {
				registrationPaymentFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Pin Registration")) {
			PinRegistrationFragment pinRegistrationFragment = (PinRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Pin Registration");
			if(pinRegistrationFragment != null) {
				pinRegistrationFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Package Pin Purchase")) {
			PackagePinPurchaseFragment packagePinPurchaseFragment = (PackagePinPurchaseFragment) getSupportFragmentManager().findFragmentByTag("Package Pin Purchase");
			if(packagePinPurchaseFragment != null) {
				packagePinPurchaseFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Package Pin Purchase Payment")) {
			PackagePinPurchasePaymentFragment packagePinPurchasePaymentFragment = (PackagePinPurchasePaymentFragment) getSupportFragmentManager().findFragmentByTag("Package Pin Purchase Payment");
			if(packagePinPurchasePaymentFragment != null) {
				packagePinPurchasePaymentFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Pin Transfer Verification")) {
			PinTransferVerificationFragment pinTransferVerificationFragment = (PinTransferVerificationFragment) getSupportFragmentManager().findFragmentByTag("Pin Transfer Verification");
			if(pinTransferVerificationFragment != null) {
				pinTransferVerificationFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Pin Transfer Confirmation")) {
			PinTransferConfirmationFragment pinTransferConfirmationFragment = (PinTransferConfirmationFragment) getSupportFragmentManager().findFragmentByTag("Pin Transfer Confirmation");
			if(pinTransferConfirmationFragment != null) {
				pinTransferConfirmationFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Diagram Registration")) {
			DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Diagram Registration");
			if(diagramRegistrationFragment != null) {
				diagramRegistrationFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Reentry")) {
			ReentryFragment reentryFragment = (ReentryFragment) getSupportFragmentManager().findFragmentByTag("Reentry");
			if(reentryFragment != null) {
				reentryFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Reentry By Package")) {
			ReentryByPackageFragment reentryByPackageFragment = (ReentryByPackageFragment) getSupportFragmentManager().findFragmentByTag("Reentry By Package");
			if(reentryByPackageFragment != null) {
				reentryByPackageFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Top Up Units")) {
			TopUpUnitsFragment topUpUnitsFragment = (TopUpUnitsFragment) getSupportFragmentManager().findFragmentByTag("Top Up Units");
			if(topUpUnitsFragment != null) {
				topUpUnitsFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Top Up Units Payment")) {
			TopUpUnitsPaymentFragment topUpUnitsPaymentFragment = (TopUpUnitsPaymentFragment) getSupportFragmentManager().findFragmentByTag("Top Up Units Payment");
			if(topUpUnitsPaymentFragment != null) {
				topUpUnitsPaymentFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Wallet Convert Credits")) {
			WalletConvertCreditsFragment walletConvertCreditsFragment = (WalletConvertCreditsFragment) getSupportFragmentManager().findFragmentByTag("Wallet Convert Credits");
			if(walletConvertCreditsFragment != null) {
				walletConvertCreditsFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Wallet Transfer Credits")) {
			WalletTransferCreditsFragment walletTransferCreditsFragment = (WalletTransferCreditsFragment) getSupportFragmentManager().findFragmentByTag("Wallet Transfer Credits");
			if(walletTransferCreditsFragment != null) {
				walletTransferCreditsFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Wallet Withdrawal")) {
			WalletWithdrawalFragment walletWithdrawalFragment = (WalletWithdrawalFragment) getSupportFragmentManager().findFragmentByTag("Wallet Withdrawal");
			if(walletWithdrawalFragment != null) {
				walletWithdrawalFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC")) {
			WalletPurchaseCreditsBTCFragment walletPurchaseCreditsBTCFragment = (WalletPurchaseCreditsBTCFragment) getSupportFragmentManager().findFragmentByTag("Wallet Purchase Credits BTC");
			if(walletPurchaseCreditsBTCFragment != null) {
				walletPurchaseCreditsBTCFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Support")) {
			SupportFragment supportFragment = (SupportFragment) getSupportFragmentManager().findFragmentByTag("Support");
			if(supportFragment != null) {
				supportFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Inbox Details")) {
			InboxDetailsFragment inboxDetailsFragment = (InboxDetailsFragment) getSupportFragmentManager().findFragmentByTag("Inbox Details");
			if(inboxDetailsFragment != null) {
				inboxDetailsFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Search")) {
			// Search is opened only by type through callFragment with an unnamed back-stack entry,
			// so after the keyboard is hidden the back press returns to the screen that opened it.
			SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("Search");
			if(searchFragment != null) {
				searchFragment.hideSoftKeyboard();
			}
		}

		// Runs for every screen. With back-stack entries it pops the top one; with an empty stack,
		// as on the Dashboard, it finishes the activity.
		super.onBackPressed();
	}

	/**
	 * Handles the two image sources: openCamera uses request code 1 and openGallery uses request
	 * code 2. Both paths check the chosen file, re-encode it and upload it for the purchase item
	 * selected on the BTC listing screen. Results for any other screen are ignored. These codes
	 * are separate from the permission request codes handled in onRequestPermissionsResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first still lets fragments that started their own activities for a result
		// receive them.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera writes to the URI passed as EXTRA_OUTPUT, and the result intent is
				// not read, so the URI saved by openCamera is used. Clearing the field keeps a
				// later result from picking up a stale path.
				Uri uri = takePhotoUri;
				takePhotoUri = null;

				// Get file path
				String filePath = General.getPath(this, uri);

				// The upload only proceeds if the BTC listing screen is still current when the
				// picture returns. Otherwise the photo stays on disk and nothing is sent.
				if (application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")) {
					FragmentManager supportFragmentManager = getSupportFragmentManager();
					WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment) supportFragmentManager.findFragmentByTag("Wallet Purchase Credits BTC Listing");
					// The null check covers a listing whose transaction has not run yet, or one
					// that was removed while the camera was open.
					if (walletPurchaseCreditsBTCListingFragment != null) {
						// Get file size
						File file = new File(filePath);
						// Size in megabytes: the byte count divided by 1024 twice. For example,
						// 3,145,728 bytes gives 3.0. A path that does not exist has length 0, so
						// it passes this check.
						double fileSize = Double.valueOf(String.valueOf(file.length())) / 1024 / 1024;
						Log.d(tag, "File Size = " + fileSize + " MB");
						// The MIME type is derived from a file URI built from the resolved path,
						// not from the URI the camera returned.
						String fileMIMEType = General.getMIMEType(this, Uri.fromFile(file));

						// Compared with the maximum_file_size integer resource using a strict
						// greater-than, so a file exactly at the limit is accepted. The size check
						// comes before the type check, so an oversized file of a rejected type
						// only gets the size message.
						if (fileSize > getResources().getInteger(R.integer.maximum_file_size)) {
							displayCommonDialog(null, application.languageParser.getText("E00122"), null);
						} else if (!General.validateFileType(fileMIMEType, true)) {
							displayCommonDialog(null, application.languageParser.getText("E00121"), null);
						} else {
							// Encode file data into Base64 encoding
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							// The decoded bitmap is compressed again as JPEG at quality 100, so
							// the bytes sent are this re-encoding, not the file's original bytes.
							// Base64.DEFAULT inserts a line break every 76 output characters.
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
							byte[] byteFormat = byteArrayOutputStream.toByteArray();
							String encodedString = Base64.encodeToString(byteFormat, Base64.DEFAULT);

							// The dialog and isProcessing are both set before the request. The
							// connection-error and task-error listeners in callWebservice clear
							// isProcessing and dismiss the dialog. A successful response is passed
							// to the listing fragment's handler.
							displayLoadingDialog();
							walletPurchaseCreditsBTCListingFragment.isProcessing = true;

							// These field names pair by index with commandValue below. The
							// bracketed names address keys inside a single image field of the
							// request.
							String[] command = {
								"purchaseCreditBTCID",
								"image[imageName]",
								"image[imageType]",
								"image[imageData]"
							};
							// The first value is the ID of the purchase item at
							// selectedUploadPicturePosition in the listing fragment's items. The
							// type goes out as, for example, "image/png;base64", and the data as
							// "image/png;base64," followed by the encoded text.
							String[] commandValue = {
								String.valueOf(walletPurchaseCreditsBTCListingFragment.purchaseCreditsBTCItems.get(walletPurchaseCreditsBTCListingFragment.selectedUploadPicturePosition).getID()),
								file.getName(),
								fileMIMEType + ";base64",
								fileMIMEType + ";base64," + encodedString
							};
							// No extras are passed, so the listing fragment's handler receives
							// null for them.
							callWebservice("uploadPurchaseCreditBTCPicture", command, commandValue, null);
						}
					}
				}
			} else {
				// A cancelled or failed capture still clears the saved URI.
				takePhotoUri = null;
			}
		} else if (requestCode == 2) {
			// A gallery pick returns the chosen item's content URI in the result intent, unlike
			// the camera path, which relies on the stored takePhotoUri.
			if (resultCode == Activity.RESULT_OK) {
				// data is read only on RESULT_OK, which is when ACTION_PICK supplies it.
				Uri uri = data.getData();

				// Get file path
				String filePath = General.getPath(this, uri);

				// From here the steps mirror the camera branch: the same screen check, size and
				// type checks, JPEG re-encoding and upload command.
				if (application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")) {
					FragmentManager supportFragmentManager = getSupportFragmentManager();
					WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment) supportFragmentManager.findFragmentByTag("Wallet Purchase Credits BTC Listing");
					if (walletPurchaseCreditsBTCListingFragment != null) {
						// Get file size
						File file = new File(filePath);
						// Same megabyte calculation as the camera branch. For example, 5,242,880
						// bytes gives 5.0, which is then compared with maximum_file_size.
						double fileSize = Double.valueOf(String.valueOf(file.length())) / 1024 / 1024;
						Log.d(tag, "File Size = " + fileSize + " MB");
						String fileMIMEType = General.getMIMEType(this, Uri.fromFile(file));

						if (fileSize > getResources().getInteger(R.integer.maximum_file_size)) {
							displayCommonDialog(null, application.languageParser.getText("E00122"), null);
						} else if (!General.validateFileType(fileMIMEType, true)) {
							displayCommonDialog(null, application.languageParser.getText("E00121"), null);
						} else {
							// Encode file data into Base64 encoding
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
							byte[] byteFormat = byteArrayOutputStream.toByteArray();
							String encodedString = Base64.encodeToString(byteFormat, Base64.DEFAULT);

							// isProcessing is set on the listing fragment found above. The error
							// listeners in callWebservice clear it again if the upload fails.
							displayLoadingDialog();
							walletPurchaseCreditsBTCListingFragment.isProcessing = true;

							String[] command = {
								"purchaseCreditBTCID",
								"image[imageName]",
								"image[imageType]",
								"image[imageData]"
							};
							String[] commandValue = {
								String.valueOf(walletPurchaseCreditsBTCListingFragment.purchaseCreditsBTCItems.get(walletPurchaseCreditsBTCListingFragment.selectedUploadPicturePosition).getID()),
								file.getName(),
								fileMIMEType + ";base64",
								fileMIMEType + ";base64," + encodedString
							};
							callWebservice("uploadPurchaseCreditBTCPicture", command, commandValue, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Resumes the action that asked for permission. Code 1 comes from saveFile, code 2 from
	 * openCamera and code 3 from openGallery. Each granted case calls the original method again,
	 * and that method re-checks permissions before acting.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == 1) {
			// An empty grantResults array, which the platform delivers when the request is
			// interrupted, is treated as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The name and Base64 content are read again from the current screen's fragment,
				// because the earlier saveFile call returned without keeping them. If the user has
				// moved to another screen meanwhile, nothing is saved.
				if (application.getCurrentViewFragment().equals("View Certificate")) {
					ViewCertificateFragment viewCertificateFragment = (ViewCertificateFragment) getSupportFragmentManager().findFragmentByTag("View Certificate");
					if (viewCertificateFragment != null) {
						saveFile(viewCertificateFragment.fileName, viewCertificateFragment.response);
					}
				} else if (application.getCurrentViewFragment().equals("News Details")) {
					NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment) getSupportFragmentManager().findFragmentByTag("News Details");
					if (newsDetailsFragment != null) {
						// News Details supplies its attachmentName field as the file name, not a
						// fileName field.
						saveFile(newsDetailsFragment.attachmentName, newsDetailsFragment.response);
					}
				} else if (application.getCurrentViewFragment().equals("Downloads")) {
					DownloadsFragment downloadsFragment = (DownloadsFragment) getSupportFragmentManager().findFragmentByTag("Downloads");
					if (downloadsFragment != null) {
						saveFile(downloadsFragment.fileName, downloadsFragment.response);
					}
				}
			} else {
				// On denial the message is shown whatever the screen, but only the Downloads
				// screen has its pending file name cleared, matching what saveFile does after a
				// save attempt.
				displayCommonDialog(null, application.languageParser.getText("M01307"), null);

				if (application.getCurrentViewFragment().equals("Downloads")) {
					DownloadsFragment downloadsFragment = (DownloadsFragment) getSupportFragmentManager().findFragmentByTag("Downloads");
					if (downloadsFragment != null) {
						downloadsFragment.clearFileName();
					}
				}
			}
		} else if (requestCode == 2) {
			// The indexes follow the order of the permissions array in openCamera: index 0 is
			// storage and index 1 is the camera. Both must be granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// openCamera checks both permissions again and then launches the capture intent.
				openCamera();
			} else {
				displayCommonDialog(null, application.languageParser.getText("M01312"), null);
			}
		} else if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// openGallery re-checks the storage permission and then launches the picker.
				openGallery();
			} else {
				displayCommonDialog(null, application.languageParser.getText("M01311"), null);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		Log.i(tag, "onSupportNavigateUp()");

		// Screens in this list get the drawer from the up button; every other screen treats up as
		// back, including the keyboard hiding in onBackPressed. Only Dashboard is listed, so
		// adding a type here would make its up button open the drawer instead. The method returns
		// true in both cases, so the framework never handles the event itself.
		ArrayList<String> addDisplayList = new ArrayList<String>();
		addDisplayList.add("Dashboard");

		if (addDisplayList.contains(application.getCurrentViewFragment())) {
			drawer.openDrawer(leftDrawer);
		} else {
			onBackPressed();
		}
		// Return true if navigate up event is handled, else return false to let the framework decide how to handle it
		return true;
	}

	/**
	 * No menu is inflated here, so the toolbar shows only what the superclass adds.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Logs the selection and passes every item to the superclass; no item is handled in this
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(tag, "onOptionsItemSelected()");
		return super.onOptionsItemSelected(item);
	}

    /**
     * Maps a requested screen type onto the matching fragment, manages the back
     * stack for the screens that need it, and commits the transaction.
     */
    public void callFragment(String type, Bundle data) {
        // Both the fragment class and its back-stack handling are chosen by string equality on
        // type. A misspelled type opens nothing but still changes the current view.
        Log.d(tag, "callFragment()");

        // Logs the requested type together with the back-stack depth before any pop.
        Log.i(tag, "Fragment Type = " + type + " ## " + this.getSupportFragmentManager().getBackStackEntryCount());
        // The transaction is started before the pops below but committed only at the end.
        // popBackStackImmediate runs synchronously on its own, so the replace applies on top of
        // the already trimmed stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Stored before the commit, and commit is asynchronous. For a short time the current view
        // therefore names a fragment that findFragmentByTag cannot return yet; the null checks in
        // the routers cover that gap.
        this.application.setCurrentViewFragment(type);

        // Drawer-level screens. Opening any of them with a non-empty back stack first pops every
        // entry, so they always sit one step above the base Dashboard. Example: from the
        // Dashboard, Registration and then Package Selection leave two entries. Choosing Invoice
        // pops both and adds one, so back returns straight to the Dashboard.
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

        // The depth check skips the pop when the stack is already empty. A null name combined with
        // POP_BACK_STACK_INCLUSIVE removes every entry.
        if (clearStackContainer.contains(type) && this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Dashboard is not in the clear list, so opening it leaves any existing back-stack entries
        // in place.
        if (type.equals("Dashboard")) {
            DashboardFragment dashboardFragment = new DashboardFragment();
            dashboardFragment.setArguments(data);
            // The tag equals type, and that is how every lookup in this class finds the fragment
            // again.
            ft.replace(R.id.mainFrame, dashboardFragment, type);
        } else if ((type.equals("Edit Profile"))) {
            EditProfileFragment editProfileFragment = new EditProfileFragment();
            editProfileFragment.setArguments(data);
            ft.replace(R.id.mainFrame, editProfileFragment, type);
            // Unnamed entry. It is removed by a back press, by the clear-list pop, or by a named
            // pop whose target lies below it.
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
            // A named entry, but the Registration Completion branch clears the whole stack instead
            // of popping to this name.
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
            // Clearing the whole stack before showing the completion screen removes every earlier
            // registration step. Back from the completion screen then returns to the Dashboard
            // rather than to a submitted form. The completion screen then adds its own entry.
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
            // The type string is "Public Registration Verification" but the class is
            // PublicRegistrationConfirmationFragment. The routers in callWebservice use the same
            // string, so both places must change together.
            PublicRegistrationConfirmationFragment publicRegisterConfirmationFragment = new PublicRegistrationConfirmationFragment();
            publicRegisterConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, publicRegisterConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Public Registration Completion"))) {
            // Same full clear as Registration Completion, so back from this screen lands on the
            // base screen.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PublicRegistrationCompletionFragment publicRegistrationCompletionFragment = new PublicRegistrationCompletionFragment();
            publicRegistrationCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, publicRegistrationCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Pin Purchase"))) {
            PackagePinPurchaseFragment packagePinPurchaseFragment = new PackagePinPurchaseFragment();
            packagePinPurchaseFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchaseFragment, type);
            // This name is the pop target for Package Pin Purchase Completion.
            ft.addToBackStack("Package Pin Purchase");
        } else if ((type.equals("Package Pin Purchase Payment"))) {
            PackagePinPurchasePaymentFragment packagePinPurchasePaymentFragment = new PackagePinPurchasePaymentFragment();
            packagePinPurchasePaymentFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchasePaymentFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Pin Purchase Confirmation"))) {
            PackagePinPurchaseConfirmationFragment packagePinPurchaseConfirmationFragment = new PackagePinPurchaseConfirmationFragment();
            packagePinPurchaseConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchaseConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Package Pin Purchase Completion"))) {
            // Pops to and including the named entry. Example: with entries for Package Pin
            // Purchase, its Payment and its Confirmation, all three are removed and any entries
            // below them stay. If the name is not on the stack, nothing is popped.
            getSupportFragmentManager().popBackStackImmediate("Package Pin Purchase", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            PackagePinPurchaseCompletionFragment packagePinPurchaseCompletionFragment = new PackagePinPurchaseCompletionFragment();
            packagePinPurchaseCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, packagePinPurchaseCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Pin Listing"))) {
            PinListingFragment pinListingFragment = new PinListingFragment();
            pinListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, pinListingFragment, type);
            // Pin Listing is both a drawer screen and the pop target for Pin Transfer Completion.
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
            // Removes Pin Listing together with the transfer verification and confirmation screens
            // above it. Back from the completion screen therefore skips the whole transfer flow
            // and the listing.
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
            // Named entry; no branch in this method pops to "Sponsor Diagram" or "Placement
            // Diagram".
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
            // Diagram Registration is not a drawer row and is opened by type from elsewhere. Its
            // entry name is not a pop target in this method.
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
            // Named so that Reentry Completion can pop back through it.
            ft.addToBackStack("Reentry");
        } else if ((type.equals("Reentry By Package"))) {
            ReentryByPackageFragment reentryByPackageFragment = new ReentryByPackageFragment();
            reentryByPackageFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryByPackageFragment, type);
            // This name is the pop target for Reentry Completion in the package route.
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
            // This pops to and including the entry of whichever route led here ("Reentry" or
            // "Reentry By Package"; only one is on the stack), dropping its form, payment and confirmation screens.
            getSupportFragmentManager().popBackStackImmediate("Reentry", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().popBackStackImmediate("Reentry By Package", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ReentryCompletionFragment reentryCompletionFragment = new ReentryCompletionFragment();
            reentryCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, reentryCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Top Up Units"))) {
            TopUpUnitsFragment topUpUnitsFragment = new TopUpUnitsFragment();
            topUpUnitsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, topUpUnitsFragment, type);
            // Pop target for Top Up Units Completion.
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
            // Removes Top Up Units, its payment screen and its confirmation screen in one
            // synchronous pop, before the completion screen is added.
            getSupportFragmentManager().popBackStackImmediate("Top Up Units", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            TopUpUnitsCompletionFragment topUpUnitsCompletionFragment = new TopUpUnitsCompletionFragment();
            topUpUnitsCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, topUpUnitsCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Portfolio"))) {
            PortfolioFragment portfolioFragment = new PortfolioFragment();
            portfolioFragment.setArguments(data);
            ft.replace(R.id.mainFrame, portfolioFragment, type);
            // Portfolio is the pop target for Package Redemption Completion. Package Redemption
            // and its confirmation stack above it as unnamed entries.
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
            // Example: the entries Portfolio, Package Redemption and Package Redemption
            // Confirmation are all removed, so back from the completion screen goes to whatever
            // lay below Portfolio.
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
            // Pop target for the wallet screens below, which pop to it without the inclusive flag.
            ft.addToBackStack("Wallet Transition");
        } else if ((type.equals("Wallet Transaction History"))) {
            // Flag 0 keeps the named entry: everything above Wallet Transition is popped and the
            // entry itself stays. Example: Wallet Transition, Wallet Withdrawal and its
            // Confirmation become just Wallet Transition, and the history screen is added on top,
            // so back returns to the transition screen. If the name is absent, nothing is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletTransactionHistoryFragment walletTransactionHistoryFragment = new WalletTransactionHistoryFragment();
            walletTransactionHistoryFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransactionHistoryFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Transfer Credits"))) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletTransferCreditsFragment walletTransferCreditsFragment = new WalletTransferCreditsFragment();
            walletTransferCreditsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransferCreditsFragment, type);
            // Named as the inclusive pop target for Wallet Transfer Credits Completion.
            ft.addToBackStack("Wallet Transfer Credits");
        } else if ((type.equals("Wallet Transfer Credits Confirmation"))) {
            WalletTransferCreditsConfirmationFragment walletTransferCreditsConfirmationFragment = new WalletTransferCreditsConfirmationFragment();
            walletTransferCreditsConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransferCreditsConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Transfer Credits Completion"))) {
            // Removes the transfer form and its confirmation. When the form was opened from Wallet
            // Transition, that entry sits just below and remains, so back from the completion
            // screen returns to it.
            getSupportFragmentManager().popBackStackImmediate("Wallet Transfer Credits", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            WalletTransferCreditsCompletionFragment walletTransferCreditsCompletionFragment = new WalletTransferCreditsCompletionFragment();
            walletTransferCreditsCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletTransferCreditsCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Withdrawal"))) {
            // Same non-inclusive trim back to Wallet Transition as the other wallet screens.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletWithdrawalFragment walletWithdrawalFragment = new WalletWithdrawalFragment();
            walletWithdrawalFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalFragment, type);
            // Pop target for Wallet Withdrawal Completion.
            ft.addToBackStack("Wallet Withdrawal");
        } else if ((type.equals("Wallet Withdrawal Confirmation"))) {
            WalletWithdrawalConfirmationFragment walletWithdrawalConfirmationFragment = new WalletWithdrawalConfirmationFragment();
            walletWithdrawalConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Withdrawal Completion"))) {
            // Removes the withdrawal form and its confirmation while leaving the entries below
            // them.
            getSupportFragmentManager().popBackStackImmediate("Wallet Withdrawal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            WalletWithdrawalCompletionFragment walletWithdrawalCompletionFragment = new WalletWithdrawalCompletionFragment();
            walletWithdrawalCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Withdrawal Listing"))) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletWithdrawalListingFragment walletWithdrawalListingFragment = new WalletWithdrawalListingFragment();
            walletWithdrawalListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletWithdrawalListingFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Convert Credits"))) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletConvertCreditsFragment walletConvertCreditsFragment = new WalletConvertCreditsFragment();
            walletConvertCreditsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletConvertCreditsFragment, type);
            // Pop target for Wallet Convert Credits Completion. The convert flow has no
            // confirmation branch here, so its completion directly follows the form.
            ft.addToBackStack("Wallet Convert Credits");
        } else if ((type.equals("Wallet Convert Credits Completion"))) {
            getSupportFragmentManager().popBackStackImmediate("Wallet Convert Credits", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            WalletConvertCreditsCompletionFragment walletConvertCreditsCompletionFragment = new WalletConvertCreditsCompletionFragment();
            walletConvertCreditsCompletionFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletConvertCreditsCompletionFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Payment Gateway"))) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletPaymentGatewayFragment walletPaymentGatewayFragment = new WalletPaymentGatewayFragment();
            walletPaymentGatewayFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPaymentGatewayFragment, type);
            // The payment gateway screen follows the same rule: it trims back to Wallet
            // Transition, then adds one unnamed entry.
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Purchase Credits BTC"))) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletPurchaseCreditsBTCFragment walletPurchaseCreditsBTCFragment = new WalletPurchaseCreditsBTCFragment();
            walletPurchaseCreditsBTCFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCFragment, type);
            // Named entry. The BTC confirmation that follows is unnamed, and no branch here pops
            // to this name.
            ft.addToBackStack("Wallet Purchase Credits BTC");
        } else if ((type.equals("Wallet Purchase Credits BTC Confirmation"))) {
            WalletPurchaseCreditsBTCConfirmationFragment walletPurchaseCreditsBTCConfirmationFragment = new WalletPurchaseCreditsBTCConfirmationFragment();
            walletPurchaseCreditsBTCConfirmationFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCConfirmationFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Purchase Credits BTC Listing"))) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate("Wallet Transition", 0);
            }
            WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = new WalletPurchaseCreditsBTCListingFragment();
            walletPurchaseCreditsBTCListingFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCListingFragment, type);
            // This listing is the screen onActivityResult uploads pictures for, so it must keep
            // exactly this type as its tag.
            ft.addToBackStack(null);
        } else if ((type.equals("Wallet Purchase Credits BTC View Picture"))) {
            WalletPurchaseCreditsBTCViewPictureFragment walletPurchaseCreditsBTCViewPictureFragment = new WalletPurchaseCreditsBTCViewPictureFragment();
            walletPurchaseCreditsBTCViewPictureFragment.setArguments(data);
            ft.replace(R.id.mainFrame, walletPurchaseCreditsBTCViewPictureFragment, type);
            // The view-picture screen receives its content through the Base64 listener in
            // callWebservice.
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
            // Search is neither a drawer screen nor in the clear list, so it stacks above whatever
            // screen opened it.
            ft.replace(R.id.mainFrame, searchFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Bulletin"))) {
            BulletinFragment bulletinFragment = new BulletinFragment();
            bulletinFragment.setArguments(data);
            // Bulletin is the type the drawer's news row opens. It is not in the clear list, so
            // each tap from the drawer adds another entry on the current stack.
            ft.replace(R.id.mainFrame, bulletinFragment, type);
            ft.addToBackStack(null);
        } else if ((type.equals("Bulletin Details"))) {
            BulletinDetailsFragment bulletinDetailsFragment = new BulletinDetailsFragment();
            bulletinDetailsFragment.setArguments(data);
            ft.replace(R.id.mainFrame, bulletinDetailsFragment, type);
            ft.addToBackStack(null);
        }
        // commit schedules the transaction on the main thread rather than running it now. A type
        // that matched no branch commits an empty transaction.
        ft.commit();
    }

	/**
	 * Passes a result Bundle to the updatePackage method of the screen named by callerTag. The
	 * lookup uses the caller's tag, not the current view, so the target can be a screen on the
	 * back stack below the current one. None of the branches null-checks, so the named fragment
	 * must exist in the manager; an unknown tag does nothing.
	 */
	public void fragmentCallback(String callerTag, Bundle response) {
        	ZalteNoApplication application = this.application;
		if(callerTag.equals("Registration")){
		    RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
		    fragment.updatePackage(response);			
		}else if(callerTag.equals( "Diagram Registration")){
            DiagramRegistrationFragment fragment = (DiagramRegistrationFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            fragment.updatePackage(response);
        }else if(callerTag.equals("Reentry By Package")) {
            ReentryByPackageFragment fragment = (ReentryByPackageFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            fragment.updatePackage(response);
        }
		
	}

	/**
	 * Forwards search criteria to the listing screen named by callerTag. fields and values are
	 * parallel arrays passed unchanged to searchCallBack; no branch forwards the response Bundle.
	 * Unlike fragmentCallback, every branch null-checks, so a tag whose fragment no longer exists
	 * is ignored.
	 */
	public void fragmentSearchCallback(String callerTag, String fields[], String values[], Bundle response) {
        	ZalteNoApplication application = this.application;
		// The lookup uses the caller's tag, so a listing can receive criteria while another
		// screen, such as Search, is on top of it.
		if(callerTag.equals("Pin Listing")) {
			PinListingFragment fragment = (PinListingFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
			if(fragment != null) {
				fragment.searchCallBack(fields, values);
			}
		}else if(callerTag.equals( "Invoice")) {
            InvoiceFragment fragment = (InvoiceFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if (fragment != null) {
                fragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Sponsor Diagram")) {
            SponsorDiagramFragment sponsorDiagramFragment = (SponsorDiagramFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(sponsorDiagramFragment != null) {
                sponsorDiagramFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Placement Diagram")) {
            PlacementDiagramFragment placementDiagramFragment = (PlacementDiagramFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(placementDiagramFragment != null) {
                placementDiagramFragment.searchCallBack(fields, values);
            }
        } else if(callerTag.equals("Daily Dividend")) {
            DailyDividendFragment dailyDividendFragment = (DailyDividendFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(dailyDividendFragment != null) {
                dailyDividendFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Sponsor Bonus")) {
            SponsorBonusFragment sponsorBonusFragment = (SponsorBonusFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(sponsorBonusFragment != null) {
                sponsorBonusFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Placement Bonus")) {
            PlacementBonusFragment placementBonusFragment = (PlacementBonusFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(placementBonusFragment != null) {
                placementBonusFragment.searchCallBack(fields, values);
            }
        } else if(callerTag.equals("Water Bucket Bonus")) {
            WaterBucketBonusFragment waterBucketBonusFragment = (WaterBucketBonusFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(waterBucketBonusFragment != null) {
                waterBucketBonusFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Goldmine Bonus")) {
            GoldmineBonusFragment goldmineBonusFragment = (GoldmineBonusFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(goldmineBonusFragment != null) {
                goldmineBonusFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Portfolio")) {
            PortfolioFragment portfolioFragment = (PortfolioFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(portfolioFragment != null) {
                portfolioFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Package Redemption Listing")) {
            PackageRedemptionListingFragment packageRedemptionListingFragment = (PackageRedemptionListingFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(packageRedemptionListingFragment != null) {
                packageRedemptionListingFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Wallet Transaction History")) {
            WalletTransactionHistoryFragment walletTransactionHistoryFragment = (WalletTransactionHistoryFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(walletTransactionHistoryFragment != null) {
                walletTransactionHistoryFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Wallet Withdrawal Listing")) {
            WalletWithdrawalListingFragment walletWithdrawalListingFragment = (WalletWithdrawalListingFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(walletWithdrawalListingFragment != null) {
                walletWithdrawalListingFragment.searchCallBack(fields, values);
            }
        }else if(callerTag.equals("Wallet Purchase Credits BTC Listing")) {
            // The BTC listing here is the same screen that onActivityResult uploads pictures for.
            WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(walletPurchaseCreditsBTCListingFragment != null) {
                walletPurchaseCreditsBTCListingFragment.searchCallBack(fields, values);
            }
        }
	}

    /**********************************************************************************************
     *************************************** i. UTILITY *******************************************
     *********************************************************************************************/

    /*
    * Call Webservice and route its callbacks to the fragment currently on screen
    */
    public void callWebservice(final String command, String[] fields, String[] values, final Bundle extras){
        // Each call builds its own helper and listener set, so requests do not share state in this
        // method. The listeners run later and pick their target at that time.
        Log.d(tag, "callWebservice()");

        // Built with the application context rather than this activity.
        CurlWebService webServiceHelper = new CurlWebService(getApplicationContext());
        webServiceHelper.setCommand(command);
        // fields and values pair by index, as in the upload command built in onActivityResult.
        webServiceHelper.setParams(fields,values);
        // command and extras are final and captured by every listener. Each response therefore
        // comes back labelled with the request that produced it, which lets a fragment that sends
        // several commands tell their responses apart.
        webServiceHelper.setTaskCompletedListener(new CurlWebService.TaskCompletedListener() {
            @Override
            public void onTaskCompleted(CurlResponse response) {
                // Logs the status, code, message and data map of every successful response.
                Log.d(tag, command + " (Status) => " + response.getStatus());
                Log.d(tag, command + " (Code) => " + response.getCode());
                Log.d(tag, command + " (Message) => " + response.getMessage());
                Log.d(tag, command + " (Data) => " + response.getData());
                // The target is chosen by the current view when the response arrives, not when the
                // request was sent. If the user moves to another screen in between, that screen's
                // handler receives this command, and a screen missing from this chain receives
                // nothing. This listener neither dismisses the loading dialog nor clears
                // isProcessing.
                if(application.getCurrentViewFragment().equals("Dashboard")){
                    // Each branch null-checks because the tagged fragment may not be attached yet
                    // right after a callFragment.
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
                    // This branch also receives the inactivePayee response started from the Cancel
                    // Bank Account confirmation dialog.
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
                    // Routed under "Public Registration Verification", the same string
                    // callFragment uses as the tag for the confirmation fragment.
                    PublicRegistrationConfirmationFragment publicRegisterConfirmationFragment = (PublicRegistrationConfirmationFragment)getSupportFragmentManager().findFragmentByTag("Public Registration Verification");
                    if(publicRegisterConfirmationFragment!=null){
                        publicRegisterConfirmationFragment.handleWebserviceCallBack(command,response,extras);
                    }
                } else if(application.getCurrentViewFragment().equals("Public Registration Completion")){
                    // Completion screens are routed too, so responses to requests they send are
                    // delivered back to them.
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
                    InvoiceDetailsFragment invoiceDetailsFragment = (InvoiceDetailsFragment)getSupportFragmentManager().findFragmentByTag("Invoice Details");
                    if(invoiceDetailsFragment!=null){
                        invoiceDetailsFragment.handleWebserviceCallBack(command,response,extras);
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
                    // Receives the uploadPurchaseCreditBTCPicture response sent from
                    // onActivityResult, provided the listing is still current when it arrives.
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
                    SupportFragment supportFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("Support");
                    if(supportFragment!=null){
                        supportFragment.handleWebserviceCallBack(command,response,extras);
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
        // Binary responses arrive here as a single String and go only to the four screens that
        // fetch file content. On any other current view the String is dropped.
        webServiceHelper.setBase64CompletedListener(new CurlWebService.Base64CompletedListener() {
            @Override
            public void onBase64Completed(String response) {
                // View Certificate, News Details and Downloads are also the screens whose name and
                // response fields onRequestPermissionsResult passes to saveFile once storage
                // permission is granted.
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
        // On a connection failure, the current screen's isProcessing flag is set back to false,
        // the session timeout is refreshed and the loading dialog is closed. No message dialog is
        // shown here, unlike the task-error listener.
        webServiceHelper.setConnectionErrorListener(new CurlWebService.ConnectionErrorListener() {
            @Override
            public void onConnectionError(CurlResponse response) {
                // Routed by the current view at the time of failure, with the same null checks as
                // the success path.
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
                    // Clears the flag that onActivityResult set before a picture upload.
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
                    SupportFragment supportFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("Support");
                    if(supportFragment!=null){
                        supportFragment.isProcessing = false;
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
                // New timeout in epoch seconds: the current milliseconds divided by 1000, plus the
                // application's expire time. Example: a current time of 1,000 s and an expire time
                // of 600 give 1,600.
                application.setSessionTimeout((System.currentTimeMillis()/1000)+application.getSessionExpireTime());
                // Dismissed after the timeout update. The dialog method checks isFinishing itself,
                // so a failure that arrives while the activity is finishing changes nothing on
                // screen.
                dismissLoadingDialog();
            }
        });
        // Server-reported failure. It logs status, code and message, clears isProcessing on the
        // current screen, refreshes the timeout, dismisses the loading dialog and shows the
        // server's message.
        webServiceHelper.setTaskErrorListener(new CurlWebService.TaskErrorListener() {
            @Override
            public void onTaskError(CurlResponse response) {
                Log.d(tag, command + " (Status) => " + response.getStatus());
                Log.d(tag, command + " (Code) => " + response.getCode());
                Log.d(tag, command + " (Message) => " + response.getMessage());
                // Same routing and null checks as the connection-error listener.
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
                    SupportFragment supportFragment = (SupportFragment)getSupportFragmentManager().findFragmentByTag("Support");
                    if(supportFragment!=null){
                        supportFragment.isProcessing = false;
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
                // Refreshed the same way as after a connection error.
                application.setSessionTimeout((System.currentTimeMillis()/1000)+application.getSessionExpireTime());
                dismissLoadingDialog();
                // No title and no bundle, so the dialog has only the localized OK button.
                displayCommonDialog(null, response.getMessage(), null);
            }
        });
        // An expired session closes the loading dialog and shows the expiry dialog. On this path
        // isProcessing is not reset and the session timeout is not refreshed.
        webServiceHelper.setSessionExpiredListener(new CurlWebService.SessionExpiredListener() {
            @Override
            public void onSessionExpired(CurlResponse response) {
                dismissLoadingDialog();
                // The dialog's guard flag collapses several expiries into a single dialog.
                displaySessionExpiredDialog();
            }
        });
        // Server-pushed action: the actionPerform value becomes the dialog bundle's type. The data
        // map must contain actionPerform, and also updatePackageName when the action is "update
        // apps"; a missing key makes toString throw. Only "update apps" changes what OK does in
        // displayCommonDialog.
        webServiceHelper.setIncomingActionListener(new CurlWebService.IncomingActionListener() {
            @Override
            public void onActionListener(CurlResponse response) {
                dismissLoadingDialog();
                Map<String,Object> returnData = response.getData();
                Bundle bundle = new Bundle();
                bundle.putString("type" ,returnData.get("actionPerform").toString());
                if(returnData.get("actionPerform").toString().equals("update apps")){
                    bundle.putString("updatePackageName" ,returnData.get("updatePackageName").toString());
                }
                displayCommonDialog(null, response.getMessage(), bundle);
            }
        });
        // All six listeners are attached before execute starts the request.
        webServiceHelper.execute();
    }

	/**
	 * Shows a non-cancelable message dialog with one localized OK button. A null title gives
	 * neither icon nor title; an empty title gives the alert icon but no title. Only a bundle
	 * whose type is "update apps" changes OK, which then also opens the store; any other bundle
	 * behaves like null. Nothing is shown once the activity is finishing, when a new dialog window
	 * could no longer be attached.
	 */
	public void displayCommonDialog(String title, String message, final Bundle bundle) {
		if(!isFinishing()) {
			final AlertDialog.Builder commonDialog = new AlertDialog.Builder(this);
			commonDialog.setCancelable(false);

			if(title != null) {
				commonDialog.setIcon(android.R.drawable.ic_dialog_alert);
				if(!title.equals(""))
					commonDialog.setTitle(title);
			}

			if(bundle == null) {
				commonDialog.setMessage(message);

				commonDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				// getString with a default avoids a null type when the bundle has no "type" key.
				if(bundle.getString("type", "").equals("update apps")) {
					commonDialog.setMessage(message);

					commonDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							try {
								// An empty or missing package value makes openGooglePlayStore open
								// this app's own store page. Any other value is opened as a
								// complete URI. Failures there are printed to the log and never
								// shown to the user.
								openGooglePlayStore(bundle.getString("updatePackageName", ""));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					commonDialog.setMessage(message);

					commonDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}

			AlertDialog dialog = commonDialog.create();
			dialog.show();
		}
	}


	/**
	 * Two-button confirmation. The negative button only closes it. The positive action depends on
	 * the bundle's type: "Logout" signs out, "Cancel Bank Account" deactivates a payee, and
	 * anything else, or a null bundle, just closes. Here the alert icon depends on the icon flag,
	 * not on a non-null title, although a null title skips both icon and title.
	 */
	public void displayConfirmationDialog(String title, boolean icon, String message, final Bundle bundle) {
		if(!isFinishing()) {
			AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
			confirmationDialog.setCancelable(false);

			if(title != null) {
				if(icon)
					confirmationDialog.setIcon(android.R.drawable.ic_dialog_alert);
				if(!title.equals(""))
					confirmationDialog.setTitle(title);
			}

            confirmationDialog.setMessage(message);

			if(bundle != null) {
				if(bundle.getString("type", "").equals("Logout")) {
					// Logout order: clear the application state and IDs, wipe the stored
					// preferences, set the language, then go to login.
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							application.clear();
							// A client ID of 0 and an empty session ID are the signed-out values.
							// onCreate reports the empty session as "0".
							application.setClientID(0L);
							application.setSessionID("");

							// The whole preference file is cleared, not individual keys.
							SharedPreferences preferences = getSharedPreferences("zaltenoPreferences", MODE_PRIVATE);

							SharedPreferences.Editor editor = preferences.edit();
							editor.clear();
							// commit writes synchronously, so the wipe is on disk before login
							// starts.
							editor.commit();

							// Runs after the wipe, so any preference that setLanguage writes
							// survives it.
							application.setLanguage(application.getLanguage());

							goToLogin();
						}
					});
				} else if(bundle.getString("type", "").equals("Cancel Bank Account")) {
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The dialog and isProcessing are set before the request.
							// callWebservice routes the response to Bank Account Listing while
							// that screen is current.
							displayLoadingDialog();

							BankAccountListingFragment fragment = (BankAccountListingFragment)getSupportFragmentManager().findFragmentByTag("Bank Account Listing");
							if(fragment != null)
								fragment.isProcessing = true;

							String[] fields = {"bankID"};
							// A bundle without bankID sends an empty string as the payee ID.
							String[] values = {bundle.getString("bankID", "")};

							callWebservice("inactivePayee", fields, values, null);
						}
					});
				} else {
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			} else {
				confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}

			// Every confirmation dialog gets the localized negative button, whatever its type.
			confirmationDialog.setNegativeButton(application.languageParser.getText("M00204"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = confirmationDialog.create();
			dialog.show();
		}
	}


	/**
	 * Confirmation whose positive button navigates: a non-empty accessor is passed to callFragment
	 * as the screen type, with the bundle as its arguments when the bundle is non-null. cancelable
	 * only adds a negative button. The dialog itself can never be dismissed by a back press or an
	 * outside touch.
	 */
	public void displayAccessConfirmationDialog(String title, String message, String drawableIcon, boolean cancelable, final String accessor, final Bundle bundle) {
		if(!isFinishing()) {
			AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
			confirmationDialog.setCancelable(false);

			if(title != null) {
				if(!title.equals(""))
					confirmationDialog.setTitle(title);
			}

			// The icon is looked up by drawable name at run time; for example "ic_lock" resolves
			// "@drawable/ic_lock" in this package. A name that matches nothing yields resource ID
			// 0.
			if(drawableIcon != null) {
				if(!drawableIcon.equals("")) {
					// Resolve the icon by its drawable resource name
					String identifier = "@drawable/" + drawableIcon;
					confirmationDialog.setIcon(getResources().getIdentifier(identifier, null, getPackageName()));
				}
			}

			confirmationDialog.setMessage(message);

			// Cases: a non-empty accessor with a bundle opens that screen with the bundle, and
			// without a bundle opens it with null. A null accessor gets a plain OK. An empty
			// accessor gets a plain OK only when the bundle is null; with a bundle it gets no
			// positive button.
			if(accessor != null && bundle != null) {
				if(!accessor.equals("")) {
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// callFragment sets the current view to accessor, so an accessor that
							// matches no screen type still changes it.
							callFragment(accessor, bundle);
						}
					});
				}
			} else if(accessor != null && !accessor.equals("")) {
				confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callFragment(accessor, null);
					}
				});
			} else {
				confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}

			// Only this button depends on cancelable; setCancelable(false) above applies
			// regardless.
			if(cancelable) {
				confirmationDialog.setNegativeButton(application.languageParser.getText("M00204"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}

			AlertDialog dialog = confirmationDialog.create();
			dialog.show();
		}
	}


	/**
	 * Shows the expiry dialog at most once at a time. The message and button text are fixed
	 * English strings, not taken from the language parser. OK and cancel both clear the in-memory
	 * client and session IDs and go to login. Unlike logout, the stored preferences are left
	 * untouched.
	 */
	public void displaySessionExpiredDialog() {
		if(!isFinishing()) {
			if(!isSessionExpiredDialogShown) {
				isSessionExpiredDialogShown = true;

				AlertDialog.Builder sessionExpiredDialog = new AlertDialog.Builder(MainActivity.this);
				sessionExpiredDialog.setCancelable(false);

				sessionExpiredDialog.setMessage("Your account has been logged on another device.");

				sessionExpiredDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Reset before leaving, so a later expiry can show the dialog again.
						isSessionExpiredDialogShown = false;

						application.setClientID(0L);
						application.setSessionID("");

						goToLogin();
					}
				});
				
				// Performs the same reset as the OK button.
				sessionExpiredDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						isSessionExpiredDialogShown = false;

						application.setClientID(0L);
						application.setSessionID("");

						goToLogin();
					}
				});

				AlertDialog dialog = sessionExpiredDialog.create();
				dialog.show();
			}
		}
	}
	
	/**
	 * Opens a store page. A null or empty argument opens this app's own listing, first through a
	 * market: URI. A non-empty argument is parsed as a complete URI and viewed as it is. In every
	 * branch, errors are printed to the log and never shown to the user.
	 */
	private void openGooglePlayStore(String url) {
        Log.i(tag, "Package name = " + getPackageName());

        if(url == null || url.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                // No store app installed: fall back to the web listing
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	
	/**
	 * Shows the shared loading dialog unless it is already showing or the activity is finishing,
	 * so back-to-back requests can call it freely.
	 */
	public void displayLoadingDialog() {
		if(!isFinishing()) {
			if(loadingDialog != null) {
				if(!loadingDialog.isShowing()) {
					Log.i(tag, "Display Loading...");
					
					// Cancelable is forced off again on every show.
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				}
			}
		}
	}
	

	/**
	 * Counterpart of displayLoadingDialog with the same guards. There is no request counter, so
	 * the first dismiss closes the dialog even if other requests are still running.
	 */
	public void dismissLoadingDialog() {
		if(!isFinishing()) {
			if(loadingDialog != null) {
				if(loadingDialog.isShowing()) {
					Log.i(tag, "Dismiss Loading...");
					loadingDialog.dismiss();
				}
			}
		}
	}

    /**
     * Attaches one listener per drawer row. Each listener closes the drawer and then calls
     * callFragment with the row's screen type, so the close animation and the fragment swap run
     * together. Every row gets its listener, hidden or not, and visibility is applied last.
     */
    public void setupLeftDrawer() {
        dashboardRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Dashboard", null);
            }
        });

        editProfileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Edit Profile", null);
            }
        });

        // Both password rows open the same Password Maintain screen; the "section" extra is the
        // only difference between them.
        changeLoginPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);

                Bundle extras = new Bundle();
                extras.putString("section", "Change Password");
                callFragment("Password Maintain", extras);
            }
        });

        changeTransactionPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);

                Bundle extras = new Bundle();
                extras.putString("section", "Change Transaction Password");
                callFragment("Password Maintain", extras);
            }
        });

        addBankAccountRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Add Bank Account", null);
            }
        });

        bankAccountListingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Bank Account Listing", null);
            }
        });

        registrationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Registration", null);
            }
        });

        pinRegistrationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Pin Registration", null);
            }
        });

        packagePinPurchaseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Package Pin Purchase", null);
            }
        });

        pinListingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Pin Listing", null);
            }
        });

        invoiceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Invoice", null);
            }
        });

        sponsorDiagramRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Sponsor Diagram", null);
            }
        });

        placementDiagramRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Placement Diagram", null);
            }
        });

        sponsorBonusRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Sponsor Bonus", null);
            }
        });

        placementBonusRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Placement Bonus", null);
            }
        });

        dailyDividendRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Daily Dividend", null);
            }
        });

        waterBucketBonusRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Water Bucket Bonus", null);
            }
        });

        goldmineBonusRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Goldmine Bonus", null);
            }
        });

        reentryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Reentry", null);
            }
        });

        reentryByPacakageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Reentry By Package", null);
            }
        });

        topUpUnitsCreditsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Top Up Units", null);
            }
        });

        portfolioRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Portfolio", null);
            }
        });

        redemptionListingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Package Redemption Listing", null);
            }
        });

        exchangeRateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Currency Exchange Rate", null);
            }
        });

        certificateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Certificate", null);
            }
        });

        // The news row opens the Bulletin screen type, not News; this class never opens "News"
        // itself.
        newsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Bulletin", null);
            }
        });

        supportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Support", null);
            }
        });

        inboxRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Inbox", null);
            }
        });

        downloadRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Downloads", null);
            }
        });

        languageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("Language", null);
            }
        });

        aboutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                callFragment("About", null);
            }
        });

        // Logout goes through a confirmation dialog; the "Logout" type in the bundle selects the
        // sign-out action in displayConfirmationDialog.
        logoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);

                Bundle extras = new Bundle();
                extras.putString("type", "Logout");

                displayConfirmationDialog(null, false, application.languageParser.getText("M00292"), extras);
            }
        });

        // Visibility is applied after the listeners, and displayHideLeftDrawer can be called again
        // on its own to reapply it.
        displayHideLeftDrawer();
    }

    /**
     * Sets every row and section explicitly in both branches, so calling it again after the
     * restriction flag changes fully redraws the drawer. A flag of 1 leaves seven items visible:
     * Dashboard, package PIN purchase, the top-up section, the credits section, language, about
     * and logout. Any other value shows the wider set.
     */
    public void displayHideLeftDrawer() {
        if (application.getAccountRestrictions() == 1) {
            dashboardRow.setVisibility(View.VISIBLE);
            myAccountSection.setVisibility(View.GONE);
            editProfileRow.setVisibility(View.GONE);
            changeLoginPasswordRow.setVisibility(View.GONE);
            changeTransactionPasswordRow.setVisibility(View.GONE);
            addBankAccountRow.setVisibility(View.GONE);
            bankAccountListingRow.setVisibility(View.GONE);
            purchaseSection.setVisibility(View.GONE);
            registrationRow.setVisibility(View.GONE);
            pinRegistrationRow.setVisibility(View.GONE);
            packagePinPurchaseRow.setVisibility(View.VISIBLE);
            pinListingRow.setVisibility(View.GONE);
            invoiceRow.setVisibility(View.GONE);
            diagramSection.setVisibility(View.GONE);
            sponsorDiagramRow.setVisibility(View.GONE);
            placementDiagramRow.setVisibility(View.GONE);
            bonusProgramSection.setVisibility(View.GONE);
            sponsorBonusRow.setVisibility(View.GONE);
            placementBonusRow.setVisibility(View.GONE);
            dailyDividendRow.setVisibility(View.GONE);
            waterBucketBonusRow.setVisibility(View.GONE);
            goldmineBonusRow.setVisibility(View.GONE);
            topUpPortfolioSection.setVisibility(View.VISIBLE);
            reentryRow.setVisibility(View.GONE);
            reentryByPacakageRow.setVisibility(View.GONE);
            topUpUnitsCreditsRow.setVisibility(View.GONE);
            portfolioRow.setVisibility(View.GONE);
            redemptionListingRow.setVisibility(View.GONE);
            exchangeRateRow.setVisibility(View.GONE);
            certificateRow.setVisibility(View.GONE);
            creditsSection.setVisibility(View.VISIBLE);
            newsRow.setVisibility(View.GONE);
            supportRow.setVisibility(View.GONE);
            inboxRow.setVisibility(View.GONE);
            downloadRow.setVisibility(View.GONE);
            languageRow.setVisibility(View.VISIBLE);
            aboutRow.setVisibility(View.VISIBLE);
            logoutRow.setVisibility(View.VISIBLE);

        } else {
            // Thirteen items are hidden in both branches: change transaction password, the
            // purchase and diagram sections, water bucket and goldmine bonus, both reentry rows,
            // top-up units, redemption listing, exchange rate, certificate, news and downloads.
            // Showing one of them only needs a change here, because its listener is already set.
            dashboardRow.setVisibility(View.VISIBLE);
            myAccountSection.setVisibility(View.VISIBLE);
            editProfileRow.setVisibility(View.VISIBLE);
            changeLoginPasswordRow.setVisibility(View.VISIBLE);
            changeTransactionPasswordRow.setVisibility(View.GONE);
            addBankAccountRow.setVisibility(View.VISIBLE);
            bankAccountListingRow.setVisibility(View.VISIBLE);
            purchaseSection.setVisibility(View.GONE);
            registrationRow.setVisibility(View.VISIBLE);
            pinRegistrationRow.setVisibility(View.VISIBLE);
            packagePinPurchaseRow.setVisibility(View.VISIBLE);
            pinListingRow.setVisibility(View.VISIBLE);
            invoiceRow.setVisibility(View.VISIBLE);
            diagramSection.setVisibility(View.GONE);
            sponsorDiagramRow.setVisibility(View.VISIBLE);
            placementDiagramRow.setVisibility(View.VISIBLE);
            bonusProgramSection.setVisibility(View.VISIBLE);
            sponsorBonusRow.setVisibility(View.VISIBLE);
            placementBonusRow.setVisibility(View.VISIBLE);
            dailyDividendRow.setVisibility(View.VISIBLE);
            waterBucketBonusRow.setVisibility(View.GONE);
            goldmineBonusRow.setVisibility(View.GONE);
            topUpPortfolioSection.setVisibility(View.VISIBLE);
            reentryRow.setVisibility(View.GONE);
            reentryByPacakageRow.setVisibility(View.GONE);
            topUpUnitsCreditsRow.setVisibility(View.GONE);
            portfolioRow.setVisibility(View.VISIBLE);
            redemptionListingRow.setVisibility(View.GONE);
            exchangeRateRow.setVisibility(View.GONE);
            certificateRow.setVisibility(View.GONE);
            creditsSection.setVisibility(View.VISIBLE);
            newsRow.setVisibility(View.GONE);
            supportRow.setVisibility(View.VISIBLE);
            inboxRow.setVisibility(View.VISIBLE);
            downloadRow.setVisibility(View.GONE);
            languageRow.setVisibility(View.VISIBLE);
            aboutRow.setVisibility(View.VISIBLE);
            logoutRow.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Only the two Chinese language codes select the Chinese logo. Any other language value,
     * including an unknown one, gets the English logo.
     */
    public void setLogo() {
        if (application.getLanguage().equals("chineseSimplified") || application.getLanguage().equals("chineseTraditional")) {
            dbLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cn));
        } else {
            dbLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_en));
        }
    }

    /**
     * Starts login with CLEAR_TOP and SINGLE_TOP. An existing LoginActivity in the task has
     * everything above it removed and receives the intent instead of being recreated. This
     * activity is then finished.
     */
    private void goToLogin() {
        Log.d(tag, "goToLogin()");
        Intent i = new Intent(MainActivity.this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Restarts this activity in a fresh task: NEW_TASK with CLEAR_TASK removes every activity in
     * the task. The new instance runs onCreate again, which re-reads labels, logo and drawer
     * visibility and opens the Dashboard.
     */
    public void goToMainMenu() {
        Log.d(tag, "goToMainMenu()");
        Intent i = new Intent(MainActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(i);
    }

    /**
     * Date dialog whose OK button writes the picked date, and whose Clear button writes an empty
     * string, into the date-of-birth field of the current registration screen: Registration,
     * Diagram Registration or Pin Registration. The calendar only seeds the picker and is not
     * modified. On any other current view the buttons just close the dialog.
     */
    public void displayDatePickerDialog(final Calendar calendar) {
        if (!isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_datepicker, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            final DatePicker datePicker = view.findViewById(R.id.datePicker);
            // Calendar months and DatePicker months are both zero-based, so the month is passed
            // through unchanged.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Not cancelable, so one of the three buttons has to close it.
            builder.setCancelable(false);

            // Passes the picked date to the current registration form as dd/MM/yyyy
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // These branches have no null check, so the matching fragment must be attached
                    // when OK is pressed. Day and month get a leading zero below 10, and the month
                    // is shifted to one-based. Example: day 5, month index 2 and year value Y give
                    // "05/03/Y".
                    if (application.getCurrentViewFragment().equals("Registration")) {
                        RegistrationFragment registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("Registration");

                        registrationFragment.updateDateOfBirth((datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()) + "/"
                                + (datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)) + "/" + datePicker.getYear());

                    } else if (application.getCurrentViewFragment().equals("Diagram Registration")) {
                        DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Diagram Registration");

                        diagramRegistrationFragment.updateDateOfBirth((datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()) + "/"
                                + (datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)) + "/" + datePicker.getYear());

                    } else if (application.getCurrentViewFragment().equals("Pin Registration")) {
                        PinRegistrationFragment pinRegistrationFragment = (PinRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Pin Registration");

                        pinRegistrationFragment.updateDateOfBirth((datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()) + "/"
                                + (datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)) + "/" + datePicker.getYear());

                    }
                    // cancel rather than dismiss; with no cancel listener set, the dialog simply
                    // closes.
                    dialog.cancel();
                }
            });

            // The button labels here are fixed English text, not taken from the language parser.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // Clear sends an empty string, which the registration screens receive through the same
            // updateDateOfBirth method as a picked date.
            builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (application.getCurrentViewFragment().equals("Registration")) {
                        RegistrationFragment registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("Registration");

                        registrationFragment.updateDateOfBirth("");
                    } else if (application.getCurrentViewFragment().equals("Diagram Registration")) {
                        DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Diagram Registration");

                        diagramRegistrationFragment.updateDateOfBirth("");
                    } else if (application.getCurrentViewFragment().equals("Pin Registration")) {
                        ((PinRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Pin Registration")).updateDateOfBirth("");
                    }
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Writes Base64 content to a file named filename and reports success or failure in a dialog.
     * Without storage permission it only requests it with code 1 and returns.
     * onRequestPermissionsResult then calls this method again, with the name and content read back
     * from the current screen.
     */
    public void saveFile(String filename, String content) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            boolean isExternalStorageWritable = false, isExternalStorageReadable = false;
            String state = Environment.getExternalStorageState();

            File mainDirectory;
            File myFile;

            // A mounted card sets both flags. Read-only sets only the readable flag, which is not
            // enough for the branch below. Any other state leaves both flags false.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                isExternalStorageWritable = true;
                isExternalStorageReadable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                isExternalStorageReadable = true;
            }

            // Writable external storage gets a public folder; every other state falls back to the
            // app's private files directory.
            if (isExternalStorageWritable && isExternalStorageReadable) {
                // Public Documents directory, or Downloads before API 19
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                } else {
                    mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                }
            } else {
                // App-private files directory
                mainDirectory = getFilesDir();
            }

            // Files go into a subfolder named after the app_name string inside the chosen
            // directory.
            File path = new File(mainDirectory, getResources().getString(R.string.app_name));

            // Make path, will make all parents if not found
            if (!path.isDirectory()) {
                // The return value is not checked. If the folder cannot be created, opening the
                // stream below throws and the failure dialog is shown.
                path.mkdirs();
            }

            // Make a new file
            myFile = new File(new File(path.getPath()), filename);

            // Decode Base64-encoded string to byte[]
            byte[] fileByte = Base64.decode(content, Base64.DEFAULT);

            try {
                // FileOutputStream replaces any existing file with the same name. Base64.decode
                // runs before this try, so only the open, write and close steps lead to the
                // failure dialog.
                OutputStream output = new FileOutputStream(myFile);

                output.write(fileByte);
                output.close();

                // The %%filename%% placeholder in the message is replaced with the saved name.
                displayCommonDialog(null, application.languageParser.getText("M01305").replace("%%filename%%", filename), null);
            } catch (Exception e) {
                e.printStackTrace();

                displayCommonDialog(null, application.languageParser.getText("M01306").replace("%%filename%%", filename), null);
            }

            // The Downloads screen has its pending file name cleared after every attempt,
            // successful or not.
            if (application.getCurrentViewFragment().equals("Downloads")) {
                DownloadsFragment downloadsFragment = (DownloadsFragment) getSupportFragmentManager().findFragmentByTag("Downloads");

                if (downloadsFragment != null) {
                    downloadsFragment.clearFileName();
                }
            }
        } else {
            // Request code 1 brings the grant back to onRequestPermissionsResult, which retries
            // the save.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Launches the camera to write a full-size photo into a new file, then waits for result code 1
     * in onActivityResult. It needs both storage and camera permission; if either is missing, both
     * are requested with code 2. If no app can handle the capture intent, nothing happens.
     */
    public void openCamera() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                boolean isExternalStorageWritable = false, isExternalStorageReadable = false;
                String state = Environment.getExternalStorageState();

                File mainDirectory;
                File myFile;

                // Same storage choice as saveFile: the public folder when the card is mounted and
                // writable, the private files directory otherwise.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    isExternalStorageWritable = true;
                    isExternalStorageReadable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    isExternalStorageReadable = true;
                }

                if (isExternalStorageWritable && isExternalStorageReadable) {
                    // Public Documents directory, or Downloads before API 19
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    } else {
                        mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    }
                } else {
                    // App-private files directory
                    mainDirectory = getFilesDir();
                }

                // Uses the same app_name subfolder as saveFile.
                File path = new File(mainDirectory, getResources().getString(R.string.app_name));

                // Create parent directory where the file is to be created if not found
                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                // The file where the photo will be saved
                myFile = new File(new File(path.getPath()), "IMG_" + DateTimeFormatting.getDateTimeFileName(System.currentTimeMillis() / 1000) + ".jpg");

                // Uri for the camera intent's output
                Uri photoURI;

                // From API 21 a FileProvider content URI is handed out, and its authority must
                // match a provider the app declares. Older versions use a plain file URI. From API
                // 24, passing a file URI to another app throws FileUriExposedException.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    photoURI = FileProvider.getUriForFile(this,
                            "com.barlings.provider",
                            myFile);
                } else {
                    photoURI = Uri.fromFile(myFile);
                }

                // Store the Uri result as global variable
                this.takePhotoUri = photoURI;

                // EXTRA_OUTPUT makes the camera write the photo to this URI instead of returning a
                // thumbnail in the result.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 here is an activity-result code, separate from permission request
                // code 1 used by saveFile.
                startActivityForResult(takePictureIntent, 1);
            }
        } else {
            // The order of the grants, storage then camera, matches the indexes checked in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    2);
        }
    }

    /**
     * Opens a picker for any image type, and the choice comes back with result code 2. Only
     * storage permission is required; when it is missing it is requested with code 3.
     */
    public void openGallery() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent pickImageIntent = new Intent(Intent.ACTION_PICK);

            pickImageIntent.setType("image/*");
            // The picked item's content URI arrives in the result intent, so unlike openCamera
            // nothing is stored in advance.
            startActivityForResult(pickImageIntent, 2);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }
}
