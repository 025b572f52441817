package com.telbeza.lonestar.rating;

import android.app.Activity;

import g.b.a.d.a.f.e_2;

import i.a0.c.h_2;

/**
 * Handles the review-info request; it starts the review flow or falls back to the store listing.
 */
final class ReviewInfoCallback<ResultT> implements g.b.a.d.a.f.a<g.b.a.d.a.c.a> {

    final InAppReviewHelper helper;
    final Activity activity;

    ReviewInfoCallback(InAppReviewHelper inAppReviewHelper, Activity activity) {
        this.helper = inAppReviewHelper;
        this.activity = activity;
    }

    @Override
    public final void a(e_2<g.b.a.d.a.c.a> it) {
        h_2.e(it, "it");
        // Both checks must pass before the result is read; otherwise the store listing opens.
        if (!it.f() || !it.g()) {
            InAppReviewHelper.openStoreListing(helper, activity);
            return;
        }
        InAppReviewHelper.setReviewInfo(helper, it.e());
        // A null result also falls back to the store listing.
        if (InAppReviewHelper.getReviewInfo(helper) != null) {
            e_2<Void> flow = InAppReviewHelper.getReviewManager(helper).a(activity, InAppReviewHelper.getReviewInfo(helper));
            // The flow's outcome is passed to ReviewFlowCallback.
            flow.a(new ReviewFlowCallback<>(this));
            h_2.d(flow, "reviewManager.launchRevi\u2026ty)\n                    }");
            return;
        }
        InAppReviewHelper.openStoreListing(helper, activity);
    }
}
