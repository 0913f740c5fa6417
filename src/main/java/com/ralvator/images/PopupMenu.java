/*
 * Builds a vertical column of black text rows inside a wrap-content popup, one row per given
 * string. A click on a row passes that row's MENUITEM and current text to the listener set last.
 * showLocation anchors the popup under a view of the activity passed to the constructor.
 */
package com.ralvator.images;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup list of strings shown below a view; a tap hands the item and its text to the listener.
 */
public class PopupMenu extends PopupWindow {
    /** The item by its place in the list. */
    public enum MENUITEM {
        ITEM1, ITEM2, ITEM3
    }

    public interface OnItemClickListener {
        void onClick(MENUITEM item, String str);
    }

    private final Activity activity;
    private OnItemClickListener onItemClickListener;

    public PopupMenu(Activity activity, String[] items) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            // Row i takes the i-th MENUITEM, so items may hold at most three strings; row 0 maps
            // to ITEM1.
            final MENUITEM item = MENUITEM.values()[i];
            final TextView text = new TextView(activity);
            text.setText(items[i]);
            text.setTextColor(Color.BLACK);
            text.setTextSize(18);
            text.setPadding(48, 24, 48, 24);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing, and a tap never dismisses the
                    // popup here.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(item, text.getText().toString());
                    }
                }
            });
            layout.addView(text);
        }
        setContentView(layout);
        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the window or Back dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Shows the list below the activity's view with this id. */
    public void showLocation(int viewId) {
        showAsDropDown(activity.findViewById(viewId));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
