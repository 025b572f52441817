/*
 * Receives the end of a launched in-app review flow and passes its task to the helper. It uses the
 * activity held by the ReviewInfoCallback that created it, so success or the store fallback is
 * decided in the helper.
 */
package com.telbeza.lonestar.rating;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

final class ReviewFlowCallback implements OnCompleteListener<Void> {
    final ReviewInfoCallback reviewInfoCallback;

    ReviewFlowCallback(ReviewInfoCallback reviewInfoCallback) {
        this.reviewInfoCallback = reviewInfoCallback;
    }

    @Override
    public final void onComplete(Task<Void> reviewFlow) {
        Intrinsics.checkNotNullParameter(reviewFlow, "reviewFlow");
        InAppReviewHelper.handleReviewResult(reviewInfoCallback.helper, reviewFlow, reviewInfoCallback.activity);
    }
}
