package com.telbeza.lonestar.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.binding.RateAppBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog offering rate, feedback, no-thanks and dismiss actions that cannot be closed by back
 * press or an outside touch.
 */
public class RateAppDialog extends AlertDialog {

    private RateAppBinding binding;

    public RateAppDialog(Context mContext) {
        super((Context) mContext);
        Intrinsics.checkNotNullParameter(mContext, "mContext");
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
        RateAppBinding inflate = RateAppBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "RateAppBinding.inflate(layoutInflater)");
        this.binding = inflate;
        // Listeners are attached only when a binding exists; otherwise control skips to the end
        // and no listener is set.
        if (inflate != null) {
            setContentView(inflate.getRoot());
            // With cancel disabled, the buttons are the only way to close the dialog.
            setCancelable(false);
            RateAppBinding rateAppBinding = this.binding;
            if (rateAppBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            rateAppBinding.btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onRateClicked();
                    // The hook runs before dismiss, so it still sees the dialog showing; feedback
                    // and no-thanks follow the same order.
                    RateAppDialog.this.dismiss();
                }
            });
            RateAppBinding rateAppBinding2 = this.binding;
            if (rateAppBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            rateAppBinding2.btnShareFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onFeedbackClicked();
                    RateAppDialog.this.dismiss();
                }
            });
            RateAppBinding rateAppBinding3 = this.binding;
            if (rateAppBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            rateAppBinding3.btnAlreadyRated.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    RateAppDialog.this.onNoThanksClicked();
                    RateAppDialog.this.dismiss();
                }
            });
            RateAppBinding rateAppBinding4 = this.binding;
            if (rateAppBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            rateAppBinding4.imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only this button leaves closing to its hook; the dialog stays open unless
                    // the hook dismisses it.
                    RateAppDialog.this.onDismissClicked();
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

}
