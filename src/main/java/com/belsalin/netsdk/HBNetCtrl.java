/*
 * Controls one networked video device through a binary request/response protocol over TCP, after
 * one of three logins: a direct login, a login through a local port that the T2u library opens to
 * the device ID, or a login handed to SMSNetCtrl. Each request wraps its payload in a NetCommand
 * and registers it in mCmdList. It then sends the buffer and blocks in waitCmd. Meanwhile
 * handleRecvData splits the incoming bytes into packets and gives each packet to the waiting
 * command with the same command value. A successful direct or tunnelled login must come first: it
 * sets the login ID, channel count, device type and per-channel controller arrays that later calls
 * use, and it starts a heartbeat that isDeviceOnline checks. Most public methods check mLoginType
 * first, and under an SMS login they either delegate to smsNetCtrl or return a fixed failure
 * value.
 */
package com.belsalin.netsdk;

import com.vveye.T2u;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 7K设备控制类，提供网络访问接口
 *
 */
public class HBNetCtrl extends BaseNetControl implements RealPlay
{
	/* 定义枚举类型*/
	private enum LoginType 
	{
		LOGIN_TYPE_UNKNOWN,		//未定义登陆类型
		LOGIN_TYPE_7K,	//7K私有协议登陆
		LOGIN_TYPE_VV,	//VV登陆
		LOGIN_TYPE_SMS,	//短信平台登陆
	}
	
	/* 定义私有变量*/
	private static final String TAG = HBNetCtrl.class.getSimpleName();
	
	/**
	 * The UTF-8 or default-charset byte length of a user name must stay below this for login,
	 * loginVveye and setDevicePassword; it is also the fixed width of the channel-name field in
	 * handleChannelName.
	 */
	private static final byte NAME_MAX_LENGTH 			= 32;	//设备名称最大长度
	/**
	 * A password's byte length must stay below this, so at most 15 bytes are hashed into the login
	 * payload.
	 */
	private static final byte PASSWORD_MAX_LENGTH 		= 16;	//密码最大长度
	/**
	 * Passed to every waitCmd call, so each request/response step can block its caller for up to
	 * this long before it is treated as no reply.
	 */
	private static final int RESPONSE_WAIT_TIME			= 10*1000;	//等待服务器回应时间: 10s
	/**
	 * Delay in seconds between the end of one heartbeat send and the start of the next, used with
	 * TimeUnit.SECONDS in setTimer.
	 */
	private static final int SHAKEHAND_SEND_INTERVAL	= 5;		//发送心跳包的间隔时间：(单位：秒)

	/**
	 * Bit flags that can be OR-ed together; findRecordFile sends the combined value as a single
	 * byte, and 0xff selects every type.
	 */
	public static final int RECORD_FILE_TYPE_ALL 		= 0xff;	//所有文件
	public static final int RECORD_FILE_TYPE_MANUAL 	= 0x01;	//手动录像文件
	public static final int RECORD_FILE_TYPE_TIMING 	= 0x02;	//定时录像文件
	public static final int RECORD_FILE_TYPE_MOBILE 	= 0x04;	//移动侦测录像文件
	public static final int RECORD_FILE_TYPE_ALARM 		= 0x08;	//告警录像文件
	
	/**
	 * Values for setVoiceEncodeType, which sends the chosen value as the only payload byte of
	 * command 222.
	 */
	public static final byte AUDIO_ENCODE_TYPE_G711		= 0x0;	//音频编码类型：G711
	public static final byte AUDIO_ENCODE_TYPE_G722		= 0x1;	//音频编码类型：G722
	public static final byte AUDIO_ENCODE_TYPE_PCM		= 0x2;	//音频编码类型：PCM
	
	/**
	 * Chooses which path the public methods take. login sets 7K, loginVveye then replaces it with
	 * VV, loginSms sets SMS on result 0, and logout always resets it to UNKNOWN.
	 */
	private LoginType mLoginType 	= LoginType.LOGIN_TYPE_UNKNOWN;		//登陆类型
	
	/**
	 * Gets all preview, playback, PTZ and record-search calls while mLoginType is SMS.
	 */
	private SMSNetCtrl smsNetCtrl	= new SMSNetCtrl();		//短信平台登陆
	
	/**
	 * Four bytes that createSendData places in every command header; they stay zero until login
	 * copies in the ID from a successful reply, and the logout packet embeds them by hand.
	 */
	private byte[] mLoginId 		= { 0, 0, 0, 0 };	//设备登陆ID

	private String mHostAddress;				//主机IP地址
	private int mnHostPort;						//主机端口号

	/**
	 * Built once per successful login as command 255 with no payload; the scheduled task resends
	 * the same buffer, and handleRecvData ignores the replies.
	 */
	private NetCommand mShakeHandCmd;		//心跳包
	private NetParamDef.DeviceType mDeviceType;		//设备类型
	/**
	 * Read from byte 52 of the login reply and never negative. It bounds the channel checks; some
	 * methods accept one index past it.
	 */
	private int mnChannelCount;				//通道数
	
	/**
	 * On a multi-channel device these arrays hold mnChannelCount + 1 slots, so index
	 * mnChannelCount is valid for preview and playback; on a single-channel device they hold one
	 * slot.
	 */
	private PreviewNetCtrl[] mNetPreview;		//预览控制类数组
	private VodNetCtrl[] mNetVod;			//视频点播类数组
	/**
	 * Holds exactly mnChannelCount slots, so downloads accept only indices 0 to mnChannelCount -
	 * 1.
	 */
	private BackupNetCtrl[] mBackupArray;	//录像下载
	private VoiceNetCtrl mVoiceTalkback;	//语音对讲

	private String[] mChannelName;			//通道名称
	/**
	 * Set from byte 53 of the login reply, either GB2312 or UTF-8; device and channel names are
	 * decoded and encoded with it.
	 */
	private String mEncodeType;				//字符编码方式，根据平台返回信息解码
	/**
	 * Same length as mNetPreview. getEncryptStatus fills it from command 274, and startPreview
	 * passes one byte per channel to the preview controller before playing.
	 */
	private byte[] mEncryptStatus;			//通道加密状态

	/**
	 * Commands that wait for a reply. Each request adds itself before sending and removes itself
	 * afterwards, and handleRecvData, addCommand, removeCommand and logout all touch the list only
	 * under mCmdLock.
	 */
	private List<NetCommand> mCmdList = new ArrayList<NetCommand>();	//指令列表
	private ReentrantLock mCmdLock = new ReentrantLock();		//指令列表锁
	/**
	 * Makes findRecordFile calls from different threads run one after another, because each call
	 * runs a paging loop of several requests.
	 */
	private ReentrantLock mFindFileLock = new ReentrantLock();	//查找录像文件锁，防止多次点击启动查找
	/**
	 * Held around the device-type dispatch in setVideoParam, so two read-modify-write cycles on
	 * the video configuration never overlap.
	 */
	private ReentrantLock mVideoParamLock = new ReentrantLock();//设置视频参数锁，防止多次设置视频参数
	
	/**
	 * Eight lowercase hex digits built in login from bytes 20 to 23 of the command 40 reply; it
	 * stays empty if that reply is missing or shorter than 24 bytes.
	 */
	private String mSerialNo			= "";	//设备序列号
	/**
	 * Stays empty until handleDeviceCfg reads a name. So getSoftwareVersion, getDeviceMode and
	 * isValidSubStream see real data only after getDeviceName has been called at least once.
	 */
	private String mSoftVersion 		= "";	//设备软件版本号
	private String mDeviceMode;					//设备型号
	
	private String mVveyeId;
	/**
	 * Above zero only while the tunnel port for the main login is open; logout and a failed
	 * loginVveye delete it and set it back to 0.
	 */
	private int vveyeLocalPort;
	/**
	 * The device port passed to loginVveye, kept so startVioceTalkback can open a second tunnel to
	 * the same remote port.
	 */
	private int vveyeRemotePort;
	/**
	 * Text status from T2u.PortStatusEx, read only when the port status reached 1.
	 */
	private String mVVStatus = "";
	/**
	 * Second tunnel port used only for voice talkback; 0 means none is open, and
	 * startVioceTalkback then connects to mnHostPort.
	 */
	private int mVoiceVveyePort;	//语音对讲VV端口号

	/**
	 * Static, so heartbeats from every instance run one after another on this one scheduler
	 * thread.
	 */
	private static final ScheduledExecutorService mShakehandService = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Non-null from setTimer until cancelTimer; isDeviceOnline treats a non-null handle as online
	 * for non-SMS logins.
	 */
	private ScheduledFuture<?> mShakehandHandle;												//心跳定时器句柄
	
	/**
	 * Replaced with fresh objects at the start of each loginVveye. Each stage stores its outcome
	 * and elapsed milliseconds, so after an early return the later objects stay empty.
	 */
	private JSONObject statusJson = null; 	// VVstatus 请求信息
	private JSONObject localPortJson = null;// localPort 本地端口请求信息
	private JSONObject proxyJson = null; 	// 代理转发服务响应信息
	
	public JSONObject getStatusJson()
	{
		return statusJson;
	}
	
	public JSONObject getLocalPortJson()
	{
		return localPortJson;
	}
	
	public JSONObject getProxyJson()
	{
		return proxyJson;
	}
	
	/**
	 * compareAndSet makes T2u.Init run only on the false-to-true change and T2u.Exit only on the
	 * true-to-false change, whichever instances call them. One releaseT2u therefore exits the
	 * library for all instances until the next initT2u.
	 */
	private static AtomicBoolean isInitT2u = new AtomicBoolean(false);
	/**
	 * Called by every constructor, so the first HBNetCtrl created starts the library and later
	 * constructions do nothing here.
	 */
	public static void initT2u()
	{
		if (isInitT2u.compareAndSet(false,true))
		{
			T2u.Init("nat.vveye.net", (char)8000, "");
			Log.v(TAG,"T2u.Init");
		}
	}
	/**
	 * Reopens the gate for initT2u: the next constructor after this starts the library again.
	 */
	public static void releaseT2u()
	{
		if (isInitT2u.compareAndSet(true,false))
		{
			T2u.Exit();
			Log.v(TAG,"T2u.Exit");
		}
	}
	/**
	 * Only makes sure T2u is started; no connection or login happens until one of the login
	 * methods is called.
	 */
	public HBNetCtrl() {
		super();
		initT2u();
	}
	
