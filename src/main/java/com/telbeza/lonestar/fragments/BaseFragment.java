package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.binding.AboutBinding;

/**
 * Base of the app's fragments. The hosts call the service, download and menu callbacks on the
 * current fragment; each does nothing unless the fragment overrides it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The sign-in screen for anonymous users, otherwise the account link screen (HomeActivity).
     */
    public void showAccountLink(boolean voucherAttempt) {
        ((HomeActivity) requireActivity()).startAccountLink(voucherAttempt);
    }

    /**
     * Shows the About screen in a dialog; its close button dismisses it.
     */
    public void showAbout() {
        final Dialog dialog = new Dialog(requireActivity());
        AboutBinding about = AboutBinding.inflate(getLayoutInflater());
        about.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            about.txtVersion.setText(getString(R.string.version, requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        about.txtViewLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) requireActivity()).openWebView(getString(R.string.license_url), true, false);
            }
        });
        dialog.setContentView(about.getRoot());
        dialog.show();
    }

    /**
     * Opens the purchase screen; request code 2 is handled by the host's onActivityResult.
     */
    public void showPurchase() {
        requireActivity().startActivityForResult(new Intent(requireActivity(), PurchaseActivity.class), 2);
    }

    /**
     * The tag (and back stack name) the fragment is added under.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    public void onPurchaseRequested() {
    }

    public void onExtractionWaiting() {
    }

    public void onCoverLoaded() {
    }

    public void onUnzipStarted() {
    }

    public void onDownloadProgress(int progress) {
    }

    public void onDownloadFailed() {
    }

    public void onDownloadPaused() {
    }

    public void onDownloadResumed() {
    }

    public void onDownloadCancelled() {
    }

    public void onDownloadSuccess() {
    }

    public void onDownloadFinished() {
    }

    public void clear() {
    }

    public void refresh() {
    }
}
