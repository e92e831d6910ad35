/*
 * Search screen that sends one keyword to a combined search endpoint and shows the matching voice
 * folders, voices and users in three sections. The keyword comes from the field's IME search
 * action, is trimmed, and is sent only after checkLogin passes. The request map is serialized to
 * JSON and AES-encrypted with AppConfig.aesKey, and the response data is decrypted and parsed into
 * a SearchAllBean. Each section is hidden when its list is null or empty and otherwise replaces
 * its adapter rows. The "more" links pass the last keyword and searchType to dedicated result
 * screens, and voice rows act through inherited playVoice, fetchDownloadUrl, showFolderPicker and
 * reportVoice.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.UserFollowAdapter;
import swin.com.iapp.adapter.VoiceDownloadAdapter;
import swin.com.iapp.adapter.VoiceFolderAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.SearchAllBean;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.bean.VoiceBean;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class SearchActivity extends BaseVoiceActivity implements View.OnClickListener {
    private EditText searchEdit;

    private ImageView clearButton;
    private ImageView backButton;

    private VoiceFolderAdapter floderAdapter;
    private VoiceDownloadAdapter voiceAdapter;
    private UserFollowAdapter userAdapter;

    private RecyclerView floderList;
    private RecyclerView voiceList;
    private RecyclerView userList;

    private TextView floderMore;
    private TextView voiceMore;
    private TextView userMore;

    private LinearLayout floderLayout;
    private LinearLayout voiceLayout;
    private LinearLayout userLayout;

    /**
     * Last trimmed keyword that was non-blank. It is null until the first search and is passed as
     * it is to the "more" screens.
     */
    private String keyword;
    /**
     * Never reassigned in this class, so the folder and voice result screens always receive "0".
     */
    private String searchType = "0";

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initFloderList();
        initVoiceList();
        initUserList();
        // Runs after initViews so that searchEdit exists; the focus and keyboard request fires 500
        // ms later.
        focusAndShowKeyboard(searchEdit);
    }

    private void initFloderList() {
        floderList.setLayoutManager(new LinearLayoutManager(context));
        floderList.setItemAnimator(new DefaultItemAnimator());
        floderAdapter = new VoiceFolderAdapter(context);
        floderList.setAdapter(floderAdapter);

        // A tapped folder opens FloderDetailActivity with the folder bean and false.
        floderAdapter.setListener(new VoiceFolderAdapter.VoiceFolderClickListener() {
            @Override
            public void onVoiceFolderClick(VoiceFloderBean floder) {
                FloderDetailActivity.start(SearchActivity.this, floder, false);
            }
        });
    }

    /**
     * Null and empty both hide the section. A non-empty list replaces the earlier rows, whereas an
     * empty result leaves the old rows in the adapter behind the hidden layout.
     */
    private void showFloders(List<VoiceFloderBean> floders) {
        if (floders == null || floders.isEmpty()) {
            floderLayout.setVisibility(View.GONE);
        } else {
            floderLayout.setVisibility(View.VISIBLE);
            floderAdapter.replaceItems(floders);
        }
    }

    private void initVoiceList() {
        voiceList.setLayoutManager(new LinearLayoutManager(context));
        voiceList.setItemAnimator(new DefaultItemAnimator());
        voiceAdapter = new VoiceDownloadAdapter(context);
        voiceList.setAdapter(voiceAdapter);

        voiceAdapter.setListener(new VoiceDownloadAdapter.OnVoiceActionListener() {
            @Override
            public void onPlay(String voiceId, String voiceUrl, int preTime) {
                playVoice(voiceId, voiceUrl, preTime);
            }

            @Override
            public void onDownload(String voiceName, String voiceUrl, String voiceId, boolean needTask) {
                // Without a download URL the server is asked for one by voice id. With one, the
                // folder picker gets the name, the URL and the id.
                if (TextUtils.isEmpty(voiceUrl)) {
                    fetchDownloadUrl(voiceId);
                } else {
                    showFolderPicker(voiceName, voiceUrl, voiceId);
                }
            }

            @Override
            public void onReport(final String voiceId) {
                // Shows AppConfig.REPORT_REASONS as a cancelable list; a tap closes the dialog and
                // sends the report.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("请选择举报原因");
                builder.setCancelable(true);
                // which is the tapped index into AppConfig.REPORT_REASONS and is sent as the report
                // reason.
                builder.setItems(AppConfig.REPORT_REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportVoice(voiceId, which);
                    }
                }).create();
                builder.create().show();
            }

            @Override
            public void onDelete(String voiceId, String reportMsg) {

            }
        });
    }

    /**
     * Same rule as showFloders: hidden for null or empty, otherwise the voice rows are replaced.
     */
    private void showVoices(List<VoiceBean> voices) {
        if (voices == null || voices.isEmpty()) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceAdapter.replaceItems(voices);
        }
    }

    private void initUserList() {
        userList.setLayoutManager(new LinearLayoutManager(context));
        userList.setItemAnimator(new DefaultItemAnimator());
        userAdapter = new UserFollowAdapter(context, true);
        userList.setAdapter(userAdapter);

        userAdapter.setListener(new UserFollowAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(String followId, String userId, int followStatus) {

            }
        });
    }

    /**
     * Same rule for users: hidden for null or empty, otherwise the user rows are replaced.
     */
    private void showUsers(List<UserInfoBean> users) {
        if (users == null || users.isEmpty()) {
            userLayout.setVisibility(View.GONE);
        } else {
            userLayout.setVisibility(View.VISIBLE);
            userAdapter.replaceItems(users);
        }
    }

    private void initViews() {
        searchEdit = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_close);
        backButton = findViewById(R.id.title_bar_left_img);

        floderList = findViewById(R.id.rv_yuyinbao);
        voiceList = findViewById(R.id.rv_yuyin);
        userList = findViewById(R.id.rv_yonghu);

        floderMore = findViewById(R.id.tv_yuyinbao_more);
        voiceMore = findViewById(R.id.tv_yuyin_more);
        userMore = findViewById(R.id.tv_yonghu_more);

        floderLayout = findViewById(R.id.ll_yuyinbao);
        voiceLayout = findViewById(R.id.ll_yuyin);
        userLayout = findViewById(R.id.ll_yonghu);

        backButton.setOnClickListener(this);
        floderMore.setOnClickListener(this);
        voiceMore.setOnClickListener(this);
        userMore.setOnClickListener(this);

        // The clear button is shown only while the field holds text, updated after every edit.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the IME search action with non-empty text starts a query. Returning false leaves
        // the action unconsumed, so the editor's default handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        search(keyword);
                    }
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which hides the clear button again.
                searchEdit.setText("");
            }
        });
    }

    /**
     * Whitespace-only input gets a toast. Otherwise the trimmed text is stored in keyword before
     * the login check, so the "more" links use it even when checkLogin returns false.
     */
    private void search(String key) {
        if (TextUtils.isEmpty(key.trim())) {
            ToastUtil.showBottomToast("请输入搜索内容！");
        } else {
            keyword = key.trim();
            if (checkLogin(context)) {
                doSearch(keyword);
            }
        }
    }

    private void doSearch(String key) {
        showLoading("搜索中...");
        Map<String, Object> requestParams = new HashMap<>();
        // The common parameters go in first, so keyWords overrides any entry of the same name that
        // they carry.
        requestParams.putAll(getRequestParams());
        requestParams.put("keyWords", key);

        HttpParams params = new HttpParams();
        // The whole map travels as a single form field named key, JSON-serialized and then
        // AES-encrypted with AppConfig.aesKey.
        params.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(requestParams)));

        OkGo.<BaseResultEntity<String>>post("https://app.example/voice/v1/searchAll")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // The loading indicator is dismissed before any check, so every early
                        // return or branch leaves it hidden.
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // Only this code leads to decrypting data; blank data or a null parse
                        // result leaves the sections as they were.
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                String json = AesUtil.decrypt(AppConfig.aesKey, data);
                                SearchAllBean searchAllBean = JsonUtil.fromJson(json, SearchAllBean.class);
                                if (searchAllBean != null) {
                                    List<VoiceFloderBean> floders = searchAllBean.getFloderList();
                                    List<VoiceBean> voices = searchAllBean.getVoiceList();
                                    List<UserInfoBean> users = searchAllBean.getUserList();
                                    showFloders(floders);
                                    showVoices(voices);
                                    showUsers(users);
                                    // The bean's screen video ad value is handed to the inherited
                                    // handleVoiceType after the three sections are filled.
                                    handleVoiceType(searchAllBean.getScreenVideoAd());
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
                            ToastUtil.showBottomToastAlt(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // A failed request only hides the loading indicator; the sections keep
                        // whatever they showed before.
                        dismissLoading();
                    }
                });
    }

    /**
     * Posts to the view's queue with a 500 ms delay, then requests focus and asks the input method
     * manager to show the soft keyboard with no extra flags.
     */
    public void focusAndShowKeyboard(final EditText editView) {
        editView.postDelayed(new Runnable() {
            @Override
            public void run() {
                editView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editView, 0);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes the screen; the three "more" links open the full folder, voice and user result
     * lists for the current keyword.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_img:
                finish();
                break;
            case R.id.tv_yuyinbao_more:
                SearchVoiceFloderActivity.start(context, keyword, searchType);
                break;
            case R.id.tv_yuyin_more:
                SearchVoiceActivity.start(context, keyword, searchType);
                break;
            case R.id.tv_yonghu_more:
                SearchUserActivity.start(context, keyword);
                break;
        }
    }
}
