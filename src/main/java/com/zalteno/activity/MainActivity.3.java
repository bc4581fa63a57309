package com.zalteno.activity;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.DownloadsFragment;
import com.zalteno.fragment.NewsDetailsFragment;
import com.zalteno.fragment.ViewCertificateFragment;
import com.zalteno.fragment.WalletPurchaseCreditsBTCListingFragment;
import com.zalteno.util.General;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the app's fragments and routes activity and permission results to whichever fragment is
 * current, found by the same string as its tag.
 */
public class MainActivity extends AppCompatActivity {
	private String tag = getClass().getSimpleName();

	private ZalteNoApplication application;

	public DrawerLayout drawer;

	public RelativeLayout leftDrawer;

	public Uri takePhotoUri;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = takePhotoUri;
				// Cleared once read, so a later result never reuses a stale camera URI.
				takePhotoUri = null;

				// Get file path
				String filePath = General.getPath(this, uri);

				if (application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")) {
					FragmentManager supportFragmentManager = getSupportFragmentManager();
					// Null when the fragment is not attached. The result is then ignored without a
					// message.
					WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment) supportFragmentManager.findFragmentByTag("Wallet Purchase Credits BTC Listing");
					if (walletPurchaseCreditsBTCListingFragment != null) {
						// Get file size
						File file = new File(filePath);
						// Bytes to megabytes. For example, 3,145,728 bytes gives 3.0, which is
						// then compared with the maximum_file_size integer in MB.
						double fileSize = Double.valueOf(String.valueOf(file.length())) / 1024 / 1024;
						Log.d(tag, "File Size = " + fileSize + " MB");
						String fileMIMEType = General.getMIMEType(this, Uri.fromFile(file));

						// The size and type checks run before any decoding, so a rejected file
						// only shows a dialog and nothing is uploaded.
						if (fileSize > getResources().getInteger(R.integer.maximum_file_size)) {
							displayCommonDialog(null, application.languageParser.getText("E00122"), null);
						} else if (!General.validateFileType(fileMIMEType, true)) {
							displayCommonDialog(null, application.languageParser.getText("E00121"), null);
						} else {
							// Encode file data into Base64 encoding
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							// The uploaded bytes are always a JPEG at quality 100, re-encoded from
							// the decoded bitmap, whatever the source file's format.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
							byte[] byteFormat = byteArrayOutputStream.toByteArray();
							String encodedString = Base64.encodeToString(byteFormat, Base64.DEFAULT);

							displayLoadingDialog();
							// Set before the call, so the fragment knows an upload is in flight
							// until the response arrives.
							walletPurchaseCreditsBTCListingFragment.isProcessing = true;

							// The parameter names and commandValue are parallel arrays, and index
							// i of one pairs with index i of the other. Keep the order the same in
							// both.
							String[] command = {
								"purchaseCreditBTCID",
								"image[imageName]",
								"image[imageType]",
								"image[imageData]"
							};
							// imageData is built as a data URI body. For "image/png" it reads
							// "image/png;base64," followed by the Base64 text.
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
			} else {
				// A cancelled or failed capture also drops the pending URI.
				takePhotoUri = null;
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// Request code 2 is a gallery pick, so the URI comes from the result intent rather
				// than from takePhotoUri.
				Uri uri = data.getData();

				// Get file path
				String filePath = General.getPath(this, uri);

				if (application.getCurrentViewFragment().equals("Wallet Purchase Credits BTC Listing")) {
					FragmentManager supportFragmentManager = getSupportFragmentManager();
					WalletPurchaseCreditsBTCListingFragment walletPurchaseCreditsBTCListingFragment = (WalletPurchaseCreditsBTCListingFragment) supportFragmentManager.findFragmentByTag("Wallet Purchase Credits BTC Listing");
					if (walletPurchaseCreditsBTCListingFragment != null) {
						// Get file size
						File file = new File(filePath);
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 1 retries saving the pending response of whichever fragment is current.
		// Other screens do nothing.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (application.getCurrentViewFragment().equals("View Certificate")) {
					ViewCertificateFragment viewCertificateFragment = (ViewCertificateFragment) getSupportFragmentManager().findFragmentByTag("View Certificate");
					if (viewCertificateFragment != null) {
						saveFile(viewCertificateFragment.fileName, viewCertificateFragment.response);
					}
				} else if (application.getCurrentViewFragment().equals("News Details")) {
					NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment) getSupportFragmentManager().findFragmentByTag("News Details");
					if (newsDetailsFragment != null) {
						saveFile(newsDetailsFragment.attachmentName, newsDetailsFragment.response);
					}
				} else if (application.getCurrentViewFragment().equals("Downloads")) {
					DownloadsFragment downloadsFragment = (DownloadsFragment) getSupportFragmentManager().findFragmentByTag("Downloads");
					if (downloadsFragment != null) {
						saveFile(downloadsFragment.fileName, downloadsFragment.response);
					}
				}
			} else {
				displayCommonDialog(null, application.languageParser.getText("M01307"), null);

				// On denial, only Downloads resets its pending file name. The other screens keep
				// theirs.
				if (application.getCurrentViewFragment().equals("Downloads")) {
					DownloadsFragment downloadsFragment = (DownloadsFragment) getSupportFragmentManager().findFragmentByTag("Downloads");
					if (downloadsFragment != null) {
						downloadsFragment.clearFileName();
					}
				}
			}
		} else if (requestCode == 2) {
			// The camera opens only when the first two requested permissions are both granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				displayCommonDialog(null, application.languageParser.getText("M01312"), null);
			}
		} else if (requestCode == 3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery();
			} else {
				displayCommonDialog(null, application.languageParser.getText("M01311"), null);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Always returns true, so the framework never handles Up itself.
		Log.i(tag, "onSupportNavigateUp()");

		// Only Dashboard opens the drawer on Up. Every other screen treats Up as Back.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(tag, "onOptionsItemSelected()");
		return super.onOptionsItemSelected(item);
	}
}
