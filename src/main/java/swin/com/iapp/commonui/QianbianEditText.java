/*
 * Wraps an EditText with optional left and right labels, a right action icon, a password eye
 * toggle, a countdown button and an underline, all driven by qet_* XML attributes. The constructor
 * inflates layout_qianbian_edit and only copies the attributes into fields. onFinishInflate binds
 * the child views, and applyAttributes pushes those fields to them in a fixed order. Each public
 * setter also stores its value and touches a view only once that view is bound. The class listens
 * to its own EditText, and onTextChanged and onFocusChange share hasText and hasFocus to decide
 * when the clear icon shows.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import swin.com.iapp.R;

/**
 * 可扩展 mask type 相应的类型：
 * 1.默认输入框样式，输入的时候右侧有x，可以点击清空已输入内容。（输入手机号，身份证等）
 * 2.密码输入框样式，输入的时候右侧显示一个眼睛图标，可以点击切换密码可见和隐藏。（密码输入等）
 * 3.验证码输入样式，右侧直接显示一个倒计时button，可以点击进行倒计时。 （获取验证码输入等）
 */
public class QianbianEditText extends LinearLayout implements TextWatcher, View.OnFocusChangeListener {

    private EditText editText;
    private ImageView rightIcon;
    private ImageView eyeIcon;
    private CountDownButton countDown;
    private TextView leftTextView;
    private TextView rightTextView;
    private View editLine;

    private String hint;
    private int hintTextColor;
    private String text;
    private int textColor;
    private float textSize;
    private int inputType;
    private int maxLength;  // 最大输入长度
    private int maxLines;   // 最大行
    private Drawable rightIconDrawable;
    /**
     * Bit flags tested with masks; the attribute default of 1 enables only the clear action.
     * Example: 0x11 gives clear plus password, and 0x101 gives clear plus countdown.
     */
    private int rightType;  // 标志位：0x1 清空，0x10 密码，0x100 倒计时
    private boolean countDownEnabled;
    private String leftTextContent;

    /**
     * onFocusChange writes hasFocus and reads hasText, and onTextChanged does the reverse, so the
     * clear icon shows only when both are true.
     */
    private boolean hasFocus = false;
    private boolean hasText = false;
    private boolean editLineVisible;
    private boolean rightMarginEnabled;
    private float verticalPadding;
    private boolean editable;
    private String digits;
    private String leftHtml;
    private String rightTextContent;
    private float leftTextSize;
    private int gravity;

    /**
     * 密码显示状态是否隐藏（默认初始为隐藏）
     */
    private boolean passwordHidden = true;

    /**
     * 密码可见切换的监听
     */
    private EyeSwitchListener eyeSwitchListener;

    /**
     * 焦点变化监听
     */
    public FocusChangeListener focusChangeListener;

    private LinearLayout spaceView;

    public QianbianEditText(Context context) {
        this(context, null);
    }

