/*
 * Asks the Play in-app review API for a review flow and, when that can't be used, sends the user
 * to the app's store listing instead. requestReview hands completion to ReviewInfoCallback, which
 * stores the ReviewInfo here and launches the flow. ReviewFlowCallback then reports the flow's
 * result back through handleReviewResult. The static accessors let those two callback classes read
 * and set this helper's private state.
 */
package com.telbeza.lonestar.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.telbeza.lonestar.StandaloneApplication;

import kotlin.jvm.internal.Intrinsics;

public final class InAppReviewHelper {

    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;
    private final Context context;

    public InAppReviewHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // The manager is created once per helper and used both to request and to launch the flow.
        this.reviewManager = ReviewManagerFactory.create(context);
    }

    public static final ReviewInfo getReviewInfo(InAppReviewHelper inAppReviewHelper) {
        return inAppReviewHelper.reviewInfo;
    }

    public static final ReviewManager getReviewManager(InAppReviewHelper inAppReviewHelper) {
        return inAppReviewHelper.reviewManager;
    }

    public static final void handleReviewResult(InAppReviewHelper inAppReviewHelper, Task task, Activity activity) {
        inAppReviewHelper.onReviewTaskComplete(task, activity);
    }

    public static final void openStoreListing(InAppReviewHelper inAppReviewHelper, Activity activity) {
        inAppReviewHelper.openStoreListingFallback(activity);
    }

    public static final void setReviewInfo(InAppReviewHelper inAppReviewHelper, ReviewInfo reviewInfo) {
        inAppReviewHelper.reviewInfo = reviewInfo;
    }

    private final void onReviewFlowDone(){}

    /**
     * A successful flow ends in the empty onReviewFlowDone; a failed one opens the store listing.
     */
    private final void onReviewTaskComplete(Task<Void> task, Activity activity) {
        if (task.isSuccessful()) {
            onReviewFlowDone();
        } else {
            openStoreListingFallback(activity);
        }
    }

    /**
     * Tries the market: URI first, which needs an installed store app to handle it. If no activity
     * handles it, the web listing for the same package name is opened instead.
     */
    private final void openStoreListingFallback(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + StandaloneApplication.getAppContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + StandaloneApplication.getAppContext().getPackageName());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        }
    }

    public final void requestReview(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The activity is kept by the callback chain, because both launching the flow and the
        // fallback start from it.
        reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewInfoCallback(this, activity));
    }
}
