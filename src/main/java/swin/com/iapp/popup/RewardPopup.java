/*
 * Shows a bottom sheet for rewarding a user: an avatar, the caller's balance and six preset
 * amounts laid out as tappable rows. Tapping a row stores its amount in selectedAmount and
 * restyles all six rows so that only that one looks selected. The reward button passes userId and
 * that amount to the RewardListener and closes the sheet. Other entries open MusicIconActivity or
 * a help web page, or ask the listener for a ranking. The constructor builds everything and dims
 * the activity, and any way of closing restores it through the dismiss listener.
 */
package swin.com.iapp.popup;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import swin.com.iapp.MusicIconActivity;
import swin.com.iapp.R;
import swin.com.iapp.WebViewActivity;
import swin.com.iapp.util.ToastUtil;

public class RewardPopup {
    private Activity activity;
    private String avatarUrl;
    private String userId;
    private String balance;
    /**
     * Must hold at least six entries, because build() reads indexes 0 to 5 directly and throws
     * IndexOutOfBoundsException with fewer. Any extra entries are ignored.
     */
    private List<String> amounts;
    /**
     * Amount of the last tapped row, shared by the six row listeners and the reward button. It
     * stays empty until a row is tapped.
     */
    private String selectedAmount = "";
    private PopupWindow popupWindow;
    /**
     * Public, so it can be assigned directly as well as through setListener. It is read only when
     * a click happens.
     */
    public RewardListener listener;

    /**
     * The views are looked up once in build() and kept in fields, because every row listener has
     * to restyle all six rows and price labels on each tap.
     */
    private ImageView closeButton;
    private ImageView avatar;
    private TextView helpText;
    private TextView rankText;
    private LinearLayout balanceLayout;
    private TextView balanceView;
    /**
     * Each rowN and priceN pair belongs together: the row is the tappable background and priceN is
     * its label, both driven by amounts index N-1.
     */
    private RelativeLayout rowOne;
    private TextView priceOne;
    private TextView priceTwo;
    private TextView priceThree;
    private TextView priceFour;
    private TextView priceFive;
    private TextView priceSix;
    private RelativeLayout rowTwo;
    private RelativeLayout rowThree;
    private RelativeLayout rowFour;
    private RelativeLayout rowFive;
    private RelativeLayout rowSix;
    private TextView rewardButton;