	/**
	 * @param sUserName
	 *            : 用户名
	 * @param sPassword
	 *            : 用户密码
	 * @param sAddress
	 *            : ip地址
	 * @param nPort
	 *            : 端口号
	 * @return 错误码
	 */
	public int login(String sUserName, String sPassword, String sAddress, int nPort, NetDataCallback callback)
	{
		// Returns 0 on success. Other results: -17 bad arguments, -7 no key or no TCP connection,
		// -10 no reply, or a mapped or device error code.
		int nErrorCode;
		// Lengths are measured with getBytes() in the platform charset, matching the byte arrays
		// later copied into the 56-byte login payload.
		if (sUserName == null || sUserName.equals("") || sUserName.getBytes().length >= NAME_MAX_LENGTH 
				|| sPassword == null || sPassword.equals("") || sPassword.getBytes().length >= PASSWORD_MAX_LENGTH
				|| sAddress == null || sAddress.equals("") || nPort > 0xffff || nPort <= 0)
		{	/*若传入的参数非法*/
			return -17;
		}
		mHostAddress = sAddress;
		mnHostPort = nPort;
		
		// getMD5Code opens and closes its own connection, so a second connection is created just
		// below for the login itself; only the first byte of the returned key is used.
		byte[] MD5Code = getMD5Code();	/*获取MD5加密密钥*/
		if (null == MD5Code)
		{
			return -7;
		}
		if (createTCPConnect(mHostAddress, mnHostPort))	/*创建tcp连接*/
		{
			byte[] loginData = encodeAndCreateLoginData(sUserName, sPassword, MD5Code[0]);	/*加密个人信息*/
			NetCommand cmdLogin = new NetCommand();
			// Command 0 carries the 56-byte name-and-hash payload; mLoginId is still the previous
			// value here and is replaced from the reply.
			cmdLogin.createSendData(mLoginId, (short) 0, loginData);	/*创建登陆命令包信息*/
			addCommand(cmdLogin);
			
			sendData(cmdLogin.getCommandBuffer());
			// Stays -10 if waitCmd times out, so a silent device reports -10.
			nErrorCode = -10;
			if (cmdLogin.waitCmd(RESPONSE_WAIT_TIME))
			{/*等待登陆回应*/
				// Throughout this class a result of 0 means the device refused the request, and
				// any other value means it accepted.
				if (cmdLogin.getResult() == 0)
				{
					// The refusal reason comes from the first data byte if the reply has data,
					// otherwise from the command's error code.
					byte[] errorCode = cmdLogin.getData();
					if (errorCode == null)
					{
						nErrorCode = cmdLogin.getErrorCode();
					}
					else
					{
						nErrorCode = errorCode[0];
					}
					// Maps the device reasons to this SDK's codes; for example a data byte of 2 or
					// a code of -102 gives -56, and 3/103/-103 and 4/104/-104 all give -1.
					switch (nErrorCode)
					{
					case -101:
					case 0x1: /*用户名错误*/
						nErrorCode = -55;
						break;
					case -102:
					case 0x2: /*密码错误*/
						nErrorCode = -56;
						break;
					case -103:
					case 0x3:
					case 103: /*最大个人登陆数*/
						nErrorCode = -1;
						break;
					case -104:
					case 0x4:
					case 104: /*最大同时登陆数*/
						nErrorCode = -1;
						break;
					case -105:
					case 0x5: /*重复登陆*/
						nErrorCode = -105;
						break;
					// For unlisted reasons the command's own error code is returned if it is
					// non-zero; otherwise the raw byte value is kept.
					default:
						if (cmdLogin.getErrorCode() != 0)
						{
							nErrorCode = cmdLogin.getErrorCode();
						}
						break;
					}
				} else
				{
					nErrorCode = 0;
					// The accepted login ID is copied before any further request, because
					// createSendData embeds it in every later header.
					System.arraycopy(cmdLogin.getUserId(), 0, mLoginId, 0, 4);

					parseLoginResponseInfo(cmdLogin.getData());
					// A single-channel device is classed as IPC without asking. Otherwise command
					// 113 is sent, and parseDeviceType decides DVR, NVR or unknown; a timeout
					// there fails the whole login with -10.
					if (1 == mnChannelCount)
					{
						mDeviceType = NetParamDef.DeviceType.DEV_TYPE_IPC;	/*若通道数为 1，认为是 IPC*/
					} else
					{
						// The same NetCommand is reused for commands 113 and 40. It stays
						// registered in mCmdList until removeCommand below, so those replies can
						// still reach it.
						cmdLogin.createSendData(mLoginId, (short) 113, null);	/*获取设备类型*/
						sendData(cmdLogin.getCommandBuffer());
						if (cmdLogin.waitCmd(RESPONSE_WAIT_TIME)
								&& cmdLogin.getResult() != 0)
						{
							parseDeviceType(cmdLogin.getData());
						} else
						{
							nErrorCode = -10;
						}
					}

					if (nErrorCode == 0)
					{
						// The data callback and heartbeat are set up only once the login ID and
						// device type are known.
						mCallback = callback;
						if (null == mShakeHandCmd)
						{
							mShakeHandCmd = new NetCommand();
						}
						mShakeHandCmd.createSendData(mLoginId, (short) 255, null);	/*心跳包*/
						// With initial delay 0 the first heartbeat is sent at once on the
						// scheduler thread, and then again 5 seconds after each send completes.
						setTimer();

						// Command 40 is optional. If it fails, login still succeeds and mSerialNo
						// keeps its previous value.
						cmdLogin.createSendData(mLoginId, (short) 40, null);	/*获取设备信息*/
						sendData(cmdLogin.getCommandBuffer());
						byte[] Info = null;
						if (cmdLogin.waitCmd(RESPONSE_WAIT_TIME) && cmdLogin.getResult() != 0)
						{
							Info = cmdLogin.getData();
						}
						if (Info != null && Info.length >= 24)
						{
							// For Byte arguments %02x prints the unsigned value, so bytes 0x12,
							// -85, 0, 127 give "12ab007f".
							mSerialNo = String.format("%02x%02x%02x%02x", Info[20]
									, Info[21]
									, Info[22]
									, Info[23]);
						}

						// The arrays are reallocated when absent or too short. For 4 channels
						// nCounts is 5. Reallocating drops any preview and playback controllers
						// created before.
						if (mNetPreview == null 
								|| (mNetPreview.length <= mnChannelCount && 1 != mnChannelCount))
						{
							int nCounts = (1 == mnChannelCount) ? 1 : mnChannelCount+1;
							mNetPreview = new PreviewNetCtrl[nCounts];
							mEncryptStatus = new byte[nCounts];
							
							mNetVod = new VodNetCtrl[nCounts];/*初始化播放器*/
						}

						// Grown only when too short, so a later login to a device with fewer
						// channels keeps the longer array and its existing download controllers.
						if (mBackupArray == null || mBackupArray.length < mnChannelCount)
						{
							mBackupArray = new BackupNetCtrl[mnChannelCount];/*录像下载数组*/
						}

						// Must run after the allocation above, because getEncryptStatus copies
						// into mEncryptStatus.
						getEncryptStatus(); /*获取加密状态*/
						
						mLoginType = LoginType.LOGIN_TYPE_7K;
						
					}
				}
			}
			// Deregistered only after all of its reuse, so replies to commands 113 and 40 could
			// still be matched to it.
			removeCommand(cmdLogin);

			/* 若未成功登陆成功，重置变量*/
			if (nErrorCode != 0)
			{
				// On any failure after the TCP connect, logout sends the logout packet if still
				// connected, closes the socket and resets mLoginType.
				logout();
			}
		} 
		else
		{
			// Returned when the second TCP connection, used for the login itself, cannot be
			// opened.
			nErrorCode = -7;
		}
		return nErrorCode;
	}
	
	/**
	 * @param strUserName
	 *            : 用户名
	 * @param strPassword
	 *            : 用户密码
	 * @param strDeviceID
	 *            : 设备ID
	 * @param loginPort
	 *            : 端口号
	 * @return 错误码
	 */
	public int loginVveye(String strUserName, String strPassword, String strDeviceID, int loginPort,NetDataCallback callback) 
	{
		// Diagnostics are reset before validation, so even a call rejected with -17 leaves empty
		// objects for the getters.
		statusJson = new JSONObject();
		localPortJson = new JSONObject();
		proxyJson = new JSONObject();
		
		int nErrCode;
		// Same limits as login; the address is not checked because the tunnel always targets
		// 127.0.0.1.
		if (strUserName == null || strUserName.equals("")
				|| strUserName.getBytes().length >= NAME_MAX_LENGTH
				|| strPassword == null || strPassword.equals("")
				|| strPassword.getBytes().length >= PASSWORD_MAX_LENGTH
				|| loginPort > 0xffff || loginPort <= 0)
			return -17;

		// A missing device ID has its own code, -23, separate from the -17 used for bad
		// credentials or port.
		if (strDeviceID == null || strDeviceID.equals(""))
			return -23;

		vveyeRemotePort = loginPort;
		mVveyeId = strDeviceID;
		
		// 获取状态T2u.Status
		long statusTime = System.currentTimeMillis();
		int nStatus = 0;
		// Polls T2u.Status up to 3 times, 100 ms apart, and stops early on 1, which the code
		// treats as ready.
		for (int i = 0; i < 3; i++) {
			nStatus = T2u.Status();
			if (nStatus == 1)
				break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		statusTime = System.currentTimeMillis() - statusTime;
		try {
			statusJson.put("vvstatus", nStatus);
			statusJson.put("time", statusTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only 0 and -2 stop here, with -110 and -111; any other non-ready value still goes on to
		// open a port.
		if (0 == nStatus) {
			return -110;
		}
		else if (-2 == nStatus)
		{
			return -111;
		}

		//打开本地端口
		long localPortTime = System.currentTimeMillis();
		// The tunnel is bound on the loopback address, and the inner login then connects to this
		// host.
		String strHostIp = "127.0.0.1";
		
		for (int i = 0; i < 3; i++) 
		{
			// The char casts pass the port as an unsigned 16-bit value; the earlier check keeps
			// loginPort within 1 to 0xffff, so the cast does not wrap it. Up to 3 attempts are
			// made, 100 ms apart.
			vveyeLocalPort = T2u.AddPortV3(strDeviceID, "", strHostIp, (char) loginPort, (char) 0);
			if (vveyeLocalPort > 0) 
			{
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		localPortTime = System.currentTimeMillis() - localPortTime;
		try {
			localPortJson.put("localport", vveyeLocalPort);
			localPortJson.put("time", localPortTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// No usable local port after three attempts gives -112, before any connection wait.
		if (vveyeLocalPort <= 0) 
		{
			// 本地端口打开失败
			return -112;
		}

		// 获取端口连接状态：T2u.PortStatus
		long proxyTime = System.currentTimeMillis();
		int nPortStatus = 0;
		
		// Waits up to about 20 seconds, polling once a second, for the port status to reach 1.
		for (int i = 0; i < 20; i++) 
		{
			nPortStatus = T2u.PortStatus((char) vveyeLocalPort);
			
			if (1 == nPortStatus) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so callers can still see it, and the wait stops
				// with the last status read.
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		if (1 == nPortStatus) 
		{
			// getValidCharacterCounts finds the length of the text in the 256-byte buffer, so
			// padding after it is not decoded into the string.
			byte[] vvStatus = new byte[256];
			T2u.PortStatusEx((char) vveyeLocalPort, vvStatus, vvStatus.length);
			int size = NetDataTypeTransform.getValidCharacterCounts(vvStatus, 0, vvStatus.length);
			
			mVVStatus = new String(vvStatus, 0, size);
			Log.d(TAG,"portStatus: " + mVVStatus);
		}
		
		proxyTime = System.currentTimeMillis() - proxyTime;
		try {
			proxyJson.put("statusValue", nPortStatus);
			proxyJson.put("time", proxyTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Status 1 goes on to the full protocol login through the tunnel. 0 and -1 to -5 map to
		// -113 through -118, and any other value gives -23.
		switch (nPortStatus) 
		{
		case 1:
			nErrCode = login(strUserName, strPassword, strHostIp, vveyeLocalPort, callback);
			break;
		case 0:
			nErrCode = -113;
			break;
		case -1:
			nErrCode = -114;
			break;
		case -2:
			nErrCode = -115;
			break;
		case -3:
			nErrCode = -116;
			break;
		case -4:
			nErrCode = -117;
			break;
		case -5:
			nErrCode = -118;
			break;

		default:
			nErrCode = -23;
			break;
		}

		// On any failure, including a failed inner login, the tunnel port is deleted and cleared,
		// so isDeviceOnline and logout do not see a stale port.
		if (nErrCode != 0)
		{
			T2u.DelPort((char) vveyeLocalPort);
			vveyeLocalPort = 0;
		}
		else
		{
			// Replaces the 7K type that the inner login set, so later code can tell that a tunnel
			// is in use.
			mLoginType = LoginType.LOGIN_TYPE_VV;
		}
		
		return nErrCode;
	}
	
	public String getVVStatus() {
		return mVVStatus;
	}
	
	/**
	 * @param strDeviceIp
	 *            : 设备IP
	 * @param nPort
	 *            : 端口号
	 * @param strSerialNo
	 *            : 设备序列号
	 * @param nChannelCount
	 *            : 通道数
	 * @return 错误码
	 */
	public int loginSms(String strDeviceIp, int nPort, String strSerialNo, int nChannelCount){
		
		// All state for the SMS path lives in smsNetCtrl; this class only records the login type
		// on result 0.
		int result = smsNetCtrl.login(strDeviceIp, nPort, strSerialNo, nChannelCount);
		if(result==0){
			mLoginType = LoginType.LOGIN_TYPE_SMS;
		}
		return result;
	}

	/**
	 * 判断设备是否在线
	 * @return true：设备在线
	 */
	public boolean isDeviceOnline() {
		
		//如果是短信登陆，直接返回true
		return (LoginType.LOGIN_TYPE_SMS==mLoginType) || (null != mShakehandHandle) ;
	}

	
	/**
	 * 登出网络控制
	 */
	public void logout()
	{
		// The logout packet, cancelling of waits and tunnel cleanup happen only while connected;
		// the login type is reset either way.
		if (isConnected())
		{	/*向服务器发送注销指令*/
			// The callback and heartbeat are stopped before the socket closes, so the scheduler
			// thread does not send on a closed connection.
			mCallback = null;
			cancelTimer();
			// A hand-built 16-byte header: the 'SDVR' magic, the login ID, command value 1 in
			// bytes 8 and 9, and zero length. The device does not reply, so it is not registered.
			byte[] cmdLogout = {
					'S', 'D', 'V', 'R', 
					mLoginId[0], mLoginId[1], mLoginId[2], mLoginId[3],
					0x01,0,0,0,0,0,0,0
			};
			sendData(cmdLogout);
			closeConnect();

			// cancelWait is called on every command still in mCmdList, under the lock so no
			// request adds or removes an entry during the loop.
			mCmdLock.lock();
			try {
				for (NetCommand cmd : mCmdList)
				{
					cmd.cancelWait();
				}
			} finally {
				mCmdLock.unlock();
			}

			// The main tunnel port is deleted only here, inside the connected branch.
			if (vveyeLocalPort > 0)
			{
				T2u.DelPort((char) vveyeLocalPort);
				vveyeLocalPort = 0;
			}
		}
		mLoginType = LoginType.LOGIN_TYPE_UNKNOWN;
	}

	/**
	 * 获取设备序列号
	 * @return 设备序列号: 8位16进制编码
	 */
	public String getSerialNo()
	{
		// Under an SMS login the serial number comes from smsNetCtrl; otherwise it is the hex
		// string built in login.
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return smsNetCtrl.getSerialNo();
		}
		return mSerialNo;
	}

	/**
	 * 获取通道数量
	 */
	public int getChannelCount()
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return smsNetCtrl.getChannelCount();
		}
		return (mnChannelCount);
	}

	/**
	 * 获取设备名称
	 */
	public String getDeviceName()
	{
		String sResult;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return "";
		}
		// handleDeviceCfg returns null when the device is offline or does not reply, and that
		// becomes an empty string. This call also fills mSoftVersion and mDeviceMode the first
		// time.
		sResult = handleDeviceCfg(null);	/*从设备获取设备名称*/
		if (sResult == null)
		{
			sResult = "";
		}
		return sResult; 
	}

	/**
	 * 获取设备类型
	 */
	public NetParamDef.DeviceType getDeviceType()
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return NetParamDef.DeviceType.DEV_TYPE_UNKNOWN;
		}
		return (mDeviceType);
	}

	/**
	 * 设置设备名称
	 * @param sName: 设备名称
	 * @return 是否修改成功
	 */
	public boolean setDeviceName(String sName) 
	{
		boolean bResult = false;
		if (sName != null)
		{
			// True only if the device accepted the write command; handleDeviceCfg returns the name
			// only in that case.
			if(mLoginType != LoginType.LOGIN_TYPE_SMS){
				if (null != handleDeviceCfg(sName))
				{
					bResult = true;
				}
			}
		}
		return bResult;
	}

	/**
	 * 获取通道名称数组
	 */
	public String[] getAllChannelName() 
	{
		// Returns the cached array itself, which login and handleChannelName update later.
		return (mLoginType == LoginType.LOGIN_TYPE_SMS ? null : mChannelName);
	}

	/**
	 * 设置通道名称
	 * @param nChannelIndex: 通道号
	 * @param sName： 通道名称
	 * @return 是否设置成功
	 */
	public boolean setChannelName(int nChannelIndex, String sName)
	{
		boolean bResult = false;
		// The index must be below mnChannelCount, so the extra preview slot has no name.
		if (nChannelIndex >= 0 && nChannelIndex < mnChannelCount && sName != null 
				&& (mLoginType != LoginType.LOGIN_TYPE_SMS))
		{
			bResult = handleChannelName(nChannelIndex, sName);	/*设置通道名称*/
		}
		return bResult;
	}

	/**
	 * 获取设备软件版本号
	 */
	public String getSoftwareVersion() 
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return "";
		}
		return mSoftVersion == null ? "" :mSoftVersion;
	}

	/**
	 * 获取设备型号
	 */
	public String getDeviceMode()
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return "";
		}
		return mDeviceMode == null ? "" :mDeviceMode;
	}

