/*
 * Opens one JDBC connection to a MySQL database and runs select queries over it, each connect and
 * each query on a fresh background thread. ConnectSQL must finish before any query, because every
 * query thread returns at once, silently, while mConn is null. Each query turns the caller's
 * column/value filter into a where clause with createWhere, hands it to Query.TableQuery, and
 * delivers the JSONArray either as a Message to a given Handler or to a DatabaseResultHandle
 * callback. All threads share the connection in mConn, which only CloseSQLConnection clears.
 */
package oner.mapnew.database;

import static oner.mapnew.bean.Constant.*;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oner.mapnew.bean.User;

import org.json.JSONArray;

public class DatabaseSQL {
	/**
	 * Callback used by the callback query forms; resultHandle runs on the query's worker thread,
	 * not on the caller's thread, and receives null when the query failed.
	 */
	public static interface DatabaseResultHandle {
		public void resultHandle(JSONArray jsonarray);
	}

	private static String TAG = "DataBaseSQL";

	/**
	 * Receives only connection outcomes from ConnectSQL; query results go to the Handler passed to
	 * each query instead.
	 */
	private Handler mHandler;
	/**
	 * Null until a ConnectSQL thread succeeds, and again after a successful CloseSQLConnection;
	 * every query checks it before running.
	 */
	private Connection mConn;

	private static String strJDBCDriver = "com.mysql.jdbc.Driver";
	private static String strUrl = "jdbc:mysql://%s:3306/new_oner?characterEncoding=UTF-8&zeroDateTimeBehavior=convertToNull&transformedBitIsBoolean=true";
	private String databaseUrl;
	private String databaseUserName;
	private String databasePassword;

	/**
	 * ConnectSQL calls this on the calling thread before starting its worker, so the worker sees
	 * the URL and credentials already set.
	 */
	private void setUser(User user) {
		this.databaseUrl = String.format(DatabaseSQL.strUrl,
				user.getDatabaseIp());
		this.databaseUserName = user.getDatabaseUserName();
		this.databasePassword = user.getDatabasePassword();
	}

	/**
	 * Only stores the Handler; the user's settings are applied by ConnectSQL, so no connection
	 * exists until that call's thread completes.
	 */
	public DatabaseSQL(User user, Handler handler) {
		this.mHandler = handler;
		this.mConn = null;

	}

