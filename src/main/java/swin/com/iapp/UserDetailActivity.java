/*
 * Shows another user's profile page, starting from the mobile, ID, name and avatar passed in the
 * intent, then replacing them with what the server returns. onCreate shows a loading dialog and
 * posts an AES-encrypted request for the profile; if the intent carried an avatar, the header is
 * filled at once so it isn't blank while the reply is pending. A successful reply fills the
 * header, share info and folder grid through showUserInfo, setShareInfo and the adapter, and
 * reveals the follow and share buttons. The follow button sends the state last stored by
 * updateFollowButton, and the state in the reply relabels the button.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.VoiceFolderAdapter2;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserDetailBean;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.BlurTransformation;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.popup.SharePopup;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 用户详情
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBarLeftImg;

    private ImageView avatarBlurView;
    private ImageView userAvatarView;
    private TextView userNameView;
    private TextView userIdView;
    private TextView introduceView;

    private Button followButton;
    private LinearLayout shareLayout;
    private TextView shareCountView;
    private LinearLayout followLayout;
    private TextView followCountView;
    private LinearLayout fansLayout;
    private TextView fansCountView;
    private Button shareButton;

    private RecyclerView recyclerView;
    private VoiceFolderAdapter2 floderAdapter;

    private LoadingDialog loadingDialog;

    /**
     * Seeded from the intent extras and overwritten by showUserInfo; followUser and the
     * follow/fans list buttons read whichever values are current.
     */
    private String userMobile = "";
    private String userId = "";

    /**
     * Written only by updateFollowButton and read by the follow button's listener, so it stays
     * empty until the profile or a follow reply has set it.
     */
    private String followState = "";

    private SharePopup shareDialog;

    /**
     * Packs the four values under the keys onCreate reads back; an empty userAvatar means the
     * header waits for the server instead of showing the passed name.
     */
    public static void start(Context context, String mobile, String userId, String userName, String userAvatar) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("userMobile", mobile);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("userAvatar", userAvatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        userMobile = getIntent().getStringExtra("userMobile");
        userId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        String userAvatar = getIntent().getStringExtra("userAvatar");
        bindViews();
        bindListeners();
        initFloderList();
        // The dialog opened here is closed in both the success and error callbacks of
        // loadUserDetail.
        showLoading("加载中...");
        loadUserDetail();
        // loadUserAvatar also sets the name, so with no avatar extra the name stays blank until
        // the profile arrives.
        if (!TextUtils.isEmpty(userAvatar)) {
            loadUserAvatar(userName, userAvatar);
        }
    }

    private void bindViews(){
        titleBarLeftImg = findViewById(R.id.title_bar_left_img);
        avatarBlurView = findViewById(R.id.iv_avatar_blur);
        userAvatarView = findViewById(R.id.riv_user_avatar);
        userNameView = findViewById(R.id.tv_user_name);
        userIdView = findViewById(R.id.tv_user_id);
        introduceView = findViewById(R.id.tv_user_introduce);
        followButton = findViewById(R.id.btn_guanzhu);
        shareLayout = findViewById(R.id.ll_chuangzuo);
        shareCountView = findViewById(R.id.tv_chuangzuo);
        followLayout = findViewById(R.id.ll_follow);
        followCountView = findViewById(R.id.tv_follow);
        fansLayout = findViewById(R.id.ll_fensi);
        fansCountView = findViewById(R.id.tv_fensi);
        shareButton = findViewById(R.id.btn_share);
        recyclerView = findViewById(R.id.recyclerview);
        titleBarLeftImg.setOnClickListener(this);
    }

    private void bindListeners(){
        // Together with the back image bound in bindViews, these three go through the onClick
        // switch; followButton gets its own listener in showUserInfo, and shareLayout has none.
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void initFloderList(){
        // Three columns, laid out vertically.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        floderAdapter = new VoiceFolderAdapter2(context);
        recyclerView.setAdapter(floderAdapter);
        floderAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean bean) {
                // The folder detail opens only when checkLogin returns true.
                if (checkLogin(context)){
                    FloderDetailActivity.start(UserDetailActivity.this, bean, false);
                }
            }
        });
    }

    /**
     * A null bean leaves the name, ID, counts and buttons untouched and only loads the default
     * avatar and default blurred backdrop.
     */
    private void showUserInfo(UserInfoBean bean){
        if (bean != null){
            // Replaces the intent values, so later follow requests and the follow/fans screens use
            // the server's ID and mobile.
            userId = bean.getUserId();
            userMobile = bean.getUserMobile();
            String name = bean.getUserName();
            String avatar = bean.getUserAvatar();
            String introduce = bean.getIntroduce();
            int shareCount = bean.getShareCount();
            int followCount = bean.getFollowCount();
            int fansCount = bean.getFansCount();

            loadUserAvatar(name, avatar);
            userIdView.setText("ID："+userId);
            introduceView.setText(introduce);
            shareCountView.setText(String.valueOf(shareCount));
            followCountView.setText(String.valueOf(followCount));
            fansCountView.setText(String.valueOf(fansCount));

            followButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            // Runs before the listener below is set, so the first tap already sends the server's
            // state.
            updateFollowButton(bean.getFollowState());

            // Set again on every successful load; it reads the followState field at tap time, so
            // states applied later by followUser are what get sent.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(followState);
                }
            });
        } else {
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
            // Glide refuses to start a load for a destroyed activity, hence the check before each
            // image request.
            if (!isActivityDestroyed(this)) {
                Glide.with(context).load(R.mipmap.ic_launcher).apply(options).into(userAvatarView);
                Glide.with(context).load(R.mipmap.ic_blur_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4))).into(avatarBlurView);
            }
        }
    }

    /**
     * Sets the name even after destruction, then loads the avatar with the launcher icon as
     * placeholder and a blurred copy as the backdrop.
     */
    private void loadUserAvatar(String userName, String userAvatar){
        userNameView.setText(userName);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_launcher);
        if (!isActivityDestroyed(this)) {
            Glide.with(context).load(userAvatar).apply(options).into(userAvatarView);
            // With an empty URL, the backdrop uses the default blur image rather than the avatar.
            if (!TextUtils.isEmpty(userAvatar)){
                Glide.with(context).load(userAvatar).apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4))).into(avatarBlurView);
            } else {
                Glide.with(context).load(R.mipmap.ic_blur_default).apply(RequestOptions.bitmapTransform(new BlurTransformation(context, 25, 4))).into(avatarBlurView);
            }
        }
    }

    /**
     * Sends the state currently shown, not a chosen target; the button changes only from the state
     * in the reply.
     */
    private void followUser(String followState){
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        // A null or empty mobile is sent as "", so the JSON always has the field.
        params.put("mobile", TextUtils.isEmpty(userMobile)?"":userMobile);
        params.put("followState", followState);
        HttpParams httpParams = new HttpParams();
        // The whole map travels AES-encrypted with AppConfig.aesKey as a single form field named
        // key, the same scheme loadUserDetail uses.
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://api.voice.example/follow/v1/addFollow")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null){
                            return;
                        }
                        BaseResultEntity<String> body = response.body();
                        String code = body.getCode();
                        String message = body.getMessage();
                        // Only code 00000 decrypts data, but the server message is toasted for
                        // every reply that has a body, whether or not it succeeded.
                        if (TextUtils.equals("00000", code)) {
                            String data = body.getData();
                            String content = AesUtil.decrypt(AppConfig.aesKey, data);
                            UserInfoBean bean = JsonUtil.fromJson(content, UserInfoBean.class);
                            if (bean != null){
                                // Of the decrypted UserInfoBean only followState is used; for
                                // example, a reply state of "1" relabels the button to unfollow
                                // and marks it selected.
                                updateFollowButton(bean.getFollowState());
                            }
                        }
                        ToastUtil.showBottomToast(message);
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {

                    }
                });
    }


    /**
     * mobile and userId go in before the base params, so a same-named key from getRequestParams
     * would replace them; in followUser mobile goes in after and wins.
     */
    private void loadUserDetail(){
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", userMobile);
        params.put("userId", userId);
        params.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://api.voice.example/voice/v1/getUserFloder")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null)
                            return;
                        BaseResultEntity<String> body = response.body();
                        String code = body.getCode();
                        String message = body.getMessage();
                        // Other codes go to the update dialog, the tip dialog, the mobile-binding
                        // screen or a toast; only 11113 also finishes this activity.
                        if (TextUtils.equals("00000", code)){
                            String result = body.getData();
                            // Empty data on success leaves the page as it was filled from the
                            // intent.
                            if (!TextUtils.isEmpty(result)) {
                                UserDetailBean bean = JsonUtil.fromJson(AesUtil.decrypt(AppConfig.aesKey, result), UserDetailBean.class);
                                if (bean != null){
                                    UserInfoBean userInfoBean = bean.getUserInfo();
                                    List<VoiceFloderBean> floderBeans = bean.getFloderList();
                                    // userInfoBean may be null here; showUserInfo then falls back
                                    // to the default images.
                                    showUserInfo(userInfoBean);
                                    setShareInfo(bean.getShareInfo());
                                    // Replaces the grid's contents rather than appending.
                                    floderAdapter.replaceItems(floderBeans);
                                }
                            }
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(context);
                            finish();
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // On a network error the header keeps the intent values and the follow and
                        // share buttons stay as the layout sets them.
                        dismissLoading();
                    }
                });
    }

    /**
     * Values "1" and "2" both mark the button selected; any other value is still stored but leaves
     * the text and selection unchanged.
     */
    private void updateFollowButton(String followState){
        this.followState = followState;
        if (TextUtils.equals(followState, "0")){
            followButton.setText("关注");
            followButton.setSelected(false);
        } else if (TextUtils.equals(followState, "1")){
            followButton.setText("取消关注");
            followButton.setSelected(true);
        } else if (TextUtils.equals(followState, "2")){
            followButton.setText("互相关注");
            followButton.setSelected(true);
        }
    }

    /**
     * Builds the dialog once and reuses it on later calls; an exception from show() is printed and
     * otherwise ignored.
     */
    private void showLoading(String text){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(text);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if showLoading was never called.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_img:
                finish();
                break;
            case R.id.ll_follow:
                // userId can be null or empty if the intent had none and the profile never loaded;
                // the list screens open only with a non-empty ID.
                if (!TextUtils.isEmpty(userId))
                    MyAttentionActivity.start(context, userId);
                break;
            case R.id.ll_fensi:
                if (!TextUtils.isEmpty(userId))
                    MyFansActivity.start(context, userId);
                break;
            case R.id.btn_share:
                // Returns early only while an earlier popup is still showing and the activity is
                // alive; otherwise a new popup replaces the old reference.
                if (shareDialog != null && shareDialog.isShowing() && !isDestroyed())
                    return;
                // The share button is visible only after showUserInfo ran with a profile, which
                // happens right before setShareInfo in loadUserDetail.
                shareDialog = new SharePopup(this, "「千变语音」", shareUrl, shareTitle, shareDescription, shareImage, null, shareType);
                shareDialog.show();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open, for example when the user leaves before
        // loadUserDetail replies.
        dismissLoading();
    }
}