	/**
	 * 设置设备登陆密码
	 * @param sOldUserName: 登陆用户名
	 * @param sNewPassword: 登陆密码
	 * @return 是否修改成功
	 */
	public boolean setDevicePassword(String sOldUserName, String sNewPassword)
	{
		boolean bResult = false;
		if (sOldUserName != null && !sOldUserName.equals("") && sOldUserName.getBytes().length < NAME_MAX_LENGTH 
				&& sNewPassword != null && !sNewPassword.equals("") && sNewPassword.getBytes().length < PASSWORD_MAX_LENGTH
				&& (mLoginType != LoginType.LOGIN_TYPE_SMS))
		{
			String sResult = handlePassword(sOldUserName, sNewPassword);	/*更改设备登陆密码*/
			// handlePassword returns the new password on success and "" on failure; empty
			// passwords are already rejected above, so "" means failure.
			if (!sResult.equals(""))
			{
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * 获取零通道配置参数
	 */
	public ZeroChannelConfig getZeroChannelParam()
	{
		ZeroChannelConfig zeroConfig = null;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return zeroConfig;
		}
		// Byte 11 of the command 93 reply is the zero-channel support type, where 0 means
		// unsupported; byte 17 equal to 1 means playback is supported.
		byte nSupportType = 0;	/*零通道支持的编码方式，0：不支持*/
		boolean isSupportVod = false;
		// One command object carries up to three requests in turn and stays registered until
		// removeCommand at the end.
		NetCommand cmdZeroChannel = new NetCommand();
		cmdZeroChannel.createSendData(mLoginId, (short) 93, null);
		addCommand(cmdZeroChannel);
		sendData(cmdZeroChannel.getCommandBuffer());
		if (cmdZeroChannel.waitCmd(RESPONSE_WAIT_TIME) && (cmdZeroChannel.getResult() != 0))
		{ 	/*请求零通道支持的类型 */
			byte[] cfgData = cmdZeroChannel.getData();
			
			nSupportType = cfgData[11];
			isSupportVod = (cfgData[17] == 1);
		}
		
		if (nSupportType != 0)
		{
			// Command 261 is tried first. If it does not answer, command 168 is used, and its
			// reply is parsed with the channel count.
			cmdZeroChannel.createSendData(mLoginId, (short) 261, null);
			sendData(cmdZeroChannel.getCommandBuffer());
			
			if (cmdZeroChannel.waitCmd(RESPONSE_WAIT_TIME) && (cmdZeroChannel.getResult() != 0))
			{
				zeroConfig = new ZeroChannelConfig();
				zeroConfig.parseParam(cmdZeroChannel.getData());
			}
			else
			{
				cmdZeroChannel.createSendData(mLoginId, (short) 168, null);
				sendData(cmdZeroChannel.getCommandBuffer());
				if (cmdZeroChannel.waitCmd(RESPONSE_WAIT_TIME) && (cmdZeroChannel.getResult() != 0))
				{
					zeroConfig = new ZeroChannelConfig();
					zeroConfig.parseParam(cmdZeroChannel.getData(), mnChannelCount);
				}
			}
		}
		
		if ((null != zeroConfig) && (zeroConfig.isEnableZeroChannel()))
		{	/*若零通道已启用，设置是否支持辅码流和回放*/
			// Sub-stream support needs support type 2 and a firmware build newer than the
			// threshold that isValidSubStream checks.
			boolean isSubStream = (nSupportType == 2);
			isSubStream = isSubStream ? isValidSubStream() : isSubStream;
			zeroConfig.setSupportSubStream(isSubStream);
			zeroConfig.setSupportVod(isSupportVod);	
		}
		
		removeCommand(cmdZeroChannel);

		return zeroConfig;
	}
	
	/**
	 * 判断软件版本是否支持辅码流
	 * @return true: 支持辅码流， false： 不支持辅码流
	 */
	private boolean isValidSubStream()
	{
		boolean bResult = true;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		// Checks for "Build" first and then "build", and takes the text 5 characters after the
		// match, which is the length of that word. For example "... Build 12345" gives "12345".
		int nIndex = mSoftVersion.indexOf("Build");
		if (-1 == nIndex)
		{
			nIndex = mSoftVersion.indexOf("build");
		}
		if (nIndex >= 0)
		{
			String sVersionTime = mSoftVersion.substring(nIndex+5, mSoftVersion.length()).trim();
			try
			{
				String sStandardTime = "20151116";
				// A suffix that parses to a number at or below the threshold turns support off.
				// Text that does not parse, or a version with no build marker, leaves the result
				// true.
				if(Integer.parseInt(sVersionTime) <= Integer.parseInt(sStandardTime))
				{/*20151116 及之前的版本不支持零通道辅码流*/
					bResult = false;
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return bResult;
	}

	/**
	 * 设置零通道文件参数（目前只支持设置文件的帧率和码率）
	 * @param nFileIndex: 零通道文件下标
	 * @param nFrameRate: 帧率（-1，不设置）
	 * @param nBitRate: 码率（-1，不设置）
	 * @return 0：设置成功；其他：错误码
	 */
	public int setZeroChannelVideoParam(int nFileIndex, int nFrameRate, int nBitRate)
	{
		int nResult = 0;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return -23;
		}
		// When neither value is to change, this returns success without sending anything.
		if ((-1 == nFrameRate && -1 == nBitRate))
		{
			return 0;
		}
		
		// The newer layout (commands 261/262) is tried first; any non-zero result falls back to
		// the older layout (commands 168/169).
		nResult = setZeroChannelVideoParamV2((byte) nFileIndex, (short) nFrameRate, nBitRate);
		if(0!=nResult)
			nResult = setZeroChannelVideoParamV1((byte) nFileIndex, (short) nFrameRate, nBitRate);
		
		return nResult;
	}
	
	/**
	 * 设置设备当前时间
	 * @param nTime: utc时间，单位 ms
	 * @return 0：设置成功；其他：错误码
	 */
	public int setHostTime(long nTime)
	{
		// The payload is six little-endian ints: year, month, day, hour, minute and second, taken
		// in the default time zone.
		byte[] cmd = new byte[24];
		ByteBuffer buf = ByteBuffer.wrap(cmd);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(nTime);
		buf.putInt(cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so 1 is added; a January timestamp sends month 1.
		buf.putInt(cal.get(Calendar.MONTH) + 1);
		buf.putInt(cal.get(Calendar.DAY_OF_MONTH));
		buf.putInt(cal.get(Calendar.HOUR_OF_DAY));
		buf.putInt(cal.get(Calendar.MINUTE));
		buf.putInt(cal.get(Calendar.SECOND));
		
		NetCommand command = new NetCommand();
		command.createSendData(mLoginId, (short) 55, cmd);
		addCommand(command);
		int result = -10;
		sendData(command.getCommandBuffer());
		if (command.waitCmd(RESPONSE_WAIT_TIME))
		{
			if (command.getResult() != 0)
			{
				result = 0;
			}
			else
			{
				result = command.getErrorCode();
			}
		}
		
		removeCommand(command);
		return result;
	}
	
	/**
	 * 查询指定月份各日期的录像状态
	 * @param nChannelId 通道号，0----N
	 * @param nYear 查询年（2000-2099）
	 * @param nMonth 查询月份: 1-12
	 * @param byType 查询码流：0：主码流；1：辅码流
	 * @param nRecordType 查询的文件类型
	 * @return 该月内的每个日期的录像状态。0--无录像
	 */
	public byte[] queryRecordDayInMonth(int nChannelId, int nYear, int nMonth, int byType, int nRecordType)
	{
		// Stays all zeros if the request times out, so a timeout looks the same as a month with no
		// recordings.
		byte[] info = new byte[31];
		byte[] cmdClassify = new byte[36];
		// Of the 36 payload bytes only the first 5 are set; the year is sent as its offset from
		// 2000, so the documented 2000–2099 range fits in one byte.
		cmdClassify[0] = (byte) nChannelId;
		cmdClassify[1] = (byte) nRecordType;
		cmdClassify[2] = (byte) (nYear - 2000);
		cmdClassify[3] = (byte) nMonth;
		cmdClassify[4] = (byte) byType;

		NetCommand cmd = new NetCommand();
		cmd.createSendData(mLoginId, (short) 71, cmdClassify);
		addCommand(cmd);
		sendData(cmd.getCommandBuffer());
		if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult() != 0)
		{
			// Exactly 31 bytes are copied from the reply, one status byte for each possible day of
			// the month.
			System.arraycopy(cmd.getData(), 0, info, 0, 31);
		}
		removeCommand(cmd);
		return info;
	}


	/**
	 * 查询指定日期的录像，并等待请求回应
	 * @param nChannel: 通道号，0------N
	 * @param nFileType: 要查询的文件类型：按位组合，0xff--查询所有类型的文件
	 * 					RECORD_FILE_TYPE_MANUAL 	= 0x01;	//手动录像文件
	 * 					RECORD_FILE_TYPE_TIMING 	= 0x02;	//定时录像文件
	 * 					RECORD_FILE_TYPE_MOBILE 	= 0x04;	//移动侦测录像文件
	 * 					RECORD_FILE_TYPE_ALARM 		= 0x08;	//告警录像文件
	 * @param startTime: 录像日期
	 * @return 文件列表, null:没有查询到录像文件
	 */
	public List<RecordFileParam> findRecordFile(int nChannel, int nFileType, long startTime) 
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return smsNetCtrl.findRecordFile(nChannel, nFileType, startTime);
		}
		// Accepts nChannel equal to mnChannelCount, matching the extra slot in the preview and
		// playback arrays.
		if (!(nChannel >= 0 && nChannel <= mnChannelCount) || !isDeviceOnline())
		{
			return null;
		}
		// The lock is released after the loop, so every return after this point goes through the
		// unlock.
		mFindFileLock.lock();
		
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTimeInMillis(startTime);
		
		Calendar calEnd = Calendar.getInstance();
		// The end time is 23:59:59 on the start time's calendar day, so the search covers from the
		// given moment to the end of that day.
		calEnd.set(calBegin.get(Calendar.YEAR), calBegin.get(Calendar.MONTH), calBegin.get(Calendar.DATE), 23, 59, 59);
		
		int nBeginTime = NetDataTypeTransform.calendar2Int(calBegin);
		int nEndTime = NetDataTypeTransform.calendar2Int(calEnd);

		List<RecordFileParam> fileList = null;
		// Payload layout: channel byte, type byte, begin and end times as little-endian ints, then
		// a start index short at offset 10 and a page size short at offset 12.
		byte[] cmdQueryRecord = new byte[14];
		ByteBuffer buf = ByteBuffer.wrap(cmdQueryRecord);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) nChannel);
		buf.put((byte) nFileType);
		buf.putInt(nBeginTime);
		buf.putInt(nEndTime);

		NetCommand cmd = new NetCommand();
		addCommand(cmd);
				
		short nCurIndex = 0;	/*当前查询到了第几条文件 */
		// Requests pages of at most 100 entries. Each reply holds a 4-byte total and then 16-byte
		// records. With a total of 250, requests start at 0, 100 and 200, get 100, 100 and 50
		// records, and stop once nCurIndex reaches 250.
		while (true)
		{
			// The absolute putShort calls overwrite only the paging fields, so the channel, type
			// and times set above are reused for every page.
			buf.putShort(10, nCurIndex);
			buf.putShort(12, (short) 100);	/*每次最多查询 100 条*/
			cmd.createSendData(mLoginId, (short) 69, cmdQueryRecord);
			sendData(cmd.getCommandBuffer());

			if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult() != 0)
			{
				if (fileList == null)
				{
					fileList = new ArrayList<RecordFileParam>();
				}
				byte[] info = cmd.getData();
				ByteBuffer bufResult = ByteBuffer.wrap(info);
				bufResult.order(ByteOrder.LITTLE_ENDIAN);

				int nTotalCount = bufResult.getInt(); 	/*返回的文件总条数 */
				int nCount = ((nTotalCount - nCurIndex) > 100) ? 
						100 : (nTotalCount-nCurIndex);/*实际返回的文件总数*/
				nCurIndex += nCount;
				for (int i = 0; i < nCount; i++)
				{
					RecordFileParam fileResult = new RecordFileParam(info,
							4 + i * 16);
					fileList.add(fileResult);
				}

				// A total of 0 ends at once with an empty list, while a first page with no reply
				// returns null; callers can tell these two apart.
				if (nCurIndex >= nTotalCount)
				{
					StringBuilder buildString = new StringBuilder(mSerialNo);
					buildString.append(" - channel ").append(nChannel);
					buildString.append(" 查询到的文件总数为：").append(nTotalCount);
					Log.d(TAG, buildString.toString());
					break;
				}
			}
			else
			{	/*若查询超时 */
				// A page with no reply ends the loop and returns the records gathered so far.
				break;
			}
		}
		removeCommand(cmd);
		mFindFileLock.unlock();
		return fileList;
	}
	@Deprecated
	public List<RecordFileParam> findRecordFile(int nChannel, int nFileType, Calendar startTime) 
	{
		// Same paging query as the long overload, except that the channel must be below
		// mnChannelCount and the caller's Calendar is used directly as the start.
		if (!(nChannel >= 0 && nChannel < mnChannelCount) || !isDeviceOnline())
		{
			return null;
		}
		mFindFileLock.lock();
		Calendar calBegin = startTime;
		Calendar calEnd = Calendar.getInstance();
		calEnd.set(calBegin.get(Calendar.YEAR), calBegin.get(Calendar.MONTH), calBegin.get(Calendar.DATE), 23, 59, 59);
		
		int nBeginTime = NetDataTypeTransform.calendar2Int(calBegin);
		int nEndTime = NetDataTypeTransform.calendar2Int(calEnd);

		List<RecordFileParam> fileList = null;
		byte[] cmdQueryRecord = new byte[14];
		ByteBuffer buf = ByteBuffer.wrap(cmdQueryRecord);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) nChannel);
		buf.put((byte) nFileType);
		buf.putInt(nBeginTime);
		buf.putInt(nEndTime);

		NetCommand cmd = new NetCommand();
		addCommand(cmd);
				
		short nCurIndex = 0;	/*当前查询到了第几条文件 */
		while (true)
		{
			buf.putShort(10, nCurIndex);
			buf.putShort(12, (short) 100);	/*每次最多查询 100 条*/
			cmd.createSendData(mLoginId, (short) 69, cmdQueryRecord);
			sendData(cmd.getCommandBuffer());

			if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult() != 0)
			{
				if (fileList == null)
				{
					fileList = new ArrayList<RecordFileParam>();
				}
				byte[] info = cmd.getData();
				ByteBuffer bufResult = ByteBuffer.wrap(info);
				bufResult.order(ByteOrder.LITTLE_ENDIAN);

				int nTotalCount = bufResult.getInt(); 	/*返回的文件总条数 */
				int nCount = ((nTotalCount - nCurIndex) > 100) ? 
						100 : (nTotalCount-nCurIndex);/*实际返回的文件总数*/
				nCurIndex += nCount;
				for (int i = 0; i < nCount; i++)
				{
					RecordFileParam fileResult = new RecordFileParam(info,
							4 + i * 16);
					fileList.add(fileResult);
				}

				if (nCurIndex >= nTotalCount)
				{
					StringBuilder buildString = new StringBuilder(mSerialNo);
					buildString.append(" - channel ").append(nChannel);
					buildString.append(" 查询到的文件总数为：").append(nTotalCount);
					Log.d(TAG, buildString.toString());
					break;
				}
			}
			else
			{	/*若查询超时 */
				break;
			}
		}
		removeCommand(cmd);
		mFindFileLock.unlock();
		return fileList;
	}

	/**
	 * 设置通道视频参数
	 * @param nChannel: 通道
	 * @param streamType: 码流类型：0：主码流；1：辅码流
	 * @param frame: 帧率
	 * @param bitRate: 码率
	 * @param audio: 音频设置
	 * 	 哪个参数需要改变，则设置为正常值，不需要改变的参数传入-1
	 * @return true: 设置成功； false：设置失败
	 */
	public boolean setVideoParam(int nChannel, int streamType, int frame, int bitRate, int audio)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = false;
		if (!isDeviceOnline()) 
		{
			return bResult;
		}
		mVideoParamLock.lock();	/*防止频繁点击修改视频参数，导致一些冲突*/
		try {
			// Each device type has its own payload layout and command pair; an unknown type leaves
			// the result false.
			switch (mDeviceType) {
			case DEV_TYPE_DVR:
				bResult = setDVRVideoParam(nChannel, streamType, frame, bitRate, (byte)audio);
				break;
			case DEV_TYPE_NVR:	
				bResult = setNVRVideoParam(nChannel, streamType, frame, bitRate, (byte)audio);
				break;
			case DEV_TYPE_IPC:
				bResult = setIPCVideoParam(streamType, frame, bitRate, (byte)audio);
				break;
			default:
				break;
			}	
		} finally {
			mVideoParamLock.unlock();
		}
		
		return bResult;
	}

	/**
	 * 获取图像属性信息
	 * @param channel: 通道号
	 * @param param: 图像属性参数
	 * @return 错误码：0 -- 成功
	 */
	public int getVideoImageParam(int channel, VideoParam param)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return -23;
		}
		int result = -17;
		// Accepts channel indices 0 to mnChannelCount inclusive, so the extra slot can be queried;
		// with no param the result is -17.
		if (channel < 0 || channel > mnChannelCount || param == null)
		{
			return result;
		}
		byte[] cmdData = { (byte) channel };
		NetCommand cmdGetParam = new NetCommand();
		cmdGetParam.createSendData(mLoginId, (short) 4, cmdData);
		addCommand(cmdGetParam);
		sendData(cmdGetParam.getCommandBuffer());
		
		// -10 means no reply within RESPONSE_WAIT_TIME, 0 means param was filled, and other values
		// are the device's error code.
		result = -10;
		if (cmdGetParam.waitCmd(RESPONSE_WAIT_TIME))
		{
			if (cmdGetParam.getResult() != 0)
			{
				result = 0;
				param.setParamData(cmdGetParam.getData(), mDeviceType); /*设置图像参数*/
			}
			else
			{
				result = cmdGetParam.getErrorCode();
			}
		}
		removeCommand(cmdGetParam);
		return result;
	}
	
	/**
	 * 设置图像属性信息
	 * @param channel: 通道号
	 * @param param: 图像属性参数
	 * @return 错误码：0 -- 成功
	 */
	public int setVideoImageParam(int channel, VideoParam param)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return -23;
		}
		int result = -17;
		
		if (channel < 0 || channel > mnChannelCount || param == null)
		{
			return result;
		}

		// The payload comes entirely from param; if it returns null, nothing is sent and -17 is
		// returned.
		byte[] cmdData = param.getParamData();
		if (null != cmdData)
		{
			NetCommand cmdSetParam = new NetCommand();
			cmdSetParam.createSendData(mLoginId, (short) 5, cmdData);
			addCommand(cmdSetParam);
			sendData(cmdSetParam.getCommandBuffer());
			result = -10;
			if (cmdSetParam.waitCmd(RESPONSE_WAIT_TIME))
			{
				if (cmdSetParam.getResult() != 0)
				{
					result = 0;
				}
				else
				{
					result = cmdSetParam.getErrorCode();
				}
			}
			removeCommand(cmdSetParam);
		}
		return result;
	}
	
	/**
	 * 设置语音编码类型
	 * @param type: AUDIO_ENCODE_TYPE_G711，AUDIO_ENCODE_TYPE_G722
	 * @return true: 设置成功
	 */
	public boolean setVoiceEncodeType(byte type)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = false;
		// DVRs are skipped and always get false; other device types send command 222.
		if (mDeviceType != NetParamDef.DeviceType.DEV_TYPE_DVR)
		{	/*若不是DVR就修改*/

			NetCommand cmdVoice = new NetCommand();
			byte[] cmdData = new byte[1];
			cmdData[0] = type;
			cmdVoice.createSendData(mLoginId, (short) 222, cmdData);
			addCommand(cmdVoice);
			sendData(cmdVoice.getCommandBuffer());
			if (cmdVoice.waitCmd(RESPONSE_WAIT_TIME))
			{
				if (cmdVoice.getResult() != 0)
				{
					bResult = true;
				}
			}
			removeCommand(cmdVoice);
		}
		return bResult;
	}

	
	/**
	 * 开始语音对讲
	 * @param callback:网络数据回调
	 * @return true：开始成功
	 */
	public boolean startVioceTalkback(BaseNetControl.NetDataCallback callback)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = true;
		
		if (mVoiceTalkback == null)
		{
			mVoiceTalkback = new VoiceNetCtrl();	/*创建语音对讲句柄*/
		}
		// If talkback is already running, no port or connection is opened and the result stays
		// true.
		if (!mVoiceTalkback.isTalking())
		{
			// Only for a tunnelled login: a second tunnel port to the same device ID and remote
			// port is opened for voice, with the same status, add-port and port-status retry
			// pattern as loginVveye.
			if(vveyeLocalPort > 0)
			{	/*VV登陆时，为语音对讲另开一个本地端口*/
				int nStatus = 0;
				for (int i = 0; i < 3; i++) 
				{
					nStatus = T2u.Status();
					if (nStatus == 1)
						break;
					try 
					{
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		
				if (1 == nStatus) 
				{
					String strHostIp = "127.0.0.1";
					for (int i = 0; i < 3; i++) 
					{
						mVoiceVveyePort = T2u.AddPortV3(mVveyeId, "", strHostIp,
								(char) vveyeRemotePort, (char) 0);
						if (mVoiceVveyePort > 0) 
						{
							break;
						}
						try 
						{
							Thread.sleep(100);
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
		
					if (mVoiceVveyePort > 0) 
					{
						// Waits up to 10 seconds for the voice port. If it never reaches status 1,
						// the port is deleted and 0 makes talkback use the main port.
						for (int i = 0; i < 10; i++) 
						{
							nStatus = T2u.PortStatus((char) mVoiceVveyePort);
							if (1 == nStatus) 
							{
								break;
							}
							try 
							{
								Thread.sleep(1000);
							} catch (InterruptedException e) 
							{
								Thread.currentThread().interrupt();
								break;
							}
						}
		
						if (1 != nStatus) 
						{
							T2u.DelPort((char) mVoiceVveyePort);
							mVoiceVveyePort = 0;
						}
					}
				}
				Log.e(TAG, "voice talk back port: " + mVoiceVveyePort);
			}
			
			// Uses the voice tunnel port when one is open; otherwise mnHostPort, which after a
			// tunnelled login is the main tunnel's local port.
			int nErrorCode = mVoiceTalkback.play(mHostAddress, (mVoiceVveyePort!=0) ? mVoiceVveyePort : mnHostPort, mLoginId, callback);
			if (nErrorCode != 0)
			{
				bResult = false;
			}
			// If play fails, the extra voice port is removed so it does not stay open without a
			// talkback session.
			if (!bResult && mVoiceVveyePort > 0)
			{
				T2u.DelPort((char) mVoiceVveyePort);
				mVoiceVveyePort = 0;
			}
		}
		return bResult;
	}

	/**
	 * 发送语音到设备 
	 * @param buffer: 语音数据
	 * @return true：发送成功
	 */
	public boolean sendVoiceData(byte[] buffer)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = false;
		// True means the buffer was handed to the voice controller, not that the device received
		// it.
		if (mVoiceTalkback != null && buffer != null)
		{
			mVoiceTalkback.sendData(buffer);
			bResult = true;
		}
		return bResult;
	}

	/**
	 * 停止语音对讲
	 */
	public void stopVoiceTalkback()
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return;
		}
		if (mVoiceTalkback != null && mVoiceTalkback.isTalking())
		{	/*如果不为空并且正在语音对讲*/
			NetCommand cmdStopVoice = new NetCommand();
			// Command 28 is sent without being registered and without waiting for a reply; the
			// local controller is then stopped whatever the device does.
			cmdStopVoice.createSendData(mLoginId, (short) 28, null);
			sendData(cmdStopVoice.getCommandBuffer());
			mVoiceTalkback.stop();
			if (mVoiceVveyePort > 0)
			{
				T2u.DelPort((char) mVoiceVveyePort);
				mVoiceVveyePort = 0;
			}
		}
	}

	/**
	 * 开始点播图像
	 * @param nChannelIndex: 通道号
	 * @param nStreamType: 码流类型
	 * @param callback: 网络数据回调
	 * @return 错误码
	 */
	@Override
	public int startPreview(int nChannelIndex, int nStreamType, NetDataCallback callback) 
	{
		int nResult;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return smsNetCtrl.startPreview(nChannelIndex, nStreamType,callback);
		}
		
		// The index is checked against the array length, so for multi-channel devices index
		// mnChannelCount is accepted too.
		if (!(nChannelIndex >= 0 && mNetPreview != null && nChannelIndex < mNetPreview.length))
		{
			return -17;
		}
		long beginTime = System.nanoTime();
		if (mNetPreview[nChannelIndex] == null)
		{
			// Preview controllers are created on first use and kept in the array for later calls
			// to the same channel.
			mNetPreview[nChannelIndex] = new PreviewNetCtrl(mDeviceType, nChannelIndex);	/*创建预览控制句柄*/
		}

		// The encryption byte must be set before play so the controller knows the channel's state
		// when the stream starts.
		mNetPreview[nChannelIndex].setEncryptStatus(mEncryptStatus[nChannelIndex]);

		// The controller opens its own connection to the same host and port, sending the login ID
		// so the device can link it to this session.
		nResult = mNetPreview[nChannelIndex].play(mHostAddress, mnHostPort, (byte) nStreamType, mLoginId, callback);
		StringBuilder buildString = new StringBuilder(mSerialNo);
		buildString.append(" - channel ").append(nChannelIndex);
		buildString.append(" - ").append(nStreamType);
		// nanoTime differences divided by 1,000,000 give milliseconds; 250,000,000 ns logs as 250
		// ms.
		buildString.append(" 开启预览耗时：").append((System.nanoTime() - beginTime) / 1000000);
		buildString.append(" ms");
		Log.d(TAG, buildString.toString());

		return nResult;
	}

	/**
	 * 获取码流解密密钥
	 * @param nChannelIndex: 通道号
	 * @return 解密密钥，null：通道号非法
	 */
	public byte[] getDecryptKey(int nChannelIndex)
	{
		byte[] decryptKey = null;
		// Null when the index is out of range or no preview has been started on that channel.
		if (nChannelIndex >= 0 && mNetPreview != null && nChannelIndex < mNetPreview.length && mNetPreview[nChannelIndex] != null)
		{
			decryptKey = mNetPreview[nChannelIndex].getDecryptKey();
		}
		
		return decryptKey;
	}

	/**
	 * 停止点播图像
	 * @param nChannelIndex: 通道号
	 */
	@Override
	public void stopPreview(int nChannelIndex) 
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			smsNetCtrl.stopPreview(nChannelIndex);
			return;
		}
		if (!(nChannelIndex >= 0 && mNetPreview != null && nChannelIndex < mNetPreview.length))
		{
			return;
		}
		if (mNetPreview[nChannelIndex] != null) 
		{
			// The controller builds the stop payload. Command 3 is sent without waiting, and the
			// controller is stopped whether or not the device answers.
			byte[] cmdData = mNetPreview[nChannelIndex].getStopCmdData();	/*获取停止预览命令*/
			NetCommand cmd = new NetCommand();
			cmd.createSendData(mLoginId, (short) 3, cmdData);
			sendData(cmd.getCommandBuffer());

			mNetPreview[nChannelIndex].stop();
		}
	}

	/**
	 * 开始回放录像文件
	 * @param nChannelIndex: 通道号
	 * @param startTime: 开始时间
	 * @param stopTime: 结束时间
	 * @param callback: 网络数据回调
	 * @return 错误码
	 */
	@Deprecated
	public int startPlayback(int nChannelIndex, Calendar startTime, Calendar stopTime, NetDataCallback callback) 
	{
		int nResult;
		if (!isDeviceOnline()) 
		{
			return -7;
		}
		// Equal start and stop times pass here, because after() is false for equal Calendars.
		if (!(nChannelIndex >= 0 && mNetVod != null && nChannelIndex < mNetVod.length) || startTime.after(stopTime)) 
		{	/*若设置的时间错误*/
			return -17;
		}
		if (mNetVod[nChannelIndex] == null)
		{
			mNetVod[nChannelIndex] = new VodNetCtrl(mDeviceType);	/*创建点播句柄*/
		}
		
		int nStartTime = NetDataTypeTransform.calendar2Int(startTime);
		int nStopTime = NetDataTypeTransform.calendar2Int(stopTime);
		
		nResult = mNetVod[nChannelIndex].play(mHostAddress, mnHostPort, (byte) nChannelIndex, (byte) 0, mLoginId, nStartTime, nStopTime,
				callback);
		// If the first play fails and the controller reports protocol version 2, a PlaybackNetCtrl
		// replaces it in the slot and play is retried once with the same arguments.
		if (nResult != 0)
		{
			if (2 == mNetVod[nChannelIndex].getProtocalVersion())
			{
				mNetVod[nChannelIndex] = new PlaybackNetCtrl(mDeviceType);
				nResult = mNetVod[nChannelIndex].play(mHostAddress, mnHostPort, (byte) nChannelIndex, (byte) 0, mLoginId, nStartTime, nStopTime,
						callback);
			}
		}
		return nResult;
	}
	
	public int startPlayback(int nChannelIndex, long startTime, long stopTime , NetDataCallback callback) 
	{
		int nResult;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return smsNetCtrl.startPlayback(nChannelIndex, startTime, stopTime, callback);
		}
		if (!isDeviceOnline()) 
		{
			return -7;
		}
		// Here stopTime must be strictly later than startTime.
		if (!(nChannelIndex >= 0 && mNetVod != null && nChannelIndex < mNetVod.length) || stopTime <= startTime) 
		{	/*若设置的时间错误*/
			return -17;
		}
		if (mNetVod[nChannelIndex] == null)
		{
			mNetVod[nChannelIndex] = new VodNetCtrl(mDeviceType);	/*创建点播句柄*/
		}
		
		// Millisecond timestamps are turned into Calendars in the default time zone, so
		// calendar2Int encodes local time.
		Calendar startTimeTemp = Calendar.getInstance();
		startTimeTemp.setTimeInMillis(startTime);		
		int nStartTime = NetDataTypeTransform.calendar2Int(startTimeTemp);
		
		Calendar stopTimeTemp = Calendar.getInstance();
		stopTimeTemp.setTimeInMillis(stopTime);
		int nStopTime = NetDataTypeTransform.calendar2Int(stopTimeTemp);
		
		nResult = mNetVod[nChannelIndex].play(mHostAddress, mnHostPort, (byte) nChannelIndex, (byte) 0, mLoginId, nStartTime, nStopTime,
				callback);
		// Same version-2 fallback as the Calendar overload: the slot's controller is replaced and
		// play is tried once more.
		if (nResult != 0)
		{
			if (2 == mNetVod[nChannelIndex].getProtocalVersion())
			{
				mNetVod[nChannelIndex] = new PlaybackNetCtrl(mDeviceType);
				nResult = mNetVod[nChannelIndex].play(mHostAddress, mnHostPort, (byte) nChannelIndex, (byte) 0, mLoginId, nStartTime, nStopTime,
						callback);
			}
		}
		return nResult;
		
	}

	/**
	 * 获取回放数据
	 * @param nChannelIndex: 通道号
	 * @param count: 帧数
	 * @return true: 获取成功， false：获取失败
	 */
	public boolean getPlaybackData(int nChannelIndex, int count)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = false;
		if (nChannelIndex >= 0 && mNetVod != null && nChannelIndex < mNetVod.length && mNetVod[nChannelIndex] != null)
		{ /* 获取指定数据 */
			// Asks the existing playback controller for more data; true only means a controller
			// existed, not that data arrived.
			mNetVod[nChannelIndex].requestData(1, 0, count, 0);
			bResult = true;
		}
		return bResult;
	}

	/**
	 * 停止回放
	 * @param nChannelIndex: 通道号
	 */
	public void stopPlayback(int nChannelIndex) 
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			smsNetCtrl.stopPlayback(nChannelIndex);
			return;
		}
		if (!(nChannelIndex >= 0 && mNetVod != null && nChannelIndex < mNetVod.length))
		{
			return;
		}

		if (mNetVod[nChannelIndex] != null) 
		{
			// Command 79 is sent only when the controller supplies stop data; the local stop
			// always follows.
			byte[] data = mNetVod[nChannelIndex].getStopData();
			if (data != null) 
			{
				NetCommand cmd = new NetCommand();
				cmd.createSendData(mLoginId, (short) 79, data);
				sendData(cmd.getCommandBuffer());
			}
			mNetVod[nChannelIndex].stop();
		}
	}

	/**
	 * 控制回放（暂停，继续）
	 * @param nChannelIndex: 通道号
	 * @param nControlType: 0：继续播放；1：暂停
	 * @return true：操作成功；false：操作失败
	 */
	public boolean controlPlayback(int nChannelIndex, int nControlType)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = false;
		// Unlike startPlayback, the index must be below mnChannelCount, so the extra slot cannot
		// be paused or resumed.
		if (nChannelIndex < 0 || nChannelIndex >= mnChannelCount || mNetVod == null || mNetVod[nChannelIndex] == null)
		{
			return bResult;
		}
		switch (nControlType)
		{
		case 0: /*播放 */
			// With protocol version 1 the controller fills an 8-byte payload that is sent as
			// command 76; with other versions the controller is called with null and handles the
			// change itself.
			if (1 == mNetVod[nChannelIndex].getProtocalVersion())
			{
				byte[] data = new byte[8];
				bResult = mNetVod[nChannelIndex].replay(data);
				if (bResult)
				{
					NetCommand cmd = new NetCommand();
					cmd.createSendData(mLoginId, (short) 76, data);
					sendData(cmd.getCommandBuffer());
				}
			}
			else
			{
				bResult = mNetVod[nChannelIndex].replay(null);
			}
			break;
		case 1: /*暂停 */
			if (1 == mNetVod[nChannelIndex].getProtocalVersion())
			{
				byte[] data = new byte[8];
				bResult = mNetVod[nChannelIndex].pause(data);
				if (bResult)
				{
					NetCommand cmd = new NetCommand();
					cmd.createSendData(mLoginId, (short) 76, data);
					sendData(cmd.getCommandBuffer());
				}
			}
			else
			{
				bResult = mNetVod[nChannelIndex].pause(null);
			}
			break;
		default:
			break;
		}
		return bResult;
	}

	/**
	 * 控制云台方向
	 * @param nChannelIndex: 通道号
	 * @param action: 云台操作类型
	 * @param nSpeed: 云台速度
	 * @param nPreset: 云台预置点
	 * @return true: 动作发送成功， false：动作发送失败
	 */
	@Override
	public boolean controlPTZ(int nChannelIndex, NetParamDef.PTZAction action, int nSpeed, int nPreset) 
	{
		boolean bResult;
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			bResult = smsNetCtrl.controlPTZ(nChannelIndex, action, nSpeed, nPreset);
		}
		else{
			// 17 little-endian bytes: channel, action value, a zero int, preset and speed. Command
			// 7 is sent without waiting, so the result is always true.
			byte[] cmdData = new byte[17];
			ByteBuffer buffer = ByteBuffer.wrap(cmdData);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put((byte) nChannelIndex);
			buffer.putInt(action.getValue());
			buffer.putInt(0);
			buffer.putInt(nPreset);
			buffer.putInt(nSpeed);
			NetCommand cmd = new NetCommand();
			cmd.createSendData(mLoginId, (short) 7, cmdData);
			sendData(cmd.getCommandBuffer());
			bResult = true;
		}
		return bResult;
	}

	/**
	 * 下载录像
	 * @param nChannelIndex: 通道号
	 * @param nStreamType: 下载类型
	 * @param startTime: UTC时间 (毫秒)，下载开始时间。
	 * @param stopTime: UTC时间 (毫秒)，下载结束时间。
	 * @param callback: 回调：@see BackupCallback
	 * @return 错误码，0：成功
	 */
	public int downloadFileByTime(int nChannelIndex, int nStreamType, long startTime, long stopTime, BackupNetCtrl.BackupCallback callback)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return -23;
		}
		int nResult;
		// The channel must be below mnChannelCount and the start strictly before the stop;
		// otherwise -17.
		if(nChannelIndex < 0 ||nChannelIndex >=mnChannelCount||startTime >= stopTime){
			nResult = -17;
		} else {
			
			// Download controllers are created on first use per channel and reused, so the status
			// getters below read the same object.
			if (mBackupArray[nChannelIndex] == null)
			{
				mBackupArray[nChannelIndex] = new BackupNetCtrl();
			}

			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(startTime);
			int nTimeBegin = NetDataTypeTransform.calendar2Int(startCal);
			
			Calendar stopCal = Calendar.getInstance();
			stopCal.setTimeInMillis(stopTime);
			int nTimeEnd = NetDataTypeTransform.calendar2Int(stopCal);
	
			// Times are sent as calendar2Int values in the default time zone; the controller opens
			// its own connection with the login ID.
			nResult = mBackupArray[nChannelIndex].downloadFile(mHostAddress, mnHostPort, mLoginId, (byte) nChannelIndex,(byte) nStreamType, nTimeBegin, nTimeEnd, callback);
	

		}
		return nResult;
	}

	/**
	 * 停止下载录像
	 * @param nChannelIndex: 通道号
	 */
	public void stopDownload(int nChannelIndex) 
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return;
		}
		// Channels with no download controller, or indices out of range, are ignored without
		// error.
		if (nChannelIndex >= 0 && nChannelIndex < mnChannelCount && mBackupArray[nChannelIndex] != null)
		{	/*若通道号在范围内*/
			mBackupArray[nChannelIndex].stopDownload();
		}
	}
	
	/**
	 * 查询是否正在下载
	 * @param nChannelIndex: 通道号
	 * @return 是否正在下载
	 */
	public boolean isDownloading(int nChannelIndex)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return false;
		}
		boolean bResult = false;
		if (nChannelIndex >= 0 && nChannelIndex < mnChannelCount && mBackupArray[nChannelIndex] != null)
		{ /*若通道号在范围内*/
			bResult = mBackupArray[nChannelIndex].isDownloading();
		}
		return bResult;
	}

	/**
	 * 查询下载录像总大小
	 * @param nChannelIndex：通道号
	 * @return 录像文件的总大小
	 */
	public int getDownloadFileSize(int nChannelIndex)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return 0;
		}
		int nResult = 0;
		if (nChannelIndex >= 0 && nChannelIndex < mnChannelCount && mBackupArray[nChannelIndex] != null)
		{
			nResult = mBackupArray[nChannelIndex].getFileTotalSize();
		}
		return nResult;
	}

	/**
	 * 查询下载进度
	 * @param nChannelIndex：通道号
	 * @return 下载进度
	 */
	public float getDownloadProgress(int nChannelIndex)
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return 0;
		}
		float nResult = 0;
		if (nChannelIndex >= 0 && nChannelIndex < mnChannelCount && mBackupArray[nChannelIndex] != null)
		{
			nResult = mBackupArray[nChannelIndex].getDownloadProgress();
		}
		return nResult;
	}

	
	
	/**
	 * 发送刷新 Flash 指令
	 */
	public void refreshFlash() 
	{
		if(mLoginType == LoginType.LOGIN_TYPE_SMS){
			return;
		}
		// Command 65 is sent without registering or waiting, so its outcome cannot be seen here.
		NetCommand cmdRefresh = new NetCommand();
		cmdRefresh.createSendData(mLoginId, (short) 65, null);
		sendData(cmdRefresh.getCommandBuffer());
	}

