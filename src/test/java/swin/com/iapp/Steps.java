package swin.com.iapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.AesUtil;

/** A user's steps through the app's real views, shared by the job tests. */
final class Steps {

    private Steps() {
    }

    /** Starts the app from its launcher intent, agrees on the first run and returns the main screen. */
    static MainActivity openApp() throws Exception {
        Activity splash = AppHost.start(AppHost.launcherIntent());
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        MainActivity main = AppHost.next(splash);
        AppHost.settle();
        return main;
    }

    /** The view of a pager's current page. */
    static View page(View root, int pagerId) {
        ViewPager pager = root.findViewById(pagerId);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Opens a main-screen tab (0 首页 ... 3 我的) and returns its page. */
    static View tab(MainActivity main, int index) throws InterruptedException {
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.iv_start).getParent();
        ((ViewGroup) screen.getChildAt(screen.getChildCount() - 1)).getChildAt(index).performClick(); // the tab bar
        AppHost.settle();
        return page(main.getWindow().getDecorView(), R.id.vp_home_page);
    }

    /** Opens a pack from its label's tab on 首页. */
    static FloderDetailActivity openPack(MainActivity main, String label, String pack) throws Exception {
        View home = tab(main, 0);
        tap(home.findViewById(R.id.tab), label);
        row((RecyclerView) page(home, R.id.vp_floder_page).findViewById(R.id.recyclerview), pack).performClick();
        FloderDetailActivity detail = AppHost.next(main);
        AppHost.settle();
        return detail;
    }

    /** Taps the first visible view under root that shows the text (or its clickable parent), then settles. */
    static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.settle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list that shows the text, scrolled into view. */
    static View row(RecyclerView list, String text) {
        for (int at = 0; at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + column(list, -1));
    }

    /** The texts of one view id (-1: all texts) in the shown rows of a list. */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (id == -1) {
                texts.addAll(AppHost.visibleTexts(row));
            } else {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    /** A pack as getVoiceList answers the user (floderInfo, voiceList, shareInfo). */
    static JsonObject pack(String device, String token, String id) throws Exception {
        return data(TestAccount.call("voice/v1/getVoiceList", AppConfig.ENCRYPT_KEY, device, token, "floderId", id,
                "page", "1"), AppConfig.ENCRYPT_KEY).getAsJsonObject();
    }

    static String floderId(FloderDetailActivity detail) {
        return ((VoiceFloderBean) detail.getIntent().getSerializableExtra("voiceFloderBean")).getId();
    }

    /** The data of a raw call's answer, decrypted with the key. */
    static JsonElement data(JsonObject answer, String key) {
        return JsonParser.parseString(AesUtil.decrypt(key, answer.get("data").getAsString()));
    }
}
