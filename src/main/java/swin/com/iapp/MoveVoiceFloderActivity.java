/*
 * Moves the selected voices from one folder into another folder the user picks. The caller passes
 * the current folder's id, name and origin flag plus the selected voice ids. onCreate fetches the
 * user's own folders from the server, then AES-decrypts and parses them into the list. Tapping a
 * folder checks it against the source and the origin-flag rules and asks for confirmation, then
 * posts the comma-joined ids; success returns RESULT_OK and closes. The title bar's right text
 * opens folder creation, and a return with request code 101 reloads the list.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.VoiceFolderAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 移动分类语音
 */
public class MoveVoiceFloderActivity extends BaseVoiceActivity implements View.OnClickListener {

    private RecyclerView floderList;
    private VoiceFolderAdapter adapter;

    private String floderId;
    private String floderName;
    // 语音包的属性状态
    private String originFlag;
    private ArrayList<String> selectList;

    /**
     * The result reaches the caller under request code 101, where RESULT_OK means the move
     * succeeded.
     */
    public static void start(Activity activity, String floderId, String floderName, String originFlag, ArrayList<String> selectList) {
        Intent intent = new Intent(activity, MoveVoiceFloderActivity.class);
        intent.putExtra("currentFloderId", floderId);
        intent.putExtra("currentFloderName", floderName);
        intent.putExtra("currentOriginFlag", originFlag);
        intent.putStringArrayListExtra("selectList", selectList);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voicefloder);
        this.floderId = getIntent().getStringExtra("currentFloderId");
        this.floderName = getIntent().getStringExtra("currentFloderName");
        this.originFlag = getIntent().getStringExtra("currentOriginFlag");
        this.selectList = getIntent().getStringArrayListExtra("selectList");


