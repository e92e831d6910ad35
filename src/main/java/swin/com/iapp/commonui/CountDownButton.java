/*
 * A button that counts down from a set number of seconds when clicked, showing each remaining
 * count through a format string and putting back its resting text when the count ends or is
 * cancelled. The constructor reads the format, total, interval and keep-enabled attributes and
 * installs its own click listener. A click either hands control to the start listener or starts
 * the timer directly. The single timer field is shared by startTimer, the timer's onFinish and
 * cancelTimer, so only one countdown runs at a time.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import swin.com.iapp.R;

/**
 * Time label countdown control
 */
public class CountDownButton extends AppCompatButton {

    /**
     * Non-null only while a countdown runs: startTimer returns early when it is set, so repeated
     * clicks never stack timers, and onFinish and cancelTimer clear it.
     */
    private CountDownTimer timer;
    private CharSequence defaultText;
    private String textFormat;
    private int totalSeconds;
    private int intervalSeconds;
    private boolean keepEnabled;
    private OnCountDownListener countDownListener;
    private CountDownFinishListener finishListener;
    private OnStartCountDownListener startListener;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultText = getText();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton);
        // Without a cdb_format attribute the count is shown as a bare number, e.g. 45 gives "45".
        textFormat = a.hasValue(R.styleable.CountDownButton_cdb_format) ? a.getString(R.styleable.CountDownButton_cdb_format) : "%d";
        totalSeconds = a.getInt(R.styleable.CountDownButton_cdb_total, 120);// seconds
        intervalSeconds = a.getInt(R.styleable.CountDownButton_cdb_interval, 1);// seconds
        keepEnabled = a.getBoolean(R.styleable.CountDownButton_cdb_keepEnabled, false);
        // Replaces any click listener set before this point, and a later setOnClickListener call
        // would replace this one, so clicks would no longer start the countdown.
        setOnClickListener(new StartClickListener());
        a.recycle();
        setGravity(Gravity.CENTER);
        // Must run after textFormat is read, because empty button text is replaced by the format
        // applied to 0, e.g. "%d" gives "0". It only stores the value; the label changes when a
        // countdown finishes or is cancelled.
        setDefaultText(defaultText);
    }

    /**
     * start count down with default value
     */
    public void startCountDown() {
        startTimer(totalSeconds, intervalSeconds);
    }

    /**
     * start count down with costume value
     *
     * @param totalCountDownSeconds total count down seconds
     * @param eachCountDownInterval each count down interval
     */
    public void startTimer(int totalCountDownSeconds, int eachCountDownInterval) {
        if (timer != null) {
            return;
        }
        timer = new CountDownTimer(totalCountDownSeconds * 1000, eachCountDownInterval * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Disables the button on the first tick unless keepEnabled is set; the isEnabled
                // check keeps later ticks from calling setEnabled again.
                if (isEnabled() && !keepEnabled) {
                    setEnabled(false);
                }
                // Rounding up keeps the first tick at the full total: 119,990 ms left gives
                // 119.99, shown as 120, and the last tick under one second shows 1 rather than 0.
                setText(String.format(textFormat, (int) Math.ceil((millisUntilFinished / 1000.0))));
                if (countDownListener != null) {
                    countDownListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the button even when keepEnabled left it enabled throughout.
                setEnabled(true);
                setText(defaultText);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                // Cleared only after the finish listener returns, so a startTimer call made inside
                // that listener is ignored while timer is still set.
                timer = null;
            }
        };
        timer.start();
    }

    public void setDefaultText(CharSequence defaultText) {
        if (TextUtils.isEmpty(defaultText)) {
            this.defaultText = String.format(textFormat, 0);
        } else {
            this.defaultText = defaultText;
        }
    }

    /**
     * cancel the count down
     */
    public void cancelTimer() {
        // Does nothing when no countdown is running. Cancelling does not call the finish listener.
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        setEnabled(true);
        setText(defaultText);
    }

    /**
     * set countDownListener
     *
     * @param listener
     */
    public void setOnCountDownListener(OnCountDownListener listener) {
        countDownListener = listener;
    }

    /**
     * set CountDownFinishListener
     *
     * @param listener
     */
    public void setCountDownFinishListener(CountDownFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * set OnStartCountDownListener
     *
     * @param listener
     */
    public void setOnStartCountDownListener(OnStartCountDownListener listener) {
        this.startListener = listener;
    }

    /**
     * onClick listener
     */
    private class StartClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            // With a start listener set, a click does not start the timer; the listener has to
            // call startCountDown or startTimer itself to begin counting.
            if (startListener != null) {
                startListener.onStart();
            } else {
                startTimer(totalSeconds, intervalSeconds);
            }
        }
    }

    /**
     * Count down listener
     */
    public interface OnCountDownListener {

        void onTick(long millisUntilFinished);
    }

    /**
     * Countdown FinishListener
     */
    public interface CountDownFinishListener {

        void onFinish();
    }

    /**
     * Start countdown listener
     */
    public interface OnStartCountDownListener {

        void onStart();
    }
}