    public RewardPopup(Activity activity, String avatarUrl, String userId, String balance, List<String> amounts) {
        this.activity = activity;
        this.avatarUrl = avatarUrl;
        this.userId = userId;
        this.balance = balance;
        this.amounts = amounts;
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
        // Dims the activity as soon as the popup is constructed, before show(). The alpha returns
        // to 1 only from the dismiss listener.
        setWindowAlpha(0.7f);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_reward, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with focus enabled, a tap outside or the back key
        // can close the sheet. Older PopupWindow versions ignore those touches without a
        // background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        closeButton = view.findViewById(R.id.iv_close);
        avatar = view.findViewById(R.id.riv_user_avatar);
        helpText = view.findViewById(R.id.tv_what_dashang);
        rankText = view.findViewById(R.id.tv_look_bangdan);
        balanceLayout = view.findViewById(R.id.ll_balance);
        balanceView = view.findViewById(R.id.tv_balance);
        rowOne = view.findViewById(R.id.rl_one);
        priceOne = view.findViewById(R.id.tv_one);
        rowTwo = view.findViewById(R.id.rl_two);
        priceTwo = view.findViewById(R.id.tv_two);
        rowThree = view.findViewById(R.id.rl_three);
        priceThree = view.findViewById(R.id.tv_three);
        rowFour = view.findViewById(R.id.rl_four);
        priceFour = view.findViewById(R.id.tv_four);
        rowFive = view.findViewById(R.id.rl_five);
        priceFive = view.findViewById(R.id.tv_five);
        rowSix = view.findViewById(R.id.rl_six);
        priceSix = view.findViewById(R.id.tv_six);
        rewardButton = view.findViewById(R.id.tv_dashang);

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        // Glide loads the avatar asynchronously and shows the launcher icon in its place until the
        // image arrives.
        Glide.with(activity).load(avatarUrl).apply(options).into(avatar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        balanceView.setText(balance);
        // Row N shows amounts.get(N-1), and its click listener stores that same index, so the
        // label and the submitted value match. For example, with amounts
        // ["1","5","10","20","50","100"] the fourth row reads "20" and tapping it sets
        // selectedAmount to "20".
        priceOne.setText(amounts.get(0));
        priceTwo.setText(amounts.get(1));
        priceThree.setText(amounts.get(2));
        priceFour.setText(amounts.get(3));
        priceFive.setText(amounts.get(4));
        priceSix.setText(amounts.get(5));

        // Clears any earlier choice, so nothing is selected when the sheet opens. The rows start
        // in whatever style the layout gives them.
        selectedAmount = "";

        // Each row listener sets selectedAmount and then writes all six rows. The tapped row gets
        // white text and the select shape, and the other five get primary-colour text and the
        // normal shape. Writing all six, rather than only the old and new row, keeps exactly one
        // row highlighted in whatever order the user taps.
        rowOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAmount = amounts.get(0);
                priceOne.setTextColor(activity.getResources().getColor(R.color.white));
                rowOne.setBackgroundResource(R.drawable.shape_btn_money_select);
                priceTwo.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowTwo.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceThree.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowThree.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFour.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFour.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFive.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFive.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceSix.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowSix.setBackgroundResource(R.drawable.shape_btn_money_normal);
            }
        });
        // Same pattern for the second row, using amounts index 1; only the second pair gets the
        // selected style.
        rowTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAmount = amounts.get(1);
                priceOne.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowOne.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceTwo.setTextColor(activity.getResources().getColor(R.color.white));
                rowTwo.setBackgroundResource(R.drawable.shape_btn_money_select);
                priceThree.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowThree.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFour.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFour.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFive.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFive.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceSix.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowSix.setBackgroundResource(R.drawable.shape_btn_money_normal);
            }
        });
        // Third row, using amounts index 2; only the third pair is highlighted.
        rowThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAmount = amounts.get(2);
                priceOne.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowOne.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceTwo.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowTwo.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceThree.setTextColor(activity.getResources().getColor(R.color.white));
                rowThree.setBackgroundResource(R.drawable.shape_btn_money_select);
                priceFour.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFour.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFive.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFive.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceSix.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowSix.setBackgroundResource(R.drawable.shape_btn_money_normal);
            }
        });
        // Fourth row, using amounts index 3.
        rowFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAmount = amounts.get(3);
                priceOne.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowOne.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceTwo.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowTwo.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceThree.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowThree.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFour.setTextColor(activity.getResources().getColor(R.color.white));
                rowFour.setBackgroundResource(R.drawable.shape_btn_money_select);
                priceFive.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFive.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceSix.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowSix.setBackgroundResource(R.drawable.shape_btn_money_normal);
            }
        });
        // Fifth row, using amounts index 4.
        rowFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAmount = amounts.get(4);
                priceOne.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowOne.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceTwo.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowTwo.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceThree.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowThree.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFour.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFour.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFive.setTextColor(activity.getResources().getColor(R.color.white));
                rowFive.setBackgroundResource(R.drawable.shape_btn_money_select);
                priceSix.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowSix.setBackgroundResource(R.drawable.shape_btn_money_normal);
            }
        });
        // Sixth row, using amounts index 5, the last index build() reads.
        rowSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAmount = amounts.get(5);
                priceOne.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowOne.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceTwo.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowTwo.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceThree.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowThree.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFour.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFour.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceFive.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                rowFive.setBackgroundResource(R.drawable.shape_btn_money_normal);
                priceSix.setTextColor(activity.getResources().getColor(R.color.white));
                rowSix.setBackgroundResource(R.drawable.shape_btn_money_select);
            }
        });
        // Opens MusicIconActivity first and then closes the sheet. The close fires the dismiss
        // listener, which restores the window alpha.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicIconActivity.start(activity);
                dismiss();
            }
        });
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "0" keeps the sheet open with a toast. Any other value,
                // including the empty string left when no row was tapped, goes to the listener and
                // the sheet closes.
                if (TextUtils.equals("0", selectedAmount)) {
                    ToastUtil.showBottomToast("");
                } else {
                    // With a null listener the sheet still closes, and the amount is simply not
                    // reported.
                    if (listener != null) {
                        listener.onRewardConfirmed(userId, selectedAmount);
                    }
                    dismiss();
                }
            }
        });
        // setFlags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing, so the next line turns it back on. Swapping these two lines would lose
        // anti-aliasing.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in WebViewActivity without closing the sheet.
                WebViewActivity.start(activity, "https://app.example/helpme/rewarddesc.html");
            }
        });
        rankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the ranking request to the listener with the same userId; the sheet is not
                // closed here.
                if (listener != null) {
                    listener.onRankRequested(userId);
                }
            }
        });

        // Runs on every kind of close, including the close button, the back key and an outside
        // tap, so the window alpha and dim flag are reset in one place.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public void show() {
        if (null != popupWindow) {
            // Anchors to the first child of the activity's content frame, the root of its
            // setContentView layout, so show() needs that layout in place. The sheet sits at the
            // bottom, centred, with no offset.
            popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Writes alpha into the window's layout params, adding FLAG_DIM_BEHIND for any value other
     * than exactly 1.0f and clearing it for 1.0f. setAttributes must follow for the change to take
     * effect.
     */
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

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the caller: the ranking entry sends only userId, and the reward button sends
     * userId with the selected amount string.
     */
    public interface RewardListener {
        void onRankRequested(String userId);

        /**
         * amount is the raw string taken from the amounts list; it is not parsed into a number.
         */
        void onRewardConfirmed(String userId, String amount);
    }
}
