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

/**
 * Main screen. It fills the drawer's labels from the language parser, keeps references to every
 * drawer row and section, and opens the dashboard first.
 */
public class MainActivity extends AppCompatActivity {

    private LinearLayout aboutRow;
    private LinearLayout addBankAccountRow;
    private ZalteNoApplication application;
    private LinearLayout bankAccountListingRow;
    private LinearLayout bonusProgramSection;
    private LinearLayout certificateRow;
    private LinearLayout changeLoginPasswordRow;
    private LinearLayout changeTransactionPasswordRow;
    public LinearLayout creditWalletsRow;
    public LinearLayout creditsSection;
    private LinearLayout dailyDividendRow;
    private LinearLayout dashboardRow;
    public ImageView dbLogo;
    private LinearLayout diagramSection;
    private LinearLayout downloadRow;
    public DrawerLayout drawer;
    private LinearLayout editProfileRow;
    private LinearLayout exchangeRateRow;
    private AnimationDrawable frameAnimation;
    private LinearLayout goldmineBonusRow;
    private LinearLayout inboxRow;
    private LinearLayout invoiceRow;
    private LinearLayout languageRow;
    public RelativeLayout leftDrawer;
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
    public LinearLayout reentryByPacakageRow;
    public LinearLayout reentryRow;
    public LinearLayout registrationRow;
    private LinearLayout sponsorBonusRow;
    private LinearLayout sponsorDiagramRow;
    private LinearLayout supportRow;
    public Uri takePhotoUri;
    private Toolbar toolbar;
    private LinearLayout topUpPortfolioSection;
    private LinearLayout topUpUnitsCreditsRow;
    public TextView userDisplayName;
    private LinearLayout waterBucketBonusRow;
    /**
     * Uses the runtime class name, so a subclass would get its own name here.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Taken at field initialisation, so the instance exists before onCreate runs.
     */
    private NetworkConnection networkConnection = NetworkConnection.getInstance();
    private boolean isSessionExpiredDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application must be read before super.onCreate because the reporter registration
        // below needs its client and session IDs.
        application = (ZalteNoApplication) getApplication();
        // Registered ahead of super.onCreate and setContentView, so everything after it already
        // runs with the reporter in place. An empty session ID is sent as "0". getSessionID() must
        // not return null, or equals() throws here.
        ExceptionReporter.register(this, application.getClientID() + "", "",
                application.getSessionID().equals("") ? "0" : application.getSessionID());

        // setContentView must come before any findViewById below. Until activity_main is inflated,
        // every lookup returns null and the casts and setText calls would throw.
        super.onCreate(savedInstanceState);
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

        // drawer and leftDrawer must be assigned before the listener below is added, because
        // onDrawerOpened uses leftDrawer.
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar before setLogo runs.
        setSupportActionBar(toolbar);
        dbLogo = (ImageView) findViewById(R.id.logo);
        setLogo();

        userDisplayName = (TextView) findViewById(R.id.userDisplayName);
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

        // The loading dialog is created once and reused. setCancelable(false) means back and
        // outside taps cannot dismiss it, so it closes only when the code dismisses it.
        loadingDialog = new Dialog(this);
        // Must be requested before setContentView on the dialog, or the window refuses the feature
        // change.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        // Inflated with no parent, so the root's layout_* attributes are not applied. The dialog
        // window sizes the content instead.
        LinearLayout loadingDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more, null, false);
        ImageView loadingImage = (ImageView) loadingDialogLayout.findViewById(R.id.loadingImage);
        // The loadingImage background in loading_more must be an animation-list drawable, or this
        // cast throws ClassCastException.
        frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Started once here and never stopped in this method, so the frames keep running whenever
        // the dialog is shown.
        frameAnimation.start();
        loadingDialog.setContentView(loadingDialogLayout);
        // A transparent window background means only the inflated layout is visible, without the
        // default dialog frame.
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Raises the drawer above its sibling views when it opens, so it draws over the
                // content and takes the touches.
                leftDrawer.bringToFront();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Called only after every row and section field above has been assigned.
        setupLeftDrawer();

        ZalteNoApplication application = this.application;
        // The dashboard is the first screen shown, with no arguments passed. This is the last
        // step, so the drawer, toolbar and loading dialog already exist when it runs.
        callFragment("Dashboard", null);
    }

}
