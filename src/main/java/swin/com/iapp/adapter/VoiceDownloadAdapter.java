/*
 * Binds one voice record per list row in one of three modes: a plain list, a selection list backed
 * by a caller-supplied ID list, or a review list. bindItem reads the fields from the VoiceBean at
 * the position, sets visibility, text and click handlers on cached row views, and sends play,
 * download, delete and report taps to one OnVoiceActionListener. The listener is read when a tap
 * happens, not at bind time, so setListener may be called before or after rows are bound.
 * Selection state lives in checkedIds, which the adapter both reads and changes, so the caller
 * sees each toggle in its own list.
 */
package swin.com.iapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import swin.com.iapp.FloderDetailActivity;
import swin.com.iapp.R;
import swin.com.iapp.bean.VoiceBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.util.FileUtils;

public class VoiceDownloadAdapter extends BeanListAdapter<VoiceBean> {

    /**
     * Set only by the boolean constructor; when true, the delete button is relabelled and is shown
     * for approved items in place of the report button.
     */
    private boolean reviewMode = false;
    /**
     * Null unless the list constructor was used; a non-null list turns on the row checkbox. No
     * constructor sets both fields, so a non-null list means reviewMode is false. The list is
     * stored by reference, so toggles made here change the caller's list.
     */
    private ArrayList<String> checkedIds;

    public VoiceDownloadAdapter(Context context) {
        super(context);
    }

    public VoiceDownloadAdapter(Context context, ArrayList<String> checkedIds) {
        super(context);
        this.checkedIds = checkedIds;
    }

