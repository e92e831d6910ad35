/*
 * Builds QianbianEditText and CountDownButton in code, with attribute sets from Robolectric's
 * builder instead of XML, then types into them or clicks them. Idling the main looper after a
 * click runs only what is due now, without moving the clock, so the countdown is seen at its first
 * value.
 */
package swin.com.iapp.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.R;

/** The input row of the sign-in screen: its password mode, a row built in code, and its countdown button. */
@RunWith(RobolectricTestRunner.class)
public class QianbianEditTextTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void aPasswordRowTakesOnlyLettersAndDigits() {
        QianbianEditText row = new QianbianEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.qet_rightType, "16").build());
        row.onFinishInflate(); // as the inflater does
        // Of the seven characters appended, only the Latin letters and digits survive: the two
        // Chinese characters and the @ are dropped, leaving ab12.
        row.getEditText().append("密码@ab12");
        assertEquals("ab12", row.getText().toString());
    }

    @Test
    public void aRowBuiltInCodeCanBeMadeReadOnly() {
        // There is no assertion: the test passes as long as setEditable(false) does not throw on a
        // row built without attributes.
        new QianbianEditText(activity).setEditable(false);
    }

    /**
     * Every button gets android:text as its idle label; cdb_format is added only when a format is
     * given.
     */
    private CountDownButton button(String format) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "获取验证码");
        return new CountDownButton(activity, format == null ? attrs.build() : attrs.addAttribute(R.attr.cdb_format, format).build());
    }

    @Test
    public void aCountdownWithoutAFormatShowsTheSecondsLeft() {
        CountDownButton button = button(null);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a format the button shows the bare count, 120 at the first tick.
        assertEquals("120", button.getText().toString());
    }

    @Test
    public void aCancelledCountdownGivesTheButtonBack() {
        CountDownButton button = button("%d秒后重发");
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a format, the count fills the %d slot: 120 gives 120秒后重发.
        assertEquals("120秒后重发", button.getText().toString());
        // Cancelling must both re-enable the button and put back the android:text label set in
        // button().
        button.cancelTimer();
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
