/*
 * Shows a full-width drop-down menu of eight import options and reports the choice through
 * ImportListener. The constructor builds the whole popup and dims the activity window to 0.8 right
 * away, so the window stays dimmed from construction until dismissal; showAsDropDown only places
 * it. Each option closes the popup first and then calls its own listener method. Every dismissal
 * restores full opacity through the dismiss listener.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import swin.com.iapp.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 一定义的Popup弹窗
 */
public class ImportVoicePopup {

    private PopupWindow popupWindow;
    private Activity activity;
    /**
     * Public and may stay null; every option checks it before calling.
     */
    public ImportListener listener;
    private int animationStyle;

    public ImportVoicePopup(Activity activity) {
        this.activity = activity;

        initPopup();
    }


    private void initPopup() {
        if (popupWindow != null && popupWindow.isShowing())
            return;
        setWindowAlpha(0.8f);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_import_voice, null);
        popupWindow = new PopupWindow(view, MATCH_PARENT, WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup take input focus, so key events go to it rather than the
        // activity while it is shown.
        popupWindow.setFocusable(true);
        if (animationStyle != 0)//自定义出入动画
            popupWindow.setAnimationStyle(animationStyle);

        // Each of these eight views maps to exactly one ImportListener method; the ids must exist
        // in pop_import_voice, or findViewById returns null.
        TextView tvLocal = view.findViewById(R.id.tv_local_file);
        TextView tvQq = view.findViewById(R.id.tv_qq_download);
        TextView tvWechat = view.findViewById(R.id.tv_wechat_file);
        TextView tvWy = view.findViewById(R.id.tv_netease_file);
        TextView tvddy = view.findViewById(R.id.tv_duoduo_file);
        TextView tvZi = view.findViewById(R.id.tv_zuiyou_file);
        TextView tvHuo = view.findViewById(R.id.tv_huohua_file);
        TextView tvGuan = view.findViewById(R.id.tv_yiguan_file);
        // Dismissing before calling the listener runs the dismiss listener first, so the window is
        // back at full opacity when the listener reacts.
        tvLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onLocalFile();

            }
        });
        tvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onQqDownload();

            }
        });
        tvWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onWechatFile();

            }
        });
        tvWy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onNeteaseFile();

            }
        });
        tvddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onDuoduoFile();

            }
        });
        tvZi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onZuiyouFile();

            }
        });
        tvHuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onHuohuaFile();

            }
        });
        tvGuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null)
                    listener.onYiguanFile();

            }
        });


        //在dismiss中恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // This is the only place alpha returns to 1, so it covers option taps and any other
            // dismissal alike.
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }

    /**
     * Reports false when no popup window exists.
     */
    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * Places the popup directly under the anchor with no offset; it leaves the window alpha alone,
     * since dimming was applied at construction.
     */
    public void showAsDropDown(View anchorView) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchorView, 0, 0);
        }
    }


    /**
     * 设置窗口透明度
     *
     * @param alpha ：透明度值
     */
    private void setWindowAlpha(float alpha) {
        // Reads the window's current attributes so only alpha changes; setAttributes at the end is
        // what applies them.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // Only exactly 1f clears FLAG_DIM_BEHIND; any other value, such as 0.8f from initPopup,
        // adds it.
        if (alpha == 1f)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }

    /**
     * Implementers must handle all eight options; each method corresponds to one option view.
     */
    public interface ImportListener {
        void onLocalFile();

        void onQqDownload();

        void onNeteaseFile();

        void onWechatFile();

        void onDuoduoFile();

        void onZuiyouFile();

        void onHuohuaFile();

        void onYiguanFile();
    }

}
