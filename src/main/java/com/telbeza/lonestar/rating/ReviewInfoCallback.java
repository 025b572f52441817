/*
 * Handles the result of requesting review info. On success it saves the ReviewInfo in the helper
 * and launches the review flow on the held activity, chaining a ReviewFlowCallback for its
 * outcome; otherwise it opens the store listing.
 */
package com.telbeza.lonestar.rating;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import kotlin.jvm.internal.Intrinsics;

final class ReviewInfoCallback implements OnCompleteListener<ReviewInfo> {

    final InAppReviewHelper helper;
    final Activity activity;

    ReviewInfoCallback(InAppReviewHelper inAppReviewHelper, Activity activity) {
        this.helper = inAppReviewHelper;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        Intrinsics.checkNotNullParameter(task, "task");
        // An unfinished task and a failed task both fall back to the store listing. getResult is
        // reached only for a successful task, where it returns without throwing.
        if (!task.isComplete() || !task.isSuccessful()) {
            InAppReviewHelper.openStoreListing(helper, activity);
            return;
        }
        InAppReviewHelper.setReviewInfo(helper, task.getResult());
        if (InAppReviewHelper.getReviewInfo(helper) != null) {
            Task<Void> flow = InAppReviewHelper.getReviewManager(helper).launchReviewFlow(activity, InAppReviewHelper.getReviewInfo(helper));
            flow.addOnCompleteListener(new ReviewFlowCallback(this));
            return;
        }
        InAppReviewHelper.openStoreListing(helper, activity);
    }
}