    /**
     * @param mode 审核模式
     */
    public VoiceDownloadAdapter(Context context, boolean mode) {
        super(context);
        reviewMode = mode;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        VoiceBean bean = items.get(position);
        final String voiceId = bean.getId();
        final String voiceUrl = bean.getVoiceUrl();
        final String downloadUrl = bean.getDownLoadUrl();
        final String name = bean.getName();
        String downloadTimes = bean.getDownloadTimes();
        String verifyFlag = bean.getVerifyFlag();
        String voiceSupportWx = bean.getVoiceSupportWx();
        boolean hot = bean.isHot();
        String floderId = bean.getFloderId();
        String floderName = bean.getFloderName();
        String floderImageUrl = bean.getFloderImageUrl();
        final String reportMsg = bean.getReportMsg();
        final int prePlayTime = bean.getPrePlayTime();

        RelativeLayout rlPlay = holder.findViewCached(R.id.rl_play);
        ImageView ivPlay = holder.findViewCached(R.id.iv_play);
        ImageView ivNotPlay = holder.findViewCached(R.id.iv_not_play);
        ImageView ivDownload = holder.findViewCached(R.id.iv_download);
        RelativeLayout rlCheckbox = holder.findViewCached(R.id.rl_checkbox);
        final CheckBox cbCheckbox = holder.findViewCached(R.id.cb_checkbox);
        TextView tvVoiceName = holder.findViewCached(R.id.tv_voice_name);
        TextView tvIsHot = holder.findViewCached(R.id.tv_is_hot);
        ImageView ivFloderAvatar = holder.findViewCached(R.id.iv_floder_avatar);
        TextView tvFloderName = holder.findViewCached(R.id.tv_floder_name);
        TextView tvDownloadTimes = holder.findViewCached(R.id.tv_download_times);
        TextView tvSupportWx = holder.findViewCached(R.id.tv_support_wx);
        TextView tvDelete = holder.findViewCached(R.id.tv_delete);
        TextView tvStatus = holder.findViewCached(R.id.tv_status);
        TextView tvReport = holder.findViewCached(R.id.tv_report);

        tvVoiceName.setText(name);

        // The play icon appears only when FileUtils recognises voiceUrl as one of four formats,
        // otherwise the not-playable icon shows; the rlPlay handler below is attached in both
        // cases.
        if (FileUtils.isPlainVoiceFile(voiceUrl) || FileUtils.isSilkFile(voiceUrl) || FileUtils.isSlkFile(voiceUrl)
            || FileUtils.isSoulFile(voiceUrl)) {
            ivPlay.setVisibility(View.VISIBLE);
            ivNotPlay.setVisibility(View.GONE);
        } else {
            ivPlay.setVisibility(View.GONE);
            ivNotPlay.setVisibility(View.VISIBLE);
        }

        // A null or empty download count hides the counter instead of showing blank text.
        if (TextUtils.isEmpty(downloadTimes)) {
            tvDownloadTimes.setVisibility(View.GONE);
        } else {
            tvDownloadTimes.setVisibility(View.VISIBLE);
            tvDownloadTimes.setText(downloadTimes);
        }

        if (hot) {
            tvIsHot.setVisibility(View.VISIBLE);
        } else {
            tvIsHot.setVisibility(View.GONE);
        }

        // The "1" flag is checked first, so a Soul file whose voiceSupportWx is "1" gets the
        // WeChat label, not the Soul one.
        if (TextUtils.equals(voiceSupportWx, "1")) {
            tvSupportWx.setText("支持微信");
            tvSupportWx.setVisibility(View.VISIBLE);
        } else if (FileUtils.isSoulFile(voiceUrl)) {
            tvSupportWx.setText("支持Soul");
            tvSupportWx.setVisibility(View.VISIBLE);
        } else {
            tvSupportWx.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(floderId)) {
            ivFloderAvatar.setVisibility(View.VISIBLE);
            tvFloderName.setVisibility(View.VISIBLE);
            RequestOptions defaultOptions = new RequestOptions().placeholder(R.mipmap.ic_launcher);
            Glide.with(context).load(floderImageUrl).apply(defaultOptions).into(ivFloderAvatar);
            tvFloderName.setText(floderName);
            // Builds a folder object from the voice's own folder fields, with a blank create time
            // and floderSys "0", which the avatar and name taps pass to the folder detail screen.
            final VoiceFloderBean floder = new VoiceFloderBean();
            floder.setId(floderId);
            floder.setName(floderName);
            floder.setImageUrl(floderImageUrl);
            floder.setCreateTime("");
            floder.setFloderSys("0");
            ivFloderAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloderDetailActivity.start(context, floder, false);
                }
            });
            tvFloderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloderDetailActivity.start(context, floder, false);
                }
            });
        } else {
            // Handlers are cleared as well as hidden, so a handler set by an earlier bind of these
            // same cached views cannot open another item's folder.
            ivFloderAvatar.setVisibility(View.GONE);
            tvFloderName.setVisibility(View.GONE);
            ivFloderAvatar.setOnClickListener(null);
            tvFloderName.setOnClickListener(null);
        }

        // Flags "1" and "2" show the status label and delete button in every mode; any other value
        // hides the status and chooses delete or report by mode. Example: with checkedIds null and
        // reviewMode false, a voice with flag "0" shows only the report button.
        switch (verifyFlag) {
            case "1":
                tvStatus.setText("待审核");
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_f70403));
                tvStatus.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.VISIBLE);
                tvReport.setVisibility(View.GONE);
                break;
            case "2":
                tvStatus.setText("审核拒绝");
                tvStatus.setTextColor(context.getResources().getColor(R.color.color_BCBBBB));
                tvStatus.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.VISIBLE);
                tvReport.setVisibility(View.GONE);
                break;
            default:
                tvStatus.setVisibility(View.GONE);
                if (checkedIds != null) {
                    tvDelete.setVisibility(View.VISIBLE);
                    tvReport.setVisibility(View.GONE);
                } else {
                    if (reviewMode) {
                        tvDelete.setVisibility(View.VISIBLE);
                        tvReport.setVisibility(View.GONE);
                    } else {
                        tvDelete.setVisibility(View.GONE);
                        tvReport.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Runs after the switch, so the label matches the mode whichever branch made the button
        // visible.
        if (reviewMode) {
            tvDelete.setText("审核");
        } else {
            tvDelete.setText("删除");
        }

        rlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlay(voiceId, voiceUrl, prePlayTime);
                }
            }
        });
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // This adapter always passes true for needTask.
                    listener.onDownload(name, downloadUrl, voiceId, true);
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item's reportMsg travels with the ID, so the delete or review handler
                    // gets both from one tap.
                    listener.onDelete(voiceId, reportMsg);
                }
            }
        });
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReport(voiceId);
                }
            }
        });

        // The checkbox is recomputed from checkedIds on each bind instead of trusting what the
        // view last showed.
        if (checkedIds != null) {
            rlCheckbox.setVisibility(View.VISIBLE);
            if (checkedIds.contains(voiceId)) {
                cbCheckbox.setChecked(true);
            } else {
                cbCheckbox.setChecked(false);
            }
        } else {
            rlCheckbox.setVisibility(View.GONE);
        }
        rlCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap updates the checkbox and the list together; the ID is added only when
                // absent, so this handler never puts a duplicate in the list. Example: with an
                // empty list, the first tap on a row adds its ID and a second tap removes it.
                if (checkedIds != null) {
                    if (checkedIds.contains(voiceId)) {
                        cbCheckbox.setChecked(false);
                        checkedIds.remove(voiceId);
                    } else {
                        cbCheckbox.setChecked(true);
                        checkedIds.add(voiceId);
                    }
                }
            }
        });
    }

    /**
     * Public, so it can be assigned directly or through setListener; while it is null, every tap
     * is ignored.
     */
    public OnVoiceActionListener listener;

    public void setListener(OnVoiceActionListener listener) {
        this.listener = listener;
    }

    public interface OnVoiceActionListener {
        void onPlay(String voiceID, String voiceUrl, int pretime);//提供语音ID，语音路径，预播放时间

        void onDownload(String voiceName, String voiceUrl, String voiceID, boolean needTask);//提供语音ID，下载地址

        void onDelete(String voiceId, String reportMsg);//提供语音ID

        void onReport(String voiceId);//提供语音ID
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_voice_download;
    }


}
