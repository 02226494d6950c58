/*
 * Prepares a downloadable native library and then runs one remote play session through a single
 * shared manager. init stores the context and listener, and then calls checkLib, which asks the
 * server for the library's expected MD5. If that MD5 matches the stored one and the .so file
 * exists, startInit loads it at once; otherwise startDownload fetches the zip, verifies it, unzips
 * it and records its MD5 before loading, and every outcome reaches PlayInitListener through
 * initSuccess or initFailed. play needs a PlayFragment bound by bundleFragment: it parses the
 * device JSON into the static SESSION, USERID and PADCODE fields, creates the Player, pre-resolves
 * the host on a background executor and then lets startToPlay store the settings and reconnect the
 * fragment. The other control methods forward to the static mPlayer, and most do nothing while it
 * is null.
 */
package com.brivitor.playsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gc.brivitor.Player;
import com.brivitor.playsdk.api.NetWorkUtil;
import com.brivitor.playsdk.api.NetworkRequest;
import com.brivitor.playsdk.api.BriviTorParser;
import com.brivitor.playsdk.fragment.PlayFragment;
import com.brivitor.playsdk.helper.DynamicLoadLibHelper;
import com.brivitor.playsdk.util.EncryDES;
import com.brivitor.playsdk.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云游戏的管理类
 * 
 */
public class PlaySDKManager {

	public static final String PlaySDK_VERSION = "v2.1.3.20180522_shouzhu";
	/**
	 * Sent as sdkVersion in the checkLib request body; getVersion returns its own literal rather
	 * than reading this field.
	 */
	public static final String SDK_VERSION = "2.1.6";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String S = "YOUR_APP_SECRET";
	public static final String NONCE = "123";
	public static final String AUTH_VER = "2";


	/**
	 * The zip and the extracted .so both live in the app-private directory named by
	 * RED_FINGER_LIB_PATH.
	 */
	public static final String RED_FINGER_LIB_ZIP = "libredfinger_qn.zip";
	public static final String RED_FINGER_LIB_SO = "libredfinger_qn.so";
	public static final String RED_FINGER_LIB_PATH = "BriviTorSdk";
	/**
	 * Preferences file and key that hold the MD5 of the last zip that unzipped successfully;
	 * checkLib compares the server's value against it.
	 */
	public static final String RED_FINGER_SP_NAME = "RED_FINGER";
	public static final String RED_FINGER_SP_LIB_MD5 = "libMD5";
	/**
	 * Codes passed to initFailed; 1002 covers both a failed checkLib request and an exception
	 * while parsing its response.
	 */
	public static final int INIT_ERROR_JNI_EXCEOTION = 1000;
	public static final int INIT_ERROR_CHECK_LIB_FAILED = 1001;
	public static final int INIT_ERROR_CHECK_LIB_EXCEPTION = 1002;
	public static final int INIT_ERROR_DOWNLOAD_LIB_FAILED = 1003;
	public static final int INIT_ERROR_UNZIP_LIB_FAILED = 1004;
	public static final int INIT_ERROR_LOAD_SO_FAILED = 1005;
	public static final String ORIGIN_TYPE = "3";
	/**
	 * checkLib sends one of these two values as originType, chosen by the is64 flag given to init.
	 */
	public static final String ORIGIN_TYPE64 = "164";
	public static final String ORIGIN_TYPE32 = "132";


	/**
	 * Set only by initSuccess; once it is true, init reports success at once and skips the library
	 * check and load.
	 */
	public boolean isInit = false;


	/**
	 * Static and shared: play replaces it, destory stops it and clears it, and
	 * sendCommandToDevices and sendTransparentMsg create it from PADCODE if it is missing.
	 */
	public static Player mPlayer;
	/**
	 * Filled from the device JSON in play and passed to Player.updateLoginData before the stream
	 * starts.
	 */
	public static String PADCODE;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static PlaySDKManager playSDKManager;
	public RemotePlayCallback playCallback;
	public Context mContext;
	public static String userName = "Eplay";
	public static int USERID;
	public static String SESSION;

