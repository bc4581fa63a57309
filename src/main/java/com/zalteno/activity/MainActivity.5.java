package com.zalteno.activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.DailyDividendFragment;
import com.zalteno.fragment.DiagramRegistrationFragment;
import com.zalteno.fragment.GoldmineBonusFragment;
import com.zalteno.fragment.InvoiceFragment;
import com.zalteno.fragment.PackageRedemptionListingFragment;
import com.zalteno.fragment.PinListingFragment;
import com.zalteno.fragment.PlacementBonusFragment;
import com.zalteno.fragment.PlacementDiagramFragment;
import com.zalteno.fragment.PortfolioFragment;
import com.zalteno.fragment.ReentryByPackageFragment;
import com.zalteno.fragment.RegistrationFragment;
import com.zalteno.fragment.SponsorBonusFragment;
import com.zalteno.fragment.SponsorDiagramFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCListingFragment;
import com.zalteno.fragment.WalletTransactionHistoryFragment;
import com.zalteno.fragment.WalletWithdrawalListingFragment;
import com.zalteno.fragment.WaterBucketBonusFragment;

/**
 * Hosts the app's fragments and routes their callbacks by the tag each fragment was added under. A
 * fragment's tag and the string literals in these methods must stay identical, or its callbacks
 * stop arriving.
 */
public class MainActivity extends AppCompatActivity {

	private ZalteNoApplication application;

	
	/**
	 * Callers must pass a non-null callerTag, and the fragment registered under it must still be
	 * attached when this runs, since the lookup result is used directly. A tag matching none of
	 * the three branches is ignored and the response is dropped.
	 */
	public void fragmentCallback(String callerTag, Bundle response) {
        	ZalteNoApplication application = this.application;
		// These tags are the strings the fragments were added under, so renaming one on either
		// side breaks the routing.
		if(callerTag.equals("Registration")){
		    // The cast needs the fragment added under this tag to be a RegistrationFragment; if
		    // another fragment class was added with the same tag, the cast throws
		    // ClassCastException.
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
	 * Routes search fields and values to the listing or diagram fragment whose tag matches
	 * callerTag exactly, including case and spaces. The response bundle is not passed on. An
	 * unknown tag does nothing, and a null callerTag throws from equals.
	 */
	public void fragmentSearchCallback(String callerTag, String fields[], String values[], Bundle response) {
        	ZalteNoApplication application = this.application;
		if(callerTag.equals("Pin Listing")) {
			PinListingFragment fragment = (PinListingFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
			// The fragment may already be gone from the fragment manager by the time the search
			// returns; in that case the search result is dropped.
			if(fragment != null) {
				// The fields and values arrays are handed on unchanged, so any pairing between
				// them is left to the receiving fragment.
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
            WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment) getSupportFragmentManager().findFragmentByTag(callerTag);
            if(walletPurchaseCreditsBTCListingFragment != null) {
                walletPurchaseCreditsBTCListingFragment.searchCallBack(fields, values);
            }
        }
	}

}
