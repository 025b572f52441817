/*
 * Starts a backup service for one user from an activity, unless preferences report that a restore
 * or a backup is already running. In that case it shows a dialog titled with the app's short name
 * instead. The restore flag is checked first, so when both flags are set the restore message is
 * the one shown.
 */
package com.telbeza.lonestar.backup;

import android.app.Activity;
import android.content.Intent;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.service.BackupService;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.DialogHelper;

public class BackupStarter {

    private int userId;
    private Activity activity;

    public BackupStarter(Activity activity, int userId) {
        this.activity = activity;
        this.userId = userId;
    }

    private void showMessage(String message) {
        String title = activity.getResources().getString(R.string.shortName);
        DialogHelper.showMessage(activity, title, message);
    }

    /**
     * Returns true only when the service start was requested. Both flags are read once, before the
     * branch, so the decision rests on their values at the moment of the call.
     */
    public boolean startBackup() {
        boolean isRestoreInProgress = AppPreferences.isRestoreInProgress();
        boolean isBackupInProgress = AppPreferences.isBackupInProgress();

        if (isRestoreInProgress) {
            showMessage(activity.getResources().getString(R.string.msg_restore_progress));
        } else if (isBackupInProgress) {
            showMessage(activity.getResources().getString(R.string.msg_backup_progress));
        } else {
            Intent intent = new Intent(activity, BackupService.class);
            // The service has to read the id under this same "user_id" extra key, as a String.
            intent.putExtra("user_id", String.valueOf(userId));
            activity.startService(intent);
            return true;
        }
        // A backup or restore already in progress: no service was started.
        return false;
    }
}