	public PlayFragment playFragment;
	/**
	 * These settings hold the last values given to startToPlay; setVideoBitrateMode reuses mFps
	 * when it reconfigures the player.
	 */
	public static VideoQuality mVideoQuality = VideoQuality.GRADE_LEVEL_ORDINARY;
	public static String mPackageName = "com.brivitor.ioslauncher";
	public static boolean isAutoChange = false;
	public static boolean playAudio = true ;
	public static boolean isCloudPhone = false ;
	public static boolean isAutoState = false ;
	public static EncodeType mEncodeType = EncodeType.DEFAULT ;
	public static ResolutionLevel mResolutionLevel = ResolutionLevel.LEVEL_DEFAULT ;
	public static int mFps = 0 ;
	public static int mBitrate = 0 ;
	public static int mMaxidr = 0 ;
	public PlayInitListener mPlayInitListener;

	/**
	 * Reset to null before each host pre-resolution and in destory.
	 */
	public static List<String> IPS = null;
	/**
	 * The current-stream values; the setters compare them with a new request and skip any request
	 * equal to the current value.
	 */
	public static int mCurrentQuality = 0;
	public static int mCurrentEncode = 0;
	public static int mCurrentFPS = 0;
	public static int mCurrentBitrate = 0;
	public static int mCurrentResolutionW = 0;
	public static int mCurrentResolutionH = 0;
	public static int mCurrentMaxidr = 0;

