/*
 * Builds a reusable title bar from the title_bar layout. The constructor reads the tb_*
 * attributes, onFinishInflate binds the child views, and applyAttributes applies only the
 * attributes that were given, so anything unset keeps the layout's defaults. The left image starts
 * with a click handler that calls onBackPressed on the hosting Activity. The public setters change
 * images, texts, backgrounds and click handlers, and each does nothing if its view was not found.
 */
package swin.com.iapp.commonui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import swin.com.iapp.R;

/**
 * 通用标题栏
 */
public class TitleBar extends RelativeLayout {

    private ImageView leftImage; // 左侧第一个图片
    private ImageView leftImage2; // 左侧第二个图片
    private ImageView rightImage; // 右侧图片
    private ImageView backgroundImage; // 整体背景图片
    private TextView leftTextView; // 左侧TextView
    private TextView rightTextView; // 右侧TextView
    private TextView titleView; // 标题
    /**
     * Kept for the default back action; whether it is an Activity is checked only at click time.
     */
    private Context context;

    // attrs
    private int leftImageRes;
    private int leftImage2Res;
    private int rightImageRes;
    private int titleBarBackgroundRes;
    private int statusBarBackgroundRes;
    private String leftTextValue;
    private String rightTextValue;
    private String titleValue;
    /**
     * The attribute read in the constructor always overwrites this initializer, with the same
     * default of true.
     */
    private boolean leftImageVisible = true;

    private RelativeLayout rootLayout;
    private View statusBarView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as root attaches the layout's children here, which onFinishInflate
        // then looks up by id.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);

