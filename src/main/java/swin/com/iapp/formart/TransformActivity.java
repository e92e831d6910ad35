/*
 * Converts a picked audio file to another format with FFmpeg, then shows where the result was
 * saved. onCreate builds the views, wires every tap to onClick and starts a server request whose
 * result goes to handleVoiceType. The import entries open FormartImportVoiceActivity, and its
 * result fills selectedPath through onActivityResult. Format buttons assign targetFormat and
 * toggle the sample-rate panel, and submit validates the selection before starting an FFmpeg
 * command with a callback from notifyVoiceSaved. For silk and soul output, that callback finishes
 * the job on a worker thread and reports back through handler messages 100 or 999, and both
 * outcomes clear the selection.
 */
package swin.com.iapp.formart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zly.media.silk.SilkDecoder;

import java.io.File;
import java.util.HashMap;

import swin.com.iapp.AppConfig;
import swin.com.iapp.BaseVoiceActivity;
import swin.com.iapp.R;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.CollectPathBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.LogUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * The activity is its own click listener, so one switch in onClick serves the import, format and
 * submit views.
 */
public class TransformActivity extends BaseVoiceActivity implements View.OnClickListener {

  /**
   * Starts the screen with no extras, because the file and format are chosen afterwards on the
   * screen itself.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, TransformActivity.class);
    context.startActivity(intent);
  }

  private TextView importPathView, importQianbianView, importQqView;
  private RelativeLayout duoduoLayout;
  private LinearLayout caiyangLayout;
  private TextView voiceNameView, mp3View, aacView, soulView, amrView;
  private Button submitButton;
  private RadioGroup zuiyouGroup, soulGroup;
  /**
   * These radios are read at submit and again inside the confirm callbacks. For AAC, outPath is
   * fixed at submit, while the flag passed to FFmpeg and the saved name are read when the user
   * confirms.
   */
  private RadioButton radio16k, radioNoChange, radioSoul48k, radioSoul16k;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transform);
    initViews();
    initListeners();
    // The request starts last, after the views and listeners exist.
    fetchCollectPath();
  }

  private void initViews() {
    importPathView = findViewById(R.id.tv_import_path);
    importQianbianView = findViewById(R.id.tv_import_qianbian);
    importQqView = findViewById(R.id.tv_import_qq);
    duoduoLayout = findViewById(R.id.rl_duoduo);
    voiceNameView = findViewById(R.id.tv_voice_name);
    caiyangLayout = findViewById(R.id.ll_caiyang);
    zuiyouGroup = findViewById(R.id.rg_zuiyou);
    radio16k = findViewById(R.id.rb_16k);
    radioNoChange = findViewById(R.id.rb_nochange);
    soulGroup = findViewById(R.id.rg_soul);
    radioSoul48k = findViewById(R.id.rb_soul_48k);
    radioSoul16k = findViewById(R.id.rb_soul_16k);
    mp3View = findViewById(R.id.tv_mp3);
    aacView = findViewById(R.id.tv_aac);
    soulView = findViewById(R.id.tv_soul);
    amrView = findViewById(R.id.tv_amr);
    submitButton = findViewById(R.id.btn_submit);
    // The import row tied to FileUtils.getDuoduoRootDir is shown only if that directory exists.
    // The check runs once at creation, so a directory created later appears only when the screen
    // is built again.
    File file = new File(FileUtils.getDuoduoRootDir());
    if (FileUtils.isExistingFile(file)) {
      duoduoLayout.setVisibility(View.VISIBLE);
    } else {
      duoduoLayout.setVisibility(View.GONE);
    }
  }

  private void initListeners() {
    importPathView.setOnClickListener(this);
    importQianbianView.setOnClickListener(this);
    importQqView.setOnClickListener(this);
    duoduoLayout.setOnClickListener(this);
    mp3View.setOnClickListener(this);
    aacView.setOnClickListener(this);
    soulView.setOnClickListener(this);
    amrView.setOnClickListener(this);
    submitButton.setOnClickListener(this);
  }

  /**
   * Holds the chosen output format. Submit refuses to run while it is empty, and each format tap
   * assigns it before restyling the buttons.
   */
  private String targetFormat = "";

  @Override
  public void onClick(View v) {
    // The four import entries open the same picker and differ only in the source argument. The
    // four format entries restyle all format buttons, and submit runs validation and then the
    // conversion.
    switch (v.getId()) {
      case R.id.tv_import_path:
        FormartImportVoiceActivity.start(this, "1");
        break;
      case R.id.tv_import_qianbian:
        FormartImportVoiceActivity.start(this, "3");
        break;
      case R.id.tv_import_qq:
        FormartImportVoiceActivity.start(this, "2");
        break;
      case R.id.rl_duoduo:
        FormartImportVoiceActivity.start(this, "4");
        break;
      // The tapped format button gets the white background with primary-colour text, and the other
      // three go back to black with white text. mp3 and amr hide the sample-rate panel, aac shows
      // it, and soul shows it with the soul radio group.
      case R.id.tv_mp3:
        targetFormat = "";
        mp3View.setBackgroundResource(R.drawable.shape_btn_white_30);
        mp3View.setTextColor(getResources().getColor(R.color.colorPrimaryFormart));
        aacView.setBackgroundResource(R.drawable.shape_btn_black_30);
        aacView.setTextColor(getResources().getColor(R.color.white));
        soulView.setBackgroundResource(R.drawable.shape_btn_black_30);
        soulView.setTextColor(getResources().getColor(R.color.white));
        amrView.setBackgroundResource(R.drawable.shape_btn_black_30);
        amrView.setTextColor(getResources().getColor(R.color.white));
        setOptionPanel(false, "");
        break;
      case R.id.tv_aac:
        targetFormat = "";
        aacView.setBackgroundResource(R.drawable.shape_btn_white_30);
        aacView.setTextColor(getResources().getColor(R.color.colorPrimaryFormart));
        mp3View.setBackgroundResource(R.drawable.shape_btn_black_30);
        mp3View.setTextColor(getResources().getColor(R.color.white));
        soulView.setBackgroundResource(R.drawable.shape_btn_black_30);
        soulView.setTextColor(getResources().getColor(R.color.white));
        amrView.setBackgroundResource(R.drawable.shape_btn_black_30);
        amrView.setTextColor(getResources().getColor(R.color.white));
        setOptionPanel(true, "");
        break;
      case R.id.tv_soul:
        targetFormat = "";
        soulView.setBackgroundResource(R.drawable.shape_btn_white_30);
        soulView.setTextColor(getResources().getColor(R.color.colorPrimaryFormart));
        mp3View.setBackgroundResource(R.drawable.shape_btn_black_30);
        mp3View.setTextColor(getResources().getColor(R.color.white));
        aacView.setBackgroundResource(R.drawable.shape_btn_black_30);
        aacView.setTextColor(getResources().getColor(R.color.white));
        amrView.setBackgroundResource(R.drawable.shape_btn_black_30);
        amrView.setTextColor(getResources().getColor(R.color.white));
        setOptionPanel(true, "soul");
        break;
      case R.id.tv_amr:
        targetFormat = "";
        amrView.setBackgroundResource(R.drawable.shape_btn_white_30);
        amrView.setTextColor(getResources().getColor(R.color.colorPrimaryFormart));
        mp3View.setBackgroundResource(R.drawable.shape_btn_black_30);
        mp3View.setTextColor(getResources().getColor(R.color.white));
        aacView.setBackgroundResource(R.drawable.shape_btn_black_30);
        aacView.setTextColor(getResources().getColor(R.color.white));
        soulView.setBackgroundResource(R.drawable.shape_btn_black_30);
        soulView.setTextColor(getResources().getColor(R.color.white));
        setOptionPanel(false, "");
        break;
      case R.id.btn_submit:
        // Guards run in order: a format is set, a file is selected, isVoiceFileNoSilk accepts the
        // path, and the path has no space. A missing format or file only shows a toast, while the
        // last two failures also clear the selection.
        if (!TextUtils.isEmpty(targetFormat)) {
          //如果还没有选择格式,就让用户选择
          if (!TextUtils.isEmpty(selectedPath)) {
            //如果用户选择的不是录音文件而是图片和视频啥的,就让用户重新选择
            if (FileUtils.isVoiceFileNoSilk(selectedPath)) {
              //格式转换首先得校验用户选择的文件名称中有没有含有空格,如果有,给提示,并清空原来的选择文字,重新选择
              if (!selectedPath.contains(" ")) {
                // A file with one of the checked suffixes whose header FileUtils.isAmrOrSilkHeader
                // recognises is turned away and the selection cleared before any command starts.
                if ((selectedPath.endsWith("") || selectedPath.endsWith(""))
                    && FileUtils.isAmrOrSilkHeader(selectedPath)) {
                  ToastUtil.showBottomToast("");
                  resetSelection();
                } else {
                  try {
                    // The path is split at the last '/' and the last '.'. For example,
                    // /sdcard/a/song.mp3 gives dir /sdcard/a, name song and format mp3. With no
                    // dot, or a dot only before the last slash, substring throws and the catch
                    // below clears the selection.
                    int lastIndex = selectedPath.lastIndexOf("/");
                    int pointIndex = selectedPath.lastIndexOf(".");
                    String dir = selectedPath.substring(0, lastIndex);
                    String fileName = selectedPath.substring(lastIndex + 1, pointIndex);
                    String format = selectedPath.substring(pointIndex + 1);
                    String targetPath = selectedPath;//目标文件的路径,可能改变了名称
                    // If the rename fails the command reads the original path, but fileName keeps
                    // the stripped value, so the output name still has no spaces.
                    if (fileName.contains(" ")) {
                      fileName = fileName.replaceAll(" ", "");
                      targetPath = dir + "/" + fileName + "." + format;
                      //对文件重命名
                      boolean renameSuccess = FileUtils.renameFile(selectedPath, targetPath);
                      if (!renameSuccess) {
                        //如果重命名失败,那么仍然使用以前的路径
                        targetPath = selectedPath;
                      }
                    }
                    //转换后的文件路径
                    String targetOutPath = FileUtils.getConvertGroupDir() + File.separator + fileName + "." + targetFormat;
                    // Each branch below picks its FFmpeg command by targetFormat. This first one
                    // runs a plain transformAudio into targetOutPath inside the convert group
                    // directory.
                    if (TextUtils.equals("", targetFormat)) {
                      FFmpegCommand.runCmd(
                          FFmpegUtils.transformAudio(targetPath, targetOutPath),
                          notifyVoiceSaved("音频转码完成!", targetOutPath, fileName, targetFormat));
                    } else if (TextUtils.equals("", targetFormat)) {
                      //按所选采样率转码
                      final String finalFileName = fileName;
                      // Finals are needed because the confirm callback runs later from an
                      // anonymous class. The source and output paths are fixed at this point.
                      final String sourcePath = targetPath;
                      final String outPath = FileUtils.getConvertGroupDir()
                          + File.separator + fileName + (radio16k.isChecked() ? "" : "")
                          + "." + targetFormat;
                      // The conversion starts only after the user confirms. The negative handler
                      // does nothing, so the selection stays in place for another try.
                      CommonDialog.getInstance().showConfirmDialog(this.context, "",
                          "语音文件转换的目标格式为AAC,采样率" + (radio16k.isChecked() ? "" : ""), "", "", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                              FFmpegCommand.runCmd(
                                  FFmpegUtils.transformAudio(sourcePath, outPath, radio16k.isChecked()),
                                  notifyVoiceSaved("音频转码完成!", outPath, finalFileName + (radio16k.isChecked() ? "" : ""), targetFormat));
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                          });
                    } else if (TextUtils.equals("soul", targetFormat)) {
                      //先转成pcm,成功后再改成soul的后缀
                      final String finalFileName = fileName;
                      final String sourcePath = targetPath;
                      // The header rejection is checked again here, but it only shows a toast and
                      // keeps the selection.
                      if ((sourcePath.endsWith("") || sourcePath.endsWith(""))
                          && FileUtils.isAmrOrSilkHeader(sourcePath)) {
                        ToastUtil.showBottomToast("失败！请更换其他语音使用");
                      } else {
                        // FFmpeg first decodes to a .pcm file. After a successful run,
                        // notifyVoiceSaved renames it to the 16k_soul or 48k_soul suffix.
                        final String outPath = FileUtils.getConvertGroupDir() + File.separator + finalFileName + "." + "pcm";
                        CommonDialog.getInstance().showConfirmDialog(this.context, "", "语音文件转换的目标格式为soul,"
                                + "转换后该语音适用于soul中的" + (radioSoul16k.isChecked() ? "" : ""),
                            "", "", new CommonDialog.DialogClickListener() {
                              @Override
                              public void onPositive(DialogInterface dialog) {
                                // Both sample rates come from preferences and default to 16000 Hz.
                                // The 16k radio selects the chat rate, or else the dynamic rate,
                                // and the same radio picks the final suffix.
                                int chatSampleRate = PrefsUtil.getInt(context, "soul_chat_samplerate", 16000);
                                int dynamicSampleRate = PrefsUtil.getInt(context, "soul_dynamic_samplerate", 16000);
                                FFmpegCommand.runCmd(
                                    FFmpegUtils.decodeAudio(sourcePath, outPath, radioSoul16k.isChecked() ? chatSampleRate : dynamicSampleRate),
                                    notifyVoiceSaved("音频转码完成!", outPath, finalFileName, radioSoul16k.isChecked() ? "16k_soul" : "48k_soul"));
                              }

                              @Override
                              public void onNegative(DialogInterface dialog) {
                              }
                            });
                      }
                    }
                    //silk先复制到临时文件再转码,复制失败则用原文件
                    if (targetFormat.equals("silk")) {
                      // This block runs after the chain above and apart from it. The source is
                      // copied to a fixed temp name, and if the copy fails FFmpeg reads targetPath
                      // directly. Both temp names are fixed, so each silk conversion overwrites
                      // the last one's files.
                      String copyTempPath = FileUtils.getQqRecvDirTemp() + File.separator + "targetTransfer.tmp";
                      boolean copyOk = FileUtils.copyFileChannel(targetPath, copyTempPath);
                      if (!copyOk) {
                        copyTempPath = targetPath;
                      }
                      String targetTransferPath = FileUtils.getConvertGroupDir() + File.separator + "targetTransfer.pcm";
                      // FFmpeg only produces targetTransfer.pcm here. Encoding that pcm into the
                      // final .silk file happens in notifyVoiceSaved once FFmpeg completes.
                      FFmpegCommand.runCmd(
                          FFmpegUtils.decodeAudio(copyTempPath, targetTransferPath),
                          notifyVoiceSaved("音频转码完成!", targetTransferPath, fileName, targetFormat));
                    }
                  } catch (Exception e) {
                    // An exception from path parsing, renaming or starting a command lands here,
                    // shows a toast and clears the selection.
                    e.printStackTrace();
                    ToastUtil.showBottomToast("");
                    resetSelection();
                  }
                }
              } else {
                ToastUtil.showBottomToast("失败！语音名称或文件夹不可含有空格");
                resetSelection();
              }
            } else {
              ToastUtil.showBottomToast("");
              resetSelection();
            }
          } else {
            ToastUtil.showBottomToast("请选择要转换的音频文件！");
          }
        } else {
          ToastUtil.showBottomToast("请选择要转换的格式！");
        }
        break;
    }
  }

  /**
   * When shows is false, the panel becomes INVISIBLE, so it keeps its layout space, and both
   * groups are hidden. When shows is true, "soul" reveals only the soul group, and a value
   * matching neither comparison shows the panel with both groups hidden.
   */
  private void setOptionPanel(boolean shows, String format) {
    if (shows) {
      caiyangLayout.setVisibility(View.VISIBLE);
      if (TextUtils.equals("", format)) {
        zuiyouGroup.setVisibility(View.VISIBLE);
        soulGroup.setVisibility(View.GONE);
      } else if (TextUtils.equals("soul", format)) {
        zuiyouGroup.setVisibility(View.GONE);
        soulGroup.setVisibility(View.VISIBLE);
      } else {
        zuiyouGroup.setVisibility(View.GONE);
        soulGroup.setVisibility(View.GONE);
      }
    } else {
      caiyangLayout.setVisibility(View.INVISIBLE);
      zuiyouGroup.setVisibility(View.GONE);
      soulGroup.setVisibility(View.GONE);
    }
  }

  private LoadingDialog loadingDialog;

  @Override
  protected void showLoading(String message) {
    // The dialog is created once on first use, made non-cancelable and reused with a new message
    // each time. An exception from show is logged and ignored, so the conversion carries on
    // without the dialog.
    if (null == loadingDialog) {
      loadingDialog = new LoadingDialog(context);
      loadingDialog.setCancelable(false);
    }
    loadingDialog.setMessage(message);
    if (loadingDialog != null) {
      try {
        loadingDialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Builds the FFmpeg callback. sourcePath is the file FFmpeg writes, while fileName and
   * targetFormat name the final file. The parameters are final so the callback and its worker
   * threads can capture them.
   */
  private CommonCallBack notifyVoiceSaved(final String message, final String sourcePath,
                                                final String fileName, final String targetFormat) {
    return new CommonCallBack() {
      @Override
      public void onStart() {//执行开始
        showLoading("");
      }

      @Override
      public void onComplete() {//执行成功
        // The label shown in the result dialog ends with fileName, a dot and targetFormat,
        // matching the name of the final file.
        final String filePath = "" + fileName + "." + targetFormat;
        // SILK encoding runs on a new thread and posts its result to handler, which updates the
        // UI. The intermediate pcm is deleted whatever the outcome, and a failed .silk output is
        // deleted too before 999 is sent.
        if (TextUtils.equals("silk", targetFormat)) {
          //在后台线程中解码
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                String decodePath = FileUtils.getConvertGroupDir() + File.separator
                    + fileName + ".silk";
                boolean result = SilkDecoder.encode(sourcePath, decodePath);
                File sourceFile = new File(sourcePath);
                if (FileUtils.isExistingFile(sourceFile)) {
                  sourceFile.delete();
                }
                if (result) {
                  Message msg = Message.obtain();
                  msg.obj = filePath;
                  msg.what = 100;
                  handler.sendMessage(msg);
                } else {
                  LogUtil.logError("dddddd", "2222222");
                  File file = new File(decodePath);
                  if (FileUtils.isExistingFile(file)) {
                    file.delete();
                  }
                  handler.sendEmptyMessage(999);
                }
              } catch (Exception e) {
                LogUtil.logError("dddddd", e.getMessage());
                e.printStackTrace();
                handler.sendEmptyMessage(999);
              }
            }
          }).start();
        } else if (TextUtils.equals("16k_soul", targetFormat)
            || TextUtils.equals("48k_soul", targetFormat)) {
          //将文件后缀重新命名
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                String targetPath = FileUtils.getConvertGroupDir() + File.separator + fileName + "." + targetFormat;
                boolean result = FileUtils.renameFile(sourcePath, targetPath);
                if (result) {
                  Message msg = Message.obtain();
                  msg.obj = filePath;
                  msg.what = 100;
                  handler.sendMessage(msg);
                } else {
                  File file = new File(sourcePath);
                  if (FileUtils.isExistingFile(file)) {
                    file.delete();
                  }
                  handler.sendEmptyMessage(999);
                }
              } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(999);
              }
            }
          }).start();
        } else {
          // Other formats need no extra step because the FFmpeg output is already the final file.
          // This branch finishes here without going through handler.
          dismissLoading();
          ToastUtil.showBottomToast("");
          resetSelection();
          CommonDialog.getInstance().showConfirmDialog(context,
              "音乐所在路径", "" + filePath, "", "", new CommonDialog.DialogClickListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                }
              });
        }
      }
    };
  }

  /**
   * The handler is created with the no-argument constructor while the activity is being
   * constructed, so it handles messages on that thread's looper. Message 100 carries the display
   * label in obj and shows the saved path, and 999 signals failure. Both dismiss the loading
   * dialog and clear the selection.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 100:
          dismissLoading();
          String filePath = (String) msg.obj;
          ToastUtil.showBottomToast("格式转换完成！");
          resetSelection();
          CommonDialog.getInstance().showConfirmDialog(context,
              "音乐所在路径", "" + filePath, "", "", new CommonDialog.DialogClickListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                }
              });
          break;
        case 999:
          dismissLoading();
          ToastUtil.showBottomToast("");
          resetSelection();
          break;
      }
    }
  };

  /**
   * Set only by onActivityResult and cleared by resetSelection. Submit reads selectedPath, and
   * selectedFolderName is only shown as the label.
   */
  private String selectedPath = "", selectedFolderName = "";

  /**
   * Clears the path and label, so after any finished or rejected conversion a file must be picked
   * again before the next submit.
   */
  private void resetSelection() {
    selectedPath = "";
    selectedFolderName = "";
    voiceNameView.setText("");
  }

  @Override
  protected void onDestroy() {
    dismissLoading();
    // Removes messages already queued, so a worker result posted before destroy is not handled on
    // the finished activity.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 998 with RESULT_OK is accepted. The picker returns the path under
    // selectPath and the label under floderName.
    if (requestCode == 998 && resultCode == RESULT_OK) {
      selectedPath = data.getStringExtra("selectPath");
      selectedFolderName = data.getStringExtra("floderName");
      voiceNameView.setText(selectedFolderName);
    }
  }

  private void fetchCollectPath() {
    // The base request params are turned into JSON, AES-encrypted with AppConfig.AES_KEY and sent
    // as the single form field key. The error callback is empty, so a failed request changes
    // nothing on screen.
    HashMap<String, Object> keyMap = new HashMap<>();
    keyMap.putAll(getRequestParams());
    HttpParams params = new HttpParams();
    params.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(keyMap)));
    OkGo.<BaseResultEntity<String>>post("https://app.example/user/v1/getCollectPath").tag(this).params(params)
        .execute(new JsonCallback<BaseResultEntity<String>>(this) {
          @Override
          public void onError(Response<BaseResultEntity<String>> response) {
          }

          @Override
          public void onSuccess(Response<BaseResultEntity<String>> response) {
            if (response == null || response.body() == null) return;
            String code = response.body().getCode();
            String message = response.body().getMessage();
            // The body is used only when its code equals the literal compared here and its data is
            // non-empty. The data is decrypted with the same key and parsed into CollectPathBean,
            // and getScreenVideoAd's value is passed to handleVoiceType.
            if (TextUtils.equals("00000", code)) {
              String encryptData = response.body().getData();
              if (!TextUtils.isEmpty(encryptData)) {
                String data = AesUtil.decrypt(AppConfig.AES_KEY, encryptData);
                CollectPathBean collectPathBean = JsonUtil.fromJson(data, CollectPathBean.class);
                if (null != collectPathBean) {
                  handleVoiceType(collectPathBean.getScreenVideoAd());
                }
              }
            }

          }
        });
  }
}
