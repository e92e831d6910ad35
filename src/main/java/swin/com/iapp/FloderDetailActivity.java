/*
 * Shows one voice folder as a header (cover, blurred backdrop, owner, intro, origin label, like
 * count) above a paged list of its voices, and lets the viewer act on the folder and on single
 * voices. Every server call merges the shared request params with its own fields, turns the map
 * into JSON, AES-encrypts it with AppConfig.ENCRYPT_KEY and posts it as "key"; encrypted response
 * data is decrypted before parsing. Each successful list load rebinds the header, the like state
 * and the share data, then replaces or appends rows depending on isFirstPage. The isSelf flag
 * given to start decides whether the two action buttons do owner actions or viewer actions.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.VoiceDownloadAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.DownloadUrlBean;
import swin.com.iapp.bean.FloderDetailBean;
import swin.com.iapp.bean.VoiceBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.bean.YinbiInfoBean;
import swin.com.iapp.commonui.BlurTransformation;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.popup.RewardPopup;
import swin.com.iapp.popup.SharePopup;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * Acts as the click listener for every header view and as the refresh and load-more listener of
 * the refresh layout; both list callbacks lead into loadVoices with different paging state.
 */
public class FloderDetailActivity extends BaseVoiceActivity implements View.OnClickListener,OnRefreshLoadMoreListener {


    private RecyclerView voiceRecyclerView;
    /**
     * Built with selectedVoices, the same list the batch-move button checks before it opens the
     * move screen.
     */
    private VoiceDownloadAdapter voiceAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ImageView blurBackground;
    private ImageView backImage;
    private ImageView floderAvatar;
    private ImageView userAvatarView;
    private TextView floderNameText;
    private LinearLayout userLayout;
    private TextView originTag;
    private TextView userNameText;
    private ImageView rightArrow;
    private TextView floderIntroText;
    private TextView createTimeText;
    /**
     * For owners it is labelled batch move and opens the move screen with the selection; for other
     * viewers a tap opens the help web page.
     */
    private Button moveBatchButton;
    /**
     * For owners it requests featured status for the folder; for other viewers it starts a batch
     * download, which requires VIP.
     */
    private Button primaryActionButton;
    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCountText;
    private TextView shareText;
    private TextView rewardText;
    /**
     * Launches this screen with the folder bean and whether the viewer owns it. onCreate reads the
     * bean back with getSerializableExtra and dereferences it at once in initVoiceList and
     * bindFloderInfo, so a non-null Serializable bean is required.
     */
    public static void start(Context context, VoiceFloderBean bean, boolean isSelf){
        Intent intent = new Intent(context, FloderDetailActivity.class);
        intent.putExtra("voiceFloderBean", bean);
        intent.putExtra("isSelf", isSelf);
        context.startActivity(intent);
    }

    /**
     * Bean from the launching intent. It is never reassigned afterwards, so the verifyFlag checks
     * keep using the intent's value even after server refreshes rebind the other header fields.
     */
    private VoiceFloderBean floderInfo;
    private boolean selfOwned;
    /**
     * Set by bindFloderInfo and read later by the move screen, the share popup title and batch
     * requests; each list load overwrites it with the server value.
     */
    private String floderName;
    private String userAvatar;
    private String originFlag;
    /**
     * Folder id sent with the list, like, featured, batch download and reward requests; refreshed
     * from the server bean on every successful page.
     */
    private String floderId;
    private String voiceType;
    /**
     * Passed to the user detail screen when the owner row is tapped.
     */
    private String userMobile;
    /**
     * Like count from the last bound bean; a successful like shows this value plus one, so a count
     * of 5 becomes 6 on screen.
     */
    private int likeCount;
    /**
     * Set only through updateLike; once true, taps on the like area do nothing and no unlike
     * request exists.
     */
    private boolean liked;
    private SharePopup shareDialog;
    /**
     * Page last requested. It starts at 1, grows by one on each load-more and is decremented when
     * that load fails, so a failed request for page 3 leaves it at 2 and the next pull asks for
     * page 3 again.
     */
    private int pageNo = 1;
    /**
     * True for the initial load and pull-to-refresh, false for load-more; selects whether rows are
     * replaced or appended and which refresh indicator is finished.
     */
    private boolean isFirstPage = true;
    /**
     * Created only for owners; for other viewers it stays null and is passed to the adapter as
     * null.
     */
    private ArrayList<String> selectedVoices = null;
    private RefreshLayout refreshLayout;

