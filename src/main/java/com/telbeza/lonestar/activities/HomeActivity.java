/*
 * Runs the app's main screen: it inflates the home layout, puts the first fragment on the back
 * stack, and wires two floating-button arc menus and two navigation drawers whose clicks open
 * dialogs, other activities, web pages or companion apps. License state comes from three places:
 * purchaseInformation.json on storage, the repository reached through analyticsTracker once it
 * connects, and a remote voucher endpoint. refreshLicenseState combines these in a fixed order and
 * runs on connect and on every resume. Voucher redemption runs on a worker thread, writes a
 * successful answer to the file, and returns through a broadcast to VoucherResponseHandler, which
 * sets the activation preferences. Download, profile, timestamp and voucher broadcasts go to inner
 * receivers that are registered in onResume and unregistered in onPause, and account-link results
 * in onActivityResult move entitlements between the anonymous id and the signed-in id.
 */
package com.telbeza.lonestar.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.analytics.AnalyticsPayload;
import com.telbeza.lonestar.api.LonestarApi;
import com.telbeza.lonestar.backup.BackupStarter;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.data.AnalyticsTracker;
import com.telbeza.lonestar.data.ConnectionListener;
import com.telbeza.lonestar.data.UserStore;
import com.telbeza.lonestar.data.receivers.ProfileUpdateReceiver;
import com.telbeza.lonestar.data.receivers.TimestampReceiver;
import com.telbeza.lonestar.data.receivers.VoucherReceiver;
import com.telbeza.lonestar.binding.HomeBinding;
import com.telbeza.lonestar.download.DownloadController;
import com.telbeza.lonestar.download.DownloadReceiver;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.HomeFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.fragments.TopicRepositoryProvider;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.network.ssl.SslCaTrustManager;
import com.telbeza.lonestar.rating.AlreadyRatedDialog;
import com.telbeza.lonestar.rating.InAppReviewHelper;
import com.telbeza.lonestar.rating.RateAppDialog;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.User;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.storage.files.FileUtils;
import com.telbeza.lonestar.utils.AnimUtils;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.ConnectivityUtils;
import com.telbeza.lonestar.utils.DateUtils;
import com.telbeza.lonestar.utils.DeviceUtils;
import com.telbeza.lonestar.utils.DialogHelper;
import com.telbeza.lonestar.utils.NetworkUtils;
import com.telbeza.lonestar.utils.PackageUtils;
import com.telbeza.lonestar.utils.StoreUtils;
import com.ogaclejapan.arclayout.ArcLayout;

import kotlin.Unit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the repository provider for its fragments through getRepository, as the click listener
 * for both FABs and every arc-menu item through onClick, and as the drawer opener through
 * openDrawer.
 */
