/*
 * Shows a non-cancelable rating prompt with four controls, each calling its own protected hook.
 * Rate now, Share feedback and Already rated also dismiss the dialog. The close image only runs
 * its hook and leaves the dialog open unless that hook closes it.
 */
package com.telbeza.lonestar.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.binding.RateAppBinding;

import kotlin.jvm.internal.Intrinsics;

public class RateAppDialog extends AlertDialog {

    private RateAppBinding binding;

    public RateAppDialog(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    protected void onNoThanksClicked() {
        throw null;
    }

    protected void onDismissClicked() {
        throw null;
    }

    protected void onRateClicked() {
        throw null;
    }

    protected void onFeedbackClicked() {
        throw null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflated in onCreate, so the binding's views are set only once the dialog is first
        // shown.
        binding = RateAppBinding.inflate(getLayoutInflater());
        if (binding != null) {
            setContentView(binding.getRoot());
            // Back press and outside touches are ignored, so only the four controls can end the
            // prompt.
            setCancelable(false);
            binding.btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onRateClicked();
                    RateAppDialog.this.dismiss();
                }
            });
            binding.btnShareFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onFeedbackClicked();
                    RateAppDialog.this.dismiss();
                }
            });
            // The Already rated button is wired to onNoThanksClicked; it has no hook of its own.
            binding.btnAlreadyRated.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onNoThanksClicked();
                    RateAppDialog.this.dismiss();
                }
            });
            binding.imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onDismissClicked();
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

}
