package com.zalteno.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.BankAccountListingFragment;

public class MainActivity extends AppCompatActivity {
	private String tag = this.getClass().getSimpleName();
	private ZalteNoApplication application;
	private boolean isSessionExpiredDialogShown = false;
	
	private Dialog loadingDialog;


	/**
	 * Shows a one-button alert. A null title means no icon and no title; an empty title keeps the
	 * alert icon but sets no title.
	 */
	public void displayCommonDialog(String title, String message, final Bundle bundle) {
		// Showing a dialog while the activity is finishing can throw a window token error, so
		// nothing is shown then.
		if(!isFinishing()) {
			final AlertDialog.Builder commonDialog = new AlertDialog.Builder(this);
			// Back and outside touches do nothing; only the buttons close the dialog.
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
				// An empty updatePackageName makes openGooglePlayStore fall back to this app's own
				// store listing.
				if(bundle.getString("type", "").equals("update apps")) {
					commonDialog.setMessage(message);

					commonDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							try {
								openGooglePlayStore(bundle.getString("updatePackageName", ""));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else if(bundle.getString("type", "").equals("maintenance")) {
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
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Order matters: in-memory state first, then preferences. commit()
							// writes synchronously, so the wipe is finished before setLanguage
							// runs.
							application.clear();
							application.setClientID(0L);
							application.setSessionID("");

							SharedPreferences preferences = getSharedPreferences("zaltenoPreferences", MODE_PRIVATE);

							SharedPreferences.Editor editor = preferences.edit();
							editor.clear();
							editor.commit();

							// Runs after editor.clear() so that whatever setLanguage stores is not
							// erased by the wipe.
							application.setLanguage(application.getLanguage());

							goToLogin();
						}
					});
				} else if(bundle.getString("type", "").equals("Cancel Bank Account")) {
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Shown before the request so the user cannot act again while
							// inactivePayee is pending.
							displayLoadingDialog();

							// This tag must match the one used when the listing fragment was
							// added, or the flag is silently skipped.
							BankAccountListingFragment fragment = (BankAccountListingFragment)getSupportFragmentManager().findFragmentByTag("Bank Account Listing");
							if(fragment != null)
								fragment.isProcessing = true;

							String[] fields = {"bankID"};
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
	 * cancelable only decides whether a negative button is added; the dialog itself is never
	 * cancelable.
	 */
	public void displayAccessConfirmationDialog(String title, String message, String drawableIcon, boolean cancelable, final String accessor, final Bundle bundle) {
		if(!isFinishing()) {
			AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
			confirmationDialog.setCancelable(false);

			if(title != null) {
				if(!title.equals(""))
					confirmationDialog.setTitle(title);
			}

			if(drawableIcon != null) {
				if(!drawableIcon.equals("")) {
					// Resolve the icon by its drawable resource name
					String identifier = "@drawable/" + drawableIcon;
					// getIdentifier returns 0 for an unknown name, and setIcon(0) shows no icon.
					confirmationDialog.setIcon(getResources().getIdentifier(identifier, null, getPackageName()));
				}
			}

			confirmationDialog.setMessage(message);

			// With a bundle but an empty accessor, no positive button is added.
			if(accessor != null && bundle != null) {
				if(!accessor.equals("")) {
					confirmationDialog.setPositiveButton(application.languageParser.getText("M00809"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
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


	public void displaySessionExpiredDialog() {
		if(!isFinishing()) {
			// Several failing calls can report expiry at once; the flag keeps a single dialog on
			// screen until it is answered.
			if(!isSessionExpiredDialogShown) {
				isSessionExpiredDialogShown = true;

				AlertDialog.Builder sessionExpiredDialog = new AlertDialog.Builder(MainActivity.this);
				sessionExpiredDialog.setCancelable(false);

				sessionExpiredDialog.setMessage("Your account has been logged on another device.");

				sessionExpiredDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						isSessionExpiredDialogShown = false;

						// Unlike logout, stored preferences are kept; only the client and session
						// IDs are reset.
						application.setClientID(0L);
						application.setSessionID("");

						goToLogin();
					}
				});
				
				// Mirrors the OK handler so a programmatic cancel also resets the flag and returns
				// to login.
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
	 * An empty url opens this app's store page, using the market scheme first and the web listing
	 * if no app handles it. Otherwise the value is parsed as a URI as-is.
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
	 * Does nothing until loadingDialog has been created. The isShowing check makes repeated calls
	 * harmless.
	 */
	public void displayLoadingDialog() {
		if(!isFinishing()) {
			if(loadingDialog != null) {
				if(!loadingDialog.isShowing()) {
					Log.i(tag, "Display Loading...");
					
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				}
			}
		}
	}
	

	/**
	 * Safe to call when nothing is showing; it is skipped entirely while the activity is
	 * finishing.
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
}