	/**
	 * Returns at once; the outcome arrives later at mHandler as one Message whose what is the
	 * success, null-connection, failure, link-error or driver-missing code.
	 */
	public void ConnectSQL(User user) {
		setUser(user);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_CONNSQL_SUCCESS;
				try {
					// Loads the driver class by name so DriverManager can find it; a missing class
					// ends in MSG_JDBC_FAILED.
					Class.forName(DatabaseSQL.strJDBCDriver);
					DatabaseSQL.this.mConn = DriverManager.getConnection(
							DatabaseSQL.this.databaseUrl, DatabaseSQL.this.databaseUserName,
							DatabaseSQL.this.databasePassword);
					if (DatabaseSQL.this.mConn == null) {
						msg.what = MSG_CONN_NULL;
					}
					DatabaseSQL.this.mHandler.sendMessage(msg);
				} catch (SQLException e) {
					msg.what = MSG_CONNSQL_FAILED;
					// A driver error code of 1045 is reported as MSG_SQL_LINK_ERROR in place of
					// the general failure code.
					if (1045 == e.getErrorCode()) {
						msg.what = MSG_SQL_LINK_ERROR;
					}
					DatabaseSQL.this.mHandler.sendMessage(msg);
					Log.e(TAG, "Connection error!" + e.getErrorCode(), e);
				} catch (ClassNotFoundException e) {
					msg.what = MSG_JDBC_FAILED;
					DatabaseSQL.this.mHandler.sendMessage(msg);
					Log.e(TAG, "Class not found!");
				}
			}
		}).start();
	}

	/**
	 * Handler form: the result reaches handler as MSG_SQL_QUERY_DEVICE with the array in obj and
	 * its length in arg2, or as MSG_SQL_QUERY_FAILED; with a null connection nothing is sent at
	 * all.
	 */
	public void QueryOnerDevice(final Handler handler,
			final String[] columns, final String selection,
			final String[] selectionsArgs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				// Default names are used only when columns is null; TableQuery then selects * and
				// keys each JSON object by these names.
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerDevice.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerDevice.TAB_NAME, columns, strtableitem,
						where, null);
				sendMessage(handler, MSG_SQL_QUERY_DEVICE, jsonarray);
			}
		}).start();
	}

	public void QueryOnerGroup(final Handler handler,
			final String[] columns, final String selection,
			final String[] selectionsArgs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerGroup.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerGroup.TAB_NAME, columns, strtableitem, where,
						null);
				sendMessage(handler, MSG_SQL_QUERY_GROUP, jsonarray);
			}
		}).start();
	}

	public void QueryOnerDeviceStatus(final Handler handler,
			final String[] columns, final String selection,
			final String[] selectionsArgs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerDeviceStatus.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerDeviceStatus.TAB_NAME, columns, strtableitem,
						where, null);
				sendMessage(handler, MSG_SQL_QUERY_DEVICE_STATUS, jsonarray);
			}
		}).start();
	}

	/**
	 * Like the status query but on the history table, with an optional exclusive time range on
	 * column2 and rows sorted by data_time ascending.
	 */
	public void QueryOnerDeviceStatusHistory(final Handler handler,
			final String[] columns, final String selection,
			final String[] selectionsArgs, final String column2,
			final String startTime, final String endTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerDeviceStatusHistory.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs, column2,
						startTime, endTime);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerDeviceStatusHistory.TAB_NAME, columns,
						strtableitem, where, "data_time asc");
				sendMessage(handler, MSG_SQL_QUERY_DEVICE_STATUS_HISTORY, jsonarray);
			}
		}).start();
	}

	/**
	 * Callback form of the device query; a null resultHandle still runs the query but drops the
	 * result.
	 */
	public void QueryOnerDevice(final String[] columns,
			final String selection, final String[] selectionsArgs,
			final DatabaseResultHandle resultHandle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerDevice.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerDevice.TAB_NAME, columns, strtableitem,
						where, null);
				if (resultHandle != null)
					resultHandle.resultHandle(jsonarray);
			}
		}).start();
	}

	public void QueryOnerGroup(final String[] columns,
			final String selection, final String[] selectionsArgs,
			final DatabaseResultHandle resultHandle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerGroup.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerGroup.TAB_NAME, columns, strtableitem, where,
						null);
				if (resultHandle != null)
					resultHandle.resultHandle(jsonarray);
			}
		}).start();
	}

	public void QueryOnerUser(final String[] columns,
			final String selection, final String[] selectionsArgs,
			final DatabaseResultHandle resultHandle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerUser.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerUser.TAB_NAME, columns, strtableitem, where,
						null);
				if (resultHandle != null)
					resultHandle.resultHandle(jsonarray);
			}
		}).start();
	}

	public void QueryOnerDeviceStatus(final String[] columns,
			final String selection, final String[] selectionsArgs,
			final DatabaseResultHandle resultHandle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerDeviceStatus.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerDeviceStatus.TAB_NAME, columns, strtableitem,
						where, null);
				if (resultHandle != null)
					resultHandle.resultHandle(jsonarray);
			}
		}).start();
	}

	public void QueryOnerDeviceStatusHistory(final String[] columns,
			final String selection, final String[] selectionsArgs,
			final String column2, final String startTime, final String endTime,
			final DatabaseResultHandle resultHandle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (DatabaseSQL.this.mConn == null) {
					Log.e(TAG, "Connection is null.");
					return;
				}
				String[] strtableitem = null;
				if (columns == null) {
					strtableitem = Table.OnerDeviceStatusHistory.TAB_ITEM;
				}
				String where = createWhere(selection, selectionsArgs, column2,
						startTime, endTime);
				JSONArray jsonarray = Query.TableQuery(mConn,
						Table.OnerDeviceStatusHistory.TAB_NAME, columns,
						strtableitem, where, "data_time asc");
				if (resultHandle != null)
					resultHandle.resultHandle(jsonarray);
			}
		}).start();
	}

	/**
	 * May return null while ConnectSQL's thread is still connecting.
	 */
	public Connection getConnection() {
		return this.mConn;
	}

	/**
	 * If close throws, mConn stays non-null, so later queries still pass their null check and run
	 * on it.
	 */
	public void CloseSQLConnection() {
		try {
			if (this.mConn != null)
				this.mConn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, "Close SQL connection failed!");
			return;
		}
		this.mConn = null;
	}

	/**
	 * Runs on the query thread; handler delivers msg on its own looper. A null array from a failed
	 * query switches what to MSG_SQL_QUERY_FAILED with arg2 0, while an empty result keeps the
	 * table's code, also with arg2 0.
	 */
	private void sendMessage(Handler handler, int what, JSONArray jsonarray) {
		Message msg = new Message();
		msg.what = what;
		if (jsonarray == null)
			msg.what = MSG_SQL_QUERY_FAILED;
		msg.obj = jsonarray;
		msg.arg2 = jsonarray == null ? 0 : jsonarray.length();
		handler.sendMessage(msg);
	}

	// Escapes a value for use inside a single-quoted SQL literal.
	private static String escapeValue(String value) {
		if (value == null)
			return null;
		// Example: it's becomes it''s and a\b becomes a\\b; a null value passes through and is
		// appended as the text null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	// Builds "column in ('a','b',...)", or null when there is no condition.
	private String createWhere(String column1, String[] condition1) {
		// Example: device_id with {"7","9"}: the loop appends '7', for all but the last entry,
		// then the last entry closes the list, giving device_id in ('7','9'); with {} the loop
		// never runs and the result is device_id in (null).
		String where = "";
		if ((column1 == null) || (condition1 == null))
			return null;
		where = where + column1 + " in (";
		int i = 0;
		for (i = 0; i < condition1.length - 1; i++) {
			where = where + "'" + escapeValue(condition1[i]) + "',";
		}
		// An empty list matches no row.
		where = where + (condition1.length == 0 ? "null)" : "'" + escapeValue(condition1[i]) + "')");
		return where;
	}

	// Combines the "in" condition with an exclusive range on column2.
	private String createWhere(String column1, String[] condition1,
			String column2, String startTime, String endTime) {
		// Example: device_id with {"7"}, column2 data_time and times S and E gives device_id in
		// ('7') and data_time> 'S' and data_time< 'E'. Either part alone is used without the and;
		// a range needs column2, startTime and endTime all non-null.
		String where = "";
		if ((column1 != null) && (condition1 != null)) {
			where = where + column1 + " in (";
			int i = 0;
			for (i = 0; i < condition1.length - 1; i++) {
				where = where + "'" + escapeValue(condition1[i]) + "',";
			}
			where = where + (condition1.length == 0 ? "null)" : "'" + escapeValue(condition1[i]) + "')");
		}
		if ((column2 != null) && (startTime != null) && (endTime != null)) {
			if ((column1 != null) && (condition1 != null))
				where = where + " and ";
			where = where + column2 + "> '" + escapeValue(startTime) + "' and " + column2
					+ "< '" + escapeValue(endTime) + "'";
		}
		// With neither part present null is returned, so TableQuery adds no where clause and every
		// row is read.
		if (where.equals(""))
			where = null;
		return where;
	}
}
