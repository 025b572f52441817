/*
 * Shows a non-cancelable dialog, inflated from a view binding, with Yes, No and Later buttons,
 * each calling its own protected hook. Yes and No dismiss the dialog after their hook returns.
 * Later only runs its hook, so the dialog stays open unless that hook closes it.
 */
package com.telbeza.lonestar.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.lonestar.binding.AlreadyRatedBinding;

import kotlin.jvm.internal.Intrinsics;

public class AlreadyRatedDialog extends AlertDialog {

    private AlreadyRatedBinding binding;

    public AlreadyRatedDialog(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    protected void onLaterClicked(){
        throw null;
    }

    protected void onNoClicked() {
        throw null;
    }

    protected void onYesClicked() {
        throw null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding is created in onCreate, so the button fields exist only once the dialog is
        // first shown.
        binding = AlreadyRatedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Back press and outside touches are ignored, so the buttons are the only way to leave.
        setCancelable(false);
        binding.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlreadyRatedDialog.this.onYesClicked();
                AlreadyRatedDialog.this.dismiss();
            }
        });
        binding.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlreadyRatedDialog.this.onNoClicked();
                AlreadyRatedDialog.this.dismiss();
            }
        });
        binding.btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlreadyRatedDialog.this.onLaterClicked();
            }
        });
    }
}
