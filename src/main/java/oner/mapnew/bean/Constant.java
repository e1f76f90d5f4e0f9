/*
 * Shared string keys and integer codes for broadcasts, stored preferences, handler messages,
 * intent extras and cache entries.
 */
package oner.mapnew.bean;

public class Constant {
	//注册广播相关
	public static final String RECEIVER_CURRENT_LOCATION_KEY = "Current_Location";
	/**
	 * Action strings and extra keys must match exactly between sender and receiver: AppContext
	 * sends RECEIVER_LOGIN with the login code under RECEIVER_LOGIN_KEY, and LocationChangeService
	 * sends this action with its Location under RECEIVER_CURRENT_LOCATION_KEY.
	 */
	public static final String RECEIVER_LOCATION_CHANGE = "oner.mapnew.receiver.LocationChangeReceiver";
	public static final String RECEIVER_LOGIN_KEY = "Login";
	public static final String RECEIVER_LOGIN = "oner.mapnew.Logig_Receiver";
	
	// 存储登录界面相关的偏好设置
	public static final String PREFS_USER_INFO = "User_Info";// 用户偏好设置名称
	/**
	 * Values already saved under these names can no longer be read by the app if a key string
	 * changes.
	 */
	public static final String PREFS_USER_NAME = "User_Name";
	public static final String PREFS_PASSWORD = "Password";
	public static final String PREFS_DATABASE_USERNAME = "Database_UserName";
	public static final String PREFS_DATABASE_PASSWORD = "Database_Password";
	public static final String PREFS_DATABASE_IP = "Database_ip";
	public static final String PREFS_IS_REMEMBER_PASSWORD = "Is_Remenber_Password";
	
	// 存储电子围栏界面相关的偏好设置
	public static final String PREFS_IS_INFENCE = "Is_InFence";
	public static final String PREFS_LATITUDE = "Latitude";
	public static final String PREFS_LONGITUDE = "Longitude";
	public static final String PREFS_RADIUS = "Radius";

	// 发送及接收Handler消息相关
	public static final int MSG_JDBC_FAILED = 100;
	/**
	 * Handlers switch on these values, so a new code must not reuse one already listed, such as
	 * 150 to 153, and must avoid -1, which AppContext broadcasts for codes it does not recognise.
	 */
	public static final int MSG_CONNSQL_FAILED = 101;
	public static final int MSG_CONNSQL_SUCCESS = 102;
	public static final int MSG_CONN_NULL = 103;
	public static final int MSG_SQL_QUERY = 104;
	public static final int MSG_SQL_LINK_ERROR = 105;
	public static final int MSG_SQL_LOGIN_SUCCESS = 110;
	public static final int MSG_SQL_LOGIN_FAILED = 115;
	public static final int MSG_SQL_QUERY_FAILED = 200;
	public static final int MSG_REFRESH_FINISH = 250;
	public static final int MSG_SQL_QUERY_DEVICE = 150;
	public static final int MSG_SQL_QUERY_GROUP = 151;
	public static final int MSG_SQL_QUERY_DEVICE_STATUS = 152;
	public static final int MSG_SQL_QUERY_DEVICE_STATUS_HISTORY = 153;
	public static final int MSG_MAP_ADD_MARKER = 300;

	/**
	 * Extra and cache key names; reading code must use the same constant as the code that writes
	 * the value.
	 */
	public static final String INTENT_KEY_USER = "User";
	public static final String INTENT_KEY_DEVICE_ID = "Device_Id";
	public static final String INTENT_KEY_DEVICE = "Device";
	public static final String INTENT_KEY_DATE_START = "Date_Start";
	public static final String INTENT_KEY_DATE_END = "Date_End";
	public static final String CACHE_KEY_PREMENU = "PrevMenu";
	public static final String CACHE_KEY_SECONMENU = "SeconMenu";
	public static final String CACHE_KEY_SECONMENU2 = "SeconMenu2";
	public static final String CACHE_KEY_DEVICE_DETAILS = "Device_Details";
}
