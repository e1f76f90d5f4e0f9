/*
 * Holds database table and column names as constants, one nested class per table. Each TAB_ITEM
 * array is the default column list DatabaseSQL passes to Query.TableQuery when a caller gives no
 * columns; there every entry is read by name from the select * result and used as a JSON key. The
 * ITEM_ constants name single columns for building filters and reading the returned JSON objects.
 */
package oner.mapnew.database;

public final class Table {
	/**
	 * Column names for oner_device, read by both QueryOnerDevice forms.
	 */
	public static final class OnerDevice {
		public static final String TAB_NAME = "oner_device";
		/**
		 * Each entry must name a real column of oner_device: one that is missing makes its
		 * getString read fail, and TableQuery then returns null for the whole query.
		 */
		public static final String[] TAB_ITEM = { "id", "user_id",
				"device_type", "device_id", "device_name", "group_id",
				"sim_no", "icon_id", "engine_num", "driver_id", "brand",
				"marque", "color", "ht_alarm", "lm_alarm", "lo_alarm",
				"mileage", "oil_volume", "ADmax", "ADmin", "is_online",
				"last_login_time", "add_time", "update_time", "email" };
		public static final String ITEM_ID = "id";
		public static final String ITEM_USER_ID = "user_id";
		public static final String ITEM_DEVICE_TYPE = "device_type";
		public static final String ITEM_DEVICE_ID = "device_id";
		public static final String ITEM_DEVICE_NAME = "device_name";
		public static final String ITEM_GROUP_ID = "group_id";
		public static final String ITEM_SIM_NO = "sim_no";
		public static final String ITEM_ICON_ID = "icon_id";
		public static final String ITEM_ENGINE_NUM = "engine_num";
		public static final String ITEM_DRIVER_ID = "driver_id";
		public static final String ITEM_BRAND = "brand";
		public static final String ITEM_MARQUE = "marque";
		public static final String ITEM_COLOR = "color";
		public static final String ITEM_HT_ALARM = "ht_alarm";
		public static final String ITEM_LM_ALARM = "lm_alarm";
		public static final String ITEM_LO_ALARM = "lo_alarm";
		public static final String ITEM_MILEAGE = "mileage";
		public static final String ITEM_OIL_VOLUME = "oil_volume";
		/**
		 * JSON keys keep this exact casing, so readers of the result must look up ADmax and ADmin
		 * as written here.
		 */
		public static final String ITEM_ADMAX = "ADmax";
		public static final String ITEM_ADMIN = "ADmin";
		public static final String ITEM_IS_ONLINE = "is_online";
		public static final String ITEM_LAST_LOGIN_TIME = "last_login_time";
		public static final String ITEM_ADD_TIME = "add_time";
		public static final String ITEM_UPDATE_TIME = "update_time";
		public static final String ITEM_EMAIL = "email";
	}

	/**
	 * Current status table, read by both QueryOnerDeviceStatus forms with no order by.
	 */
	public static final class OnerDeviceStatus {
		public static final String TAB_NAME = "oner_device_status";
		/**
		 * Lists the same columns as OnerDeviceStatusHistory.TAB_ITEM entry for entry, so rows from
		 * both tables give JSON objects with the same keys.
		 */
		public static final String[] TAB_ITEM = { "id", "device_id", "time",
				"date", "data_time", "valid", "longitude", "longitude_side",
				"latitude", "latitude_side", "angle", "speed", "hdop",
				"altitude", "state", "ad", "odometer", "add_time" };
		public static final String ITEM_ID = "id";
		public static final String ITEM_DEVICE_ID = "device_id";
		public static final String ITEM_TIME = "time";
		public static final String ITEM_DATE = "date";
		/**
		 * The value is data_time, the column the history queries in DatabaseSQL sort by.
		 */
		public static final String ITEM_DATE_TIME = "data_time";
		public static final String ITEM_VALID = "valid";
		public static final String ITEM_LONGITUDE = "longitude";
		public static final String ITEM_LONGITUDE_SIDE = "longitude_side";
		public static final String ITEM_LATITUDE = "latitude";
		public static final String ITEM_LATITUDE_SIDE = "latitude_side";
		public static final String ITEM_ANDLE = "angle";
		public static final String ITEM_SPEED = "speed";
		public static final String ITEM_HDOP = "hdop";
		public static final String ITEM_ALTITUDE = "altitude";
		public static final String ITEM_STATE = "state";
		public static final String ITEM_AD = "ad";
		public static final String ITEM_ODOMETER = "odometer";
		public static final String ITEM_ADD_TIME = "add_time";
	}

