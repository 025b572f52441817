package com.telbeza.lonestar.api;

import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import j.f0;

import m.a0.o;
import m.a0.p;
import m.d_2;

public interface ApiService {
    /**
     * All four requests use the same relative path and differ only in annotation, response type
     * and the body they send.
     */
    @o(".")
    d_2<LoginApiResponse> login(
            @m.a0.a f0 body
    );

    @p(".")
    d_2<ReceiptApiResponse> updateReceipt(
            @m.a0.a f0 body
    );

    @o(".")
    d_2<ReceiptApiResponse> sendReceipt(
            @m.a0.a f0 body
    );

    @o(".")
    d_2<ResetPasswordApiResponse> resetPassword(
            @m.a0.a f0 body
    );
}