public class HomeActivity extends BaseActivity
        implements TopicRepositoryProvider, View.OnClickListener, DrawerOpener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set first in onCreate; setupNavigationView and setupArcMenus read their views from it, so
     * neither may run before inflation.
     */
    private HomeBinding binding;

    /**
     * The selected flag of each FAB records whether its arc menu is open; toggleArcMenu reads it
     * to decide between opening and closing, then flips it.
     */
    private ImageView galaxyFab;
    private ImageView userSettingFab;

    /**
     * Overlay containers that openArcMenu makes visible before animating and that closeArcMenu
     * hides only after the collapse animation ends.
     */
    private RelativeLayout galaxyMenuLayout;
    private RelativeLayout userSettingMenuLayout;

    /**
     * Their children are the menu entries; each child gets this activity as click listener and is
     * animated out of, and back into, its FAB's position.
     */
    private ArcLayout galaxyArcLayout;
    private ArcLayout userSettingArcLayout;

    /**
     * drawerToggle is the toggle built in setupArcMenus, and it is the only toggle that receives
     * configuration changes; drawerLayout must be set before setupArcMenus builds it.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Both are assigned in setupNavigationView from the drawer header and from menu position 0;
     * setSignedInState, setSignedOutState and openDrawer write to them, so they must run after
     * that setup.
     */
    private TextView userNameText;
    private MenuItem signInMenuItem;

    /**
     * Read from a boolean resource in onCreate before setupNavigationView. When true, the backup
     * item is shown instead of the redeem item, the group-name menu action starts a backup, and a
     * successful account link also starts the forms check.
     */
    private boolean interactiveFormEnabled = false;

    /**
     * Prevents downloadCallback from being registered twice or unregistered when it is not
     * registered; both onPause and a completed download clear it, and onResume sets it again.
     */
    protected boolean receiverRegistered = false;
    /**
     * Limits the storage-permission request in onTitleManifestDownloaded to one request per
     * activity instance.
     */
    protected boolean storagePermissionRequested = false;

    /**
     * Holds the most recent group-name dialog so that VoucherResponseHandler can dismiss it after
     * a successful redemption.
     */
    private AlertDialog dialog;

    /**
     * Connection that supplies the TopicRepository. getRepository returns null until it reports
     * connected, and onDisconnected sets it to null, so every repository call here checks for null
     * first.
     */
    private AnalyticsTracker analyticsTracker;

    /**
     * Created in onCreate. They are registered in onResume and unregistered in onPause, so
     * broadcasts sent while the activity is paused do not reach them.
     */
    private DownloadCallback downloadCallback;
    private ProfileUpdateReceiver profileSyncHandler;
    private TimestampReceiver timestampHandler;
    private VoucherReceiver voucherHandler;

    private void openPlayStore() {

        // The market: scheme only resolves when a store app is installed to handle it.
        Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);

        try {

            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

            Uri uri = Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Initializes analytics for the current user and logs the launch event.
     */
    private void initSession() {
        // Identifies the profile and sends the identity update before initAnalytics runs, then
        // logs the launch event.
        trackUserProfile();
        trackUserIdentity();

        initAnalytics();

        recordAnalyticsEvent("Launched Application");

        // Session registration is skipped for a null id, for the literal "anonymous" placeholder,
        // and once the user is marked as registered.
        String identity = AppPreferences.getUserId();
        if (identity != null && !identity.equals("anonymous")) {
            if (!AppPreferences.isUserRegistered()) {
                trackUserSession();
            }
        }
    }

    /**
     * Loads the voucher details from the purchase information file.
     */
    private void loadPurchaseInformation() {
        // Reads the same file that redeemVoucher writes after a successful redemption; when the
        // file is missing, every field keeps its current value.
        String filePath = BookStorage.getStoragePath(getApplicationContext()) + File.separator;
        File jsonFile = new File(filePath + "purchaseInformation.json");

        if (jsonFile.exists()) {
            try {
                String purchaseFileContent = FileUtils.readFile(getApplicationContext(),
                        filePath + "purchaseInformation.json");
                JSONObject object = new JSONObject(purchaseFileContent);

                // Only a success code with a voucher-based request type fills the fields;
                // serial-number records in the file are ignored here.
                if (object.getInt("ErrorCode") == VoucherResultCode.SUCCESS.code) {
                    // activationType is assigned before the type check, so a success record of any
                    // type still updates it.
                    activationType = object.getString("RequestType");

                    if (activationType.equals(ActivationType.VOUCHER_BASED.value)) {
                        JSONObject data = object.getJSONObject("Data");

                        // contentFolder takes the voucher code. Each optional key below overwrites
                        // its field only when present, so values from an earlier load stay when a
                        // key is absent.
                        contentFolder = data.getString("VoucherCode");

                        if (data.has("VoucherManifestFilePath")) {
                            productKey = data.getString("VoucherManifestFilePath");
                        }

                        if (data.has("VoucherZipFilePath")) {
                            productName = data.getString("VoucherZipFilePath");
                        }

                        if (data.has("Issuer")) {
                            giftName = data.getString("Issuer");
                        }
                        if (data.has("CouponCode")) {
                            couponCode = data.getString("CouponCode");
                        }
                        if (data.has("DiscountPercentage")) {
                            discountPercent = data.getString("DiscountPercentage");
                        }

                        // A missing ProductSlug falls back to a link from resources, so
                        // purchaseUrl is always set for a voucher record.
                        if (data.has("ProductSlug")) {
                            purchaseUrl = data.getString("ProductSlug");
                        } else {
                            purchaseUrl = getResources().getString(R.string.skyscapeProductLink);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the floating action buttons, their arc menus and the drawer toggle.
     */
    private void setupArcMenus() {
        // drawerLayout must already be set, because the drawer toggle below is built on it.
        RelativeLayout sideMenuLayout = binding.sideMenuLayout;
        galaxyFab = binding.galaxyFab;
        userSettingFab = binding.userSettingFab;

        galaxyMenuLayout = binding.galaxyMenuLayout;
        userSettingMenuLayout = binding.userSettingMenuLayout;

        galaxyArcLayout = binding.galaxyArcLayout;
        userSettingArcLayout = binding.userSettingArcLayout;

        galaxyFab.setOnClickListener(this);
        userSettingFab.setOnClickListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Posting to a Handler runs the arc animation on a later loop pass, after the
                // drawer callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Opening either drawer also fans out the galaxy menu; the following line
                        // leaves the FAB's selected flag as it was.
                        openArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                        galaxyFab.setSelected(galaxyFab.isSelected());
                    }
                });

                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Closing a drawer collapses both arc menus, whichever drawer was open.
                        closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
                        galaxyFab.setSelected(galaxyFab.isSelected());

                        closeArcMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
                        userSettingFab.setSelected(userSettingFab.isSelected());
                    }
                });

                super.onDrawerClosed(drawerView);
            }
        };
        // This listener is added next to the one from setupNavigationView, so both toggles receive
        // every drawer event.
        drawerLayout.addDrawerListener(drawerToggle);
        sideMenuLayout.setOnClickListener(this);

        // Every child of both arc layouts routes its clicks to onClick, which dispatches by view
        // id; a child whose id has no branch there does nothing.
        int menuCount = galaxyArcLayout.getChildCount();
        for (int index = 0; index < menuCount; index++) {
            galaxyArcLayout.getChildAt(index).setOnClickListener(this);
        }

        int userSettingMenuCount = userSettingArcLayout.getChildCount();
        for (int index = 0; index < userSettingMenuCount; index++) {
            userSettingArcLayout.getChildAt(index).setOnClickListener(this);
        }
    }

    /**
     * Sets up the navigation drawer menu and the actions of its items.
     */
    private void setupNavigationView() {
        drawerLayout = binding.drawerLayout;
        NavigationView navigationView = binding.settingsDrawerLayout;
        if (navigationView != null) {
            // Header view 0 holds the text that shows the signed-in e-mail or the anonymous label.
            View headerView = navigationView.getHeaderView(0);
            userNameText = headerView.findViewById(R.id.txt_user);

            // Menu items are looked up by position: 0 is the sign-in/out item, 1 and 2 are the
            // backup and redeem items. Reordering the menu resource changes which items these
            // lines hide or relabel.
            MenuItem backupListItem = navigationView.getMenu().getItem(1);
            MenuItem redeemListItem = navigationView.getMenu().getItem(2);

            if (interactiveFormEnabled) {
                redeemListItem.setVisible(false);
                backupListItem.setVisible(true);
            } else {
                redeemListItem.setVisible(true);
                backupListItem.setVisible(false);
            }

            // The title reflects the stored sign-in state at creation; onActivityResult updates it
            // later on link and unlink.
            signInMenuItem = navigationView.getMenu().getItem(0);
            if (AppPreferences.isSignedIn()) {
                setSignedInState();
            } else {
                setSignedOutState();
            }

            // syncState is called only on this toggle, not on drawerToggle.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                    R.string.drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            // Each handled id closes both drawers and returns false, so the item is not kept
            // highlighted; an unknown id returns false without closing the drawers.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    int id = menuItem.getItemId();

                    if (id == R.id.action_signinout) {
                        getCurrentFragment().showAccountLink(false);
                    } else if (id == R.id.action_backup) {
                        startBackupOrSignIn();
                    } else if (id == R.id.action_group_name) {
                        if (!interactiveFormEnabled) {
                            startVoucherRedeem();
                        } else {
                            startBackupOrSignIn();
                        }
                    } else if (id == R.id.action_faq) {
                        openWebView(getResources().getString(R.string.faq_url), true, false);
                    } else if (id == R.id.action_about) {
                        getCurrentFragment().showAbout();
                    } else if (id == R.id.action_purchase) {
                        getCurrentFragment().showPurchase();
                    } else if (id == R.id.action_report_issue) {
                        openReportIssue();
                    } else if (id == R.id.action_send_feedback) {
                        openSendFeedback();
                    } else if (id == R.id.action_share_app) {
                        shareApp();
                    } else if (id == R.id.action_rate_app) {
                        // Rating needs a network connection; offline, only the connection dialog
                        // appears.
                        if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                            openPlayStore();
                        } else {
                            showNoConnectionDialog();
                        }
                    } else {
                        return false;
                    }

                    drawerLayout.closeDrawers();
                    return false;
                }
            });
        }
    }

    /**
     * Shows the dialog which asks the user to install the Buzz application
     */
    private void showInstallBuzzDialog() {
        // Every "not installed" dialog in this class has the same shape: the app name is formatted
        // into a shared resource string, only the positive button opens the store page, and the
        // negative button just dismisses.
        final String title = getResources().getString(R.string.not_installed);
        final String message = String.format(getResources().getString(R.string.app_not_installed), "Buzz");
        final String positiveText = getResources().getString(R.string.install_now);
        final String negativeText = getResources().getString(R.string.not_now);

        DialogHelper.createConfirmDialog(HomeActivity.this, title, message, positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreUtils.openBuzzStorePage(HomeActivity.this);
                    }
                }, negativeText, null).show();
    }

    /**
     * Shows the dialog which asks the user to install the Flash Drive
     * application
     */
    private void showInstallFlashDriveDialog() {

        final String title = getResources().getString(R.string.not_installed);
        final String message = String.format(getResources().getString(R.string.app_not_installed), "Flash Drive");
        final String positiveText = getResources().getString(R.string.install_now);
        final String negativeText = getResources().getString(R.string.not_now);

        DialogHelper.createConfirmDialog(HomeActivity.this, title, message, positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreUtils.openFlashDriveStorePage(HomeActivity.this);
                    }
                }, negativeText, null).show();
    }

    /**
     * Opens the Arc Menu by rotating and expanding the menu
     *
     * @param view       the selected view
     * @param arcMenu    the arc menu to be opened
     * @param arcContent the contents inside the arc menu
     */
    private void openArcMenu(View view, RelativeLayout arcMenu, ArcLayout arcContent) {
        // The container becomes visible before animating, so the children can be seen leaving the
        // FAB.
        arcMenu.setVisibility(View.VISIBLE);
        List<Animator> animations = new ArrayList<>();

        // Each child gets an animator that starts it on the FAB's position. All of them play
        // together for 400 ms with an overshoot interpolator, so the items spring slightly past
        // their slots and settle back.
        for (int i = 0, len = arcContent.getChildCount(); i < len; i++) {
            animations.add(createExpandAnimator(arcContent.getChildAt(i), (ImageView) view));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400L);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(animations);
        animatorSet.start();
    }

    /**
     * Closes the Arc Menu by rotating and collapsing the menu
     *
     * @param view       the selected view
     * @param arcMenu    the arc menu to be closed
     * @param arcContent the contents inside the arc menu
     */
    private void closeArcMenu(View view, final RelativeLayout arcMenu, ArcLayout arcContent) {
        List<Animator> animations = new ArrayList<>();

        // Children are collected in reverse order; playTogether still starts them all at once.
        for (int i = arcContent.getChildCount() - 1; i >= 0; i--) {
            animations.add(createCollapseAnimator(arcContent.getChildAt(i), (ImageView) view));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400L);
        // The anticipate interpolator pulls the items outward briefly before they fly back into
        // the FAB.
        animatorSet.setInterpolator(new AnticipateInterpolator());
        animatorSet.playTogether(animations);
        // The container turns INVISIBLE only when the whole set ends, so the collapse stays
        // visible. INVISIBLE rather than GONE keeps the layout, so the child positions that the
        // next expand measures stay valid.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                arcMenu.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.start();
    }

    /**
     * Starts the backup, asking anonymous users to sign in first
     */
    private void startBackupOrSignIn() {
        // Anonymous users get a confirm dialog whose positive button opens login through
        // startAccountLink(false). Signed-in users start the backup at once, using the user id
        // from CommonData rather than from AppPreferences.
        if (AppPreferences.getUserId().equals("anonymous")) {
            final String title = getResources().getString(R.string.shortName);
            final String message = getResources().getString(R.string.msg_sign_in_to_backup);
            final String positiveText = getResources().getString(R.string.label_continue);
            final String negativeText = getResources().getString(R.string.label_cancel);

            DialogHelper.createConfirmDialog(HomeActivity.this, title, message, positiveText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAccountLink(false);
                        }
                    }, negativeText, null).show();

        } else {
            BackupStarter backupStarter = new BackupStarter(this,
                    CommonData.getInstance(getApplicationContext()).getUserId());
            backupStarter.startBackup();
        }
    }

    /**
     * Checks whether the user's forms and notes are backed up; the backup receiver then offers
     * the restore.
     */
    private void loadFormsForUser(String userId) {
        startBackupService(userId);
    }

    /**
     * Shows the connect dialog to remind the user to check for Internet connection to
     * perform the necessary actions
     */
    private void showNoConnectionDialog() {
        // The OK button only cancels the dialog; the action that needed the network is not
        // retried.
        final String title = getResources().getString(R.string.shortName);
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(title);
        builder.setMessage("Please check your internet connection!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Shows the rating prompt when it is due.
     */
    private void showRatingPrompts() {
        // The prompt has three gates: the show flag, the elapsed interval since the last prompt
        // time, and the app not already rated. The flag is cleared right after the dialog is
        // shown, so the prompt does not come back until something sets the flag again.
        if (AppPreferences.shouldShowRatingPrompt()) {

            if (DateUtils.isIntervalElapsed(AppPreferences.getLastRatingPromptTime(), new Date())) {
                if (!AppPreferences.hasRatedApp()) {
                    RateAppDialog rateAppDialog = new RateAppDialog(HomeActivity.this) {
                        @Override
                        protected void onNoThanksClicked() {

                            // Declining opens a second dialog. Yes records the app as rated so the
                            // prompt never qualifies again; No opens the store; Later stamps the
                            // time so the interval starts over.
                            AlreadyRatedDialog alreadyRatedDialog = new AlreadyRatedDialog(HomeActivity.this) {
                                @Override
                                protected void onLaterClicked() {
                                    dismiss();
                                    AppPreferences.setLastRatingPromptTime(new Date().getTime());
                                }

                                @Override
                                protected void onNoClicked() {

                                    // Actions that need the network stamp the prompt time only
                                    // when online; offline they show the connection dialog and
                                    // leave the last prompt time unchanged.
                                    if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                                        openPlayStore();
                                        AppPreferences.setLastRatingPromptTime(new Date().getTime());
                                    } else {
                                        showNoConnectionDialog();
                                    }
                                }

                                @Override
                                protected void onYesClicked() {

                                    // Setting rated stops every later prompt, because hasRatedApp
                                    // is checked before any dialog is built.
                                    AppPreferences.setRatedApp(true);
                                }
                            };
                            alreadyRatedDialog.show();
                        }

                        @Override
                        protected void onDismissClicked() {

                            dismiss();
                            AppPreferences.setLastRatingPromptTime(new Date().getTime());
                        }

                        @Override
                        protected void onRateClicked() {

                            // The in-app review flow is requested only when online, and the prompt
                            // time is stamped right after the request is made.
                            if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                                requestInAppReview();
                                AppPreferences.setLastRatingPromptTime(new Date().getTime());
                            } else {
                                showNoConnectionDialog();
                            }
                        }

                        @Override
                        protected void onFeedbackClicked() {

                            if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                                openSendFeedback();
                                AppPreferences.setLastRatingPromptTime(new Date().getTime());
                            } else {
                                showNoConnectionDialog();
                            }
                        }
                    };

                    rateAppDialog.show();
                    AppPreferences.setShowRatingPrompt(false);
                }
            }
        }
    }

    /**
     * Launches the Buzz app if it is installed, otherwise asks the user to
     * install it.
     */
    private void launchBuzz() {
        // The install check and the launch use the same package name. Each launch is tracked
        // twice, once as a property event and once as a category/action event, before the app is
        // started.
        if (!PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.buzz")) {
            showInstallBuzzDialog();
        } else {
            trackGalaxyApp("Launched Galaxy App", "Buzz");
            trackGalaxyEvent("galaxyUser", "Buzz");
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.telbeza.buzz");
            startActivity(launchIntent);
        }
    }

    /**
     * Shows the popup to ask for the group name where the user has to input the
     * group key.
     */
    private void showGroupNameDialog() {
        // The layout's EditText supplies the code. The dialog is kept in the dialog field so a
        // successful voucher response can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String title = getResources().getString(R.string.shortName);
        builder.setTitle(title);
        builder.setMessage("");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_group, null);
        final EditText groupName = dialogView.findViewById(R.id.group_name);
        builder.setView(dialogView);

        builder.setPositiveButton(getResources().getString(R.string.label_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = groupName.getText().toString();
                // The entered text is sent only when no voucher has been redeemed yet; otherwise
                // Submit just closes the dialog. Empty text is still sent.
                if (!AppPreferences.isVoucherRedeemed()) {
                    redeemVoucher(text);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks whether the Flash Drive app is installed and launches the app or shows
     * an warning dialog to install the app
     */
    private void launchFlashDrive() {
        if (!PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.flashdrive")) {
            showInstallFlashDriveDialog();
        } else {
            trackGalaxyApp("Launched Galaxy App", "FlashDrive");
            trackGalaxyEvent("galaxyUser", "FlashDrive");
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.telbeza.flashdrive");
            startActivity(launchIntent);
        }
    }

    /**
     * Shows an error dialog with the given error message to notify the user what
     * needs to be done.
     *
     * @param message the message to be shown to the user
     */
    private void showErrorDialog(final String message) {
        // The UI work is posted to the main thread, so this method may be called from any thread,
        // such as a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty message shows nothing, so callers can pass a blank server message
                // without checking it.
                if (!message.isEmpty()) {
                    final String title = getResources().getString(R.string.shortName);
                    final String positiveText = getResources().getString(R.string.label_ok);

                    DialogHelper.createMessageDialog(HomeActivity.this, title, message, positiveText, null).show();
                }
            }
        });
    }

    /**
     * Checks whether the SML app is installed and launches the app or shows an warning dialog
     * to install the app
     */
    private void launchSml() {
        if (!PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.android.ui")) {
            showSmlNotInstalledDialog();
        } else {
            trackGalaxyApp("Launched Galaxy App", "SML");
            trackGalaxyEvent("galaxyUser", "SML");
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.telbeza.android.ui");
            startActivity(intent);
        }
    }

    /**
     * Shows the dialog which asks the user to install the SML Library application
     */
    private void showSmlNotInstalledDialog() {
        final String title = getResources().getString(R.string.not_installed);
        final String message = String.format(getResources().getString(R.string.app_not_installed), "SML Library");
        final String positiveText = getResources().getString(R.string.install_now);
        final String negativeText = getResources().getString(R.string.not_now);

        DialogHelper.createConfirmDialog(HomeActivity.this, title, message, positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreUtils.openSmlStorePage(HomeActivity.this);
                    }
                }, negativeText, null).show();
    }

    /**
     * Checks whether the Strack app is installed and launches the app or shows an warning dialog
     * to install the app
     */
    private void launchStrack() {
        if (!PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.strack")) {
            showStrackNotInstalledDialog();
        } else {
            trackGalaxyApp("Launched Galaxy App", "Strack");
            trackGalaxyEvent("galaxyUser", "Strack");
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.telbeza.strack");
            startActivity(intent);
        }
    }

    /**
     * Checks the stored purchase information for expired content.
     */
    private void checkContentExpiration() {
        // Unlike loadPurchaseInformation, this does not check that the file exists. Any exception
        // from reading or parsing is logged at info level, and the result of
        // handlePurchaseResponse is not used here.
        String filePath = BookStorage.getStoragePath(getApplicationContext()) + File.separator;
        try {
            String purchaseInformation = FileUtils.readFile(getApplicationContext(),
                    filePath + "purchaseInformation.json");
            JSONObject responseObject = new JSONObject(purchaseInformation);
            handlePurchaseResponse(responseObject);
        } catch (Exception e) {
            Log.i(TAG, "ContentExpirationError :: " + e);
        }
    }

    /**
     * Handles the JSON Object from the purchase information file and checks
     * whether the user has valid serial number or if the voucher code is still
     * active or not and accordingly shows the prompt to the user.
     *
     * @param object the JSONObject containing the user info
     */
    private boolean handlePurchaseResponse(JSONObject object) {
        // Returns true when the record describes expired or inactive content, and the caller must
        // then stop. With neither activation flag set, expiry only returns true, with no dialog.
        // With either flag set, expiry also clears the activation and shows a message. A
        // non-success error code always returns false.
        try {
            int errorCode = object.getInt("ErrorCode");
            boolean isVoucherActivated = AppPreferences.isVoucherActivated();
            boolean isSerialActivated = AppPreferences.isSerialActivated();
            String requestType = object.getString("RequestType");

            // Example: a voucher record whose FullContentExpirationDate has passed, while the
            // voucher flag is set, takes the second branch; it clears both flags and the product
            // id/key, shows the voucher-expired message, and returns true.
            if (!isSerialActivated && !isVoucherActivated) {
                if (errorCode == VoucherResultCode.SUCCESS.code) {
                    if (requestType.equals(ActivationType.VOUCHER_BASED.value)) {
                        JSONObject jsonData = object.getJSONObject("Data");
                        boolean isFullContentExp = isFullContentExpired(jsonData);
                        if (isFullContentExp) {
                            return true;
                        }

                    } else if (requestType.equals(ActivationType.SERIAL_NUMBER_BASED.value)
                            || requestType.equals(ActivationType.SERIALNUMBER_VOUCHER_BASED.value)) {

                        // Serial-number records carry an array under Data, and only its first
                        // element is checked.
                        JSONArray jsonData = object.getJSONArray("Data");
                        JSONObject data = jsonData.getJSONObject(0);
                        boolean isSerialNumberExp = isSerialNumberExpired(data);
                        if (isSerialNumberExp) {
                            return true;
                        }
                    }
                }
            } else if (errorCode == VoucherResultCode.SUCCESS.code) {
                if (requestType.equals(ActivationType.VOUCHER_BASED.value)) {
                    JSONObject jsonData = object.getJSONObject("Data");
                    // A missing VoucherStatus throws before the expiry test, and the catch below
                    // turns that into false.
                    String voucherStatus = jsonData.getString("VoucherStatus");
                    boolean isFullContentExp = isFullContentExpired(jsonData);
                    // Either an expired date or an INACTIVE status (any letter case) ends the
                    // voucher activation.
                    if (isFullContentExp || voucherStatus.equalsIgnoreCase("INACTIVE")) {
                        clearVoucherState();

                        final String title = getResources().getString(R.string.shortName);
                        final String message = getResources().getString(R.string.msg_voucher_expired);
                        final String positiveText = getResources().getString(R.string.label_ok);

                        DialogHelper.createMessageDialog(HomeActivity.this, title, message, positiveText, null).show();
                        return true;
                    }

                } else if (requestType.equals(ActivationType.SERIAL_NUMBER_BASED.value)
                        || requestType.equals(ActivationType.SERIALNUMBER_VOUCHER_BASED.value)) {
                    JSONArray jsonData = object.getJSONArray("Data");
                    JSONObject data = jsonData.getJSONObject(0);
                    boolean isSerialNumberExp = isSerialNumberExpired(data);
                    if (isSerialNumberExp) {
                        clearVoucherState();

                        final String title = getResources().getString(R.string.shortName);
                        final String message = getResources().getString(R.string.msg_SN_expired);
                        final String positiveText = getResources().getString(R.string.label_ok);

                        DialogHelper.createMessageDialog(HomeActivity.this, title, message, positiveText, null).show();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the stored voucher and serial number activation.
     */
    private void clearVoucherState() {
        // Resets both activation flags and the active product id and key. The purchased-product id
        // and key and the stored voucher days are left unchanged.
        Boolean deactivated = Boolean.FALSE;
        AppPreferences.setSerialActivated(deactivated);
        AppPreferences.setVoucherActivated(deactivated);
        AppPreferences.setProductId(null);
        AppPreferences.setProductKey(null);
    }

    /**
     * Shows the dialog which asks the user to install the Strack application
     */
    private void showStrackNotInstalledDialog() {
        final String title = getResources().getString(R.string.not_installed);
        final String message = String.format(getResources().getString(R.string.app_not_installed), "Strack");
        final String positiveText = getResources().getString(R.string.install_now);
        final String negativeText = getResources().getString(R.string.not_now);

        DialogHelper.createConfirmDialog(HomeActivity.this, title, message, positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreUtils.openStrackStorePage(HomeActivity.this);
                    }
                }, negativeText, null).show();
    }

    /**
     * Creates an animation when collapsing the FAB
     *
     * @param view      the view to be collapsed
     * @param fab       the parent FAB view for the animation
     * @return the collapsing animation
     */
    private Animator createCollapseAnimator(final View view, ImageView fab) {
        // Offsets come from current positions. For example, a FAB at x=900 and an item at x=600
        // give offsetX=300, so the item slides 300 px right onto the FAB while turning from 720
        // back to 0 degrees (two full turns).
        final float offsetX = fab.getX() - view.getX();
        final float offsetY = fab.getY() - view.getY();

        Animator animator = ObjectAnimator.ofPropertyValuesHolder(view, AnimUtils.rotation(720f, 0f),
                AnimUtils.translationX(0f, offsetX), AnimUtils.translationY(0f, offsetY));

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the translation at the end puts the item back in its layout slot. getX
                // includes translation, so without this reset the next createExpandAnimator would
                // measure from the FAB instead of the slot.
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        });

        return animator;
    }

    /**
     * Category/action event, sent next to the property event from trackGalaxyApp for each
     * companion-app launch.
     */
    private void trackGalaxyEvent(String eventCategory, String eventAction) {
        AnalyticsManager.trackEvent(eventCategory, eventAction);
    }

    /**
     * Creates an animation when expanding the FAB
     *
     * @param view  the view to be expanded
     * @param fab   the parent FAB view for the animation
     * @return the expanding animation
     */
    private Animator createExpandAnimator(View view, ImageView fab) {
        // The offsets must be read before the translation is set, because getX and getY include
        // translation. Setting the translation and rotation before the animator starts keeps the
        // item on the FAB in the first frame, with no flash in its final slot.
        float x = fab.getX() - view.getX();
        float y = fab.getY() - view.getY();
        view.setRotation(0f);
        view.setTranslationX(x);
        view.setTranslationY(y);

        // Animates from the FAB position back to zero translation while turning two full turns
        // clockwise.
        return ObjectAnimator.ofPropertyValuesHolder(view, AnimUtils.rotation(0f, 720f),
                AnimUtils.translationX(x, 0f), AnimUtils.translationY(y, 0f));
    }

    /**
     * Deactivates the current user in the repository.
     */
    private void refreshRepositoryUser() {
        // Does nothing while the repository is not connected.
        TopicRepository repository = getRepository();
        if (repository != null) {
            repository.deactivateUser(AppPreferences.getUserId());
        }
    }

    /**
     * Registers the current user's session when tracking is available.
     */
    private void trackUserSession() {

        // Registers only when ConnectivityUtils reports connectivity, with "anonymous" as the last
        // argument; otherwise nothing is queued, and the next call tries again.
        String userId = AppPreferences.getUserId();
        String email = AppPreferences.getEmail();
        if (ConnectivityUtils.isAvailable()) {
            AnalyticsTracker.registerUser(getApplicationContext(), userId, email, "anonymous");
        }
    }

    /**
     * Gets the current fragment from the UI stack.
     */
    private BaseFragment getCurrentFragment() {
        // Returns null with an empty back stack, so callers that use the result directly need at
        // least one entry on the stack.
        int size = getSupportFragmentManager().getBackStackEntryCount();
        if (size == 0) {
            return null;
        }

        // The top entry's name is used as the fragment tag. This works because fragments are added
        // with the same string as both tag and back-stack name, as addHomeFragment does.
        String tag = getSupportFragmentManager().getBackStackEntryAt(size - 1).getName();
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Gets the app version for the current or installed app.
     *
     * @return the app version installed
     */
    private String getAppVersion() {
        // Falls back to the literal NOT AVAILABLE when the package lookup fails, so the analytics
        // profile always gets a value.
        String version = "NOT AVAILABLE";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        return version;
    }

    /**
     * Gets the stored purchase token for the given user
     *
     * @param key the user whose token is to be retrieved
     * @return the stored token, or null if there is none
     */
    private String getStoredValue(String key) {
        // Returns null both when the repository is not connected and when it holds no token for
        // the key; callers skip verification in either case.
        TopicRepository repository = getRepository();
        if (repository != null) {
            return repository.getPurchaseToken(key);
        }
        return null;
    }

    /**
     * Gets the Galaxy apps which are installed if any
     *
     * @return the JSONArray containing the information of the installed Galaxy
     * apps
     */
    private JSONArray getInstalledGalaxyApps() {
        // Entries follow the order of the checks below. An empty array means none of the checked
        // apps is installed, and trackUserProfile then sends no event.
        JSONArray jsonArray = new JSONArray();
        if (PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.android.ui")) {
            jsonArray.put("SML");
        }
        if (PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.strack")) {
            jsonArray.put("Strack");
        }
        if (PackageUtils.isAppInstalled(getApplicationContext(), "com.telbeza.flashdrive")) {
            jsonArray.put("FlashDrive");
        }

        return jsonArray;
    }

    /**
     * Registers the voucher and updates the app preference if success
     *
     * @param voucherCode   the voucher code from the user
     * @param appProductKey the app product key for the user
     * @param appProductId  the app product id for the user
     */
    private void registerVoucher(String voucherCode, String appProductKey, String appProductId) {
        // Blocking network I/O; its only caller runs it on the thread started in loadTitle. Query
        // values are concatenated without encoding.
        try {
            String urlString = "https://api.vendor.example/api/voucher?voucherCode=" + voucherCode + "&" +
                    "appProductKey="
                    + appProductKey + "&appProductId=" + appProductId;
            URL url = new URL(urlString);

            int responseCode;
            JSONObject jsonObject = null;

            // The scheme decides the connection type. HTTPS uses the socket factory from
            // SslCaTrustManager, and plain HTTP uses the default connection. Both use a 30-second
            // read timeout.
            if (URLUtil.isHttpsUrl(urlString)) {
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                SslCaTrustManager sslManager = SslCaTrustManager.getInstance(this);
                connection.setSSLSocketFactory(sslManager.getSslContext().getSocketFactory());

                connection.setRequestMethod("GET");
                connection.setReadTimeout(30 * 1000);

                responseCode = connection.getResponseCode();
                jsonObject = readHttpsResponse(connection);
            } else {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(30 * 1000);

                responseCode = connection.getResponseCode();
                jsonObject = readHttpResponse(connection);
            }

            // Voucher days are stored only for HTTP 200 with status "success". Any exception,
            // including one caused by a null parsed body, is printed and otherwise ignored.
            if (responseCode == 200 && jsonObject.getString("status").equals("success")) {
                AppPreferences.setVoucherDays(jsonObject.getInt("voucherDays"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the voucher code to the voucher host on a worker thread and hands the answer to
     * VoucherReceiver, whose onVoucherResponse shows the result. A successful answer is kept first in
     * purchaseInformation.json, which loadPurchaseInformation and checkContentExpiration read.
     *
     * @param voucherCode the voucher (or group) code from the user
     */
    private void redeemVoucher(final String voucherCode) {
        // Network work runs on a new thread. The result reaches the UI only through the
        // VoucherReceiver broadcast, never directly from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The voucher code and the user id are URL-encoded with Uri.encode; the
                    // product key from resources is appended as it is.
                    URL url = new URL("https://api.vendor.example/api/voucher/redeem?voucherCode="
                            + Uri.encode(voucherCode) + "&userId=" + Uri.encode(AppPreferences.getUserId())
                            + "&appProductKey=" + getResources().getString(R.string.product_key_name));
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    SslCaTrustManager sslManager = SslCaTrustManager.getInstance(HomeActivity.this);
                    connection.setSSLSocketFactory(sslManager.getSslContext().getSocketFactory());
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(30 * 1000);

                    // readHttpsResponse reads the error stream for any status other than 200, so a
                    // server error body can still reach the receiver and its Message can be shown.
                    JSONObject jsonObject = readHttpsResponse(connection);
                    if (jsonObject != null) {
                        // optInt with a default of -1 means a body without ErrorCode is still
                        // forwarded but never written to the file.
                        if (jsonObject.optInt("ErrorCode", -1) == VoucherResultCode.SUCCESS.code) {
                            // The file is overwritten only on success, so a failed attempt keeps
                            // the previous purchase record. It is written before the broadcast, so
                            // that loadPurchaseInformation in VoucherResponseHandler reads the new
                            // data.
                            try (FileWriter writer = new FileWriter(BookStorage.getStoragePath(getApplicationContext())
                                    + File.separator + "purchaseInformation.json")) {
                                writer.write(jsonObject.toString());
                            }
                        }
                        // A broadcast sent while the activity is paused finds the handler
                        // unregistered, so that result is not acted on.
                        VoucherReceiver.send(getApplicationContext(), jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds the home fragment when the activity is first created.
     *
     * @param savedInstanceState if saved data exists then retrieve data
     */
    private void addHomeFragment(Bundle savedInstanceState) {
        // Skipped when state is restored, because the fragment manager rebuilds the back stack
        // itself; adding again would put a second HomeFragment on top.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            HomeFragment homeFragment = new HomeFragment();
            // The same string is used as tag and back-stack name, which getCurrentFragment relies
            // on to find the top fragment.
            transaction.add(R.id.fragment_container, homeFragment, homeFragment.getFragmentTag());
            transaction.addToBackStack(homeFragment.getFragmentTag());
            transaction.commit();
        }
    }

    /**
     * Returns true only when the current time is strictly after SNExpireDate. A missing key or
     * unparsable text returns false, so a malformed record never counts as expired.
     */
    private boolean isSerialNumberExpired(JSONObject object) {
        try {
            String serialNumStringValue = object.getString("SNExpireDate");
            // Removing T and Z turns a value shaped like YYYY-MM-DDThh:mm:ssZ into YYYY-MM-DD
            // hh:mm:ss. The text is then read in the device's default time zone rather than as
            // UTC.
            serialNumStringValue = serialNumStringValue.replace("T", " ");
            serialNumStringValue = serialNumStringValue.replace("Z", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date expiryDate = null;

            // DateFormat.parse(String) does not need to consume the whole text, so a value with
            // trailing milliseconds still parses with this first pattern, and the milliseconds are
            // dropped.
            try {
                expiryDate = dateFormat.parse(serialNumStringValue);
            } catch (Exception e) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                expiryDate = dateFormat.parse(serialNumStringValue);
            }
            // Sending now through the same format cuts it to the pattern's precision, so both
            // sides compare at equal precision. Equal instants count as not expired.
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));

            int result = currentDate.compareTo(expiryDate);
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same method as isSerialNumberExpired, but the millisecond pattern is tried first and the
     * default locale is used. A value without milliseconds fails that pattern and is read by the
     * second one.
     */
    private boolean isFullContentExpired(JSONObject object) {
        try {
            String fullContentExpDate = object.getString("FullContentExpirationDate");
            fullContentExpDate = fullContentExpDate.replace("T", " ");
            fullContentExpDate = fullContentExpDate.replace("Z", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            Date expiryDate = null;
            try {
                expiryDate = dateFormat.parse(fullContentExpDate);
            } catch (Exception e) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                expiryDate = dateFormat.parse(fullContentExpDate);
            }
            // The current time is cut to whichever pattern succeeded, so a value without
            // milliseconds is compared at whole seconds.
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));

            int result = currentDate.compareTo(expiryDate);
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns Unit (null here) because it is used as the callback lambda in verifyProductPurchase.
     * Code 0 stores the response under the user id. Codes 1 and 3 also store it, re-read
     * activation from the repository, and show the server message. Other codes do nothing.
     */
    private Unit handleReceiptResponse(final String userId, final ReceiptApiResponse response) {
        if (response != null && response.getResponseCode() != null) {
            final String responseCode = response.getResponseCode();
            try {
                // A non-numeric code throws NumberFormatException, which the empty catch below
                // swallows, so nothing is stored.
                int responseCodeValue = Integer.parseInt(responseCode);
                switch (responseCodeValue) {
                    case 0:
                        saveValue(userId, response.toString());
                        break;

                    case 1:
                    case 3:
                        String errorMessage = response.getMessage();
                        saveValue(userId, response.toString());
                        refreshActivationState();
                        if (errorMessage != null) {
                            showErrorDialog(errorMessage);
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Handles the collapsing and expanding of the FAB based on the state
     *
     * @param view    the currently selected or touched view
     * @param menu    the parent menu
     * @param content the content of the menu
     */
    private void toggleArcMenu(View view, RelativeLayout menu, ArcLayout content) {
        // Selected means open. The decision uses the state before the flip, so the animation and
        // the flag stay in step across repeated taps.
        if (view.isSelected()) {
            closeArcMenu(view, menu, content);
        } else {
            openArcMenu(view, menu, content);
        }

        view.setSelected(!view.isSelected());
    }

    /**
     * Starts the voucher redeem process, asking anonymous users to sign in
     * first.
     */
    private void startVoucherRedeem() {
        // Anonymous users are sent to the account link with the voucher flag set to true, through
        // the current fragment; signed-in users get the group-name dialog at once.
        if (AppPreferences.getUserId().equals("anonymous")) {
            final String title = getResources().getString(R.string.shortName);
            final String message = getResources().getString(R.string.msg_sign_in_to_redeem);
            final String positiveText = getResources().getString(R.string.label_continue);
            final String negativeText = getResources().getString(R.string.label_cancel);

            DialogHelper.createConfirmDialog(HomeActivity.this, title, message, positiveText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getCurrentFragment().showAccountLink(true);
                        }
                    }, negativeText, null).show();

        } else {
            showGroupNameDialog();
        }
    }

    /**
     * Initializes the analytics tracking.
     */
    private void initAnalytics() {
        AnalyticsManager.initialize(getApplicationContext());
    }

    /**
     * Identifies the current user for analytics and records the product key
     * and the installed Galaxy apps.
     */
    private void trackUserProfile() {
        // Sends the identity payload through identify, then the product key as a separate event,
        // then the installed companion apps.
        String customerId = AppPreferences.getUserId();
        String email = AppPreferences.getEmail();
        String productKey = getResources().getString(R.string.product_key_name);
        String appVersion = getAppVersion();
        String androidId = DeviceUtils.getSecureAndroidId(getApplicationContext());

        // Normalizes the device id so the profile tells a null id ("null") from an empty one
        // ("blank").
        if (androidId == null) {
            androidId = "null";
        } else if (androidId.isEmpty()) {
            androidId = "blank";
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("customerID", customerId);
        map.put("$email", email);
        map.put("appVersionAndroid", appVersion);
        map.put("secureAndroidID", androidId);

        // $name is set only for anonymous users; signed-in names are sent later by
        // syncUserProfile.
        if (customerId.equals("anonymous")) {
            map.put("$name", "anonymous");
        }
        JSONObject jsonObject = AnalyticsPayload.fromMap(map);

        AnalyticsManager.getInstance(this).identify(getApplicationContext(), customerId, jsonObject);

        AnalyticsManager.trackEvent("productKey", productKey);

        JSONArray jsonArray = getInstalledGalaxyApps();

        if (jsonArray.length() > 0) {
            AnalyticsManager.trackEventWithArray("skyscapeApps", jsonArray);
        }
    }

    private void openReportIssue() {
        // Passes report_issue with the header string; openSendFeedback opens the same activity
        // with send_feedback instead.
        Intent reportIssueIntent = new Intent(this, ContactSupportActivity.class);
        reportIssueIntent.putExtra("report_issue",
                getResources().getString(R.string.header_report_issue));
        startActivity(reportIssueIntent);
    }

    /**
     * Saves the given value for the key in the repository.
     *
     * @param key   the key to be saved
     * @param value the value corresponding to the key
     */
    private void saveValue(String key, String value) {
        // While the repository is disconnected the value is not saved, and nothing retries the
        // save.
        TopicRepository repository = getRepository();

        if (repository != null) {
            repository.savePurchaseResponse(key, value);
        }
    }

    /**
     * Reads the JSON data from the HttpURLConnection response of a HTTP connection.
     *
     * @return JSONObject from the connection.
     */
    private JSONObject readHttpResponse(HttpURLConnection connection) {

        // Returns null on any failure. An error status makes getInputStream throw, so this method
        // cannot return a server error body, unlike readHttpsResponse.
        JSONObject jsonObject = null;

        try {
            BufferedReader connectionInput = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            StringBuilder responseStringBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = connectionInput.readLine()) != null) {
                // Lines are joined with a single space, which JSON parsing accepts between tokens.
                responseStringBuilder.append(inputLine + " ");
            }

            jsonObject = new JSONObject(responseStringBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the JSON data from the HttpsURLConnection response of a HTTPS connection.
     *
     * @param connection HttpsURLConnection from the call.
     * @return JSONObject from the connection.
     */
    private JSONObject readHttpsResponse(HttpsURLConnection connection) {

        JSONObject jsonObject = null;

        try {
            // When the caller has already read the status, this second getResponseCode call
            // returns the stored value and does not repeat the request.
            int responseCode = connection.getResponseCode();
            System.out.println("PUT Response Code :: " + responseCode);
            BufferedReader connectionInput;

            // The error stream is chosen for any status other than 200. If the server sends no
            // error body, reading fails and the method returns null.
            if (responseCode == HttpsURLConnection.HTTP_OK) { // success
                connectionInput = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
            } else {
                connectionInput = new BufferedReader(new InputStreamReader(
                        connection.getErrorStream()));
            }

            StringBuilder responseStringBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = connectionInput.readLine()) != null) {
                responseStringBuilder.append(inputLine + " ");
            }

            jsonObject = new JSONObject(responseStringBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Tracks the given event with the Galaxy app as its property
     *
     * @param eventName the event to track
     * @param value     the Galaxy app the event refers to
     */
    private void trackGalaxyApp(String eventName, String value) {
        // Sends one property, "Galaxy App", with the companion app's name as its value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Galaxy App", value);

        JSONObject jsonObject = AnalyticsPayload.fromMap(map);
        AnalyticsManager.getInstance(this).trackEventProperties(eventName, jsonObject);
    }

    /**
     * Opens the View to send/share the feedback for the current app.
     */
    private void openSendFeedback() {
        Intent feedbackIntent = new Intent(this, ContactSupportActivity.class);
        feedbackIntent.putExtra("send_feedback",
                getResources().getString(R.string.header_send_feedback));
        startActivity(feedbackIntent);
    }

    /**
     * Sends a request to validate product purchase
     */
    private void verifyProductPurchase(final String id) {

        // The user id is captured at call time, so the response is stored under that id even if
        // the sign-in state changes before the callback arrives.
        final String userId = AppPreferences.getUserId();
        LonestarApi.getInstance().verifyProductReceipt(this, id, response -> handleReceiptResponse(userId, response));
    }

    /**
     * Sends the signed-in user's profile to analytics.
     */
    private void syncUserProfile() {
        // Only users with an account creation date are sent, and only then is the synced flag set.
        // String concatenation turns a null first or last name into the text "null" inside $name.
        User user = UserStore.getUser(getApplicationContext());
        if (user != null && user.getAccCreationDate() != null) {
            String identity = AppPreferences.getUserId();
            String email = AppPreferences.getEmail();
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            String profession = user.getProfession();
            String specialty = user.getSpecialty();
            String accCreated = user.getAccCreationDate();
            String fullName = firstName + " " + lastName;

            Map<String, String> map = new HashMap<String, String>();
            map.put("customerID", identity);
            map.put("$email", email);
            map.put("$first_name", firstName);
            map.put("$last_name", lastName);
            map.put("profession", profession);
            map.put("specialty", specialty);
            map.put("accCreated", accCreated);
            map.put("$name", fullName);

            JSONObject jsonObject = AnalyticsPayload.fromMap(map);

            AnalyticsManager.getInstance(this).identify(getApplicationContext(), identity, jsonObject);

            AppPreferences.setProfileSynced(true);
        }
    }

    /**
     * Refreshes the user activation state from the repository
     */
    protected void refreshActivationState() {
        // Runs only with a connected repository and a loaded title, which is why
        // refreshLicenseState calls loadTitle first.
        TopicRepository repository = getRepository();
        String identity = AppPreferences.getUserId();

        if (repository != null && title != null) {
            Boolean isActivated = repository.isActivated(identity);
            AppPreferences.setActivated(isActivated);
            if (isActivated) {
                // Both arrays hold the product id at index 0 and the key at index 1; the activated
                // pair and the purchased pair are copied into separate preferences.
                String[] userInfo = repository.getActivatedProduct(identity);
                AppPreferences.setProductId(userInfo[0]);
                AppPreferences.setProductKey(userInfo[1]);
                userInfo = repository.getPurchasedProduct(AppPreferences.getUserId());
                AppPreferences.setPurchasedProductId(userInfo[0]);
                AppPreferences.setPurchasedProductKey(userInfo[1]);
            } else {
                // Clear user info
                if (!AppPreferences.isVoucherActivated() && !AppPreferences.isSerialActivated()) {
                    clearVoucherState();
                    refreshRepositoryUser();
                }
            }
        }
    }

    /**
     * loadTitle sets the title that refreshActivationState needs, and loadPurchaseInformation
     * refreshes the voucher fields. During a download, the activation refresh and the voucher
     * redeem are skipped; the expiry check always runs.
     */
    public void refreshLicenseState() {
        loadTitle();
        loadPurchaseInformation();

        if (!DeviceUtils.isDownloadInProgress()) {
            refreshActivationState();
            // Signed-in users with no redeemed voucher send redeemVoucher(null) on every call,
            // which happens on connect and on each resume.
            if (!AppPreferences.isVoucherRedeemed()
                    && !AppPreferences.getUserId().equals("anonymous")) {
                redeemVoucher(null);
            }
        }
        checkContentExpiration();
    }

    /**
     * Loads the title from the repository and registers the voucher in the
     * background
     */
    protected void loadTitle() {
        // title is reassigned even when the repository has no entry for the product key. While
        // online with a title, each call starts a new thread that registers with the literal code
        // "Register".
        final TopicRepository repository = getRepository();

        if (repository != null) {
            title = repository.getTitle(getResources().getString(R.string.product_key_name));

            if (NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                final Title finalTitle = title;
                if (finalTitle != null) {
                    // The product id is read on this thread, so the worker only receives final
                    // values.
                    String productId = finalTitle.getCurrentEditionInAppProductID();

                    final String productKey = getResources().getString(R.string.product_key_name);
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            registerVoucher("Register", productKey, productId);
                        }
                    });

                    thread.start();
                }
            }
        }
    }

    /**
     * Shares the App link or description with the friends over social media or
     * other apps like Messenger
     */
    public void shareApp() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        Intent chooser = Intent.createChooser(intent, getString(R.string.share_via));
        String longName = getResources().getString(R.string.longName);
        String link = "https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName();

        String message = String.format(getResources().getString(R.string.app_link_description), longName, link);
        try {
            // On Lollipop and later, the chooser gets replacement extras so that one specific
            // package receives only the link while the others get the full message. On older
            // versions every target gets only the link.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra(Intent.EXTRA_TEXT, message);
                Bundle facebookExtras = new Bundle();
                facebookExtras.putString(Intent.EXTRA_TEXT, link);

                Bundle replacementExtras = new Bundle();
                replacementExtras.putBundle("com.facebook.katana", facebookExtras);

                chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacementExtras);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, link);
            }
            // The chooser starts in a new task.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.install_app_to_share),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both state setters write views that exist only after setupNavigationView has assigned them.
     */
    public void setSignedOutState() {
        signInMenuItem.setTitle("Sign In");
        userNameText.setText(this.getResources().getString(
                R.string.label_anonymous_user_settings));
    }

    public void setSignedInState() {
        signInMenuItem.setTitle("Sign Out");
        userNameText.setText(AppPreferences.getEmail());
    }

    /**
     * Closes both drawers.
     */
    public void closeDrawers() {
        // Closes both edges, because the two drawers open independently.
        drawerLayout.closeDrawer(GravityCompat.START);
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * Tracks the account by linking the profile to the anonymous user.
     */
    public void unlinkAccountTracking() {
        // Sends the current id with $name set to "anonymous", the same shape trackUserProfile uses
        // for anonymous users.
        String identity = AppPreferences.getUserId();
        String email = AppPreferences.getEmail();

        Map<String, String> map = new HashMap<String, String>();
        map.put("customerID", identity);
        map.put("$email", email);
        map.put("$name", "anonymous");

        JSONObject jsonObject = AnalyticsPayload.fromMap(map);

        AnalyticsManager.getInstance(this).identify(getApplicationContext(), identity, jsonObject);
    }

    /**
     * Sends the user's ID, e-mail and product key to the analytics profile
     */
    public void trackUserIdentity() {
        // Uses the plain "email" key, unlike the "$email" key in the identify payloads, and goes
        // through updateProfile instead of identify.
        String customerId = AppPreferences.getUserId();
        String email = AppPreferences.getEmail();
        String productKey = getResources().getString(R.string.product_key_name);

        Map<String, String> map = new HashMap<String, String>();
        map.put("customerID", customerId);
        map.put("email", email);
        map.put("productKey", productKey);
        JSONObject jsonObject = AnalyticsPayload.fromMap(map);

        AnalyticsManager.updateProfile(jsonObject);
    }

    /**
     * Transfers the account from the anonymous or previous one to the current
     * one by providing user access to the content in the new account.
     */
    public void transferAccount(String currentIdentity, String newIdentity) {
        // Does nothing while disconnected. Whether any entitlement exists is passed along, so the
        // repository can decide what to move.
        TopicRepository repository = getRepository();
        if (repository != null) {
            CommonData common = CommonData.getInstance(
                    getApplicationContext());
            repository.transferUser(currentIdentity, newIdentity,
                    common.hasAnyEntitlement());
        }
    }

    @Override
    public TopicRepository getRepository() {

        // Null when the tracker was never created, is not connected, or was set to null in
        // onDisconnected.
        return analyticsTracker != null && analyticsTracker.isConnected()
                ? analyticsTracker.getRepository() : null;
    }

    /**
     * Starts the sign-in screen for anonymous users, otherwise the account link
     * screen.
     */
    public void startAccountLink(boolean voucherAttempt) {
        // Account changes are blocked while a download runs. Anonymous or null ids open login with
        // request code 7; other ids open the account link screen with request code 1.
        // onActivityResult handles both codes the same way.
        if (DeviceUtils.isDownloadInProgress()) {
            Toast.makeText(this, getResources().getString(R.string.msg_download_progress),
                    Toast.LENGTH_LONG).show();
        } else {
            String ssoId = AppPreferences.getUserId();
            if (ssoId == null || ssoId.equals("anonymous")) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("isVoucherRedeemAttempted", voucherAttempt);
                startActivityForResult(loginIntent, 7);
            } else {
                Intent galaxyAccountLink = new Intent(this,
                        SkyscapeAccountLinkActivity.class);
                startActivityForResult(galaxyAccountLink, 1);
            }
        }
    }

    public void requestInAppReview() {
        InAppReviewHelper reviewHelper = new InAppReviewHelper(getApplicationContext());
        reviewHelper.requestReview(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both sign-in screens report back through the account_link_action extra; a null action
        // only logs.
        if (requestCode == 1
                || requestCode == 7) {
            if (data != null) {
                String action = data.getStringExtra("account_link_action");
                boolean reedemVoucherDialog = data.getBooleanExtra("askForRedeemDialog", false);

                Log.i(TAG, "reedemVoucherDialog :: " + reedemVoucherDialog);
                if (action != null) {
                    PackageUtils.refreshInstalledApps(getApplicationContext());
                    CommonData common = CommonData
                            .getInstance(getApplicationContext());

                    // On a link with entitlements, the anonymous user's stored purchase token is
                    // verified and the anonymous data is moved to the new id. This happens before
                    // refreshLicenseState, so the refresh reads activation under the new id.
                    if (common.hasAnyEntitlement() && action.equals("link")) {
                        String anonymousId = getStoredValue("anonymous");
                        if (anonymousId != null) {
                            verifyProductPurchase(anonymousId);
                        }

                        transferAccount("anonymous", AppPreferences.getUserId());
                    }

                    if (action.equals("link")) {
                        refreshLicenseState();
                        // The forms check for the linked id runs only when interactive forms are
                        // enabled.
                        if (interactiveFormEnabled) {
                            loadFormsForUser(AppPreferences.getUserId());
                        }

                        setSignedInState();
                        trackUserSession();
                        trackUserIdentity();
                        recordAnalyticsEvent("Linked Vendor Account");

                        boolean isVoucherRedeemAttempted = data.getBooleanExtra(
                                "isVoucherRedeemAttempted", false);
                        Log.i(TAG, "isVoucherRedeemAttempted :: " + isVoucherRedeemAttempted);

                        // A voucher entered before the user was sent to sign in is redeemed now,
                        // under the newly linked id.
                        if (isVoucherRedeemAttempted) {
                            String voucher = data.getStringExtra("voucherCode");

                            redeemVoucher(voucher);
                        }
                    }

                    // On unlink, entitlements move from the previous id in the user_id extra back
                    // to the anonymous id.
                    if (common.hasAnyEntitlement() && action.equals("unlink")) {
                        String previousIdentity = data
                                .getStringExtra("user_id");
                        transferAccount(previousIdentity, "anonymous");
                    }

                    if (action.equals("unlink")) {
                        setSignedOutState();
                        unlinkAccountTracking();
                        trackUserIdentity();
                        recordAnalyticsEvent("Unlinked Vendor Account");
                    }

                    // The redeem dialog opens after the link and unlink handling above, whatever
                    // the action was.
                    if (reedemVoucherDialog) {
                        showGroupNameDialog();
                    }

                } else {
                    Log.i(TAG, "accountLinkAction is null.");
                }
            }
        }

        if (requestCode == 2) {
            if (data != null) {
                boolean showWebSamples = data.getBooleanExtra("view_sample_topics",
                        false);
                // Unless web sample topics were asked for, every entry above the first is popped.
                // For example, 4 entries give 3 pops and leave only the home entry.
                if (!showWebSamples) {
                    for (int count = getSupportFragmentManager().getBackStackEntryCount(); count > 1; count--) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            }
        }

        // Every result is also forwarded to the top fragment. Any exception, such as an empty back
        // stack giving a null fragment, is ignored.
        try {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // No action
        }
    }

    @Override
    public void onBackPressed() {
        // Order of handling: the start drawer closes first, then the end drawer, then the top
        // fragment may use the press. Only an unused press reaches super.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) currentFragment;
                if (homeFragment.isIndexPopupShown()) {
                    homeFragment.dismissIndexPopup();
                    return;
                } else {
                    // HomeFragment without a popup pops its entry here, and super.onBackPressed
                    // below still runs as well.
                    getSupportFragmentManager().popBackStack();
                }
            } else if (currentFragment instanceof HierarchicalListFragment) {
                HierarchicalListFragment listFragment = (HierarchicalListFragment) currentFragment;
                if (listFragment.isPopupShowing()) {
                    listFragment.hidePopup();
                    return;
                }
            } else if (currentFragment instanceof TopicFragment) {
                TopicFragment topicFragment = (TopicFragment) currentFragment;
                // A TopicFragment uses the press itself when isNotPendingSave is true; otherwise
                // the default back handling runs.
                if (topicFragment.isNotPendingSave()) {
                    topicFragment.handleBackPress();
                    return;
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // A tap on the side-menu background closes both menus and sets both FABs to unselected.
        if (id == R.id.side_menu_layout) {
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(false);

            closeArcMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
            userSettingFab.setSelected(false);
        } else if (id == R.id.user_setting_fab) {
            // Opening one FAB's menu first collapses the other menu and flips that FAB's flag,
            // then toggles its own menu.
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            toggleArcMenu(view, userSettingMenuLayout, userSettingArcLayout);
        } else if (id == R.id.galaxy_fab) {
            closeArcMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
            userSettingFab.setSelected(!userSettingFab.isSelected());
            toggleArcMenu(view, galaxyMenuLayout, galaxyArcLayout);
        } else if (id == R.id.user_profile) {
            closeArcMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
            userSettingFab.setSelected(!userSettingFab.isSelected());
            closeDrawers();
            getCurrentFragment().showAccountLink(false);
        } else if (id == R.id.settings_galaxy) {
            closeArcMenu(userSettingFab, userSettingMenuLayout, userSettingArcLayout);
            userSettingFab.setSelected(!userSettingFab.isSelected());
            closeDrawers();
            // The settings view's id makes openDrawer open the end drawer.
            openDrawer(view);
        } else if (id == R.id.about_galaxy) {
            getCurrentFragment().showAbout();
            closeDrawers();
        } else if (id == R.id.usmle) {
            // Every galaxy-menu entry collapses the galaxy menu and flips its FAB's flag before
            // acting, the same way toggleArcMenu closes it.
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            openWebView("https://usmle.vendor.example/#androidapps", false, true);
        } else if (id == R.id.nclex) {
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            openWebView("https://nclex.vendor.example/#iosAndAndroidApps", false, true);
        } else if (id == R.id.sml_library) {
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            launchSml();
        } else if (id == R.id.strack) {
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            launchStrack();
        } else if (id == R.id.flash_drive) {
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            launchFlashDrive();
        } else if (id == R.id.buzz) {
            closeArcMenu(galaxyFab, galaxyMenuLayout, galaxyArcLayout);
            galaxyFab.setSelected(!galaxyFab.isSelected());
            launchBuzz();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only drawerToggle is told about configuration changes; the toggle from
        // setupNavigationView is not.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = HomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        splashPending = true;
        // Must be read before setupNavigationView, which decides from this value which menu items
        // are visible.
        interactiveFormEnabled = getResources().getBoolean(R.bool.InteractiveForm);
        com.facebook.appevents.AppEventsLogger.activateApp(getApplication());

        initSession();

        SslCaTrustManager sslCaTrustManager = SslCaTrustManager.getInstance(this);
        // The trust manager is initialized before any HTTPS request from this activity can start;
        // onConnected and onResume come later.
        sslCaTrustManager.initialize();

        syncAccount();
        syncDeviceState();
        // Logged before loadPurchaseInformation runs, so it uses whatever contentFolder,
        // productKey and productName hold at this point.
        logAnalyticsEvent(contentFolder, productKey, productName);

        loadPurchaseInformation();

        drawerLayout = binding.drawerLayout;
        // Locked closed, so users cannot swipe the drawers open; openDrawer and the drawer
        // callbacks still open them from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(false);

        setupNavigationView();
        setupArcMenus();

        PackageUtils.refreshInstalledApps(getApplicationContext());

        // Created here so that onResume, which always follows onCreate, can register them.
        downloadCallback = new DownloadCallback();
        profileSyncHandler = new ProfileSyncHandler();
        timestampHandler = new TimestampHandler();
        voucherHandler = new VoucherResponseHandler();

        analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.connect(new ConnectionListener() {

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected");
                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onServiceDisconnected();
                }
                // Setting the field to null makes getRepository return null from now on, so
                // repository-dependent work stops.
                analyticsTracker = null;
            }

            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
                // The repository first becomes available here. The refresh that onResume ran
                // before the connection skipped the repository steps, so it is run again now.
                refreshLicenseState();
                CommonData common = CommonData.getInstance(
                        getApplicationContext());
                if (common.hasAnyEntitlement()) {
                    // With any entitlement, the current user's stored purchase token is verified
                    // with the server, and handleReceiptResponse stores the result.
                    String storedValue = getStoredValue(AppPreferences.getUserId());
                    if (storedValue != null) {
                        verifyProductPurchase(storedValue);
                    }
                }

                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.onServiceConnected();
                }

                // The storage-permission retry waits until the connection is up.
                retryStoragePermission();
            }
        });

        // Comes last, so the navigation and menu views exist before the first fragment is added.
        addHomeFragment(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker may already be null after onDisconnected, hence the check.
        if (analyticsTracker != null) {
            analyticsTracker.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters only if still registered, because onDownloadCompleted may already have
        // unregistered the receiver.
        if (receiverRegistered) {
            unregisterReceiver(downloadCallback);
            receiverRegistered = false;
        }

        profileSyncHandler.unregister(getApplicationContext());
        timestampHandler.unregister(getApplicationContext());
        voucherHandler.unregister(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after creation the tracker is usually not yet connected, so the
        // repository steps are skipped here and repeated in onConnected.
        refreshLicenseState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD");
        filter.addAction("com.telbeza.lonestar.action.PAUSED");
        filter.addAction("com.telbeza.lonestar.action.RESUMED");
        filter.addAction("com.telbeza.lonestar.action.CANCELLED");
        filter.addAction("com.telbeza.lonestar.action.DOWNLOAD_PROGRESS");
        filter.addAction("com.telbeza.lonestar.action.ZIP_PROGRESS");

        if (!receiverRegistered) {
            // RECEIVER_EXPORTED lets broadcasts from other apps through, which the system download
            // manager's completion action needs.
            ContextCompat.registerReceiver(this, downloadCallback, filter, ContextCompat.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }

        profileSyncHandler.register(getApplicationContext());
        timestampHandler.register(getApplicationContext());
        voucherHandler.register(getApplicationContext());

        DownloadEntity downloadEntity = AppPreferences.getDownloadEntity();

        // An interrupted download asks for the storage permission again, unless its prompt has
        // already been shown.
        if (downloadEntity != null && downloadEntity.getState() == DownloadController.STATE_INTERRUPTED) {
            if (!AppPreferences.isDownloadPromptShown()) {
                retryStoragePermission();
            }
        }

        // The rating check runs last in each resume, after the license and receivers are set up.
        showRatingPrompts();
    }

    @Override
    public void openDrawer(View view) {
        // The galaxy view opens the start drawer, and the settings or forward views open the end
        // drawer. Any other id opens nothing but still refreshes the header name.
        int viewId = view.getId();
        if (viewId == R.id.galaxy) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (viewId == R.id.settings_galaxy
                || viewId == R.id.navigation_forward) {
            drawerLayout.openDrawer(GravityCompat.END);
        }

        // Header text follows the stored sign-in state each time a drawer opens.
        if (AppPreferences.isSignedIn()) {
            userNameText.setText(AppPreferences.getEmail());
        } else {
            userNameText.setText(this.getResources().getString(
                    R.string.label_anonymous_user_settings));
        }
    }

    public void recordAnalyticsEvent(String event) {
        AnalyticsManager.getInstance(this).logEvent(event);
    }

    /**
     * Turns download broadcasts into fragment callbacks only while HomeFragment is on top; any
     * other fragment on top means the event is dropped, except for title manifest events.
     */
    class DownloadCallback extends DownloadReceiver {
        @Override
        public void onDownloadResumed() {

            if (getCurrentFragment() != null
                    && getCurrentFragment() instanceof HomeFragment) {
                getCurrentFragment().onDownloadResumed();
            }
        }

        @Override
        public void onDownloadCancelled() {

            if (getCurrentFragment() != null
                    && getCurrentFragment() instanceof HomeFragment) {
                getCurrentFragment().onDownloadCancelled();
            }
        }

        @Override
        public void onDownloadFailed() {
            // instanceof is false for null, so this check alone covers an empty back stack.
            if (getCurrentFragment() instanceof HomeFragment) {
                getCurrentFragment().onDownloadFailed();
            }
        }

        @Override
        public void onDownloadCompleted() {

            if (getCurrentFragment() != null
                    && getCurrentFragment() instanceof HomeFragment) {
                // Activation is refreshed before the fragment is told, so it sees the new license.
                // The receiver then unregisters itself, and later download broadcasts are missed
                // until the next onResume registers it again.
                refreshActivationState();
                getCurrentFragment().onDownloadFinished();
                getCurrentFragment().onDownloadSuccess();
                if (receiverRegistered) {
                    unregisterReceiver(downloadCallback);
                    receiverRegistered = false;
                }
            }
        }

        @Override
        public void onDownloadProgress(int progress) {

            if (getCurrentFragment() != null
                    && getCurrentFragment() instanceof HomeFragment) {
                getCurrentFragment().onDownloadProgress(progress);
            }
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onTitleManifestDownloaded(boolean isActionZip) {
            // Reloads the title so the saved download entity can carry it, then asks for storage
            // permission at most once.
            loadTitle();

            DownloadEntity downloadInfo = AppPreferences.getDownloadEntity();
            if (downloadInfo != null) {
                downloadInfo.setTitle(title);
                AppPreferences.saveDownloadEntity(downloadInfo);
            }

            if (StoreUtils.shouldRequestStoragePermission(HomeActivity.this) && !storagePermissionRequested) {
                storagePermissionRequested = true;
                StoreUtils.requestStoragePermission(HomeActivity.this);
            }
        }

        @Override
        public void onUnzipStarted() {

            if (getCurrentFragment() != null
                    && getCurrentFragment() instanceof HomeFragment) {
                getCurrentFragment().onUnzipStarted();
            }
        }

        @Override
        public void onDownloadPaused() {
            if (getCurrentFragment() != null
                    && getCurrentFragment() instanceof HomeFragment) {
                getCurrentFragment().onDownloadPaused();
            }
        }
    }

    private class ProfileSyncHandler extends ProfileUpdateReceiver {
        @Override
        public void onProfileUpdated() {
            // Sends the profile to analytics whenever a profile-update broadcast arrives while the
            // activity is resumed.
            syncUserProfile();
        }
    }

    private class TimestampHandler extends TimestampReceiver {
        @Override
        public void onTimestampRequested() {
            // Gives 14 digits (year, month, day, 24-hour hour, minute, second) in a fixed US
            // Central time zone, whatever the device's zone is.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
            String formattedDate = df.format(new Date());
            AppPreferences.setLastSyncTime(formattedDate);
        }
    }

    private class VoucherResponseHandler extends VoucherReceiver {
        @Override
        public void onVoucherResponse(String response) {
            try {
                JSONObject responseObject = new JSONObject(response);

                int errorCode = responseObject.getInt("ErrorCode");
                if (errorCode == VoucherResultCode.SUCCESS.code) {
                    // Checks expiry first; when the response describes expired content,
                    // handlePurchaseResponse has already acted, and nothing below runs.
                    if (handlePurchaseResponse(responseObject)) {
                        return;
                    }

                    String requestType = responseObject.getString("RequestType");

                    boolean isVoucherActivated = AppPreferences.isVoucherActivated();
                    boolean isSerialActivated = AppPreferences.isSerialActivated();

                    // The voucher branch runs only when voucher activation is not already set, so
                    // a second success for the same voucher changes nothing.
                    if (requestType.equals(ActivationType.VOUCHER_BASED.value) && !isVoucherActivated) {
                        JSONObject resultData = responseObject.getJSONObject("Data");
                        String appProductId = resultData.getString("AppProductId");
                        String voucherCode = resultData.getString("VoucherCode");
                        // The product key is the text after the last dot, for example "a.b.c"
                        // gives "c". With no dot, lastIndexOf returns -1, the start becomes 0, and
                        // the key is the whole id.
                        String appProductKey = appProductId.substring(appProductId.lastIndexOf(".") + 1);

                        AppPreferences.setVoucherActivated(true);
                        AppPreferences.setProductId(appProductId);
                        AppPreferences.setProductKey(appProductKey);
                        // Reloads the fields from the file that redeemVoucher wrote before
                        // broadcasting. The analytics call below therefore logs the new voucher
                        // values.
                        loadPurchaseInformation();
                        Toast.makeText(getApplicationContext(), "Voucher " + voucherCode + " redeemed",
                                Toast.LENGTH_SHORT).show();

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        retryStoragePermission();

                        logAnalyticsEvent(contentFolder, productKey, productName);

                    } else if (requestType.equals(ActivationType.SERIAL_NUMBER_BASED.value)
                            || requestType.equals(ActivationType.SERIALNUMBER_VOUCHER_BASED.value) && !isSerialActivated) {

                        // Serial-number answers carry an array, and only its first element
                        // supplies InAppPurchaseId; the key is taken from it the same way as for
                        // vouchers.
                        JSONArray jsonData = responseObject.getJSONArray("Data");
                        JSONObject data = jsonData.getJSONObject(0);
                        String appProductId = data.getString("InAppPurchaseId");
                        String appProductKey = appProductId.substring(appProductId.lastIndexOf(".") + 1);

                        AppPreferences.setSerialActivated(true);
                        AppPreferences.setProductId(appProductId);
                        AppPreferences.setProductKey(appProductKey);
                        retryStoragePermission();
                    }
                } else if (errorCode != VoucherResultCode.SUCCESS.code &&
                        errorCode != VoucherResultCode.PRODUCT_NOT_ASSIGNED.code) {
                    String message = responseObject.getString("Message");

                    if (!message.equals("")) {

                        String title = getResources().getString(R.string.shortName);
                        String positiveText = getResources().getString(R.string.label_ok);
                        DialogHelper.createMessageDialog(HomeActivity.this, title, message, positiveText, null).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