        // initTitleBar also looks up floderList, so it has to run before initRecyclerView, which
        // configures that view.
        initTitleBar();
        initRecyclerView();
        loadFloders();
    }

    private void initRecyclerView() {
        floderList.setLayoutManager(new LinearLayoutManager(context));
        floderList.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceFolderAdapter(context);
        floderList.setAdapter(adapter);
        adapter.setListener(new VoiceFolderAdapter.VoiceFolderClickListener() {
            @Override
            public void onVoiceFolderClick(VoiceFloderBean bean) {
                final String targetId = bean.getId();
                final String targetName = bean.getName();
                // 语音包的属性状态
                final String targetOriginFlag = bean.getOriginFlag();

                // The checks run in order: same folder, then an empty or missing selection, which
                // is ignored silently, then the origin flags.
                if (TextUtils.equals(floderId, targetId)) {
                    ToastUtil.showSystemToast("移出和移入的语音包不能相同");
                    return;
                }
                if (selectList == null || selectList.isEmpty()) {
                    return;
                }

                // Targets flagged 0 or 2 accept voices only from a source flagged 0. For example,
                // source 1 into target 0 or target 2 is refused with a toast, while source 0 into
                // target 2 and source 1 into target 1 both go on to the confirm dialog.
                if (TextUtils.equals(targetOriginFlag, "0") && !TextUtils.equals(originFlag, "0")) {
                    ToastUtil.showSystemToast("不能将非原创语音包的语音移动至原创语音包");
                } else if (TextUtils.equals(targetOriginFlag, "2") && !TextUtils.equals(originFlag, "0")) {
                    ToastUtil.showSystemToast("不能将非原创语音包的语音移动至原创加精语音包");
                } else {
                    String content ="你确定要从"+floderName+"移动" + selectList.size() + "条语音至"+targetName+"吗？";
                    CommonDialog.getInstance().showConfirmDialog(context, "提示", content, "取消", "确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Only the positive button moves anything, and it sends the ids as one
                            // comma-joined string; cancel does nothing.
                            moveVoice(floderId, targetId, joinIds(selectList));
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                        }
                    });
                }
            }
        });
    }

    private void showFloders(List<VoiceFloderBean> floders) {
        // An empty or missing list only shows a toast and leaves the adapter's items untouched.
        if (floders == null || floders.isEmpty()) {
            ToastUtil.showSystemToast("你还没有自己的语音包哦，赶快去创建一个吧！");
        } else {
            adapter.replaceItems(floders);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightTxtListener(this);
        titleBar.setTitle("移动语音至");
        floderList = findViewById(R.id.rv_yuyinbao);
    }

    private void loadFloders() {
        showLoading("加载中...");
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());

        HttpParams httpParams = new HttpParams();
        // Only the base request fields are sent, encrypted into the single key parameter like the
        // other requests here.
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post("https://api.voice.example/voice/v1/selectSelfVoiceFloder")
              .tag(this)
              .params(httpParams)
              .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                  @Override
                  public void onSuccess(Response<BaseResultEntity<String>> response) {
                      dismissLoading();
                      if (response == null || response.body() == null) {
                          return;
                      }
                      String code = response.body().getCode();
                      String msg = response.body().getMessage();
                      // On 00000 the data field is itself AES-encrypted JSON, which is decrypted
                      // with the same key and parsed as a folder list; empty data leaves the list
                      // unchanged. 66666 goes to showWrongTipDialog, other codes toast the
                      // message, and errors only dismiss the loader.
                      if (TextUtils.equals("00000", code)) {
                          String data = response.body().getData();
                          if (!TextUtils.isEmpty(data)) {
                              String json = AesUtil.decrypt(AppConfig.key, data);
                              List<VoiceFloderBean> list = JsonUtil.fromJsonList(json, VoiceFloderBean.class);
                              showFloders(list);
                          }
                      } else if (TextUtils.equals("66666", code)) {
                          showWrongTipDialog(msg);
                      } else {
                          ToastUtil.showBottomToast(msg);
                      }
                  }

                  @Override
                  public void onError(Response<BaseResultEntity<String>> response) {
                      dismissLoading();
                  }
              });
    }

    private void moveVoice(String oldFloderId, String newFloderId, String voiceIds) {
        showLoading("移动中...");
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("oldFloderId", oldFloderId);
        params.put("newFloderId", newFloderId);
        params.put("voiceIds", voiceIds);

        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post("https://api.voice.example/voice/v1/moveVoice")
              .tag(this)
              .params(httpParams)
              .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                  @Override
                  public void onSuccess(Response<BaseResultEntity<String>> response) {
                      dismissLoading();
                      if (response == null || response.body() == null) {
                          return;
                      }
                      String code = response.body().getCode();
                      String msg = response.body().getMessage();
                      // Success ends the screen with RESULT_OK so the caller can refresh; any
                      // failure keeps it open for another choice.
                      if (TextUtils.equals("00000", code)) {
                          ToastUtil.showBottomToast("移动完成");
                          setResult(RESULT_OK);
                          finish();
                      } else if (TextUtils.equals("66666", code)) {
                          showWrongTipDialog(msg);
                      } else {
                          ToastUtil.showBottomToast(msg);
                      }
                  }

                  @Override
                  public void onError(Response<BaseResultEntity<String>> response) {
                      dismissLoading();
                  }
              });
    }

    /**
     * This appends each id plus a comma, then cuts the last character, so ["a", "b"] becomes
     * "a,b," and then "a,b". It expects a non-empty list, and the click handler returns earlier
     * when the selection is null or empty.
     */
    private String joinIds(List<String> ids) {
        StringBuffer idsString = new StringBuffer();
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                idsString.append(id);
                idsString.append(",");
            }
        }

        return idsString.substring(0, idsString.length() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_txt:
                //跳转到创建语音包页面
                CreateVoicePacketActivity.start(MoveVoiceFloderActivity.this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        //刷新语音包列表
        if (requestCode == 101) {
            // The list reloads for request code 101 whatever the result code, even on cancel;
            // other request codes are ignored.
            loadFloders();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult hands the caller the default cancelled result.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