//--------------------------私有函数--------------------------
	/**
	 * 获取MD5加密密钥
	 * @return 加密密钥 -- 成功; null -- 失败
	 */
	private byte[] getMD5Code() 
	{
		byte[] reponse = null;
		// Uses a short-lived connection of its own; it is closed below before login opens the real
		// one.
		if (createTCPConnect(mHostAddress, mnHostPort))
		{
			NetCommand cmdGetMD5 = new NetCommand();
			cmdGetMD5.createSendData(mLoginId, (short) 64, null);
			addCommand(cmdGetMD5);
			byte[] cmdHead = cmdGetMD5.getCommandBuffer();
			// Only this request overwrites header bytes 14 and 15, setting them to 1 and 0 after
			// createSendData has built the buffer.
			cmdHead[14] = 1;
			cmdHead[15] = 0;
			sendData(cmdHead);
			if (cmdGetMD5.waitCmd(RESPONSE_WAIT_TIME))
			{
				if (cmdGetMD5.getResult() != 0)
				{
					reponse = cmdGetMD5.getData();
				}
			}
			removeCommand(cmdGetMD5);
			// The connection is closed whether or not a key arrived, so login always starts from a
			// new connection.
			closeConnect();	/*获取MD5码后断开连接*/
		}
		return reponse;
	}

	/**
	 * 加密MD5加密密钥，并将其打包成发送的登陆数据
	 * @param strName: 用户名
	 * @param strPassword: 密码
	 * @param MD5Code: MD5密钥
	 * @return 登陆数据命令
	 */
	private byte[] encodeAndCreateLoginData(String strName, String strPassword, byte MD5Code) 
	{
		// MD5enc hashes the password bytes with the one-byte key into byHash, and only that
		// 16-byte hash is placed in the payload.
		byte[] byHash = new byte[16];
		HBMD5Encode encode = new HBMD5Encode();
		byte[] byPassword = strPassword.getBytes();
		encode.MD5enc(MD5Code, byPassword, byPassword.length, byHash);

		// Layout: name bytes from offset 0, the hash at 32, the name length at 48 and the value 16
		// at 52. Name "admin" fills bytes 0 to 4 and sets byte 48 to 5.
		byte[] loginData = new byte[56];
		byte[] byName = strName.getBytes();
		// Cannot overflow the 32-byte name area, because login requires a name shorter than
		// NAME_MAX_LENGTH bytes.
		System.arraycopy(byName, 0, loginData, 0, byName.length);
		System.arraycopy(byHash, 0, loginData, 32, 16);
		loginData[48] = (byte) byName.length;
		loginData[52] = 16;
		return loginData;
	}

	/**
	 * 解析登陆设备后的信息
	 * @param Info：登陆设备后返回的信息
	 */
	private void parseLoginResponseInfo(byte[] Info) 
	{
		// A missing or short reply leaves zero channels, UTF-8 and an empty name array instead of
		// throwing.
		if (Info == null || Info.length < 54)
		{
			mnChannelCount = 0;
			mEncodeType = "UTF-8";
			mChannelName = new String[0];
			return;
		}
		/*解析通道数 */
		mnChannelCount = Math.max(Info[52], 0);
		// Byte 52 is a signed Java byte, and max with 0 turns values above 127 into 0 channels.
		// Only the value 1 in byte 53 selects GB2312.
		mEncodeType = Info[53] == 1 ? "GB2312" : "UTF-8";

		// The existing array is reused when its size already matches, so getAllChannelName callers
		// that keep a reference see the new names.
		if (mChannelName == null || mChannelName.length != mnChannelCount)
		{
			mChannelName = new String[mnChannelCount];
		}
		
		// Channel names sit in 32-byte slots from offset 86; with 2 channels they use bytes 86–117
		// and 118–149.
		int nPos = 86;
		/*解析通道名称 */
		for (byte i = 0; i < mnChannelCount; i++)
		{
			int nValidCounts = 0;
			// A slot that runs past the end of the reply gets an empty name, so a 130-byte reply
			// gives the second of two channels "".
			if (nPos + 32 <= Info.length)
			{
				nValidCounts = NetDataTypeTransform
						.getValidCharacterCounts(Info, nPos, 32);
			}
			if (nValidCounts == 0)
			{
				mChannelName[i] = "";
			}
			else
			{
				try
				{
					mChannelName[i] = new String(Info, nPos, nValidCounts,
							mEncodeType);
				}
				catch (UnsupportedEncodingException e)
				{
					mChannelName[i] = "";
					Log.w(TAG, "parse channel name error: UnsupportedEncodingException");
				}
			}
			nPos += 32;
		}
	}

	/**
	 * 解析设备类型
	 * @param Info
	 */
	private void parseDeviceType(byte[] Info) 
	{
		// Starts at unknown, so a short reply or an unmatched prefix leaves the type unknown. IPC
		// is set only in login, for single-channel devices.
		mDeviceType = NetParamDef.DeviceType.DEV_TYPE_UNKNOWN;
		if (Info == null || Info.length < 4)
		{
			return;
		}
		// A digit 7, 8 or 9 followed by 'T' marks a DVR; the exact four bytes 'N','V','R','s' mark
		// an NVR.
		if (Info[1] == 'T'
				&& (Info[0] == '7' || Info[0] == '8' || Info[0] == '9'))
		{
			mDeviceType = NetParamDef.DeviceType.DEV_TYPE_DVR;
		}
		else if (Info[0] == 'N' && Info[1] == 'V' && Info[2] == 'R'
				&& Info[3] == 's')
		{
			mDeviceType = NetParamDef.DeviceType.DEV_TYPE_NVR;
		}
	}

	/**
	 * 控制设备名称，根据设备类型
	 * @param sName: 设备名称，null--获取设备名称
	 * @return 设置后的设备名称
	 */
	private String handleDeviceCfg(String sName) 
	{
		String sResult = null;
		if (!isDeviceOnline())
		{
			return sResult;
		}
		// NVRs use commands 198/199 for the device configuration; all other types use 38/39.
		short command = 38;	/*获取设备配置*/
		if (mDeviceType == NetParamDef.DeviceType.DEV_TYPE_NVR)
		{
			command = 198;
		}
		NetCommand cmdHandle = new NetCommand();
		cmdHandle.createSendData(mLoginId, command, null);
		addCommand(cmdHandle);

		sendData(cmdHandle.getCommandBuffer());
		// The write path is read-modify-write: the configuration just read is changed only in the
		// name field and sent back, so other settings keep their values.
		if (cmdHandle.waitCmd(RESPONSE_WAIT_TIME) && cmdHandle.getResult() != 0)
		{
			try
			{
				byte[] cfgData = cmdHandle.getData();
				if (sName == null)
				{
					// The device name is read from bytes 4 to 35 and decoded with the charset
					// chosen at login.
					int nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, 4, 32);
					sResult = new String(cfgData, 4, nValidCount, mEncodeType);

					// Version and model are parsed only while mSoftVersion is empty, so this
					// happens once after login on the first successful read.
					if (mSoftVersion.length() == 0)
					{	/*若还没有版本信息，获取一下 */
						String sVersion = "", sVersion2 = "";
						// DVR and IPC replies hold two 16-byte version parts at 92 and 108 and a
						// 16-byte model at 144.
						if (mDeviceType == NetParamDef.DeviceType.DEV_TYPE_DVR || mDeviceType == NetParamDef.DeviceType.DEV_TYPE_IPC)
						{
							nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, 92, 16);
							sVersion = new String(cfgData, 92, nValidCount, mEncodeType);

							nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, 108, 16);
							sVersion2 = new String(cfgData, 108, nValidCount, mEncodeType);

							nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, 144, 16);
							mDeviceMode = new String(cfgData, 144, nValidCount, mEncodeType);
						}
						else if (mDeviceType == NetParamDef.DeviceType.DEV_TYPE_NVR)
						{
							// NVR replies hold a 64-byte version at 92 and a 32-byte second part
							// at 156; the model is not stored separately.
							nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, 92, 64); /*nvs 的版本号，最长 64 字节*/
							sVersion = new String(cfgData, 92, nValidCount, mEncodeType);

							nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, 156, 32);
							sVersion2 = new String(cfgData, 156, nValidCount, mEncodeType);
							
							// The model is the text before the first space of the first version
							// part; "NVR1 V2.0" gives "NVR1".
							mDeviceMode = sVersion.split(" ")[0];	/*版本号之前为设备型号 */
						}
						// The two parts are joined with no separator; isValidSubStream later looks
						// for the build number in this joined text.
						mSoftVersion = sVersion + sVersion2;
						Log.d(TAG, "设备型号= "+mDeviceMode+", 软件版本= "+mSoftVersion);
					}
				}
				else
				{
					// The name is encoded with the login charset and cut or zero-padded to exactly
					// 32 bytes, so a longer name is stored truncated while the full string is
					// returned.
					byte[] nameSrc = sName.getBytes(mEncodeType);
					byte[] byName = new byte[32];
					System.arraycopy(nameSrc, 0, byName, 0, (nameSrc.length<32)?nameSrc.length:32);
					System.arraycopy(byName, 0, cfgData, 4, byName.length);
					
					if (mDeviceType == NetParamDef.DeviceType.DEV_TYPE_NVR)
					{
						command = 199;
					}
					else
					{
						command = 39;
					}

					// The same command object is reused for the write, so it stays registered to
					// get the write reply.
					cmdHandle.createSendData(mLoginId, command, cfgData);
					sendData(cmdHandle.getCommandBuffer());

					if (cmdHandle.waitCmd(RESPONSE_WAIT_TIME) && cmdHandle.getResult() != 0)
					{
						sResult = sName;
					}
				}
			} 
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		removeCommand(cmdHandle);

		return sResult;
	}

	/**
	 * 处理通道名称
	 * @param nChannelIndex: 通道号
	 * @param sName： 通道名称，null--获取通道名称，非空：设置通道名称
	 * @return 是否处理成功
	 */
	private boolean handleChannelName(int nChannelIndex, String sName) 
	{
		boolean bResult = false;
		if (!isDeviceOnline())
		{
			return bResult;
		}
		// NVRs use commands 210/211 for the channel configuration; other types use 42/43. The
		// payload is the channel index byte.
		short command = 42;	/*获取通道配置*/
		if (NetParamDef.DeviceType.DEV_TYPE_NVR == mDeviceType)
		{
			command = 210;
		}

		NetCommand cmdHandle = new NetCommand();
		byte[] cmdData = new byte[1];
		cmdData[0] = (byte) nChannelIndex;
		cmdHandle.createSendData(mLoginId, command, cmdData);
		addCommand(cmdHandle);
		sendData(cmdHandle.getCommandBuffer());

		if (cmdHandle.waitCmd(RESPONSE_WAIT_TIME) && cmdHandle.getResult() != 0)
		{
			try
			{
				// The name starts at offset 4 in NVR replies and at offset 5 for other types, and
				// spans NAME_MAX_LENGTH bytes.
				byte[] cfgData = cmdHandle.getData();
				//通道名称在平台返回信息中的偏移
				int nPos = (NetParamDef.DeviceType.DEV_TYPE_NVR == mDeviceType) ? 4 : 5;
				if (sName == null)
				{	/*传入的通道名称为空，获取通道名称*/
					// The read path also updates the cached mChannelName entry, so
					// getAllChannelName reflects it.
					int nValidCount = NetDataTypeTransform.getValidCharacterCounts(cfgData, nPos, NAME_MAX_LENGTH);
					String sResult = new String(cfgData, nPos, nValidCount, mEncodeType);
					mChannelName[nChannelIndex] = sResult;
					bResult = true;
				}
				else
				{	/*传入的通道名称非空，设置通道名称*/
					// As in handleDeviceCfg, the name is cut or zero-padded to NAME_MAX_LENGTH
					// bytes and written over the fetched configuration before it is sent back.
					byte[] nameSrc = sName.getBytes(mEncodeType);
					byte[] byName = new byte[NAME_MAX_LENGTH];
					System.arraycopy(nameSrc, 0, byName, 0, (nameSrc.length<NAME_MAX_LENGTH) ? nameSrc.length : NAME_MAX_LENGTH);
					System.arraycopy(byName, 0, cfgData, nPos, byName.length);

					if (mDeviceType == NetParamDef.DeviceType.DEV_TYPE_NVR)
					{
						command = 211;
					}
					else
					{
						command = 43;
					}

					cmdHandle.createSendData(mLoginId, command, cfgData);
					sendData(cmdHandle.getCommandBuffer());

					if (cmdHandle.waitCmd(RESPONSE_WAIT_TIME) && cmdHandle.getResult() != 0)
					{
						bResult = true;
						// The cache gets the caller's full string only after the device accepted
						// the write.
						mChannelName[nChannelIndex] = sName;
					}
				}
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		/*移除命令*/
		removeCommand(cmdHandle);
		return bResult;
	}

	/**
	 * 处理设备登陆密码
	 * @param sOldUserName: 登陆用户名
	 * @param sNewPassword： 登陆密码
	 * @return 修改后的密码，失败时为空字符串
	 */
	private String handlePassword(String sOldUserName, String sNewPassword) 
	{
		String sResult = "";
		if (!isDeviceOnline())
		{
			return sResult;
		}

		NetCommand cmdHandle = new NetCommand();
		// Command 56 fetches the user table; UserParameter finds sOldUserName in it.
		cmdHandle.createSendData(mLoginId, (short) 56, null);
		addCommand(cmdHandle);

		sendData(cmdHandle.getCommandBuffer());
		if (cmdHandle.waitCmd(RESPONSE_WAIT_TIME) && cmdHandle.getResult() != 0)
		{ /* 获取设备用户 */
			byte[] userData = cmdHandle.getData();
			UserParameter userParam = new UserParameter(mEncodeType);
			// If the user is not found or setPassword refuses, nothing is written and "" is
			// returned.
			if (userParam.setPassword(userData, sOldUserName, sNewPassword))
			{
				// The userData array given to setPassword is sent back unchanged in shape with
				// command 57, so every other user entry goes back as read.
				cmdHandle.createSendData(mLoginId, (short) 57, userData);
				sendData(cmdHandle.getCommandBuffer());

				if (cmdHandle.waitCmd(RESPONSE_WAIT_TIME) && cmdHandle.getResult() != 0)
				{ /*修改密码后返回 */
					sResult = sNewPassword;
				}
			}
		}
		removeCommand(cmdHandle);

		return sResult;
	}

	/**
	 * 设置DVR视频参数，包括帧率、码率、音频
	 * @param nChannel: 通道号
	 * @param streamType: 码流类型：0：主码流 1：辅码流
	 * @param frame: 帧率
	 * @param bitRate: 码率
	 * @param audio: 音频设置
	 * @return true：设置成功 false：设置失败
	 */
	private boolean setDVRVideoParam(int nChannel, int streamType, int frame, int bitRate, byte audio)
	{
		// The 30-byte request holds the channel, the structure size 30 as an int and the byte
		// 0xff, with the remaining bytes zero.
		byte[] cmdData = new byte[30];
		ByteBuffer buf = ByteBuffer.wrap(cmdData);// head+data
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) nChannel); /* 通道号 */
		buf.putInt(30); /* 结构体的大小 */
		buf.put((byte) 0xff); /* 选择配置文件 */
		NetCommand cmd = new NetCommand();
		cmd.createSendData(mLoginId, (short) 44, cmdData);

		addCommand(cmd);
		sendData(cmd.getCommandBuffer());

		boolean bResult = false; /* 未成功设置视频参数操作 */
		if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult()!= 0)
		{ /* 从设备获取通道视频参数 */
			bResult = true;
			byte[] byVideoParam = cmd.getData();
			buf = ByteBuffer.wrap(byVideoParam);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			boolean bModify = false;
			// Main-stream fields: audio at byte 6, a flag at byte 8 set to 1 whenever the bitrate
			// changes, bitrate int at 10 and frame rate int at 14. The sub-stream uses the same
			// fields 12 bytes later.
			if (streamType == 0)
			{ /*设置主码流 */
				if (audio != -1 && byVideoParam[6] != audio)
				{
					bModify = true;
					byVideoParam[6] = audio;
				}
				// Example: streamType 0, bitRate 1024 and a stored value of 512 set byte 8 to 1
				// and write 1024 at offset 10.
				if (bitRate != -1 && buf.getInt(10) != bitRate)
				{
					bModify = true;
					byVideoParam[8] = 0x01;
					buf.putInt(10, bitRate);
				}
				if (frame != -1 && buf.getInt(14) != frame)
				{
					bModify = true;
					buf.putInt(14, frame);
				}
			}
			else if (1 == streamType)
			{
				// Sub-stream audio sits at byte 18; a stream type other than 0 or 1 changes
				// nothing and returns true without a write.
				if (audio != -1 && byVideoParam[18] != audio)
				{
					bModify = true;
					byVideoParam[18] = audio;
				}
				if (bitRate != -1 && buf.getInt(22) != bitRate)
				{
					bModify = true;
					byVideoParam[20] = 0x01;
					buf.putInt(22, bitRate);
				}
				if (frame != -1 && buf.getInt(26) != frame)
				{
					bModify = true;
					buf.putInt(26, frame);
				}

			}

			// Command 45 is sent only if some field differs, so a call that matches the current
			// settings still returns true.
			if (bModify)
			{ /* 通道视频参数发生了改变 */
				bResult = false;
				cmd.createSendData(mLoginId, (short) 45, byVideoParam);
				sendData(cmd.getCommandBuffer());

				if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult() != 0)
				{
					bResult = true;
				}
			}
		}
		removeCommand(cmd);
		return bResult;
	}

	/**
	 * 设置NVR视频参数，包括帧率、码率、音频
	 * @param nChannel: 通道号
	 * @param streamType: 码流类型：0：主码流 1：辅码流
	 * @param frame: 帧率
	 * @param bitRate: 码率
	 * @param audio: 音频设置
	 * @return true：设置成功；false：设置失败
	 */
	private boolean setNVRVideoParam(int nChannel, int streamType, int frame, int bitRate, byte audio)
	{
		// Command 212 is asked for one channel and stream; the reply is edited in place and sent
		// back with command 213.
		byte[] cmdData = new byte[2];
		cmdData[0] = (byte) nChannel; /* 通道号 */
		cmdData[1] = (byte) streamType; /* 流类型 */

		NetCommand cmd = new NetCommand();
		cmd.createSendData(mLoginId, (short) 212, cmdData);
		addCommand(cmd);
		sendData(cmd.getCommandBuffer());

		boolean bResult = false;
		if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult() != 0)
		{ /* 从设备获取通道视频参数 */
			bResult = true;
			byte[] byVideoParam = cmd.getData();
			boolean bModify = false;
			// Frame rate, bitrate and audio are single bytes at 564, 565 and 566, so values are
			// stored through a byte cast; a bitRate of 300 is stored as 44.
			if (frame != -1 && byVideoParam[564] != frame)
			{ /* 更改了帧率 */
				bModify = true;
				byVideoParam[564] = (byte) frame;
			}
			// Byte 561 is set to 1 together with any bitrate change.
			if (bitRate != -1 && byVideoParam[565] != bitRate)
			{ /* 更改了码率 */
				bModify = true;
				byVideoParam[561] = 1;
				byVideoParam[565] = (byte) bitRate;
			}
			if (audio != -1 && byVideoParam[566] != audio)
			{ /* 更改音频设置 */
				bModify = true;
				byVideoParam[566] = audio;
			}

			// No difference means no write and a true result.
			if (bModify)
			{ /* 通道视频参数发生了改变 */
				bResult = false;
				cmd.createSendData(mLoginId, (short) 213, byVideoParam);
				sendData(cmd.getCommandBuffer());

				if (cmd.waitCmd(RESPONSE_WAIT_TIME) && cmd.getResult() != 0)
				{
					bResult = true;
				}
			}
		}
		removeCommand(cmd);
		return bResult;
	}

	/**
	 * 设置IPC视频参数，包括帧率、码率、音频
	 * @param streamType: 码流类型：0：主码流 1：辅码流
	 * @param frame: 帧率
	 * @param bitRate: 码率
	 * @param audio: 音频设置
	 * @return true：设置成功；false：设置失败
	 */
	private boolean setIPCVideoParam(int streamType, int frame, int bitRate, byte audio)
	{
		// The device numbers streams from 1, so main stream 0 is requested as 1 and sub stream 1
		// as 2.
		byte type = (byte) (streamType + 1);
		byte[] cmdData = new byte[4];
		cmdData[0] = type;
		cmdData[1] = 0;
		cmdData[2] = 0;
		cmdData[3] = 0;

		NetCommand cmd = new NetCommand();
		cmd.createSendData(mLoginId, (short) 176,	 cmdData);
		addCommand(cmd);
		sendData(cmd.getCommandBuffer());

		boolean bResult = false;// false时未设置成功
		if (cmd.waitCmd(RESPONSE_WAIT_TIME)
				&& cmd.getResult() != 0)
		{ // 获取成功
			bResult = true;
			boolean bModify = false;
			byte[] byVideoParam = cmd.getData();

			ByteBuffer buf = ByteBuffer.wrap(byVideoParam);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			// Byte 4 is forced to 2; if it held anything else, that alone triggers a write even
			// when no other value changes.
			if (2 != byVideoParam[4])
			{
				bModify = true;
				byVideoParam[4] = 2;
			}
			// Audio is changed only when byte 6 is already non-zero, and it is stored as audio +
			// 1; with byte 6 at 0 the audio argument is ignored.
			if (byVideoParam[6] != 0 && audio != -1)
			{ /* 检查是否开启音频 */
				bModify = true;
				byVideoParam[6] = (byte) (audio + 1);
			}
			// 判断 frame是否需要修改
			if (frame != -1 && frame != byVideoParam[10])
			{ /* 设置帧率 */
				// The frame rate is a single byte at offset 10.
				bModify = true;
				byVideoParam[10] = (byte) frame;
			}
			// 判断bitRate是否需要修改
			if (bitRate != -1
					&& bitRate != buf.getInt(508))
			{ // 设置码率
				// The bitrate is a little-endian int at 508, and byte 533 is set to 2 with every
				// bitrate change.
				bModify = true;
				buf.putInt(508, bitRate);
				byVideoParam[533] = 2;
			}

			// Command 177 sends the edited reply back; an unchanged reply means success without a
			// write.
			if (bModify)
			{ /* 通道视频参数发生了改变 */
				bResult = false;
				cmd.createSendData(mLoginId,
						(short) 177, byVideoParam);
				sendData(cmd.getCommandBuffer());

				if (cmd.waitCmd(RESPONSE_WAIT_TIME)
						&& cmd.getResult() != 0)// 如果等到时间并成功
				{
					bResult = true;
				}
			}
		}
		removeCommand(cmd);
		return bResult;
	}

	
	/**
	 * 请求更新关键帧
	 * @param nChannelIndex: 通道号
	 */
	@SuppressWarnings("unused")
	private void requestKeyFrame(int nChannelIndex)
	{
		byte[] cmdData = { (byte) nChannelIndex };
		NetCommand cmdKeyFrame = new NetCommand();
		cmdKeyFrame.createSendData(mLoginId, (short) 6, cmdData);
		sendData(cmdKeyFrame.getCommandBuffer());
	}
	
	/**
	 * 修改零通道码率和帧率
	 * @param streamType: 文件下标
	 * @param frameRate: 帧率
	 * @param bitRate: 码率
	 * @return 错误码，0：成功
	 */
	private int setZeroChannelVideoParamV1(byte streamType, short frameRate, int bitRate)
	{
		int nResult = -10;
		/*获取类型信息 */
		NetCommand cmdSetZeroCannel = new NetCommand();
		// Command 168 reads the older zero-channel file layout for the given file index.
		byte[] cmdData = {streamType};

		cmdSetZeroCannel.createSendData(mLoginId, (short) 168, cmdData);
		addCommand(cmdSetZeroCannel);
		sendData(cmdSetZeroCannel.getCommandBuffer());
		
		if (cmdSetZeroCannel.waitCmd(RESPONSE_WAIT_TIME))
		{
			if (cmdSetZeroCannel.getResult() != 0)
			{
				byte[] responseData = cmdSetZeroCannel.getData();
				ByteBuffer buffer = ByteBuffer.wrap(responseData);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				
				boolean bModify = false;
				// In this layout the bitrate is an int at 136 and the frame rate a short at 140.
				if (-1 != bitRate && bitRate != buffer.getInt(136))
				{
					bModify = true;
					buffer.putInt(136, bitRate);
				}
				Log.e(TAG, "零通道帧率："+buffer.getShort(140)+"，要设置成"+frameRate);
				if (-1 != frameRate && frameRate != buffer.getShort(140))
				{
					bModify = true;
					buffer.putShort(140, frameRate);
				}
				
				// Before the write, the file index is placed at byte 150 so command 169 updates
				// the same file; no change returns 0 without sending.
				if (bModify)
				{
					buffer.put(150, streamType);
					cmdSetZeroCannel.createSendData(mLoginId, (short) 169, responseData);
					sendData(cmdSetZeroCannel.getCommandBuffer());
					if (cmdSetZeroCannel.waitCmd(RESPONSE_WAIT_TIME))
					{
						if (cmdSetZeroCannel.getResult() != 0)
						{
							nResult = 0;
						}
						else
						{
							nResult = cmdSetZeroCannel.getErrorCode();
						}
					}
				}
				else
				{
					// Results: 0 when nothing changed or the write was accepted, -10 on a timeout,
					// otherwise the device error code.
					nResult = 0;
				}
			}
			else
			{
				nResult = cmdSetZeroCannel.getErrorCode();
			}
		}
		removeCommand(cmdSetZeroCannel);
		return nResult;
	}
	
	/**
	 * 修改零通道码率和帧率
	 * @param streamType: 文件下标
	 * @param frameRate: 帧率
	 * @param bitRate: 比特率
	 * @return 错误码，0：成功
	 */
	private int setZeroChannelVideoParamV2(byte streamType, short frameRate, int bitRate)
	{
		int nResult = -10;
		NetCommand cmdSetZeroCannel = new NetCommand();
		byte[] cmdData = {streamType};

		// Command 261 reads the newer layout; an error or timeout here makes
		// setZeroChannelVideoParam try the older one.
		cmdSetZeroCannel.createSendData(mLoginId, (short) 261, cmdData);
		addCommand(cmdSetZeroCannel);
		sendData(cmdSetZeroCannel.getCommandBuffer());
		
		if (cmdSetZeroCannel.waitCmd(RESPONSE_WAIT_TIME))
		{
			if (cmdSetZeroCannel.getResult() != 0)
			{
				byte[] responseData = cmdSetZeroCannel.getData();
				ByteBuffer buffer = ByteBuffer.wrap(responseData);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				// 判断码率是否要修改
				boolean bModify = false;
				// In this layout the bitrate is an int at 140 and the frame rate a short at 144.
				if (-1 != bitRate && bitRate != buffer.getInt(140))
				{
					bModify = true;
					buffer.putInt(140, bitRate);
				}
				// 判断帧率是否要修改
				if (-1 != frameRate && frameRate != buffer.getShort(144))
				{
					bModify = true;
					buffer.putShort(144, frameRate);
				}
				// 如果需要修改
				if (bModify)
				{
					// The file index goes to byte 153 before command 262 writes the edited reply
					// back.
					buffer.put(153, streamType);
					cmdSetZeroCannel.createSendData(mLoginId, (short) 262, responseData);
					sendData(cmdSetZeroCannel.getCommandBuffer());
					if (cmdSetZeroCannel.waitCmd(RESPONSE_WAIT_TIME))
					{
						if (cmdSetZeroCannel.getResult() != 0)
						{
							nResult = 0;
						}
						else
						{
							nResult = cmdSetZeroCannel.getErrorCode();
						}
					}
				}
				else
				{
					nResult = 0;
				}
			}
			else
			{
				nResult = cmdSetZeroCannel.getErrorCode();
			}
		}
		removeCommand(cmdSetZeroCannel);
		return nResult;
	}

	/**
	 * 获取通道加密状态
	 */
	private void getEncryptStatus()
	{
		NetCommand cmd = new NetCommand();
		// Command 274 has no payload; the reply holds one status byte per preview slot.
		cmd.createSendData(mLoginId, (short) 274, null);
		addCommand(cmd);
		sendData(cmd.getCommandBuffer());
		if (cmd.waitCmd(RESPONSE_WAIT_TIME))
		{
			if (cmd.getResult() != 0)
			{
				byte[] data = cmd.getData();
				if (data != null)
				{
					// Copies only as many bytes as both arrays hold, so a longer reply is cut and
					// a shorter one leaves the remaining entries unchanged.
					System.arraycopy(data, 0, mEncryptStatus, 0, Math.min(data.length, mEncryptStatus.length));
				}
			}
			else
			{
				cmd.getErrorCode();
			}
		}
		removeCommand(cmd);
	}
	
