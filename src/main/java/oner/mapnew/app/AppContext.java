/*
 * Application object that holds the session User and the DatabaseSQL built from it, and turns
 * DatabaseSQL's handler messages into login broadcasts. Receivers registered for RECEIVER_LOGIN
 * read the result code under RECEIVER_LOGIN_KEY.
 */
package oner.mapnew.app;

import static oner.mapnew.bean.Constant.*;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import oner.mapnew.bean.User;
import oner.mapnew.database.DatabaseSQL;

public class AppContext extends Application {
	/**
	 * Created while the Application is constructed, so it binds to that thread's looper and
	 * handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(RECEIVER_LOGIN);
			// Several handler codes are folded into one login result: both failure codes broadcast
			// MSG_CONNSQL_FAILED, a null connection reports MSG_SQL_LINK_ERROR, and any other
			// code sends -1.
			switch (msg.what) {
			case MSG_JDBC_FAILED:
			case MSG_CONNSQL_FAILED:
				intent.putExtra(RECEIVER_LOGIN_KEY, MSG_CONNSQL_FAILED);
				break;
			case MSG_CONNSQL_SUCCESS:
				intent.putExtra(RECEIVER_LOGIN_KEY, MSG_CONNSQL_SUCCESS);
				break;
			case MSG_CONN_NULL:
			case MSG_SQL_LINK_ERROR:
				intent.putExtra(RECEIVER_LOGIN_KEY, MSG_SQL_LINK_ERROR);
				break;
			default:
				intent.putExtra(RECEIVER_LOGIN_KEY, -1);
				break;
			}
			sendBroadcast(intent);
		}
	};
	private User mUser = new User();
	/**
	 * Declared after mHandler so the handler is already set when passed in; setUser later does not
	 * rebuild this object, which was given the first User.
	 */
	private DatabaseSQL mDatabaseSQL = new DatabaseSQL(mUser, mHandler);

	public User getCurrentUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public DatabaseSQL getDatabaseSQL() {
		return mDatabaseSQL;
	}

	public void setDatabaseSQL(DatabaseSQL databaseSQL) {
		this.mDatabaseSQL = databaseSQL;
	}
}
