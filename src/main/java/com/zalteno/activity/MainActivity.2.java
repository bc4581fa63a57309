package com.zalteno.activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import com.zalteno.ZalteNoApplication;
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

public class MainActivity extends AppCompatActivity {

	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;

	/** Hides the soft keyboard of the fragment currently shown before going back. */
	@Override
	public void onBackPressed() {
		Log.i(tag, "onBackPressed()");

		// The name compared here is also used as the fragment manager tag in the same branch, so
		// it must match the tag the fragment was added under exactly, case included.
		// getCurrentViewFragment() must not return null, since equals is called on its result. A
		// name that matches no branch hides nothing, and going back still happens.
		if(application.getCurrentViewFragment().equals("Edit Profile")) {
			// The cast assumes the fragment stored under this tag is of this type. A different
			// type under the same tag would throw ClassCastException.
			EditProfileFragment editProfileFragment = (EditProfileFragment) getSupportFragmentManager().findFragmentByTag("Edit Profile");
			// findFragmentByTag returns null when no fragment carries this tag, for example once
			// it has been removed. Back navigation then goes ahead without hiding the keyboard.
			// The same holds in every branch below.
			if(editProfileFragment != null) {
				editProfileFragment.hideSoftKeyboard();
			}
		} else if(application.getCurrentViewFragment().equals("Password Maintain")) {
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
			SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("Search");
			if(searchFragment != null) {
				searchFragment.hideSoftKeyboard();
			}
		}

		// Runs last so the lookups above can still find the fragment by tag. The base call may pop
		// it off the back stack or finish the activity, after which it could no longer be reached.
		// Every path, matched or not, ends here.
		super.onBackPressed();
	}

}
