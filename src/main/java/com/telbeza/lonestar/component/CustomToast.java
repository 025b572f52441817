package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeza.Lonestar.pcgastro.R;

public class CustomToast extends Toast {

    private static CustomToast instance = null;

    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Builds a toast from the custom toast layout.
     *
     * @param context  The context to use.
     * @param text     The text to show.
     * @param icon     The image to show, or null to hide the image.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     */
    public static CustomToast makeToast(Context context, String text, Drawable icon, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means layout parameters on the root of the XML are ignored.
        View layout = inflater.inflate(R.layout.custom_toast_view, null);
        ImageView imgView = layout.findViewById(R.id.toast_image);
        TextView txtView = layout.findViewById(R.id.toast_text);

        if (icon != null)
            imgView.setImageDrawable(icon);
        else
            imgView.setVisibility(View.GONE);

        txtView.setText(text);

        // Each call replaces the stored toast; an earlier one is neither reused nor cancelled.
        instance = new CustomToast(context);
        instance.setView(layout);
        instance.setDuration(duration);
        // The y offset is 16 pixels above the bottom edge, not density-independent units.
        instance.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 16);

        return instance;
    }
}