	/**
	 * Given to init; startInit creates the directory if it is missing and passes it as both
	 * arguments of Player.onInit.
	 */
	public static String mSaveLogDir = null;
	public File mLibZipFile;
	public File mLibSoFile;
	/**
	 * Set by checkLib just before a download and compared, ignoring case, with the MD5 of the
	 * downloaded zip.
	 */
	private String mExpectedLibMd5;
	/**
	 * A single worker thread, so HostPreResolutionTask runs execute one at a time in the order
	 * play submits them.
	 */
	private final ExecutorService mPreResolutionExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Builds the check request: a TreeMap keeps the query parameters sorted by key, and the JSON
	 * body is DES-encrypted and sent as bodyParams.
	 */
	private void checkLib(final boolean is64Bit) {
		TreeMap<String,String> params = new TreeMap<>();
		params.put("appkey", PlaySDKManager.APP_KEY);
		params.put("nonce", PlaySDKManager.NONCE);
		params.put("auth_ver", PlaySDKManager.AUTH_VER);
		params.put("s", PlaySDKManager.S);
		JSONObject bodyParams = new JSONObject();
		try {
			if(is64Bit){
				bodyParams.put("originType", PlaySDKManager.ORIGIN_TYPE64);
			}else {
				bodyParams.put("originType", PlaySDKManager.ORIGIN_TYPE32);
			}

			bodyParams.put("sdkVersion", PlaySDKManager.SDK_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If encryption throws, the exception is only printed and bodyParams is sent as null.
		String encryQuest = null;
		try {
			encryQuest = new EncryDES().encrypt(bodyParams.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("bodyParams", encryQuest);

		NetworkRequest.newInstance().checkLib(params, new NetworkRequest.ResultListener() {
			@Override
			public void requestFailed(int errorCode, String msg) {
				Rlog.d("checkLib failed:errorCode:" + errorCode + "  msg:" + msg);
				initFailed(INIT_ERROR_CHECK_LIB_EXCEPTION, "检测更新失败：网络连接失败");
			}

			@Override
			public void requestSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a resultCode of exactly 0 counts as success; a missing code or any
					// other value reports INIT_ERROR_CHECK_LIB_FAILED.
					if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
						String md5 = jsonObject.getString("resultInfo");
						String libMd5 = mContext.getSharedPreferences(RED_FINGER_SP_NAME, Context.MODE_PRIVATE).getString(RED_FINGER_SP_LIB_MD5, "");
						Rlog.d("libMd5:" + libMd5);
						Rlog.d("md5:" + md5);
						// The cached library is reused only when the stored MD5 equals the
						// server's and the .so exists as a regular file; any mismatch downloads
						// the zip again.
						if (libMd5.equals(md5) && mLibSoFile.exists() && mLibSoFile.isFile()) {
							startInit();
						} else {
							// This must be set before the download starts, because downloadSuccess
							// checks the zip against it.
							mExpectedLibMd5 = md5;
							// getZipUrl returns an empty string when the response has no
							// zipAddress, and that empty URL is still passed to startDownload.
							String dlUrl = getZipUrl(jsonObject);
							Rlog.d("os zip dlUrl is " + dlUrl);
							startDownload(dlUrl);
						}
					} else {
						Rlog.d("checkLib failed:" + response);
						initFailed(INIT_ERROR_CHECK_LIB_FAILED, "检测更新失败");
					}
				} catch (Exception e) {
					Rlog.w("checkLib exception:" + e.toString());
					initFailed(INIT_ERROR_CHECK_LIB_EXCEPTION, "检测更新异常：" + e.toString());
				}
			}
		});

	}

	public static PlaySDKManager getInstance(){
		if(playSDKManager == null)
			playSDKManager = new PlaySDKManager();
		return playSDKManager;
	}

	public static String getVersion(){
		return "2.1.6";
	}

	/**
	 * Same as the full init but with no log directory, so Player.onInit later receives null paths.
	 */
	public void init(Application context, String userName, boolean isRelease, PlayInitListener listener, String link, String userName1, String pwd, boolean is64) {
		init(context, userName, isRelease, listener, link, userName1, pwd, is64, null);
	}

	/**
	 * 播放初始化。在使用播放功能之前，一定要进行初始化。
	 *
	 * @param context
	 *            云游戏中的context
	 * @param userName
	 *            用户名
	 * @param isRelease
	 *            日志开关
	 * @param listener
	 */
	public void init(Application context, String userName, boolean isRelease, PlayInitListener listener, String link, String userName1, String pwd, boolean is64, String logDir) {
		Rlog.writeLog("PlaySDK_VERSION :" + PlaySDK_VERSION);
		Rlog.writeLog("PlaySDKManager.init");
		// The application context is kept so that later preference and directory lookups do not
		// hold an Activity.
		this.mContext = context.getApplicationContext();
		PlaySDKManager.userName = userName;
		Rlog.switchLog(isRelease);
		this.mPlayInitListener = listener;
		PlaySDKManager.mSaveLogDir = logDir;
		// Host URL and credentials are replaced only for a non-empty link, and this happens even
		// on an already initialised manager.
		if (!TextUtils.isEmpty(link)) {
			NetworkRequest.setDc(userName1);
			NetworkRequest.setSc(pwd);
			NetworkRequest.setHostUrl(link);
		}
		if (isInit) {
			Rlog.d("isInit = true");
			initSuccess();
			return;
		}

		// The file paths are set only on the first run, so the callbacks that use them never see
		// null.
		mLibZipFile = new File(mContext.getDir(RED_FINGER_LIB_PATH, Context.MODE_PRIVATE).getAbsoluteFile(), RED_FINGER_LIB_ZIP);
		mLibSoFile = new File(mContext.getDir(RED_FINGER_LIB_PATH, Context.MODE_PRIVATE).getAbsoluteFile(), RED_FINGER_LIB_SO);

		checkLib(is64);
	}

	private String getZipUrl(JSONObject jsonObject) {
		String dlUrl = "";
		if (jsonObject.has("zipAddress")) {
			try {
				dlUrl =  jsonObject.getString("zipAddress");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dlUrl;
	}

	private void startDownload(String dlUrl) {
		Rlog.writeLog("start download brivitor.so, dlUrl: " + dlUrl);
		NetworkRequest.newInstance().downloadLib(dlUrl, mLibZipFile.getAbsolutePath(), new NetworkRequest.DownloadListener() {
			@Override
			public void downloadError(int errorCode, String errorMsg) {
				Rlog.w("download error, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
				initFailed(INIT_ERROR_DOWNLOAD_LIB_FAILED, "下载更新包失败：" + errorMsg);
			}

			@Override
			public void downloadSuccess(String path) {
				boolean result = false;
				try {
					// The zip's MD5 is checked before unzipping; a null digest or a mismatch fails
					// with INIT_ERROR_DOWNLOAD_LIB_FAILED and leaves the stored MD5 unchanged.
					String zipMd5 = EncryDES.getMd5(mLibZipFile, "MD5");
					if (zipMd5 == null || !zipMd5.equalsIgnoreCase(mExpectedLibMd5)) {
						initFailed(INIT_ERROR_DOWNLOAD_LIB_FAILED, "下载更新包校验失败");
						return;
					}
					// Extracts into the directory that also holds mLibSoFile, the same path that
					// startInit loads.
					result = DynamicLoadLibHelper.newInstance(mContext).upZipFile(mLibZipFile, mLibSoFile.getParent());
					if (result) {
						// The MD5 is saved only after a successful unzip, so a failed unzip makes
						// the next init download again.
						mContext.getSharedPreferences(RED_FINGER_SP_NAME, Context.MODE_PRIVATE).edit().putString(RED_FINGER_SP_LIB_MD5, zipMd5).apply();
						startInit();
					} else {
						initFailed(INIT_ERROR_UNZIP_LIB_FAILED, "解压更新包失败");
					}
				} catch (Exception e) {
					initFailed(INIT_ERROR_UNZIP_LIB_FAILED, "解压更新包异常：" + e.toString());
				}
			}
		});
	}


	/**
	 * Loads the extracted library and then initialises the native player; Throwable is caught
	 * because System.load reports failures as UnsatisfiedLinkError, which is not an Exception.
	 */
	private void startInit() {
		Rlog.d("加载so");
		try {
			System.load(mLibSoFile.getAbsolutePath());
		} catch (Throwable e) {
			e.printStackTrace();
			initFailed(INIT_ERROR_LOAD_SO_FAILED, "加载so动态库失败！");
			return;
		}
		Rlog.writeLog("PlaySDKManager.initPlay");
		Rlog.d("init play start");
		if (!TextUtils.isEmpty(mSaveLogDir)) {
			File logDir = new File(mSaveLogDir);
			if (!logDir.exists()) {
				// A failed mkdirs is only logged, and initialisation still goes on with that path.
				if (!logDir.mkdirs()) {
					Rlog.e(mSaveLogDir + " make dir fail!");
				}
			}
		}
		try {
			Player.onInit(mSaveLogDir, mSaveLogDir);
			initSuccess();
		} catch (Exception e) {
			Rlog.e("init failed :" + e.getMessage());
			initFailed(INIT_ERROR_JNI_EXCEOTION, e.toString());
		}
	}

	/**
	 * Failures are dropped without a trace when no listener is set.
	 */
	private void initFailed(int errorCode, String errorMsg) {
		if (mPlayInitListener == null) return;
		mPlayInitListener.initFailed(errorCode, errorMsg);
	}

	private void initSuccess() {
		if (!isInit) {
			isInit = true;
		}
		if (mPlayInitListener != null) {
			mPlayInitListener.initSuccess();
		}
	}

	public Context getContext() {
		return mContext;
	}
	/**
	 * 绑定onCreate中的Fragment
	 * 在onCreate中使用
	 */
	public void bundleFragment(PlayFragment playFragment){
		this.playFragment = playFragment;
	}

	// 获取用户名
	public String getUserName(){
		return userName;
	}


	/**
	 * Runs after host pre-resolution; the arguments become static state that the fragment can read
	 * when it connects.
	 */
	private void startToPlay(String hostInfo, VideoQuality quality, String packageName, boolean audio, boolean isCloud,
							 EncodeType encodeType, ResolutionLevel resolutionLevel, int bitRate , int fps , int maxidr){

		Rlog.writeLog("PlaySDKManager startToPlay ...");
		Rlog.e(hostInfo);
		// Auto quality streams as ordinary and sets the auto flags; for example, GRADE_LEVEL_AUTO
		// stores mVideoQuality ORDINARY with isAutoChange true.
		if(quality == VideoQuality.GRADE_LEVEL_AUTO){
			isAutoState = true ;
			quality = VideoQuality.GRADE_LEVEL_ORDINARY ;
		} else {
			isAutoState = false ;
		}
		// An empty package name falls back to the last one used, which starts as the default in
		// mPackageName.
		if("".equals(packageName))
			packageName = mPackageName ;
		Rlog.e("start packageName:" + packageName);
		mVideoQuality = quality;
		mPackageName = packageName;
		isAutoChange = isAutoState;
		playAudio = audio ;
		isCloudPhone = isCloud ;
		mEncodeType = encodeType ;
		mResolutionLevel = resolutionLevel ;
		mBitrate = bitRate ;
		mFps = fps ;
		mMaxidr = maxidr ;
		// Fragment state is reset before the network check, so it happens even when the attempt
		// then fails with 10002.
		playFragment.resetValue();

		String networkType = NetWorkUtil.getNetworkType(mContext);
		if(networkType.equals("No network") || networkType.equals("Unknown")){
			if(playCallback != null)
				playCallback.onPlayFailed(new ErrorInfo(10002 , "无可用网络" ,true , NetWorkUtil.getNetworkState(mContext) , 0 , 0));
		} else {
			// Any current stream is stopped before the fragment reconnects with the new settings.
			playFragment.stopPlay();
			playFragment.Connect();
		}
	}

	/**
	 * Checks happen in a fixed order: bad JSON gives 10000, a missing or unattached fragment gives
	 * 10001, and an empty pad code or session gives 10000; the host is pre-resolved only after all
	 * of them pass.
	 */
	public void play(final String deviceList, final VideoQuality videoQuality , final String packageName ,
					 final boolean playAudio	 , final boolean isCloudPhone , final EncodeType isHardEncode , final ResolutionLevel level ,
					 final int bitrate , final int fps , final int maxidr){
		Rlog.writeLog("PlaySDKManager.play :" + packageName + "\t" + videoQuality.ordinal() + "\t" + playAudio );
		Rlog.e("play start:" + new Date().toString());
		if(mPlayer != null) {
			mPlayer = null;
		}
		try {
			JSONObject deviceObject = new JSONObject(deviceList);
			// getString and getInt throw JSONException for missing keys, so a missing field takes
			// the same 10000 path as malformed JSON.
			SESSION = deviceObject.getString("sessionId");
			USERID = deviceObject.getInt("userId");
			PADCODE = BriviTorParser.getInstance().getPadCode(deviceObject);
		} catch (JSONException e) {
			if(playCallback != null)
				playCallback.onPlayFailed(new ErrorInfo(10000 , "传入设备列表信息格式错误!" , true , NetWorkUtil.getNetworkState(mContext) , 0 , 0));
			return ;
		}
		if(playFragment == null || !(playFragment.isAdded())){
			if(playCallback != null){
				playCallback.onPlayFailed(new ErrorInfo(10001 , "当前页面非播放页面!" , true , NetWorkUtil.getNetworkState(mContext) , 0 , 0));
			}
			return ;
		}

		// 会话ID属于凭据，日志中只标记是否存在
		String sessionMask = TextUtils.isEmpty(SESSION) ? "" : "***";
		Rlog.e("mSession:" + sessionMask);
		Rlog.e("mPadCode:" + PADCODE);
		Rlog.e("mUserId:" + USERID);
		Rlog.writeLog("padcode:" + PADCODE + "\tsession:" + sessionMask + "\tuserid:" + USERID);
		if(TextUtils.isEmpty(PADCODE) || TextUtils.isEmpty(SESSION)){
			if(playCallback != null)
				playCallback.onPlayFailed(new ErrorInfo(10000 , "传入设备列表信息格式错误!" , true , NetWorkUtil.getNetworkState(mContext) , 0 , 0));
			return ;
		}

		// The pad code is also saved to the PADCODE preferences under mPadCode.
		mContext.getSharedPreferences("PADCODE", Context.MODE_PRIVATE).edit().putString("mPadCode", PADCODE).apply();
		mPlayer = new Player(PADCODE);

		IPS = null ;
		HostPreResolutionTask preResolutionTask = new HostPreResolutionTask(new HostPreResolutionTask.ResultListener() {
			@Override
			public void errorReult(String message) {
				// Only the exact message 域名解析异常 maps to 10003; any other message is reported as a
				// device-list error, 10000.
				if(message.equals("域名解析异常")){
					Rlog.e("域名解析失败");
					if(playCallback != null)
						playCallback.onPlayFailed(new ErrorInfo(10003 , "域名解析失败!" , true , NetWorkUtil.getNetworkState(mContext) , 0 , 0));
				} else {
					if(playCallback != null){
						Rlog.e("传入的设备信息不准确");
						playCallback.onPlayFailed(new ErrorInfo(10000 , "传入设备列表信息格式错误!" , true , NetWorkUtil.getNetworkState(mContext) , 0 , 0));
					}
				}
			}

			@Override
			public void execResult(String hostDeviceList) {
				Rlog.writeLog("HostPreResolution success!");
				// Playback starts only if a fragment is still bound; after destory clears it, a
				// late result is ignored.
				if(playFragment != null) {
					BriviTorParser briviTorParser = BriviTorParser.getInstance();
					// Login data must reach the native player before startToPlay makes the
					// fragment connect.
					Player.updateLoginData(USERID, SESSION, PADCODE, briviTorParser.getControlAddr(), briviTorParser.getPort());
					startToPlay(hostDeviceList, videoQuality, packageName, playAudio, isCloudPhone,
							isHardEncode, level, bitrate, fps, maxidr);
				}
			}
		});

		Rlog.writeLog("HostPreResolution start ...");
		preResolutionTask.executeOnExecutor(mPreResolutionExecutor , deviceList);

	}

	/**
	 * @param callback 设置监听器，监听播放信息
	 */
	public void setPlayListener(RemotePlayCallback callback){
		Rlog.writeLog("PlaySDKManager setPlayListener ...");
		playCallback = callback;
		if(playFragment != null){
			playFragment.setOnRemotePlayFailedListener(callback);
		}
	}

	/**
	 * @param listener 设置用户操作倒计时的监听器，监听用户操作倒计时
	 *
	 */

	public ControlCountdownListener countdownListener ;
	/**
	 * Stored for getCountdownListener and passed to the fragment if one is bound.
	 */
	public void setCountdownListener(ControlCountdownListener listener){
		Rlog.writeLog("PlaySDKManager setCountdownListener ...");
		Rlog.e("setCountdownListener");
		countdownListener = listener ;
		if(playFragment != null){
			playFragment.setCountdownListener(listener);
		}
	}

	public ControlCountdownListener getCountdownListener(){
		return countdownListener ;
	}

	/**
	 * 返回播放回调
	 * @return 播放回调
	 */
	public RemotePlayCallback getPlayCallback(){
		return playCallback;
	}

	/**
	 * @param command 输入命令，用于发送定义的命令
	 *
	 */
	public void sendCommandToDevices(Command command){
		if(playFragment == null)
			return;
		Rlog.writeLog("PlaySDKManager sendCommandToDevices:" + command.ordinal());
		if(mPlayer == null) {
			mPlayer = new Player(PADCODE);
		}
		Rlog.e("command:" + command.name());
		if(command == Command.BACK){
			mPlayer.sendKeyEvent(3, 158);
		} else if(command == Command.HOME){
			mPlayer.sendKeyEvent(3 , 172);
		} else if(command == Command.MENU){
			mPlayer.sendKeyEvent(3 , 139);
		}
	}

	/**
	 * @param event 自定义扩展按键
	 */
	public void sendKeyEvent(int event){
		if(mPlayer != null) {
			mPlayer.sendKeyEvent(3 , event);
		}
	}

	/**
	 * @param rotation 切换屏幕旋转方向，用于
	 *                 android  横屏或者竖屏切换 预留
	 */
	public void setVideoOrientation(int rotation){
		Utils.setScreenOrientation(rotation);
	}
	
	/**
	 * @param admit 切换设置音频是否播放
	 *                 android
	 */
	public void setPlayType(boolean admit){
		// playAudio is updated even when no player exists, although the next startToPlay
		// overwrites it with its own argument.
		Rlog.writeLog("PlaySDKManager setPlayType ...");
		playAudio = admit ;
		if(playFragment != null && mPlayer != null) {
			mPlayer.setPlayType(admit);
		} else if(mPlayer != null) {
			mPlayer.setPlayType(admit);
		}
	}
	
	/**
	 * 销毁
	 */
	public void destory() {
		// Clears the listeners and stops the fragment and player, but isInit and the static
		// session fields stay, so a later init skips the library load.
		Rlog.writeLog("PlaySDKManager destory");
		Rlog.e("destory");
		if(playCallback != null)
			playCallback = null ;
		if(IPS != null)
			IPS = null ;
		if(countdownListener != null)
			countdownListener = null ;
		if(switchQualityListener != null) 
			switchQualityListener = null ;
		if (playFragment != null) {
			playFragment.stopPlay();
			playFragment = null ;
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer = null;
		}
	}
	public void setPlayer(Player player){
		mPlayer = player;
	}

	public Player getPlayer() {
		return mPlayer;
	}
	 
	/**
	 * @param quality 推流规格
	 * 
	 */
	 public void setVideoBitrateMode(int quality, boolean isAutoMode){
		 // The duplicate check compares the raw argument, so AUTO is compared as its ordinal 4
		 // before it is mapped.
		 if(mCurrentQuality == quality)
			 return;
		 Rlog.e("setVideoBitrateMode");
		 Rlog.writeLog("PlaySDKManager setVideoBitrateMode quality:" + quality + "\tnIsAutoChangeMode:" + isAutoMode);
	 	isAutoChange = isAutoMode ;
	 	if(playFragment != null) {
	 		playFragment.getDisconnectNumber();
	 		playFragment.getReconnectNumber();
	 	}
	 	if(mPlayer != null) {
			try {
				// For example, quality 4 with isAutoMode true becomes setupPlay(1, 1, mFps),
				// because AUTO is sent as the ordinal of ORDINARY.
				if(quality == VideoQuality.GRADE_LEVEL_AUTO.ordinal()){
					isAutoState = true ;
					quality = VideoQuality.GRADE_LEVEL_ORDINARY.ordinal() ;
				} else {
					isAutoState = false ;
				}

				int nIsAutoChangeMode = 0;
				if(isAutoMode){
					nIsAutoChangeMode = 1;
				}

				mPlayer.setupPlay(quality , nIsAutoChangeMode , mFps);
			}catch (Exception e) {
				e.printStackTrace();
				Rlog.e("setVideoBitrateMode error:" + e.getMessage());
			}
		}
	}
	
	/** 发送透传消息 */
	public void sendTransparentMsg(int type, String data , String binderService){
		// The native call is static and keyed by PADCODE; the player object is only created here
		// when it is missing.
		Log.d("RendfingerTest", "sendTransparentMsg start type = " + type + " ,data = " + data + " ,binderService = " + binderService);
		if(mPlayer == null){
			mPlayer = new Player(PADCODE);
		}
		Player.sendTransparentMsg(PADCODE , type, data , binderService);
		Log.d("RendfingerTest", "sendTransparentMsg end");
	}

	/** 修改设备推流比特率 **/
	public void sendBitrateToDevice(int bitrate){
		// Values equal to mCurrentBitrate are skipped first; after that only values from 256 to
		// 4096 are sent, so 200 is rejected and 4096 is sent.
		if(mCurrentBitrate == bitrate)
			return;
		Rlog.e("set bitrate :" + bitrate);
		if(bitrate < 256 || bitrate > 4096) {  // range in 256~4096
			Rlog.e("bitrate over:" + bitrate);
			return;
		}
		if(mPlayer != null){
			mPlayer.setPadBitrate(bitrate);
		}
	}

	/** 设置推流分辨率模式 */
	public void sendResolutionLevelToDevice(ResolutionLevel level){
		Rlog.e("sendResolutionLevel level:" + level);
		if(mPlayer == null) {
			Rlog.e("sendEncodeType mPlayer=null");
			return;
		}
		// LEVEL_DEFAULT is sent as 1, the same value as LEVEL_720_1280; other levels send their
		// ordinal, so LEVEL_480_856 sends 2.
		if(ResolutionLevel.LEVEL_DEFAULT == level)
			mPlayer.setPadResolutionLevel(1);
		else
			mPlayer.setPadResolutionLevel(level.ordinal());
	}
	
	/**
	 * Stored for getSwitchQualityListener and passed to the fragment if one is bound.
	 */
	public void setOnSwitchQualityListener(OnSwitchQualityListener listener){
		Rlog.writeLog("PlaySDKManager setOnSwitchQualityListener ...");
		Rlog.e("setOnSwitchQualityListener");
		switchQualityListener = listener ;
		if(playFragment != null){
			playFragment.setOnSwitchQualityListener(listener) ;
		}
	}
	
	public OnSwitchQualityListener getSwitchQualityListener(){
		return switchQualityListener ;
	}
	
	public OnSwitchQualityListener switchQualityListener ;

	/**
	 * Changes only the frame rate: the current quality and auto flag are passed again, and the
	 * current bitrate is reapplied afterwards.
	 */
	public void sendFPSToDevice(int fps){
		if(mCurrentFPS == fps)
			return;
		if(mPlayer != null){
			try {
				//setupPlay(目标质量, 是否自适应标志（0-不开启自适应；1-开启自适应）, 帧率)
				mPlayer.setupPlay(mCurrentQuality, isAutoChange ? 1:0, fps);
				mPlayer.setPadBitrate(mCurrentBitrate);
			}catch (Exception e) {
				e.printStackTrace();
				Rlog.e("setVideoBitrateFpsMode error:" + e.getMessage());
			}
		}
	}
	
	/** 停止，并没有释放 */
	public void stop() {
		if(mPlayer != null){
			mPlayer.stop();
		}
	}

	/**
	 * 发送视频数据包
	 *
	 * @param mediatype
	 *            媒体类型
	 * @param pSendData
	 *            发送数据包 数组
	 * @return 播放器不存在时返回-3
	 */
	public int sendVideo(int mediatype, byte[] pSendData) {
		return mPlayer != null ? mPlayer.sendVideo(mediatype, pSendData) : -3;
	}

	/**
	 * 发送音频数据包
	 *
	 * @param mediatype
	 *            媒体类型
	 * @param pSendData
	 *            发送数据包 数组
	 * @return 播放器不存在时返回-3
	 */
	public int sendAudio(int mediatype, byte[] pSendData) {
		return mPlayer != null ? mPlayer.sendAudio(mediatype, pSendData) : -3;
	}

	/**
	 * Arguments are passed in the order of the parameter list, so the player receives arg5 third
	 * and arg3 fifth.
	 */
	public void sendInputLocation(float arg1, float arg2, float arg5, float arg6, float arg3, float arg4, float arg7, float arg8, String operation){
		if(mPlayer != null){
			mPlayer.sendInputLocation(arg1, arg2, arg5, arg6, arg3, arg4, arg7, arg8, operation);
		}
	}

	/**
	 * 广播编码类型
	 */
	public enum EncodeType {
		/** 默认 */
		DEFAULT,
		/** 软编码 */
		X264,
		/** 硬编码 */
		VPU
	}
	
	/**
	 * 广播分辨率类型
	 */
	public enum ResolutionLevel {
		/** 默认 */
		LEVEL_DEFAULT,
		/** 720*1280 */
		LEVEL_720_1280,
		/** 480*856 */
		LEVEL_480_856,
		/** 368*652 */
		LEVEL_368_652,
		/** 288*512 */
		LEVEL_288_512,
	}

	/**
	 * 清晰度类型
	 */
	public enum VideoQuality {
		/** 高清模式 */
		GRADE_LEVEL_HD,
		/** 普通模式 */
		GRADE_LEVEL_ORDINARY,
		/** 超清模式 */
		GRADE_LEVEL_HS,
		/** 流畅模式 */
		GRADE_LEVEL_LS , 
		/** 自适应模式 */
		GRADE_LEVEL_AUTO ,
		
	}
	
	/**
	 * 用户操作设备类型,传入操作设备指令
	 */
	public enum Command{
		/**
		 * sendCommandToDevices turns each constant into its own key code, and the ordinal appears
		 * only in the log.
		 */
		BACK ,
		HOME ,
		MENU
	}

	/**
	 * Converts seconds to milliseconds and replaces the default idle times of one minute in the
	 * background and three minutes in the foreground; for example, 60 becomes 60000.
	 */
	public void setNoOpsDelayTime(long foregroundTime , long backgroundTime){
		foregroundFreeTime = foregroundTime * 1000;
		backgrounderFreeTime = backgroundTime * 1000;
	}

	/**
	 * Dropped while no player exists; the values are passed on unchanged.
	 */
	public void sendInputSensor(int param1, float param2, float param3, float param4){
		if(mPlayer != null){
			mPlayer.sendInputSensor(param1, param2, param3, param4);
		}
	}

	/** 应用在后台时的无操作时长（毫秒） */
	public static long backgrounderFreeTime = 1 * 60 * 1000;
	/** 应用在前台时的无操作时长（毫秒） */
	public static long foregroundFreeTime = 3 * 60 * 1000;



   
}
