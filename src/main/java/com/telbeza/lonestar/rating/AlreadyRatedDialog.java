package com.telbeza.lonestar.rating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.d_2;

import com.telbeza.lonestar.binding.AlreadyRatedBinding;

import i.a0.c.h_2;

/**
 * Dialog offering Yes, No and Later that cannot be closed by back press or an outside touch.
 */
public class AlreadyRatedDialog extends d_2 {

    private AlreadyRatedBinding binding;

    public AlreadyRatedDialog(Context mContext) {
        super((Context) mContext);
        h_2.e(mContext, "mContext");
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
        AlreadyRatedBinding inflate = AlreadyRatedBinding.inflate(getLayoutInflater());
        h_2.d(inflate, "AlreadyRatedAppBinding.inflate(layoutInflater)");
        this.binding = inflate;
        if (inflate == null) {
            h_2.q("binding");
            throw null;
        }
        setContentView(inflate.getRoot());
        // With cancel disabled, the buttons are the only way out of the dialog.
        setCancelable(false);
        AlreadyRatedBinding alreadyRatedBinding = this.binding;
        if (alreadyRatedBinding == null) {
            h_2.q("binding");
            throw null;
        }
        alreadyRatedBinding.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlreadyRatedDialog.this.onYesClicked();
                // The hook runs before dismiss, so it still sees the dialog showing.
                AlreadyRatedDialog.this.dismiss();
            }
        });
        AlreadyRatedBinding alreadyRatedBinding2 = this.binding;
        if (alreadyRatedBinding2 == null) {
            h_2.q("binding");
            throw null;
        }
        alreadyRatedBinding2.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlreadyRatedDialog.this.onNoClicked();
                AlreadyRatedDialog.this.dismiss();
            }
        });
        AlreadyRatedBinding alreadyRatedBinding3 = this.binding;
        if (alreadyRatedBinding3 == null) {
            h_2.q("binding");
            throw null;
        }
        alreadyRatedBinding3.btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Unlike Yes and No, Later does not dismiss here; the dialog stays open unless the
                // hook closes it.
                AlreadyRatedDialog.this.onLaterClicked();
            }
        });
    }
}