    /**
     * Order matters: views must be looked up before initVoiceList sets button texts, and
     * bindFloderInfo fills the header from the intent bean so something shows while the first page
     * loads. pageNo and isFirstPage already hold 1 and true here, so the first request needs no
     * reset; it sends "1" as the screen ad type where later reloads send "9".
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floder_detail);
        floderInfo = (VoiceFloderBean) getIntent().getSerializableExtra("voiceFloderBean");
        selfOwned = getIntent().getBooleanExtra("isSelf", false);
        initViews();
        initVoiceList();
        bindFloderInfo(floderInfo);
        showLoading("加载中...");
        loadVoices(1, "1");
    }

    /**
     * Looks up every header and list view and routes their clicks to onClick. The owner row is
     * wired later in bindFloderInfo because whether it is clickable depends on folder data.
     */
    private void initViews() {
        backImage = findViewById(R.id.title_bar_left_img);
        blurBackground = findViewById(R.id.iv_floder_blur);
        floderAvatar = findViewById(R.id.riv_floder_avatar);
        userAvatarView = findViewById(R.id.riv_user_avatar);
        floderNameText = findViewById(R.id.tv_floder_name);
        userLayout = findViewById(R.id.ll_user);
        originTag = findViewById(R.id.tv_origin);
        userNameText = findViewById(R.id.tv_user_name);
        rightArrow = findViewById(R.id.iv_right_arrow);
        floderIntroText = findViewById(R.id.tv_floder_introduce);
        createTimeText = findViewById(R.id.tv_create_time);
        moveBatchButton = findViewById(R.id.btn_jiaocheng);
        primaryActionButton = findViewById(R.id.btn_jiajing);
        likeLayout = findViewById(R.id.ll_zan);
        likeIcon = findViewById(R.id.iv_zan);
        likeCountText = findViewById(R.id.tv_zan);
        shareText = findViewById(R.id.tv_share);
        rewardText = findViewById(R.id.tv_dashang);

        refreshLayout = findViewById(R.id.refreshLayout);
        voiceRecyclerView = findViewById(R.id.recyclerview);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        backImage.setOnClickListener(this);
        moveBatchButton.setOnClickListener(this);
        primaryActionButton.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        rewardText.setOnClickListener(this);
    }

