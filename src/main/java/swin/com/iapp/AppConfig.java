package swin.com.iapp;

/**
 * App-wide settings: the AES keys of the request envelope, values read at start from the native
 * library and the server, and request codes. Unset strings are null, unset booleans false
 * (but canCreateVoicePacket, which nothing sets: the create-pack screen stays reachable).
 */
public class AppConfig {
    /**
     * Request envelope keys (AES-128, 16 ASCII bytes each). They are distinct: a call may encrypt
     * with one and decrypt the answer with another, as the server does.
     */
    public static final String AES_KEY = "k1-AesKey-local1";
    public static final String aesKey = "k2-aesKey-local2";
    public static final String ENCRYPT_KEY = "k3-EncKey-local3";
    public static final String SECRET_KEY = "k4-SecKey-local4";
    public static final String secretKey = "k5-secKey-local5";
    public static final String encryptKey = "k6-encKey-local6";
    public static final String SIGN_AES_KEY = "k7-SignKey-local";
    public static final String YINBI_KEY = "k8-YinbiKey-loca";

    public static final String APP_KEY = "local-app-key-0001";
    public static final String appKey = "local-appkey-01";
    public static final String appVersion = "1.0.0";
    public static final String defaultShareImage = "https://share.voiceapp.example/share_logo.png";
    /** Report reasons by index; index 4 is infringement (opens the complaint page). */
    public static final String[] REPORT_REASONS = {"色情低俗", "政治敏感", "垃圾广告", "辱骂攻击", "侵犯权益", "其他"};

    public static final int REQUEST_TREE_ACCESS = 1001;
    public static final int REQUEST_CODE_OPEN_DIRECTORY = 1002;
    public static final int REQUEST_PICK_DIR = 1003;

    /** Set in MainActivity.onCreate, the first four from the native library n-lib. */
    public static String key;
    public static String versionCode;
    public static String nativeQ;
    public static String nativeT;
    public static String signatureSha1;
    public static String apkSha1;
    /** Sent with every request (BaseActivity.getRequestParams); nothing sets it. */
    public static String shaCode;
    /** Set by the start; an empty one makes BaseActivity.onResume close every screen. */
    public static String launchToken;

    public static String inviteCode;
    public static String qqCollectDir;
    public static String socialKey;
    public static String androidEleven;
    public static String mode;
    public static String accessMode;
    public static boolean showUploadOption;
    public static boolean canCreateVoicePacket = true;
    public static boolean autoStart;
    public static boolean autoWeChat;
    public static boolean autoSoul;
    public static boolean autoQQSilk;
    public static int voiceMsgCount;

    public static String qqDir;
    public static String wxOldDir;
    public static String wxNewDir;
    public static String ddDir;
    public static String soulDir;
    public static String soulChatDir;
    public static String soulDynamicDir;
    public static String zuiyouChatDir;
    public static String zuiyouDynamicDir;
    public static String zuiyouCommentDir;
    public static String bixinChatDir;
    public static String bixinDynamicDir;
    public static String huahuaChatDir;
    public static String huahuaDynamicDir;
    public static String huahuaCommentDir;
    public static String yiguanChatDynamicDir;
    public static String yiguanChatDir;
    public static String yiguanDynamicDir;
    public static String qqZoneDir;
    public static String pipiCommentDir;
    public static String pipiChatDir;
    public static String shanzhaoDir;
    public static String wxOldPackage;
    public static String wechatDir;
    public static String collectDocUri;

    public static String duoduoCollectPath;
    public static String zuiyouCollectPath;
    public static String neteaseCollectPath;
    public static String huohuaCollectPath;
    public static String yiguanCollectPath;
}