        // Missing resource attributes give -1 and are skipped in applyAttributes, leaving the
        // layout's own images and backgrounds in place.
        final TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleBarBackgroundRes = typedArray.getResourceId(R.styleable.TitleBar_tb_background, -1);
        statusBarBackgroundRes = typedArray.getResourceId(R.styleable.TitleBar_tb_statusBarBackground, -1);
        leftImageRes = typedArray.getResourceId(R.styleable.TitleBar_tb_leftImage, -1);
        leftImage2Res = typedArray.getResourceId(R.styleable.TitleBar_tb_leftImage2, -1);
        rightImageRes = typedArray.getResourceId(R.styleable.TitleBar_tb_rightImage, -1);
        leftTextValue = typedArray.getString(R.styleable.TitleBar_tb_leftText);
        rightTextValue = typedArray.getString(R.styleable.TitleBar_tb_rightText);
        titleValue = typedArray.getString(R.styleable.TitleBar_tb_title);
        leftImageVisible = typedArray.getBoolean(R.styleable.TitleBar_tb_leftImageVisible, true);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootLayout = findViewById(R.id.rl_root_title_bar);
        backgroundImage = findViewById(R.id.iv_title_bar_bg);
        statusBarView = findViewById(R.id.status_bar_view);
        leftImage = findViewById(R.id.title_bar_left_img);
        leftImage2 = findViewById(R.id.Bar_left_img2);
        rightImage = findViewById(R.id.title_bar_right_img);
        leftTextView = findViewById(R.id.title_Bar_left_txt);
        rightTextView = findViewById(R.id.title_bar_right_txt);
        titleView = findViewById(R.id.title_Bar_title);
        applyAttributes();
    }

    private void applyAttributes() {
        // Zero and -1 both count as unset. The title background is applied before the status-bar
        // one, so with both attributes the status bar ends up with tb_statusBarBackground rather
        // than the transparent color setTitleBarBackGround applies. With only tb_background it
        // stays transparent.
        if (titleBarBackgroundRes > 0) {
            setTitleBarBackGround(titleBarBackgroundRes);
        }
        if (statusBarBackgroundRes > 0) {
            setStatusBarBackGround(statusBarBackgroundRes);
        }
        if (leftImageRes > 0) {
            setLeftImg(leftImageRes);
        }
        if (leftImage2Res > 0) {
            setLeftImg2(leftImage2Res);
        }

        // Visibility is set whether or not the attribute was present, so the default true shows
        // the image even when the layout hides it.
        if (leftImage != null)
            leftImage.setVisibility(leftImageVisible ? VISIBLE : GONE);

        // Texts are applied only when non-empty, so an empty attribute cannot clear text that the
        // layout already declares.
        if (!TextUtils.isEmpty(leftTextValue)) {
            setLeftText(leftTextValue);
        }
        if (rightImageRes > 0) {
            setRightImg(rightImageRes);
        }
        if (!TextUtils.isEmpty(rightTextValue)) {
            setRightText(rightTextValue);
        }
        if (!TextUtils.isEmpty(titleValue)) {
            titleView.setText(titleValue);
        }
        if (leftImage != null) {
            // Installed after all images are set. setLeftImgListener replaces it, and with a
            // non-Activity context a click does nothing.
            leftImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {        // 默认设置一个左侧退出页面的监听
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            });
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        if (titleView == null) {
            return;
        }
        titleView.setText(resId);
    }

    public void setTitleBarBackGround(@DrawableRes int res) {
        if (backgroundImage == null) {
            return;
        }
        // The image view carries the picture while the root's own background is cleared, so only
        // the image shows behind the bar.
        backgroundImage.setImageResource(res);
        rootLayout.setBackgroundResource(R.color.transparent);
        // 设置titlebar背景图片的同时需要将状态栏一同设置为透明
        setStatusBarBackGround(R.color.transparent);
    }

    public void setStatusBarBackGround(@DrawableRes int res) {
        if (statusBarView == null) {
            return;
        }
        statusBarView.setBackgroundResource(res);
    }

    public void setLeftImg(@DrawableRes int res) {
        if (leftImage == null) {
            return;
        }
        // Only the image changes; the default back listener stays attached.
        leftImage.setImageResource(res);
    }

    public void setLeftImg2(@DrawableRes int res) {
        if (leftImage2 == null) {
            return;
        }
        leftImage2.setImageResource(res);
    }

    public void setLeftText(CharSequence text) {
        if (leftTextView == null) {
            return;
        }
        leftTextView.setText(text);
    }

    public void setLeftText(@StringRes int text) {
        if (leftTextView == null) {
            return;
        }
        leftTextView.setText(text);
    }

    public void setRightImg(@DrawableRes int res) {
        if (rightImage == null) {
            return;
        }
        // The right image gets no listener from applyAttributes; attach one with
        // setRightImgListener.
        rightImage.setImageResource(res);
    }

    public ImageView getRightImgView() {
        return rightImage;
    }

    public void setRightText(CharSequence text) {
        if (rightTextView == null) {
            return;
        }
        rightTextView.setText(text);
    }

    public void setRightText(@StringRes int text) {
        if (rightTextView == null) {
            return;
        }
        rightTextView.setText(text);
    }

    public void setRightTextSize(int size) {
        if (rightTextView == null) {
            return;
        }
        // The int goes to TextView.setTextSize(float), which treats it as scaled pixels (sp),
        // unlike the pixel sizes QianbianEditText passes.
        rightTextView.setTextSize(size);
    }

    /**
     * 设置左侧图片的监听事件
     */
    public void setLeftImgListener(OnClickListener clickListener) {
        if (leftImage == null) {
            return;
        }
        // Replaces the default back handler installed in applyAttributes.
        leftImage.setOnClickListener(clickListener);
    }

    /**
     * 设置左侧图片 2 的监听事件
     */
    public void setLeftImg2Listener(OnClickListener clickListener) {
        if (leftImage2 == null) {
            return;
        }
        leftImage2.setOnClickListener(clickListener);
    }

    /**
     * 设置右侧图片的监听事件
     */
    public void setRightImgListener(OnClickListener clickListener) {
        if (rightImage == null) {
            return;
        }
        rightImage.setOnClickListener(clickListener);
    }

    /**
     * 设置左侧文本的监听事件
     */
    public void setLeftTxtListener(OnClickListener clickListener) {
        if (leftTextView == null) {
            return;
        }
        leftTextView.setOnClickListener(clickListener);
    }

    /**
     * 设置右侧文本的监听事件
     */
    public void setRightTxtListener(OnClickListener clickListener) {
        if (rightTextView == null) {
            return;
        }
        rightTextView.setOnClickListener(clickListener);
    }
}