    /**
     * Sets button texts and like-area visibility from ownership, then creates the list with its
     * row callbacks. The default folder, marked by verifyFlag "9", hides the like area only for
     * its owner, matching the rule updateLike re-applies later.
     */
    private void initVoiceList() {
        if (selfOwned) {
            moveBatchButton.setText("批量移动");
            selectedVoices = new ArrayList<>();
            if (TextUtils.equals(floderInfo.getVerifyFlag(), "9")){ // 默认语音包不可点赞
                likeLayout.setVisibility(View.GONE);
            } else {
                likeLayout.setVisibility(View.VISIBLE);
            }
            primaryActionButton.setText("申请加精");
            primaryActionButton.setVisibility(View.VISIBLE);
        } else {
            primaryActionButton.setText("批量下载");
            primaryActionButton.setVisibility(View.VISIBLE);
        }

        voiceRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        voiceRecyclerView.setItemAnimator(new DefaultItemAnimator());

        voiceAdapter = new VoiceDownloadAdapter(context, selectedVoices);
        voiceRecyclerView.setAdapter(voiceAdapter);
        voiceAdapter.setListener(new VoiceDownloadAdapter.OnVoiceActionListener() {
            @Override
            public void onDelete(String voiceId, String reportMsg) {
                // Deletion runs only from the positive button of the confirmation dialog; the
                // negative button does nothing.
                CommonDialog.getInstance().showConfirmDialog(context, "提示", getResources().getString(R.string.delete_voice_tip), "取消", "删除", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        deleteVoice(voiceId);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
            }
            @Override
            public void onPlay(String voiceId, String voiceUrl, int preTime) {
                playVoice(voiceId, voiceUrl, preTime);
            }
            @Override
            public void onDownload(String voiceName, String voiceUrl, String voiceId, boolean needTask) {
                // A row without a URL gets one from the server by voice id; a row that already has
                // a URL goes straight to choosing a target folder.
                if (TextUtils.isEmpty(voiceUrl)) {
                    fetchDownloadUrl(voiceId);
                } else {
                    showFolderPicker(voiceName, voiceUrl, voiceId);
                }

            }
            @Override
            public void onReport(String voiceId) {
                // The dialog lists AppConfig.REPORT_REASONS, and the index of the chosen entry is
                // passed to reportVoice as the reason.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle("请选择举报原因");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setItems(AppConfig.REPORT_REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        reportVoice(voiceId, which);
                    }
                }).create();
                dialogBuilder.create().show();
            }
        });
    }

    /**
     * Copies folder data into the fields later requests use and into the header views. It runs
     * first with the intent bean and again with the server's bean after each successful page. The
     * parameter shadows the floderInfo field, so the field itself is left unchanged.
     */
    private void bindFloderInfo(VoiceFloderBean floderInfo) {
        floderName = floderInfo.getName();
        String coverUrl = floderInfo.getImageUrl();
        String introduction = floderInfo.getFloderDesc();
        String createTime = floderInfo.getCreateTime();
        userAvatar = floderInfo.getUserAvatar();
        String userName = floderInfo.getUserName();
        originFlag = floderInfo.getOriginFlag();
        String floderSys = floderInfo.getFloderSys();
        floderId = floderInfo.getId();
        voiceType = floderInfo.getVoiceType();
        userMobile = floderInfo.getUserMobile();
        likeCount =  floderInfo.getLikeCount();

        // Request callbacks can arrive after the screen closes, so image loads are skipped once
        // the activity is destroyed while the plain text updates still run.
        if (!isActivityDestroyed(FloderDetailActivity.this)){
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.ic_launcher);
            Glide.with(context).load(coverUrl).apply(requestOptions).into(floderAvatar);
            // Loads the same cover a second time with a blur transformation to serve as the header
            // backdrop.
            Glide.with(context).load(coverUrl).apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4))).into(blurBackground);
            Glide.with(context).load(userAvatar).into(userAvatarView);
        }
        floderNameText.setText(floderName);
        floderIntroText.setText(introduction);
        createTimeText.setText(createTime);
        userNameText.setText(userName);
        // floderSys "0" makes the owner row inert; otherwise it opens the user page only when a
        // user name is present. The listener is set or cleared on every bind because a later
        // rebind can change the outcome.
        if (TextUtils.equals(floderSys, "0")){
            rightArrow.setVisibility(View.GONE);
            userLayout.setOnClickListener(null);
        } else {
            if (!TextUtils.isEmpty(userName)) {
                rightArrow.setVisibility(View.VISIBLE);
                userLayout.setOnClickListener(this);
            } else {
                rightArrow.setVisibility(View.GONE);
                userLayout.setOnClickListener(null);
            }
        }
        // originFlag "0" shows the label 原, "2" or "3" shows 精, and any other value, null
        // included, hides the label.
        if (TextUtils.equals("0", originFlag)) {
            originTag.setVisibility(View.VISIBLE);
            originTag.setText("原");
        } else if (TextUtils.equals("2", originFlag) || TextUtils.equals("3", originFlag)) {
            originTag.setVisibility(View.VISIBLE);
            originTag.setText("精");
        } else {
            originTag.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the like state, re-applies the rule that hides the like area for the owner of the
     * default folder, and sets the icon and count. The count is concatenated with "" because
     * setText with a plain int would treat it as a resource id.
     */
    private void updateLike(boolean isLiked, int likeNum) {
        liked = isLiked;
        likeLayout.setVisibility(selfOwned && TextUtils.equals(floderInfo.getVerifyFlag(), "9") ? View.GONE : View.VISIBLE);
        likeIcon.setImageResource(isLiked ? R.mipmap.icon_dianzan_select : R.mipmap.icon_dianzan_normal);
        likeCountText.setText(likeNum + "");
    }

    /**
     * Each header control dispatches here; the two buttons branch on selfOwned so the same view
     * runs an owner action or a viewer action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_img:
                finish();
                break;

            case R.id.ll_user: // 发布用户
                // Only the mobile stored by bindFloderInfo identifies the user; the other three
                // arguments are passed empty.
                UserDetailActivity.start(context, userMobile, "", "", "");
                break;

            case R.id.btn_jiaocheng: // 自建：批量移动；否则：打开教程
                if (selfOwned){
                    // Blocks the move screen until at least one voice is selected.
                    if (selectedVoices == null || selectedVoices.isEmpty()){
                        ToastUtil.showBottomToast("请先选择要移动的语音");
                    } else {
                        MoveVoiceFloderActivity.start(this, floderId, floderName, originFlag, selectedVoices);
                    }
                } else {
                    // Opens the help page with the device system version appended as a query
                    // parameter.
                    WebViewActivity.start(context, "https://share.example/help?systemVersion="+DeviceUtil.getSystemVersion());
                }
                break;
            case R.id.btn_jiajing: // 自建：申请加精；否则：批量下载
                if (selfOwned){
                    // The default folder cannot be featured, so the owner is told to move voices
                    // elsewhere first instead of a request being sent.
                    if (TextUtils.equals(floderInfo.getVerifyFlag(), "9")){
                        ToastUtil.showBottomToast("默认语音包不可申请加精，请把语音移至其他语音包中");
                    } else {
                        applyFeatured();
                    }
                } else {
                    // Only VIP users reach the batch download request; others get the VIP dialog
                    // with a fixed prompt.
                    if (FileUtils.isVip(context)){
                        fetchBatchDownloadUrls();
                    }else {
                        showVipDialog("开通会员可以批量下载语音包哦");
                    }
                }
                break;
            case R.id.ll_zan: // 点赞
                if (selfOwned){
                    ToastUtil.showBottomToast("不能为自己点赞");
                } else {
                    // An already liked folder ignores the tap, so only one like request is sent
                    // per state.
                    if (liked) {
                        //点赞过
                    } else {
                        likeFloder();
                    }
                }
                break;
            case R.id.tv_share:
                // Returns early while a share popup is already showing, so repeated taps do not
                // stack popups.
                if(shareDialog != null && shareDialog.isShowing() && !this.isDestroyed()) {
                    return;
                }
                // The title is built from the current folder name; the remaining share values come
                // from setShareInfo, which each successful list load calls.
                shareDialog = new SharePopup(this, "语音包「" + floderName + "」", shareUrl, shareTitle, shareDescription, shareImage, null,shareType);
                shareDialog.show();
                break;

            case R.id.tv_dashang:
                showYinbiReward();
                break;
        }
    }

    /**
     * Requests one page of voices together with fresh folder info. The page number travels as a
     * plain parameter beside the encrypted "key", while voiceType is always sent as "11" rather
     * than the stored field. Every failure path on a load-more rolls pageNo back by one.
     */
    private void loadVoices(int page, String screenVideoAdType) {
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());
        paramMap.put("floderId", floderId);
        paramMap.put("voiceType", "11");
        paramMap.put("isSelf", selfOwned);
        paramMap.put("screenVideoAd", screenVideoAdType);

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        params.put("page", page, new boolean[0]);

        String url = "https://app.example/voice/v1/getVoiceList";
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                // A missing body ends the callback after the loading dialog is dismissed.
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                // Only the "00000" code carries data; it is decrypted and parsed into folder info,
                // voice list, share info and screen ad data.
                if (TextUtils.equals("00000", code)) {
                    // 加密数据
                    String resEncryptData = response.body().getData();
                    if (!TextUtils.isEmpty(resEncryptData)) {
                        String descryptData = AesUtil.decrypt(AppConfig.ENCRYPT_KEY, resEncryptData);
                        FloderDetailBean detailData = JsonUtil.fromJson(descryptData, FloderDetailBean.class);
                        if (detailData != null) {
                            // 语音包信息
                            VoiceFloderBean voiceFloderBean = detailData.getFloderInfo();
                            // 语音列表
                            List<VoiceBean> voiceBeanList = detailData.getVoiceList();
                            // Rebinds the header with the server's copy of the folder, which can
                            // differ from the intent bean, and takes the like state from it.
                            bindFloderInfo(voiceFloderBean);
                            updateLike(voiceFloderBean.isLiked(), voiceFloderBean.getLikeCount());
                            // 分享信息
                            setShareInfo(detailData.getShareInfo());
                            handleVoiceType(detailData.getScreenVideoAd());
                            // 列表
                            if (isFirstPage) {
                                voiceAdapter.replaceItems(voiceBeanList);
                                refreshLayout.finishRefresh();
                            } else {
                                voiceAdapter.appendItems(voiceBeanList);
                                refreshLayout.finishLoadMore();
                            }
                        }

                    } else if (isFirstPage) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else if (TextUtils.equals("11111", code)) { //更新
                    showUpdateDialog(msg);
                    if (isFirstPage) {
                        refreshLayout.finishRefresh();
                    } else {
                        pageNo--;
                        refreshLayout.finishLoadMore();
                    }
                } else if (TextUtils.equals("66666", code)) {
                    showWrongTipDialog(msg);
                    if (isFirstPage) {
                        refreshLayout.finishRefresh();
                    } else {
                        pageNo--;
                        refreshLayout.finishLoadMore();
                    }
                } else if (TextUtils.equals("11113", code)) { // 用户未绑定手机号码
                    BindMobileActivity.start(context);
                    finish();
                } else if (TextUtils.equals("22222", code)) {
                    logout(msg);
                } else {
                    ToastUtil.showBottomToast(msg);
                    if (isFirstPage) {
                        refreshLayout.finishRefresh();
                    } else {
                        pageNo--;
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            // A network error rolls back the page just as a failed response does.
            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                if (isFirstPage) {
                    refreshLayout.finishRefresh();
                } else {
                    pageNo--;
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    /**
     * Deletes one voice by id. The server message is toasted whatever the code, and only success
     * reloads from page 1 through onRefresh so the removed row disappears.
     */
    private void deleteVoice(String voiceId) {
        showLoading("处理中...");
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());
        paramMap.put("id", voiceId);

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        String url = "https://app.example/voice/v1/deleteVoice";
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                dismissLoading();
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                ToastUtil.showBottomToast(msg);
                if (TextUtils.equals("00000", code)) {
                    onRefresh(refreshLayout);
                }
            }

            @Override
            public void onError(Response<BaseResultEntity> response) {
                dismissLoading();
            }
        });

    }

    /**
     * Sends a like without a loading dialog. On success the UI shows the stored likeCount plus
     * one; failures toast the message and network errors are silent.
     */
    private void likeFloder() {
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());
        paramMap.put("floderId", floderId);

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        String url = "https://app.example/voice/v1/likeFloder";
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                if (TextUtils.equals("00000", code)) {
                    updateLike(true, likeCount+1);
                } else {
                    ToastUtil.showBottomToast(msg);
                }
            }

            @Override
            public void onError(Response<BaseResultEntity> response) {

            }
        });

    }

    /**
     * Asks the server to feature the folder; the reply message is toasted whatever the code, and
     * no local state changes.
     */
    private void applyFeatured() {
        showLoading("申请中...");
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());
        paramMap.put("floderId", floderId);

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        String url = "https://app.example/voice/v1/applyFloderTop";
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                dismissLoading();
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                ToastUtil.showBottomToast(msg);

            }

            @Override
            public void onError(Response<BaseResultEntity> response) {
                dismissLoading();
            }
        });

    }

    /**
     * 获取批量下载地址
     */
    protected void fetchBatchDownloadUrls() {
        // Fetches download links for the whole folder, decrypts them into DownloadUrlBean entries
        // and opens the batch dialog only for a non-empty list.
        showLoading("加载中...");
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());
        paramMap.put("floderId", floderId);

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        String url = "https://app.example/voice/v1/getDownloadBatchUrl";
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {

                dismissLoading();
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                if (TextUtils.equals("00000", code)) {
                    // 加密数据
                    String resEncryptData = response.body().getData();
                    if (!TextUtils.isEmpty(resEncryptData)) {
                        String descryptData = AesUtil.decrypt(AppConfig.ENCRYPT_KEY, resEncryptData);
                        List<DownloadUrlBean>  allVoices = JsonUtil.fromJsonList(descryptData, DownloadUrlBean.class);
                        if (allVoices != null && !allVoices.isEmpty()) {
                            showBatchDownloadDialog(allVoices);
                        }
                    }
                } else {
                    // Code "88888" opens the VIP dialog with the server's own message.
                    if (TextUtils.equals("88888", code)) {
                        showVipDialog(msg);
                    } else if (TextUtils.equals("11111", code)) { //更新
                        showUpdateDialog(msg);
                    } else if (TextUtils.equals("66666", code)) {
                        showWrongTipDialog(msg);
                    } else if (TextUtils.equals("11113", code)) { // 用户未绑定手机号码
                        BindMobileActivity.start(context);
                        finish();
                    } else {
                        ToastUtil.showBottomToast(msg);
                    }
                }

            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
            }
        });
    }

    /**
     * 查询个人音币信息并打赏
     */
    private void showYinbiReward() {
        // Fetches the user's coin balance and allowed reward amounts. Unlike the other responses,
        // its data is decrypted with AppConfig.YINBI_KEY.
        showLoading("加载中...");
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        String url = "https://app.example/user/v1/getYinbiInfo";
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                // Stops before showing any dialog if the screen was destroyed while the request
                // was running.
                if (isDestroyed()) {
                    return;
                }
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                if (!TextUtils.equals("00000", code)) {
                    if (TextUtils.equals("11113", code)) {
                        ToastUtil.showBottomToast(msg);
                        BindMobileActivity.start(context);
                    } else if (TextUtils.equals("11111", code)) { //更新
                        showUpdateDialog(msg);
                    } else {
                        ToastUtil.showBottomToast(msg);
                    }
                } else {
                    if (TextUtils.equals("00000", code)) {
                        // 加密数据
                        String resEncryptData = response.body().getData();
                        String descryptData = AesUtil.decrypt(AppConfig.YINBI_KEY, resEncryptData);
                        YinbiInfoBean infoBean = JsonUtil.fromJson(descryptData, YinbiInfoBean.class);
                        if (infoBean != null) {
                            String yinbiAmount = infoBean.getYinbiAmount(); // 音币总额
                            List<String> rewardList = infoBean.getReawrdList(); // 赏额
                            // 打赏
                            String userAvatarUrl = TextUtils.isEmpty(userAvatar)?"":userAvatar;
                            RewardPopup rewardDialog = new RewardPopup(FloderDetailActivity.this, userAvatarUrl, floderId, yinbiAmount, rewardList);
                            rewardDialog.show();
                            // Confirming a reward sends it through rewardFloder; the rank entry
                            // opens the folder's reward record screen.
                            rewardDialog.setListener(new RewardPopup.RewardListener() {
                                @Override
                                public void onRewardConfirmed(String floderId, String reward) {
                                    rewardFloder(floderId, reward);
                                }

                                @Override
                                public void onRankRequested(String floderId) {
                                    FloderRewardRecordActivity.start(FloderDetailActivity.this, floderId);
                                }
                            });
                        }
                    }
                }

            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
            }
        });
    }

    /**
     * 确认打赏
     */
    private void rewardFloder(String floderId, String reward) {
        // Sends the chosen reward amount as the string the popup returned. Code "66666" offers a
        // dialog whose positive button opens the recharge screen, "11111" shows the update dialog,
        // and other codes only toast.
        showLoading("加载中...");
        Map paramMap = new HashMap();
        paramMap.putAll(getRequestParams());
        paramMap.put("floderId", floderId);
        paramMap.put("rewardAmount", reward);

        HttpParams params = new HttpParams();
        String reqJson = JsonUtil.toJson(paramMap);
        // 加密请求参数
        String encrypt_key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, reqJson);
        params.put("key",encrypt_key, new boolean[0]);

        String url = "https://app.example/user/v1/yinbiReward";
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post(url).tag(this);
        request.params(params).execute(new JsonCallback<BaseResultEntity>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                dismissLoading();
                if (isDestroyed()) {
                    return;
                }
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                if (TextUtils.equals("00000", code)) {
                    ToastUtil.showBottomToast(msg);
                } else {
                    if (TextUtils.equals("66666", code)) {
                        CommonDialog.getInstance().showConfirmDialog(context, "提示", msg, "取消", "充值", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                MusicIconActivity.start(FloderDetailActivity.this);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                    } else if (TextUtils.equals("11111", code)) { //更新
                        showUpdateDialog(msg);
                    } else {
                        ToastUtil.showBottomToast(msg);
                    }
                }

            }

            @Override
            public void onError(Response<BaseResultEntity> response) {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 101 resets paging and reloads page 1, so rows changed by
        // the other screen are shown fresh.
        if (resultCode == RESULT_OK && requestCode == 101) {
            //重新加载语音列表
            showLoading("");
            pageNo = 1;
            isFirstPage = true;
            loadVoices(pageNo, "9");
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        pageNo++;
        isFirstPage = false;
        loadVoices(pageNo, "9");
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        pageNo = 1;
        isFirstPage = true;
        loadVoices(pageNo, "9");
    }



}
