/*
 * Builds one grid cell of VoiceFolderAdapter2 by hand and checks what it shows for a pack parsed
 * from JSON. The adapter is filled through replaceItems, and a throwaway RecyclerView with a
 * three-column GridLayoutManager serves as the parent. createViewHolder then bindViewHolder run
 * the same steps a laid-out list would.
 */
package swin.com.iapp.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.R;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.JsonUtil;

/** The packs' grid cells (recommended, user pages, works, moderation). */
@RunWith(RobolectricTestRunner.class)
public class VoiceFolderAdapter2Test {

    @Test
    public void aPackSentWithoutAnOriginFlagShowsNoBadge() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VoiceFolderAdapter2 adapter = new VoiceFolderAdapter2(activity);
        // The JSON carries only id, name, floderSys, verifyFlag and voiceCount, so any other field
        // of the bean keeps the value it gets when that field is absent.
        adapter.replaceItems(Collections.singletonList(JsonUtil.fromJson(
                "{\"id\":\"7\",\"name\":\"旧包\",\"floderSys\":\"1\",\"verifyFlag\":\"0\",\"voiceCount\":3}", VoiceFloderBean.class)));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        // The view type is asked for position 0 so the holder matches whatever layout the adapter
        // picks for this item.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, adapter.getItemViewType(0));
        adapter.bindViewHolder(cell, 0);
        assertEquals("旧包", ((TextView) cell.itemView.findViewById(R.id.tv_title)).getText().toString());
        // GONE rather than INVISIBLE: the badge must take no room in the cell.
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.tv_origin).getVisibility());
    }
}
