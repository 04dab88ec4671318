/*
 * Builds a popup from layout_carport_popwin, filling the screen width and wrapping its content
 * height. The caller decides where and when to show it.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.example.xgx.qzparking.R;

/**
 * Bottom popup of a carport on the map: its name, status, distance and a navigation button.
 */
public class TakePhotoPopWin extends PopupWindow {

    public TakePhotoPopWin(Context context) {
        super(context);
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.layout_carport_popwin, null));
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with focusable and outside-touchable, lets a tap
        // outside the popup or the back key dismiss it.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.popupwindow_animation);
    }
}
