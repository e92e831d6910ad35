/*
 * Shows a bottom notice sheet with a single button and dims the activity behind it. The
 * constructor inflates the layout and dims the window at once. show() places the sheet, and every
 * way of closing it restores the window through the dismiss listener.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import swin.com.iapp.R;

public class LoveBoxKnowPopup {
    private Activity activity;
    private PopupWindow popupWindow;

    public LoveBoxKnowPopup(Activity activity) {
        this.activity = activity;
        build();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void build() {
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }
        // Dimming happens at construction, before show(). Only the dismiss listener undoes it, so
        // the activity stays dimmed from creation until the sheet is dismissed.
        setWindowAlpha(0.7f);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_lovebox_konws, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focus lets a tap outside or the back key close the
        // sheet. Older PopupWindow versions ignore outside touches when no background is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        Button btn_lovebox_ok = view.findViewById(R.id.btn_lovebox_ok);
        btn_lovebox_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // This runs whether the sheet is closed by the button, the back key or an outside tap, so
        // the alpha and the dim flag are reset in one place.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    public void show() {
        if (null != popupWindow) {
            // Anchors to the first child of the content frame, which is the root of the activity's
            // setContentView layout, so that layout must exist before show() is called.
            popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        if(alpha == 1.0f){
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(layoutParams);
    }
}
