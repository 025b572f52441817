package com.telbeza.lonestar.rating;

import g.b.a.d.a.f.e_2;

import i.a0.c.h_2;

/**
 * Passes the review flow result to the helper, together with the activity held by the
 * ReviewInfoCallback that started the flow.
 */
final class ReviewFlowCallback<ResultT> implements g.b.a.d.a.f.a<Void> {
    final ReviewInfoCallback reviewInfoCallback;

    ReviewFlowCallback(ReviewInfoCallback reviewInfoCallback) {
        this.reviewInfoCallback = reviewInfoCallback;
    }

    @Override
    public final void a(e_2<Void> it) {
        h_2.e(it, "reviewFlow");
        ReviewInfoCallback reviewInfoCallback2 = this.reviewInfoCallback;
        InAppReviewHelper.handleReviewResult(reviewInfoCallback2.helper, it, reviewInfoCallback2.activity);
    }
}