//----------------------心跳包定时发送包处理--------------
	/**
	 * 设置心跳包
	 */
	private void setTimer()
	{
		// Fixed-delay scheduling measures each 5-second gap from the end of the previous send, so
		// a slow send pushes later heartbeats back instead of stacking them.
		mShakehandHandle = mShakehandService.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run()
			{
				sendData(mShakeHandCmd.getCommandBuffer());
			}
		} , 0, SHAKEHAND_SEND_INTERVAL, TimeUnit.SECONDS);
	}

	/**
	 * 取消定时器内的心跳包操作
	 */
	private void cancelTimer()
	{
		if (mShakehandHandle != null)
		{
			// Clearing the handle is what makes isDeviceOnline report offline for non-SMS logins.
			mShakehandHandle.cancel(true);//mayInterruptIfRunning设为true，可以中断正在执行的心跳任务
			mShakehandHandle = null;
		}
	}

	/**
	 * 添加指令
	 * @param cmd: 命令
	 */
	private void addCommand(NetCommand cmd) 
	{
		// A command must be added before its request is sent, or a fast reply could arrive while
		// no matching entry is waiting.
		mCmdLock.lock();
		try {
			mCmdList.add(cmd);
		} finally {
			mCmdLock.unlock();
		}
	}

	/**
	 * 删除命令
	 * @param cmd: 命令
	 */
	private void removeCommand(NetCommand cmd) 
	{
		// Commands are removed by object equality; fire-and-forget commands are never added, so
		// their replies are dropped in handleRecvData.
		mCmdLock.lock();
		try {
			mCmdList.remove(cmd);
		} finally {
			mCmdLock.unlock();
		}
	}

	/**
	 * 处理接收到的数据，把回应分发给等待中的对应命令
	 * @param dataBuffer: 数据
	 * @param nLength: 数据长度
	 * @return 未处理完的剩余数据长度
	 */
	@Override
	protected int handleRecvData(byte[] dataBuffer, int nLength)
	{
		// Walks the complete packets in dataBuffer[0, nLength) and returns how many bytes of an
		// incomplete last packet are left for the caller to extend.
		int nRemainLength = nLength;
		int nOffset = 0;
		// Little-endian reads: the magic int is at the packet start, the command value short at +8
		// and the data length short at +10.
		ByteBuffer buffer = ByteBuffer.wrap(dataBuffer, 0, nLength);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		while (nRemainLength >= NetCommand.HEAD_LENGTH) 
		{
			// A wrong magic sets the remaining length to 0, which drops everything left in the
			// buffer and ends the loop without moving any bytes.
			if (NetCommand.MAGIC != buffer.getInt(nOffset)) 
			{	/*包头不是 "SDVR"*/
				nRemainLength = 0;
				continue;
			}
			// A packet whose header plus data is longer than what remains is incomplete; the loop
			// stops and keeps it.
			short nDataLength = buffer.getShort(nOffset + 10);
			if (NetCommand.HEAD_LENGTH + nDataLength > nRemainLength) 
			{
				break;
			}
			short nCmd = buffer.getShort(nOffset + 8);
			// Heartbeat replies, command 255, are skipped because no waiting command expects them.
			if (nCmd != 255) 
			{	/*不是心跳包内容*/
				mCmdLock.lock();
				for (NetCommand cmd : mCmdList) 
				{
					// The first registered command with the same value that is still waiting gets
					// the packet, so concurrent requests with one command value are answered in
					// the order they were registered.
					if (nCmd == cmd.getCommandValue() && cmd.isWaitForResponse()) 
					{
						if (nDataLength < 0) 
						{
							nDataLength = 0;
						}
						cmd.setRecvData(dataBuffer, nOffset, nDataLength);
						break;
					}
				}
				mCmdLock.unlock();
			}
			// Moves past this packet's header and data, whether it was delivered, matched no
			// command or was a heartbeat.
			nOffset += nDataLength + NetCommand.HEAD_LENGTH;
			nRemainLength -= (nDataLength + NetCommand.HEAD_LENGTH);
		}

		if (nRemainLength > 0) 
		{
			((Buffer) buffer).position(nOffset);
			// Moves the leftover bytes to index 0. For example, if 40 of 100 bytes were whole
			// packets, the last 60 move to the start and 60 is returned.
			buffer.compact();
		}
		return nRemainLength;
	}

}
