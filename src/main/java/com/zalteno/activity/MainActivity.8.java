package com.zalteno.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zalteno.ZalteNoApplication;

/**
 * Main screen whose left navigation drawer opens each section as a fragment through callFragment,
 * keyed by a title string.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Needed by the logout row for languageParser, so it must be assigned before that row is
     * tapped.
     */
    private ZalteNoApplication application;
    public DrawerLayout drawer;
    public RelativeLayout leftDrawer;
    private LinearLayout logoutRow;
    public LinearLayout packagePinPurchaseRow, portfolioRow, pinRegistrationRow, redemptionListingRow;
    public LinearLayout reentryByPacakageRow, reentryRow, registrationRow;
    private LinearLayout dashboardRow, editProfileRow, changeLoginPasswordRow, changeTransactionPasswordRow, addBankAccountRow, bankAccountListingRow, sponsorDiagramRow, certificateRow;
    private LinearLayout invoiceRow, placementDiagramRow, sponsorBonusRow, placementBonusRow, dailyDividendRow, waterBucketBonusRow, goldmineBonusRow, topUpUnitsCreditsRow, exchangeRateRow, pinListingRow, newsRow, supportRow, inboxRow, downloadRow, languageRow, aboutRow;

    /**
     * Attaches one click listener per drawer row. Every row field, plus drawer and leftDrawer,
     * must already be assigned, because a null row throws NullPointerException here.
     */
    public void setupLeftDrawer() {
        // Every row closes leftDrawer before acting, so the drawer is never left open over the
        // newly chosen section.
        dashboardRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                // A null extras Bundle means the section needs no arguments; only the two password
                // rows pass one.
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

        // Both password rows open the same "Password Maintain" key and differ only in the
        // "section" extra. The key and the two section strings must stay in step with whatever
        // reads them.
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
                // The key here is "Top Up Units", not the row's full name. Keys are matched by
                // string, so keep them exactly as callFragment expects.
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
                // This row's key carries a "Package" prefix that the field name lacks.
                callFragment("Package Redemption Listing", null);
            }
        });

        exchangeRateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                // The key is "Currency Exchange Rate", not "Exchange Rate".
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

        newsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);
                // The news row opens the "Bulletin" key, so searching for "News" will not find
                // this entry.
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
                // The key is plural, "Downloads", unlike the field name.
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

        // Logout is the only row that opens no fragment. It asks for confirmation first.
        logoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(leftDrawer);

                Bundle extras = new Bundle();
                // The "type" extra tells the confirmation handler which action to run once the
                // user confirms.
                extras.putString("type", "Logout");

                // The message text is looked up by key through languageParser. This makes it
                // follow the selected language, and it fails if application is null.
                displayConfirmationDialog(null, false, application.languageParser.getText("M00292"), extras);
            }
        });

        // Runs only after every listener is attached, so rows are wired before the drawer's shown
        // or hidden state is set.
        displayHideLeftDrawer();
    }
}
