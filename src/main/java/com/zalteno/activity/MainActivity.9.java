package com.zalteno.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.fragment.DiagramRegistrationFragment;
import com.zalteno.fragment.DownloadsFragment;
import com.zalteno.fragment.PinRegistrationFragment;
import com.zalteno.fragment.RegistrationFragment;
import com.zalteno.util.DateTimeFormatting;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Main screen that owns the navigation drawer rows, the shared date picker dialog, file saving and
 * the camera and gallery launches used by its fragments. Several rows and takePhotoUri are public
 * so fragments can reach them.
 */
public class MainActivity extends AppCompatActivity {
    private String tag = this.getClass().getSimpleName();

    public Uri takePhotoUri;

    private ZalteNoApplication application;

    public ImageView dbLogo;

    private LinearLayout dashboardRow;
    private LinearLayout myAccountSection;
    private LinearLayout editProfileRow;
    private LinearLayout changeLoginPasswordRow;
    private LinearLayout changeTransactionPasswordRow;
    private LinearLayout addBankAccountRow;
    private LinearLayout bankAccountListingRow;
    private LinearLayout purchaseSection;
    public LinearLayout registrationRow;
    public LinearLayout pinRegistrationRow;
    public LinearLayout packagePinPurchaseRow;
    private LinearLayout pinListingRow;
    private LinearLayout invoiceRow;
    private LinearLayout diagramSection;
    private LinearLayout sponsorDiagramRow;
    private LinearLayout placementDiagramRow;
    private LinearLayout bonusProgramSection;
    private LinearLayout sponsorBonusRow;
    private LinearLayout placementBonusRow;
    private LinearLayout dailyDividendRow;
    private LinearLayout waterBucketBonusRow;
    private LinearLayout goldmineBonusRow;
    private LinearLayout topUpPortfolioSection;
    public LinearLayout reentryRow;
    public LinearLayout reentryByPacakageRow;
    private LinearLayout topUpUnitsCreditsRow;
    public LinearLayout portfolioRow;
    public LinearLayout redemptionListingRow;
    private LinearLayout exchangeRateRow;
    private LinearLayout certificateRow;
    public LinearLayout creditsSection;
    private LinearLayout newsRow;
    private LinearLayout supportRow;
    private LinearLayout inboxRow;
    private LinearLayout downloadRow;
    private LinearLayout languageRow;
    private LinearLayout aboutRow;
    private LinearLayout logoutRow;

    /**
     * Every row is set in both branches, so nothing from an earlier call carries over when the
     * restriction changes. A restriction value of 1 shows a reduced menu, and any other value
     * shows the full one.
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

    public void setLogo() {
        // Both Chinese language codes share the CN logo, and every other language gets the EN
        // logo. getLanguage() must not return null here.
        if (application.getLanguage().equals("chineseSimplified") || application.getLanguage().equals("chineseTraditional")) {
            dbLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_cn));
        } else {
            dbLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_en));
        }
    }

    private void goToLogin() {
        Log.d(tag, "goToLogin()");
        Intent i = new Intent(MainActivity.this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the back stack and drops
        // everything above it. finish() then removes this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    public void goToMainMenu() {
        Log.d(tag, "goToMainMenu()");
        Intent i = new Intent(MainActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before the fresh MainActivity starts. Back
        // therefore cannot return to the old instance or anything under it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(i);
    }

    public void displayDatePickerDialog(final Calendar calendar) {
        // Showing a dialog on a finishing activity would attach it to a window that is going away,
        // so nothing is shown in that case.
        if (!isFinishing()) {
            AlertDialog.Builder builderDatePicker = new AlertDialog.Builder(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_datepicker, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            final DatePicker datePicker = view.findViewById(R.id.datePicker);
            // The calendar only seeds the picker, and the calendar is never written back.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // The dialog can only be closed through one of its three buttons.
            builder.setCancelable(false);

            // Passes the picked date to the current registration form as dd/MM/yyyy
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The fragment tag looked up must equal the current view name. The cast
                    // assumes the fragment under that tag is of the matching class.
                    if (application.getCurrentViewFragment().equals("Registration")) {
                        RegistrationFragment registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("Registration");

                        // DatePicker months are zero-based, so 1 is added, and day and month are
                        // zero-padded. For example, day 7 with month index 8 gives "07/09/"
                        // followed by the year.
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
                    dialog.cancel();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (application.getCurrentViewFragment().equals("Registration")) {
                        RegistrationFragment registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("Registration");

                        // An empty string clears the date of birth field on the form.
                        registrationFragment.updateDateOfBirth("");
                    } else if (application.getCurrentViewFragment().equals("Diagram Registration")) {
                        DiagramRegistrationFragment diagramRegistrationFragment = (DiagramRegistrationFragment) getSupportFragmentManager().findFragmentByTag("Diagram Registration");

                        diagramRegistrationFragment.updateDateOfBirth("");
                    }
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The content must be Base64. Decoding runs before the try block, so input that fails to
     * decode throws to the caller, and no success or failure dialog is shown.
     */
    public void saveFile(String filename, String content) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            boolean isExternalStorageWritable = false, isExternalStorageReadable = false;
            String state = Environment.getExternalStorageState();