    public QianbianEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QianbianEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_qianbian_edit, this);
        // Fallback size for qet_textSize. getDimension returns pixels, which is why setTextSize
        // later passes COMPLEX_UNIT_PX.
        float sp15 = getResources().getDimension(R.dimen.sp_15);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QianbianEditText);
        hint = typedArray.getString(R.styleable.QianbianEditText_qet_hint);
        hintTextColor = typedArray.getColor(R.styleable.QianbianEditText_qet_hintColor, 0);
        text = typedArray.getString(R.styleable.QianbianEditText_qet_text);
        textColor = typedArray.getColor(R.styleable.QianbianEditText_qet_textColor, getResources().getColor(R.color.edit_text));
        textSize = typedArray.getDimension(R.styleable.QianbianEditText_qet_textSize, sp15);
        inputType = typedArray.getInt(R.styleable.QianbianEditText_qet_inputType, InputType.TYPE_CLASS_TEXT);
        // -1 means no length limit, because setMaxLength installs a filter only for positive
        // values.
        maxLength = typedArray.getInt(R.styleable.QianbianEditText_qet_maxLength, -1);
        maxLines = typedArray.getInt(R.styleable.QianbianEditText_qet_maxLines, 1);
        rightIconDrawable = typedArray.getDrawable(R.styleable.QianbianEditText_qet_rightIcon);
        rightType = typedArray.getInt(R.styleable.QianbianEditText_qet_rightType, 1);
        countDownEnabled = typedArray.getBoolean(R.styleable.QianbianEditText_qet_countDownEnabled, true);
        leftTextContent = typedArray.getString(R.styleable.QianbianEditText_qet_leftText);
        editLineVisible = typedArray.getBoolean(R.styleable.QianbianEditText_qet_lineVisible, true);
        rightMarginEnabled = typedArray.getBoolean(R.styleable.QianbianEditText_qet_rightMargin, false);
        verticalPadding = typedArray.getDimension(R.styleable.QianbianEditText_qet_verticalPadding, getResources().getDimension(R.dimen.dp_17));
        digits = typedArray.getString(R.styleable.QianbianEditText_qet_digits);
        editable = typedArray.getBoolean(R.styleable.QianbianEditText_qet_editable, true);//默认可编辑
        leftHtml = typedArray.getString(R.styleable.QianbianEditText_qet_leftHtml);
        rightTextContent = typedArray.getString(R.styleable.QianbianEditText_qet_rightText);
        leftTextSize = typedArray.getDimension(R.styleable.QianbianEditText_qet_leftTextSize, getResources().getDimension(R.dimen.sp_16));
        // An unset attribute yields 0, and applyEditTextAttributes still passes it to setGravity,
        // replacing any gravity the layout gave the EditText.
        gravity = typedArray.getInt(R.styleable.QianbianEditText_qet_gravity, 0);
        typedArray.recycle();
    }

    private LinearLayout layout;
    private LinearLayout layout2;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.mask_edit_text);
        rightIcon = findViewById(R.id.mask_edit_right);
        eyeIcon = findViewById(R.id.mask_edit_eye);
        countDown = findViewById(R.id.mask_edit_countdown);
        leftTextView = findViewById(R.id.mask_edit_left);
        rightTextView = findViewById(R.id.mask_edit_right_txt);
        editLine = findViewById(R.id.mask_edit_line);
        layout = findViewById(R.id.mask_edit_layout);
        layout2 = findViewById(R.id.mask_edit_layout2);
        spaceView = findViewById(R.id.mask_edit_space);
        applyAttributes();
    }

    /**
     * Order matters here. setupRightActions runs after applyEditTextAttributes, so the password
     * flag overrides qet_inputType. applyDigitsFilter follows it, so a qet_digits key listener
     * replaces the one set for passwords. updateEditable comes after applyRightIcon, so a
     * non-editable field hides an icon that the drawable made visible. applyLeftHtml runs last
     * because it pads the text that applyLeftText already placed.
     */
    private void applyAttributes() {
        applyEditTextAttributes();
        applyRightIcon();
        setupRightActions();
        applyLeftText();
        applyRightText();
        applyEditLine();
        applyRightMargin();
        applyVerticalPadding();
        applyDigitsFilter();
        updateEditable();
        applyLeftHtml();
    }

    private void updateEditable() {
        if (editText != null) {
            editText.setEnabled(editable);
        }
        // Only the right and eye icons are hidden here; the countdown button keeps its own enabled
        // state.
        if (!editable && rightIcon != null) {
            rightIcon.setVisibility(GONE);
            eyeIcon.setVisibility(GONE);
        }
    }

    private void applyDigitsFilter() {
        if (editText != null && !TextUtils.isEmpty(digits)) {
            setKeyListenerOnly(DigitsKeyListener.getInstance(digits));
        }
    }

    private void applyVerticalPadding() {
        if (layout2 != null) {
            // The padding is added to whatever the layout declares, so each call grows it again;
            // it runs once, from onFinishInflate. Example: a layout top padding of 4 px plus a
            // verticalPadding of 34 px gives 38 px.
            layout2.setPadding(layout2.getPaddingLeft(), (int) (layout2.getPaddingTop() + verticalPadding), layout2.getPaddingRight(), (int) (layout2.getPaddingBottom() + verticalPadding));
        }
    }

    private void applyRightMargin() {        // 动态设置输入框右侧margin
        if (layout != null) {
            // The cast requires the inner layout's parent to be a RelativeLayout. The 30 is raw
            // pixels and is not density-scaled.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.rightMargin = rightMarginEnabled ? 30 : 0;
        }
    }

    private void applyEditLine() {
        setEditLine(editLineVisible);
    }

    private void applyLeftText() {
        setLeftText(leftTextContent);
        setLeftTextSize(leftTextSize);
    }

    private void applyRightText() {
        setRightText(rightTextContent);
    }

    private void setupRightActions() {
        if (rightIcon != null && editText != null) {
            // Clear action: the click empties the text and then hides the icon directly. The
            // direct hide covers the unfocused case, where onTextChanged leaves the icon alone.
            if ((rightType & 0x01) == 0x01) {
                rightIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText("");
                        rightIcon.setVisibility(GONE);
                    }
                });
            }
            if ((rightType & 0x10) == 0x10) {
                // Password mode replaces whatever qet_inputType gave with text-password, then
                // limits typed characters to the R.string.digits set.
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;//文本+密码
                setInputType(inputType);
                setKeyListenerOnly(DigitsKeyListener.getInstance(getResources().getString(R.string.digits)));
                if (eyeIcon != null) {
                    eyeIcon.setVisibility(VISIBLE);
                    eyeIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // passwordHidden starts true, so the first tap passes false and
                            // reveals the text; the listener receives the new state.
                            passwordHidden = !passwordHidden;
                            switchPasswordVisibility(passwordHidden);
                            if (eyeSwitchListener != null) {
                                eyeSwitchListener.onEyeSwitched(passwordHidden);
                            }
                        }
                    });
                }
            }

            // The countdown button is shown only when this flag is set; qet_countDownEnabled
            // (default true) decides its enabled state.
            if ((rightType & 0x100) == 0x100) {
                countDown.setVisibility(VISIBLE);
                setCountDownEnable(countDownEnabled);
            }
        }
    }

    /**
     * true masks the text with PasswordTransformationMethod and false shows it plainly.
     * passwordHidden is not changed here, so the next eye tap toggles from the last tapped state,
     * not from this call.
     */
    public void switchPasswordVisibility(boolean displayPasswordField) {
        setContentHideState(displayPasswordField);
        setEyeIconSwitch(displayPasswordField);
    }

    private void setEyeIconSwitch(boolean displayPasswordField) {
    }

    private void setContentHideState(boolean displayPasswordField) {
        editText.setTransformationMethod(displayPasswordField ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        String content = editText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Puts the caret after the last character once the transformation is swapped.
            editText.setSelection(content.length());
        }
    }


    private void setKeyListenerOnly(KeyListener listener) {
        try {
            // The method is looked up two classes above the EditText's runtime class and invoked
            // reflectively to change only the key listener, because TextView's public
            // setKeyListener also resets the input type. If the lookup or the call fails, the
            // error is printed and the key listener stays as it was.
            Method method = editText.getClass().getSuperclass().getSuperclass().getDeclaredMethod("setKeyListenerOnly", KeyListener.class);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(editText, listener);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void applyRightIcon() {
        if (rightIcon != null) {
            setRightIconRes(rightIconDrawable);
        }
    }

    private void applyEditTextAttributes() {
        if (editText != null) {
            setInputType(inputType);
            setHint(hint);
            setHintTextColor(hintTextColor);
            setText(text);
            setTextColor(textColor);
            setTextSize(textSize);
            setMaxLength(maxLength);
            setMaxLines(maxLines);
            setGravity(gravity);

            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
        }
    }

    private void applyLeftHtml() {
        if (!TextUtils.isEmpty(leftHtml) && leftTextView != null) {
            // Pads the plain left text until its width reaches that of the qet_leftHtml string,
            // measured as raw characters with tags included. It then renders the padded result as
            // HTML, so labels of different lengths line up to one reference width.
            leftTextView.setText(padTextToWidth(leftTextView.getText().toString(), measureLeftText(leftHtml)));
            leftTextView.setText(Html.fromHtml(leftTextView.getText().toString()));
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (editText == null)
            return;
        editText.setHint(hint);
    }

    public void setHintTextColor(int hintTextColor) {
        this.hintTextColor = hintTextColor;
        if (editText == null)
            return;
        // 0 counts as unset, and 0 is also the attribute default, so the layout's hint color
        // stays. A fully transparent color cannot be applied through this path.
        if (hintTextColor != 0)
            editText.setHintTextColor(hintTextColor);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(String text) {
        this.text = text;
        if (editText == null)
            return;
        editText.setText(text);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (editText == null)
            return;
        editText.setTextColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (editText == null)
            return;
        // Pixels, matching the px value read with getDimension in the constructor.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (editText == null)
            return;
        editText.setInputType(inputType);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (editText == null)
            return;
        if (maxLength > 0) {
            // setFilters replaces the whole filter array, so this also drops any filters set
            // earlier on the EditText. A non-positive length leaves no filters at all.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            editText.setFilters(new InputFilter[]{});
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        if (editText == null)
            return;
        // Zero and negative values clamp to a single line.
        editText.setMaxLines(maxLines <= 1 ? 1 : maxLines);
    }


    public void setRightIconRes(Drawable drawable) {
        this.rightIconDrawable = drawable;
        if (rightIcon == null)
            return;
        if (drawable == null) {
            // A null drawable hides the icon and any other shows it, though updateEditable and
            // onFocusChange can hide it again.
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageDrawable(drawable);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    public void setCountDownEnable(boolean enable) {
        this.countDownEnabled = enable;
        if (countDown == null) {
            return;
        }
        countDown.setEnabled(enable);
    }

    /**
     * 设置左侧TextView，文本为空时隐藏
     */
    public void setLeftText(String leftText) {
        this.leftTextContent = leftText;
        if (leftTextView != null) {
            if (TextUtils.isEmpty(leftText)) {
                leftTextView.setVisibility(View.GONE);
            } else {
                leftTextView.setVisibility(View.VISIBLE);
                leftTextView.setText(leftText);
            }
        }
    }

    public void setEditLine(boolean visible) {
        this.editLineVisible = visible;
        if (editLine != null) {
            // Turning the line off paints it transparent instead of removing it, so it keeps its
            // place in the layout.
            editLine.setBackgroundColor(visible ? getResources().getColor(R.color.edit_line) : getResources().getColor(android.R.color.transparent));
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        updateEditable();
    }

    public LinearLayout getSpaceView() {
        return spaceView;
    }

    public String getRightText() {
        return rightTextContent;
    }

    /**
     * 设置右侧TextView，文本为空时隐藏
     */
    public void setRightText(String rightText) {
        this.rightTextContent = rightText;
        if (rightTextView == null)
            return;
        if (TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(rightText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // hasText is refreshed before the early return, so onFocusChange sees the current state
        // even for a non-editable field or one with no icon.
        hasText = getText().length() > 0;
        if (rightIcon == null || !editable)
            return;
        // Acts only while focused; an unfocused field keeps its icon state until onFocusChange
        // runs. Example: typing the first character into a focused clear-type field shows the
        // icon, and deleting the last one hides it.
        if (((rightType & 0x01) == 0x01) && hasFocus) {
            if (hasText) {
                rightIcon.setVisibility(VISIBLE);
            } else {
                rightIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Replaces the clear listener set in setupRightActions, so with the clear flag on, the icon no
     * longer empties the text.
     */
    public void setOnRightClickListener(OnClickListener listener) {
        if (rightIcon != null) {
            rightIcon.setOnClickListener(listener);
        }
    }

    public void setRightType(int rightType) {
        // Only stores the flags. Listeners and visibility from setupRightActions are not redone,
        // while onTextChanged and onFocusChange read the new value at once.
        this.rightType = rightType;
    }

    public int getRightType() {
        return this.rightType;
    }

    public CountDownButton getCountDown() {
        return countDown;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // Every other combination hides the right icon, including one made visible by
        // qet_rightIcon. A custom icon therefore disappears on the first focus change unless all
        // four conditions hold.
        if ((hasFocus && hasText) && editable && ((rightType & 0x01) == 0x01)) {
            if (rightIcon.getVisibility() != View.VISIBLE) {
                rightIcon.setVisibility(VISIBLE);
            }
        } else {
            if (rightIcon.getVisibility() == View.VISIBLE) {
                rightIcon.setVisibility(GONE);
            }
        }
        // The external listener is called after the icon update, both when focus is gained and
        // when it is lost.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChanged(v, hasFocus);
        }
    }

    /**
     * 测量文本在左侧TextView中的宽度
     */
    private float measureLeftText(String str) {
        // Uses leftTextView's paint, so the result depends on the size set by setLeftTextSize. The
        // added 0.5 px applies to the target and the current width alike.
        return leftTextView.getPaint().measureText(str) + 0.5f;
    }

    /**
     * Returns HTML source: the text followed by as many "&#8197" entities as needed for its
     * rendered width to reach targetSize. Text already that wide comes back unchanged. For
     * example, a 40 px label with a 52 px target gets spaces appended one at a time until the
     * parsed width is at least 52 px.
     */
    private String padTextToWidth(String text, float targetSize) {

        float currentLength = measureLeftText(text);
        if (currentLength >= targetSize)
            return text;

        char[] sourceChars = text.toCharArray();
        String[] pieces = new String[sourceChars.length];
        for (int i = 0; i < sourceChars.length; i++) {
            pieces[i] = String.valueOf(sourceChars[i]);
        }
        String blankChar = "&#8197"; // 四分之一空格，最小的，实现对齐使用
        StringBuilder targetText = new StringBuilder(text);
        // Each pass re-parses the accumulated HTML and measures the plain result. The loop stops
        // at the first appended space that reaches the target, so the result can overshoot by less
        // than one space's width.
        while (currentLength < targetSize) {
            targetText.append(blankChar);
            currentLength = measureLeftText(Html.fromHtml(targetText.toString()).toString());
        }
        return targetText.toString();
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public void setGravity(int gravity) {
        // This override does not call LinearLayout's own setGravity; the value goes only to the
        // EditText, so the container's child gravity is unaffected.
        this.gravity = gravity;
        if (editText == null)
            return;
        editText.setGravity(gravity);
    }

    public void setRightSwitchVisible(boolean visible) {
        if (eyeIcon != null) {
            // Only toggles visibility; the eye's click listener exists only if the password flag
            // was set when setupRightActions ran.
            eyeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public float getLeftTextSize() {
        return leftTextSize;
    }

    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = leftTextSize;
        if (leftTextView != null) {
            // Pixels; the sp_16 default was already converted by getDimension.
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
    }

    public interface EyeSwitchListener {
        void onEyeSwitched(boolean hidden);
    }

    public void setEyeSwitchListener(EyeSwitchListener eyeSwitchListener) {
        this.eyeSwitchListener = eyeSwitchListener;
    }

    public interface FocusChangeListener {
        void onFocusChanged(View v, boolean hasFocus);
    }

    public void setFocusChangeListener(FocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

}
