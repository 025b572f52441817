package com.telbeza.lonestar.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.j_2;

import g.b.a.d.a.f.e_2;

import i.a0.c.h_2;

/**
 * Requests an in-app review and opens the store listing instead when the request or the flow does
 * not succeed.
 */
public final class InAppReviewHelper {

    private g.b.a.d.a.c.a reviewInfo;
    private g.b.a.d.a.c.b reviewManager;
    private final Context context;

    public InAppReviewHelper(Context context) {
        h_2.e(context, "context");
        this.context = context;
        g.b.a.d.a.c.b manager = g.b.a.d.a.c.c.a(context);
        h_2.d(manager, "ReviewManagerFactory.create(context)");
        this.reviewManager = manager;
    }

    /**
     * These static methods let ReviewInfoCallback and ReviewFlowCallback reach this helper's
     * private state.
     */
    public static final g.b.a.d.a.c.a getReviewInfo(InAppReviewHelper inAppReviewHelper) {
        return inAppReviewHelper.reviewInfo;
    }

    public static final g.b.a.d.a.c.b getReviewManager(InAppReviewHelper inAppReviewHelper) {
        return inAppReviewHelper.reviewManager;
    }

    public static final void handleReviewResult(InAppReviewHelper inAppReviewHelper, e_2 task, Activity activity) {
        inAppReviewHelper.onReviewTaskComplete(task, activity);
    }

    public static final void openStoreListing(InAppReviewHelper inAppReviewHelper, Activity activity) {
        inAppReviewHelper.openStoreListingFallback(activity);
    }

    public static final void setReviewInfo(InAppReviewHelper inAppReviewHelper, g.b.a.d.a.c.a reviewInfo) {
        inAppReviewHelper.reviewInfo = reviewInfo;
    }

    private final void onReviewFlowDone(){}

    /**
     * Any result that fails the check sends the user to the store listing instead.
     */
    private final void onReviewTaskComplete(e_2<Void> task, Activity activity) {
        if (task.g()) {
            onReviewFlowDone();
        } else {
            openStoreListingFallback(activity);
        }
    }

    private final void openStoreListingFallback(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + j_2.e().getPackageName());
        Intent intent;

        intent = new Intent("android.intent.action.VIEW", uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + j_2.e().getPackageName());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri2));
        }
    }

    /**
     * Runs asynchronously; the outcome is handled by ReviewInfoCallback, which keeps this helper
     * and the activity.
     */
    public final void requestReview(Activity activity) {
        h_2.e(activity, "activity");
        reviewManager.b().a(new ReviewInfoCallback<>(this, activity));
    }
}
