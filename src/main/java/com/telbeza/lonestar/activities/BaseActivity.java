/*
 * Shared base for the app's activities. It holds static title, catalog and promotion state that
 * every subclass sees, and it turns the storage-permission flow into resuming, extracting or
 * starting a book download. It shows a voucher splash once each time the app returns to the
 * foreground: starts are counted in onStart, the count is reset in onStop once the app leaves the
 * foreground, and onResume reads it. In the interactive form build it registers backup and restore
 * broadcast receivers in onResume, unregisters them in onPause, and offers a restore when a backup
 * is reported. Screen, event and sync reports go to the analytics tracker only when the internet
 * is available.
 */
package com.telbeza.lonestar.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.data.AnalyticsTracker;
import com.telbeza.lonestar.download.DownloadController;
import com.telbeza.lonestar.fragments.SplashDialogFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.receivers.BackupAvailableReceiver;
import com.telbeza.lonestar.receivers.RestoreResultReceiver;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.InAppProduct;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.service.CheckBackupService;
import com.telbeza.lonestar.service.RestoreService;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.storage.files.FileUtils;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.ConnectivityUtils;
import com.telbeza.lonestar.utils.DeviceUtils;
import com.telbeza.lonestar.utils.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String BOOK_CONFIG_FILE = "splash.json";
    /**
     * Static, so the selected title is shared by every activity, and new download entities are
     * built from it.
     */
    public static Title title;
    public static List<Title> titles;
    public static Catalog catalog;
    protected static String productKey;
    protected static String productName;
    protected static String activationType;
    protected static String contentFolder;
    /**
     * Counts onStart calls across all activities since the app last left the foreground; onResume
     * shows a splash only while it equals 1.
     */
    protected static int startCount = 0;
    /**
     * When set elsewhere, the next qualifying onResume uses the "sp1" splash; onResume clears it
     * every time, so it lasts for one resume only.
     */
    protected static boolean splashPending = false;
    /**
     * Promotion values used by the fallback splash markup; a value that is null, empty or the text
     * "null" counts as absent.
     */
    protected static String giftName, couponCode, discountPercent, purchaseUrl;

    public DownloadController downloadController = new DownloadController();
    private BackupAvailableReceiver backupReceiver;
    private RestoreResultReceiver restoreReceiver;
    /**
     * Backup-available dialog, kept in a field so its negative button can cancel it.
     */
    private Dialog dialog;
    /**
     * Re-read from the InteractiveForm boolean resource in onCreate, onResume and onPause; the
     * receivers exist only when it was true in onCreate.
     */
    boolean isInteractiveForm;

    /**
     * Resumes, extracts or starts the book download based on the saved download entity and the
     * network, and asks first when only metered data is available. Reached from
     * requestStoragePermission once storage access is granted.
     */
    private void checkOldDownload() {

        DownloadEntity downloadEntity = AppPreferences.getDownloadEntity();

        Log.i("BaseActivity", "checkOldDownload :: setDownloadEntity(downloadEntity) :: " + downloadEntity);

        if (downloadEntity != null) {

            Log.i("BaseActivity", "Download entity is not null ");

            // Unless the controller reports completion, the saved state is replaced: DOWNLOADED in
            // wifi-only mode, COMPLETED otherwise, so in that case the switch below sees one of
            // those two.
            if (downloadController.getDownloadState() != DownloadController.STATE_COMPLETED){
                if (downloadController.isWifiOnlyMode())
                    downloadEntity.setState(DownloadController.STATE_DOWNLOADED);
                else
                    downloadEntity.setState(DownloadController.STATE_COMPLETED);
            }

            // DOWNLOADED and EXTRACTING extract and then share the COMPLETED/INTERRUPTED break;
            // only DOWNLOADING returns early after resuming, and every other case goes on to the
            // network check and a fresh download.
            switch (downloadEntity.getState()) {
                case DownloadController.STATE_DOWNLOADED:
                case DownloadController.STATE_EXTRACTING:
                    Log.i("BaseActivity","switch case:: DOWNLOADED & EXTRACTING");
                    downloadController.extractBook();
                    // falls through
                case DownloadController.STATE_COMPLETED:
                case DownloadController.STATE_INTERRUPTED:
                    Log.i("BaseActivity","switch case:: EXTRACT_COMPLETED & INTERRUPTED");
                    break;
                case DownloadController.STATE_DOWNLOADING:
                    Log.i("BaseActivity","switch case:: DOWNLOAD_INPROGRESS");
                    downloadController.resumeDownload();
                    return;
                default:
                    break;
            }

            // When mobile data use is not allowed and there is no wifi, the user must confirm
            // before the download starts; cancelling leaves the saved entity untouched.
            if (!ConnectivityUtils.isNetworkAllowed() && !DeviceUtils.isWifiConnected(this)){
                Log.i("BaseActivity","switch case:: default :: Mobile Data Usage");
                /*start confirmation dialog for mobile data usage*/
                DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                };
                final DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unlike the null-entity branch, this new downloading entity is saved only
                        // after the user agrees.
                        AppPreferences.saveDownloadEntity(new DownloadEntity(0L, title, DownloadController.STATE_DOWNLOADING));
                        downloadController.startDownload();
                    }
                };

                Dialog alertDialog = DialogHelper.showTwoButtonDialog(this, "Network Usage", "This device is currently connected to a metered network which may charge you for any data transferred" + "\n\nDo you wish to Proceed?", "Cancel", listenerNegative, "Ok", listenerPositive);
                alertDialog.show();

                return;
            }
            else {
                // On wifi, or when mobile data is allowed, a new downloading entity is saved and
                // control falls to the startDownload call at the end.
                Log.i("BaseActivity","switch case:: default :: Wifi Data Usage");
                // wifi data usage
                AppPreferences.saveDownloadEntity(new DownloadEntity(0L, title, DownloadController.STATE_DOWNLOADING));

            }
        } else {
            Log.i("BaseActivity","Download entity is null");
            // With no saved entity, a downloading entity is saved before the network check, so it
            // stays saved even if the user cancels the dialog below.
            AppPreferences.saveDownloadEntity(new DownloadEntity(0L, title, DownloadController.STATE_DOWNLOADING));

            // As in the branch above, mobile data without wifi needs the user's consent first.
            if (!ConnectivityUtils.isNetworkAllowed() && !DeviceUtils.isWifiConnected(this)) {
                /*start confirmation dialog for mobile data usage*/
                DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                final DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("BaseActivity","Download entity is null :: mobile data usage download title");

                        downloadController.startDownload();

                    }
                };

                Dialog alertDialog = DialogHelper.showTwoButtonDialog(this, "Network Usage", "This device is currently connected to a metered network which may charge you for any data transferred" + "\n\n" + "Do you wish to Proceed?", "Cancel", listenerNegative, "Ok", listenerPositive);
                alertDialog.show();

                return;
            }else {
                Log.i("BaseActivity","Download entity is not null :: wifi data usage download title");
                // wifi data usage
            }

        }
        // Reached only when no dialog was shown and no resume happened; every other path returns
        // before this line.
        downloadController.startDownload();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are built only for the interactive form; onResume and onPause dereference
        // them under the same flag.
        isInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        if (isInteractiveForm) {

            backupReceiver = new BackupAvailableReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast must carry extras, since getExtras() is dereferenced directly.
                    boolean backupAvailable = intent.getExtras().getBoolean("is_backup_available");

                    // The user id is read when the broadcast arrives and is passed to the restore
                    // service if the user accepts.
                    final String userId = AppPreferences.getUserId();

                    if (backupAvailable) {
                        // Show a dialog here if backup is available
                        String app_name = getResources().getString(R.string.shortName);
                        final String msgRestoreStart = getResources().getString(R.string.restore_wait_msg);
                        String msgBackupAvailable = getResources().getString(R.string.backup_available_msg);
                        String label_yes = getResources().getString(R.string.label_yes);
                        String label_no = getResources().getString(R.string.label_no);

                        dialog = DialogHelper.showTwoButtonDialog(BaseActivity.this, app_name, msgBackupAvailable, label_no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BaseActivity.this.dialog.cancel();
                            }
                        }, label_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(BaseActivity.this, msgRestoreStart, Toast.LENGTH_SHORT).show();
                                // startRestoreService shows its own "started" toast, so accepting
                                // shows two toasts in a row.
                                startRestoreService(userId);
                            }
                        });

                        dialog.show();
                    }
                }
            };

            restoreReceiver = new RestoreResultReceiver() {

                @Override
                protected void onRestoreResult(Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // A result broadcast without extras fails here with a NullPointerException
                    // instead of showing a message.
                    Objects.requireNonNull(bundle);
                    boolean isRestoreSuccess = bundle.getBoolean("is_restore_success");
                    String msg_restore = "";

                    if (isRestoreSuccess) {
                        msg_restore = getResources().getString(R.string.restore_success_msg);
                    } else {
                        msg_restore = getResources().getString(R.string.restore_fail_msg);
                    }

                    Toast.makeText(BaseActivity.this, msg_restore, Toast.LENGTH_SHORT).show();
                }
            };
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        if (isInteractiveForm) {
            // Unregisters against the application context, matching the register calls in
            // onResume.
            backupReceiver.unregister(getApplicationContext());
            restoreReceiver.unregister(getApplicationContext());
        }
    }

    /**
     * Request storage runtime permission for android 6.0 and above
     */
    public void requestStoragePermission() {

        // Shows the explanation dialog only on Android 6.0 and above when write access is missing;
        // otherwise it goes straight to checkOldDownload.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_permission, null);

            dialogBuilder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 1 is the one onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
            dialogBuilder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setView(dialogView);
            dialogBuilder.show();

        } else {
            checkOldDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles request code 1 only. A grant loops back through requestStoragePermission, which
        // now sees the permission and runs checkOldDownload; a denial shows the dialog again.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    retryStoragePermission();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_permission, null);

                    // With an empty permissions array, as for a cancelled request, no dialog is
                    // shown.
                    if (permissions != null && permissions.length > 0) {
                        // False when the system will no longer show the prompt, for example after
                        // "don't ask again", so the app's settings page is offered; otherwise the
                        // request is offered again.
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            dialogBuilder.setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            dialogBuilder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            });
                        }

                        dialogBuilder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialogBuilder.setView(dialogView);
                        dialogBuilder.show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isInteractiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        if (isInteractiveForm) {
            backupReceiver.register(getApplicationContext());
            restoreReceiver.register(getApplicationContext());
        }

        // Without splash.json in the content folder, a pending "sp1" request is dropped.
        if (!hasSplashConfig()) {
            splashPending = false;
        }

        // Show a splash once per app start for voucher based activation when no topic is open
        TopicFragment topicFragment = (TopicFragment) getSupportFragmentManager()
                .findFragmentByTag(TopicFragment.class.getSimpleName());

        // Example: the app returns from the background, onStop has reset startCount to 0, and the
        // next onStart makes it 1. This block shows the splash and raises the count to 2, so later
        // activity starts (3, 4, ...) show nothing until the app leaves the foreground again. If a
        // TopicFragment is open, the count stays at 1 and a later resume may still show the
        // splash.
        if (startCount == 1 && !AppPreferences.isFirstLaunch()) {
            if (activationType != null && activationType.equals(ActivationType.VOUCHER_BASED.value)) {
                if (topicFragment == null) {
                    // "sp1" for a pending request; otherwise "sp2" while the trial flag is set and
                    // "sp3" after it.
                    String splashKey;
                    if (splashPending) {
                        splashKey = "sp1";
                    } else {
                        if (AppPreferences.getTrialFlag()) {
                            splashKey = "sp2";
                        } else {
                            splashKey = "sp3";
                        }
                    }
                    // startCount is raised even when showSavedSplash ends up showing nothing, so
                    // the attempt is made once per foreground.
                    showSavedSplash(splashKey);
                    startCount++;
                }
            }
        }

        // Cleared on every resume, whether or not a splash was shown.
        splashPending = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented by each activity's start, since the counter is static.
        startCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Resets only when no process of this package has foreground importance, so moving between
        // the app's own activities keeps the count.
        if (!isAppInForeground(getApplicationContext())) {
            startCount = 0;
        }
    }

    /**
     * Builds in-app HTML when the splash image or config is missing. "sp2" with a gift name shows
     * the compliments page with auto-hide 3; "sp3" with both coupon values shows the trial-ended
     * page with 0. "sp1", or missing values, show nothing.
     */
    private void showSplashFallback(String splashKey) {
        String splashData = "";
        int webView_auto_hide_duration = 0;

        if (splashKey.equals("sp2") && hasGiftName()) {
            splashData = buildComplimentsHtml(giftName);
            webView_auto_hide_duration = 3;
        } else if (splashKey.equals("sp3") && hasDiscountCoupon()) {
            splashData = buildTrialEndedHtml();
            webView_auto_hide_duration = 0;
        }else {
            return;
        }
        showSplashDialog(splashData, webView_auto_hide_duration);
    }

    /**
     * Opens VoucherSplashActivity with the image path and the duration already multiplied by
     * showSavedSplash.
     */
    private void startVoucherSplash(Long splash_duration, String splashImageLocation) {
        Intent intent = new Intent(BaseActivity.this, VoucherSplashActivity.class);
        intent.putExtra("splash_image", splashImageLocation);
        intent.putExtra("splash_duration", splash_duration);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Inserts couponCode, discountPercent and purchaseUrl into the page as raw text; the PURCHASE
     * NOW button links to purchaseUrl.
     */
    private String buildTrialEndedHtml() {
        return "<!doctype html>" +
                "<html>" +
                "<head> <style> body { font-family:Arial !important; font-size:@# !important;background-color:#F9FBFE }</style> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" </head>" +
                " <body> <div style=\"text-align:center;color:#6d757c; position: fixed;top: 50%; left: 50%; transform: translate(-50%, -50%);\"> <p style=\"font-size:20px;\">Your free trail has ended. Please use coupon code \"" + couponCode + "\" and save \"" + discountPercent + "\" % </p>" +
                "<a style=\"text-decoration: none;font-weight:bold;color:white;\"href=\"" + purchaseUrl + "\"> <div style=\"background-color: #d41944; padding: 10px;text-align: center; display: block; margin:auto; border-radius: 5px; width: 150px; height: 18px;\">PURCHASE NOW</div></a> </div>" +
                "</body>" +
                "</html>";
    }

    /**
     * Centres the given name under "Compliments of"; the name is inserted as raw text.
     */
    private String buildComplimentsHtml(String giftName) {
        return "<!doctype html>"
                + "<html>"
                + "<head><style> body { font-family:Helvetica !important; font-size:0.7em !important;background-color:#F9FBFE }"
                + "</style>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" </head> "
                + "<body><div style=\"text-align:center;color:#577684; position: fixed;top: 50%; left: 50%; transform: translate(-50%, -50%);\"><h1>Compliments of<br><br>"
                + giftName
                + "</h1>"
                + "</div>"
                + "</body>"
                + "</html>";
    }

    /**
     * Takes the first in-app product of each edition of the current title, skipping editions with
     * no products and products with a null id. It returns an empty list when title or its editions
     * are null.
     */
    private ArrayList<String> collectProductIds() {
        ArrayList<String> productIds = new ArrayList<String>();
        if (title != null && title.getEditions() != null) {
            for (Edition edition : title.getEditions()) {
                ArrayList<InAppProduct> inAppProducts = edition.getInAppProducts();
                if (inAppProducts == null || inAppProducts.isEmpty()) {
                    continue;
                }
                InAppProduct inAppProduct = inAppProducts.get(0);

                if (inAppProduct.getProductId() != null) {
                    productIds.add(inAppProduct.getProductId());
                }
            }
        }
        return productIds;
    }

    /**
     * Removes any dialog already tagged splashDialog in the same transaction, so only one splash
     * dialog shows, and adds it to the back stack so Back dismisses it.
     */
    private void showSplashDialog(String splashData, int auto_hide_duration) {
        Bundle args = new Bundle();
        args.putString("SplashData", splashData);
        args.putInt("web_view_auto_hide_duration", auto_hide_duration);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("splashDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SplashDialogFragment splashDialog = new SplashDialogFragment();
        splashDialog.setArguments(args);
        splashDialog.show(ft, "splashDialog");
    }

    /**
     * Looks for a running process named after this package with foreground importance; a null
     * process list counts as not in the foreground.
     */
    private boolean isAppInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the coupon code and the discount percent must be present for the trial-ended page.
     */
    private boolean hasDiscountCoupon() {
        if (couponCode != null && !couponCode.equals("null") && !couponCode.equals("")
                && discountPercent != null && !discountPercent.equals("null") && !discountPercent.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasGiftName() {
        if (giftName != null && !giftName.equals("null") && !giftName.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the entry under splashKey from splash.json in the book's content folder. Its duration
     * is multiplied by 1000 (5 becomes 5000), and splash_1X names an image in the same folder.
     */
    private void showSavedSplash(String splashKey) {
        String splashImageLocation;
        Long splash_duration;
        boolean noSplash = AppPreferences.isSplashDisabled();
        String configFileLocation = BookStorage.getBookDirectory(getApplicationContext())
                + File.separator + contentFolder
                + File.separator + BOOK_CONFIG_FILE;
        try {
            File configFile = new File(configFileLocation);
            if (configFile.exists()) {
                JSONObject splashData = new JSONObject(FileUtils.readFileAsString(getApplicationContext(), configFileLocation)).getJSONObject(splashKey);
                splash_duration = splashData.getLong("duration") * 1000;
                String splashImage = splashData.getString("splash_1X");
                splashImageLocation = BookStorage.getBookDirectory(getApplicationContext())
                        + File.separator + contentFolder
                        + File.separator + splashImage;
                File splashFile = new File(splashImageLocation);
                // An existing image is shown even when splashes are disabled; the disabled flag
                // only blocks the fallback.
                if (splashFile.exists()) {
                    startVoucherSplash(splash_duration, splashImageLocation);
                } else {
                    if (!noSplash) {
                        showSplashFallback(splashKey);
                    }
                }
            } else {
                if (!noSplash) {
                    showSplashFallback(splashKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers account, device and edition details and sends a screen event; nothing is sent when
     * no internet is available.
     */
    public void reportScreenEvent(String screenName) {
        // This local productKey comes from a string resource and hides the static field of the
        // same name.
        String productKey = getResources().getString(R.string.product_key_name);
        String accountId = AppPreferences.getUserId();
        String reportedAccountId = "";
        // The "anonymous" account is reported as an empty id.
        if (!accountId.equals("anonymous")) {
            reportedAccountId = accountId;
        }
        String authToken = AppPreferences.getUserToken();
        String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
        ArrayList<String> collection_product_ids = collectProductIds();
        String current_edition = "";
        try {
            // If title is null, the exception is caught and current_edition stays empty.
            String currentEdition = title.getCurrentEdition();
            if (collection_product_ids != null && collection_product_ids.size() > 0) {
                for (String productId : collection_product_ids) {
                    // Product IDs end in ".<edition>", so edition "ed1" matches "pkg.ed1" and not
                    // "pkg.ed10".
                    if (productId.endsWith("." + currentEdition)) {
                        current_edition = productId;
                        break;
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String screen_name = "";
        if (screenName != null) {
            screen_name = screenName;
        }
        // The isTablet resource picks "Tablet" or "Phone".
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        String deviceType = "";
        if (isTablet) {
            deviceType = "Tablet";
        } else {
            deviceType = "Phone";
        }
        String deviceModel = "";
        String deviceManufacturer = "";
        try {
            deviceModel = Build.MODEL;
            // A null model or manufacturer is sent as an empty string.
            if (deviceModel == null) {
                deviceModel = "";
            }
            deviceManufacturer = Build.MANUFACTURER;
            if (deviceManufacturer == null) {
                deviceManufacturer = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ConnectivityUtils.isInternetAvailable()) {
            AnalyticsTracker.trackScreenEvent(getApplicationContext(), productKey, reportedAccountId, authToken, deviceId, current_edition, collection_product_ids, screen_name, deviceType, deviceModel, deviceManufacturer);
        }
    }

    /**
     * Start the service that checks whether a backup exists for the user
     *
     * @param user_id
     */
    protected void startBackupService(String user_id) {
        // The user id goes in the "user_id" extra of CheckBackupService.
        Intent intent = new Intent(this, CheckBackupService.class);
        intent.putExtra("user_id", user_id);
        startService(intent);
    }

    /**
     * Show a toast and start the restore service for the user
     *
     * @param user_id
     */
    protected void startRestoreService(String user_id) {
        // Shows a "started" toast before the service is launched with the user id in the "user_id"
        // extra.
        Toast.makeText(this, getResources().getString(R.string.msg_restore_started), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, RestoreService.class);
        intent.putExtra("user_id", user_id);
        startService(intent);
    }

    /**
     * Opens WebViewActivity with the URL and the flags for the close button and bottom toolbar;
     * CLEAR_TOP clears activities above an existing instance.
     */
    public void openWebView(String webUrl, boolean isCloseEnable, boolean isBottomToolbarEnable) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", webUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_bottom_toolbar_enable", isBottomToolbarEnable);
        intent.putExtra("is_close_enable", isCloseEnable);
        startActivity(intent);
    }

    /**
     * Checks only that splash.json exists in the content folder, not that it parses; any exception
     * counts as absent.
     */
    public boolean hasSplashConfig() {
        String configFileLocation = BookStorage.getBookDirectory(getApplicationContext())
                + File.separator + contentFolder
                + File.separator + BOOK_CONFIG_FILE;
        try {
            File configFile = new File(configFileLocation);
            if (configFile.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param eventName     Name of event.
     * @param eventCategory The event category.
     * @param eventValue    Value of event. Can be used for adding additional event related information.
     */
    public void logAnalyticsEvent(String eventName, String eventCategory, String eventValue) {

        // The event is dropped when offline or when any argument is null.
        if (ConnectivityUtils.isInternetAvailable()) {
            if (eventName != null && eventCategory != null && eventValue != null) {
                AnalyticsTracker.trackEvent(getApplicationContext(), eventName, eventCategory, eventValue);
            }
        }
    }

    public void syncDeviceState() {
        if (ConnectivityUtils.isInternetAvailable()) {
            AnalyticsTracker.trackDeviceSync(getApplicationContext());
        }
    }

    public void syncAccount() {

        // Reads the account id through getAccountId, not the user id that reportScreenEvent uses.
        String accountId = AppPreferences.getAccountId();

        if (ConnectivityUtils.isInternetAvailable()) {
            AnalyticsTracker.trackAccountSync(getApplicationContext(), accountId);
        }
    }

    /**
     * Re-runs the permission check; once the permission is granted, it proceeds to
     * checkOldDownload.
     */
    public void retryStoragePermission() {
        requestStoragePermission();
    }

}