	public static final class OnerDeviceStatusHistory {
		public static final String TAB_NAME = "oner_device_status_history";
		/**
		 * Changing this list changes the keys of every JSON object both history query forms return
		 * when columns is null.
		 */
		public static final String[] TAB_ITEM = { "id", "device_id", "time",
				"date", "data_time", "valid", "longitude", "longitude_side",
				"latitude", "latitude_side", "angle", "speed", "hdop",
				"altitude", "state", "ad", "odometer", "add_time" };
		public static final String ITEM_ID = "id";
		public static final String ITEM_DEVICE_ID = "device_id";
		public static final String ITEM_TIME = "time";
		public static final String ITEM_DATE = "date";
		public static final String ITEM_DATE_TIME = "data_time";
		public static final String ITEM_VALID = "valid";
		public static final String ITEM_LONGITUDE = "longitude";
		public static final String ITEM_LONGITUDE_SIDE = "longitude_side";
		public static final String ITEM_LATITUDE = "latitude";
		public static final String ITEM_LATITUDE_SIDE = "latitude_side";
		public static final String ITEM_ANDLE = "angle";
		public static final String ITEM_SPEED = "speed";
		public static final String ITEM_HDOP = "hdop";
		public static final String ITEM_ALTITUDE = "altitude";
		public static final String ITEM_STATE = "state";
		public static final String ITEM_AD = "ad";
		public static final String ITEM_ODOMETER = "odometer";
		public static final String ITEM_ADD_TIME = "add_time";
	}

	public static final class OnerGroup {
		public static final String TAB_NAME = "oner_group";
		/**
		 * This table has no id entry; group_id is its first listed column.
		 */
		public static final String[] TAB_ITEM = { "group_id", "parent_id",
				"group_name", "depth", "path", "smtp_account",
				"smtp_password", "smtp_host", "user_id", "add_time",
				"update_time" };
		public static final String ITEM_GROUP_ID = "group_id";
		public static final String ITEM_PARENT_ID = "parent_id";
		public static final String ITEM_GROUP_NAME = "group_name";
		public static final String ITEM_DEPTH = "depth";
		public static final String ITEM_PATH = "path";
		public static final String ITEM_SMTP_ACCOUNT = "smtp_account";
		public static final String ITEM_SMTP_PASSWORD = "smtp_password";
		public static final String ITEM_SMTP_HOST = "smtp_host";
		public static final String ITEM_USER_ID = "user_id";
		public static final String ITEM_ADD_TIME = "add_time";
		public static final String ITEM_UPDATE_TIME = "update_time";
	}

	/**
	 * Read only through the callback form QueryOnerUser.
	 */
	public static final class OnerUser {
		public static final String TAB_NAME = "oner_user";
		/**
		 * With null columns, every entry here, password and the smtp columns included, is copied
		 * into the JSON objects handed to the QueryOnerUser callback.
		 */
		public static final String[] TAB_ITEM = { "user_id", "role",
				"parent_id", "user_name", "password", "head_portrait",
				"phone", "expire_date", "email", "device_num", "address",
				"company_id", "permission", "smtp_address", "smtp_host",
				"smtp_account", "smtp_password", "smtp_sender", "depth",
				"add_time", "update_time" };
		public static final String ITEM_USER_ID = "user_id";
		public static final String ITEM_ROLE = "role";
		public static final String ITEM_PARENT_ID = "parent_id";
		public static final String ITEM_USER_NAME = "user_name";
		public static final String ITEM_PASSWORD = "password";
		public static final String ITEM_HEAD_PORTRAIT = "head_portrait";
		public static final String ITEM_PHONE = "phone";
		public static final String ITEM_EXPIRE_DATE = "expire_date";
		public static final String ITEM_EMAIL = "email";
		public static final String ITEM_DEVICE_NUM = "device_num";
		public static final String ITEM_ADDRESS = "address";
		public static final String ITEM_COMPANY_ID = "company_id";
		public static final String ITEM_PERMISSION = "permission";
		public static final String ITEM_SMTP_ADDRESS = "smtp_address";
		public static final String ITEM_SMTP_HOST = "smtp_host";
		public static final String ITEM_SMTP_ACCOUNT = "smtp_account";
		public static final String ITEM_SMTP_PASSWORD = "smtp_password";
		public static final String ITEM_SMTP_SENDER = "smtp_sender";
		public static final String ITEM_DEPTH = "depth";
		public static final String ITEM_ADD_TIME = "add_time";
		public static final String ITEM_UPDATE_TIME = "update_time";
	}

	public static final class OnerAlarm {
		public static final String TAB_NAME = "oner_alarm";
		public static final String[] TAB_ITEM = { "id", "belong_device",
				"content", "code", "add_time", "update_time" };
		public static final String ITEM_ID = "id";
		public static final String ITEM_BELONG_DEVICE = "belong_device";
		public static final String ITEM_CONTENT = "content";
		public static final String ITEM_CODE = "code";
		public static final String ITEM_ADD_TIME = "add_time";
		public static final String ITEM_UPDATE_TIME = "update_time";
	}
}