            File mainDirectory;
            File myFile;

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                isExternalStorageWritable = true;
                isExternalStorageReadable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                isExternalStorageReadable = true;
            }

            // Both flags are true only in MEDIA_MOUNTED. A read-only or missing card falls back to
            // internal storage.
            if (isExternalStorageWritable && isExternalStorageReadable) {
                // Public Documents directory, or Downloads before API 19
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                } else {
                    mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                }
            } else {
                // App-private files directory
                mainDirectory = getFilesDir();
            }

            // Files go into a subfolder named after the app, inside the chosen directory.
            File path = new File(mainDirectory, getResources().getString(R.string.app_name));

            // Make path, will make all parents if not found
            if (!path.isDirectory()) {
                path.mkdirs();
            }

            // Make a new file
            myFile = new File(new File(path.getPath()), filename);

            // Decode Base64-encoded string to byte[]
            byte[] fileByte = Base64.decode(content, Base64.DEFAULT);

            try {
                // An existing file with the same name is truncated and overwritten.
                OutputStream output = new FileOutputStream(myFile);

                output.write(fileByte);
                output.close();

                // %%filename%% in the language text is replaced with the saved name. The same
                // applies to the failure text.
                displayCommonDialog(null, application.languageParser.getText("M01305").replace("%%filename%%", filename), null);
            } catch (Exception e) {
                e.printStackTrace();

                displayCommonDialog(null, application.languageParser.getText("M01306").replace("%%filename%%", filename), null);
            }

            // The Downloads field is cleared after both success and failure.
            if (application.getCurrentViewFragment().equals("Downloads")) {
                DownloadsFragment downloadsFragment = (DownloadsFragment) getSupportFragmentManager().findFragmentByTag("Downloads");

                if (downloadsFragment != null) {
                    downloadsFragment.clearFileName();
                }
            }
        } else {
            // The file is not saved on this call. Request code 1 identifies this request in the
            // permission result.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    public void openCamera() {
        // Both storage and camera permission must already be granted. If either is missing, both
        // are requested together.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With no app able to handle the capture intent, the method does nothing.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                boolean isExternalStorageWritable = false, isExternalStorageReadable = false;
                String state = Environment.getExternalStorageState();

                File mainDirectory;
                File myFile;

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    isExternalStorageWritable = true;
                    isExternalStorageReadable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    isExternalStorageReadable = true;
                }

                if (isExternalStorageWritable && isExternalStorageReadable) {
                    // Public Documents directory, or Downloads before API 19
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                    } else {
                        mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    }
                } else {
                    // App-private files directory
                    mainDirectory = getFilesDir();
                }

                File path = new File(mainDirectory, getResources().getString(R.string.app_name));

                // Create parent directory where the file is to be created if not found
                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                // The file where the photo will be saved
                myFile = new File(new File(path.getPath()), "IMG_" + DateTimeFormatting.getDateTimeFileName(System.currentTimeMillis() / 1000) + ".jpg");

                // Uri for the camera intent's output
                Uri photoURI;

                // From Lollipop on, the camera app gets a content Uri through FileProvider. The
                // authority string must match the provider declared for the app.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    photoURI = FileProvider.getUriForFile(this,
                            "com.barlings.provider",
                            myFile);
                } else {
                    photoURI = Uri.fromFile(myFile);
                }

                // Store the Uri result as global variable
                this.takePhotoUri = photoURI;

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 here is an activity result code, separate from the permission
                // request codes.
                startActivityForResult(takePictureIntent, 1);
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    2);
        }
    }

    public void openGallery() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent pickImageIntent = new Intent(Intent.ACTION_PICK);

            pickImageIntent.setType("image/*");
            // Activity result code 2 marks a gallery pick, as opposed to 1 for the camera.
            startActivityForResult(pickImageIntent, 2);
        } else {
            // Permission request code 3 keeps this request apart from saveFile (1) and openCamera
            // (2).
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }
}
