/*
 * Login screen backed by a remote user table. It loads the database address, user and password
 * from preferences, where the password is stored encrypted with EncrypAES, into the current user.
 * It then connects and shows an uncancelable dialog until a connection result arrives. The login
 * button hashes the typed password with MD5, or reuses the saved hash, and queries rows by user
 * name. resultHandle compares passwords and broadcasts a "Login" code on
 * "oner.mapnew.Logig_Receiver". mLoginReceiver handles those codes and the connection-result
 * codes: it re-enables the button and shows a toast. On a verified success it saves the
 * credentials and opens MainActivity.
 */
package oner.mapnew.ui;

import static oner.mapnew.bean.Constant.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import oner.mapnew.app.AppContext;
import oner.mapnew.bean.User;
import oner.mapnew.database.DatabaseSQL;
import oner.mapnew.utils.CommonUtils;
import oner.mapnew.utils.EncrypAES;
import oner.mapnew.utils.MD5Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

	private static final String TAG = "Login";
	/**
	 * These defaults apply only when the matching preference key is unset.
	 */
	private static String default_Database_ip = "203.0.113.15";
	private static String default_UserName = "test2";
	private static String default_Password = "YOUR_DATABASE_PASSWORD";
	
	/**
	 * Placeholder put in the password field when a hash is already saved. If it is submitted
	 * unchanged, CheckUserInfoInput uses the saved hash instead of hashing the placeholder.
	 */
	public static final String DEFAULT_PASSWORD = "-+`?^-+";
	
	/**
	 * Extra key that carries a string resource id for the failure toast.
	 */
	private static final String LOGIN_RESULT = "Login_Result";
	
	private CheckBox checkRememberPassword;
	private Button btnLogin;
	private EditText mEditUsername;
	private EditText mEditPassword;
	
	private AppContext mAppContext;
	
	private EncrypAES mAes;
	private SharedPreferences mSharedPreferences;
	
	private AlertDialog mLinkServiceDialog;
	
	/**
	 * Set only by resultHandle after a password match, and the receiver ignores a success code
	 * unless it is set. volatile makes that write visible whatever thread runs the callback.
	 */
	private volatile boolean mLoginVerified = false;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Order matters: the dialog must exist before linkDatabase shows it, and
		// mSharedPreferences is set in InitData before InitWidget reads it.
		initLinkServiceDialog();
		
		InitData();
		
		InitWidget();
		
		initSettings();
		
		IntentFilter filter = new IntentFilter("oner.mapnew.Logig_Receiver");
		// Registered before linkDatabase so the connection result broadcast can be received.
		this.registerReceiver(mLoginReceiver, filter);
		
		// Without a network no connection is attempted here; pressing login later starts one
		// instead.
		if(CommonUtils.CheckNetwork(LoginActivity.this)) {
			linkDatabase();
		} else {
			CommonUtils.ShowToast(LoginActivity.this, R.string.network_hint);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(BuildConfig.DEBUG) Log.i(TAG, "Destroy.");
		this.unregisterReceiver(mLoginReceiver);
	}
	
    /**
     * 初始化连接服务的提示对话框
     */
    private void initLinkServiceDialog(){
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_link_service, null);
    	
    	mLinkServiceDialog = new AlertDialog.Builder(this).setView(view).create();
    	// Not cancelable, so only the connection-result and link-error cases in mLoginReceiver
    	// dismiss it.
    	mLinkServiceDialog.setCancelable(false);
    	
    }

	/**
	 * Copies connection settings into the current user, falling back to the defaults. It also runs
	 * after the settings dialog saves new values.
	 */
	private void InitData()
    {
    	mAppContext = (AppContext) this.getApplication();
    	mSharedPreferences = this.getSharedPreferences("User_Info", Activity.MODE_PRIVATE);
    	
    	mAes = new EncrypAES();
    	
    	String databaseIp = mSharedPreferences.getString("Database_ip", default_Database_ip);
    	String databaseUserName = mSharedPreferences.getString("Database_UserName", default_UserName);
    	String databasePassword = mSharedPreferences.getString("Database_Password", mAes.EncryptorString(default_Password));
    	
    	mAppContext.getCurrentUser().setDatabaseIp(databaseIp);
    	mAppContext.getCurrentUser().setDatabaseUserName(databaseUserName);
    	
    	databasePassword = mAes.DecryptorString(databasePassword);
    	mAppContext.getCurrentUser().setDatabasePassword(databasePassword);
    	
    }
    
    private void InitWidget()
    {
    	
    	mEditUsername = (EditText) findViewById(R.id.edit_username);
    	mEditPassword = (EditText) findViewById(R.id.edit_password);
    	checkRememberPassword = (CheckBox) findViewById(R.id.check_remenber_password);
    	
    	btnLogin = (Button) findViewById(R.id.btn_login);
    	
    	String userName = mSharedPreferences.getString("User_Name", "");
    	mEditUsername.setText(userName);
    	mEditUsername.setSelection(userName.length());
    	
    	// Defaults to true, so on first run a saved password would be offered.
    	if(mSharedPreferences.getBoolean("Is_Remenber_Password", true)) {
    		
    		String password = mSharedPreferences.getString("Password", "");
    		// Only the placeholder is shown; the saved hash never enters the field.
    		if(password.length()!=0) mEditPassword.setText(DEFAULT_PASSWORD);
    		
    	}
    	
    	btnLogin.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				
				// With no connection the press only reconnects, and the user must press again to
				// log in.
				if(mAppContext.getDatabaseSQL().getConnection()==null) {
					
					linkDatabase();
					CommonUtils.ShowToast(LoginActivity.this, R.string.link_service_login_hint);
					
				} else {
					
					if(CommonUtils.CheckNetwork(LoginActivity.this)) {
						if(CheckUserInfoInput()) {
							
							QueryOnerUser("user_name", new String[]{mAppContext
									.getCurrentUser().getUserName()}, resultHandle);
							
							// The button stays disabled until mLoginReceiver handles a result
							// code.
							setBtnLogin(false);
							
						} else {
							CommonUtils.ShowToast(LoginActivity.this, R.string.username_password_inputhint);
						} 
					} else {
						CommonUtils.ShowToast(LoginActivity.this, R.string.network_hint);
					}
				}
				
			}

			
		});
    }

    private void initSettings() {
    	
    	ImageButton setButton = (ImageButton) findViewById(R.id.imageButton_login_settings);
    	setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Reuses the fence dialog layout; its latitude, longitude and radius fields are
				// relabelled as address, user name and password.
				View view = LayoutInflater.from(LoginActivity.this)
						.inflate(R.layout.dialog_set_fence, null);
				TextView textViewIp = (TextView) view.findViewById(R.id.textView_fence_latitude);
				TextView textViewUsername = (TextView) view.findViewById(R.id.textView_fence_longitude);
				TextView textViewPassword = (TextView) view.findViewById(R.id.textView_fence_radius);
				
				textViewIp.setText(R.string.database_ip);
				textViewUsername.setText(R.string.database_name);
				textViewPassword.setText(R.string.database_password);
				
				final EditText editIp = (EditText) view.findViewById(R.id.editText_fence_latitude);
				final EditText editUsername = (EditText) view.findViewById(R.id.editText_fence_longitude);
				final EditText editPassword = (EditText) view.findViewById(R.id.editText_fence_radius);
				
				Button sure = (Button) view.findViewById(R.id.button_setfence_sure);
				Button cancel = (Button) view.findViewById(R.id.button_setfence_cancel);
				
				final AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.database_settings)
						.setView(view).create();
				dialog.show();
				
				sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String ip = editIp.getText().toString();
						String name = editUsername.getText().toString();
						String password = editPassword.getText().toString();
						
						// All three fields are required; otherwise nothing is saved and the dialog
						// stays open.
						if(ip.length()==0 || name.length() ==0 || password.length()==0) {
							
							CommonUtils.ShowToast(LoginActivity.this, R.string.input_arg_hint);
							
						}else {
						
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putString("Database_ip", ip);
							editor.putString("Database_UserName", name);
							
							// Stored encrypted; InitData decrypts it when loading.
							password = mAes.EncryptorString(password);
							
							editor.putString("Database_Password", password);
							editor.commit();
							// Reloads the saved values into the current user, so the next
							// linkDatabase call uses them.
							InitData();
							
							dialog.dismiss();
						}

					}
				});
				
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
			}
		});
    	
	}
    
    /**
     * 连接数据库
     */
	public void linkDatabase() {
		
		mLinkServiceDialog.show();
		mAppContext.getDatabaseSQL().ConnectSQL(mAppContext.getCurrentUser());
		
	}
    
    private void QueryOnerUser(String selection, String[] selectionsArgs, DatabaseSQL.DatabaseResultHandle resultHandle) {
		
		if(mAppContext.getDatabaseSQL()==null) {
			
			CommonUtils.ShowToast(this, R.string.connect_sql_not);
			
	    }else {
	    	
	    	//未传入处理时使用空的处理
	    	if(resultHandle==null) {
	    		
	    		// Substitutes a no-op handler so the query always receives a non-null callback.
	    		resultHandle = new DatabaseSQL.DatabaseResultHandle() {
					
					@Override
					public void resultHandle(JSONArray jsonArray) {
						
					}
				};
	    	}
			// These are the columns resultHandle reads from each row.
			String[] columns = new String[]{
					"user_id",
					"user_name",
					"password"
			};
			mAppContext.getDatabaseSQL().QueryOnerUser(columns, selection, selectionsArgs, resultHandle);
			
		}
	}
	
    /**
     * Returns false if either field is empty. Otherwise it returns true and, as a side effect,
     * sets the current user's name and the password hash to compare.
     */
    public boolean CheckUserInfoInput()
    {
    	boolean result = false;
    	String strUserName, strPassword;
    	
    	strUserName = mEditUsername.getText().toString();
    	strPassword = mEditPassword.getText().toString();
    	
    	if((strUserName.length() == 0)|(strPassword.length()==0)) {
    		result = false;
    	}else {
    		
    		result = true;
    		mAppContext.getCurrentUser().setUserName(strUserName);
    		// The placeholder means "use the saved hash"; any other text is hashed, so typing
    		// "abc" sets createMD5("abc").
    		if(strPassword.equals(DEFAULT_PASSWORD)) {
    			
    			String password = mSharedPreferences.getString("Password", "");
    			mAppContext.getCurrentUser().setPassword(password);
    			
    		}else {
    			strPassword = MD5Util.createMD5(strPassword);
    			mAppContext.getCurrentUser().setPassword(strPassword);
    		}
    		
    	}
    	return result;
    }

    /**
     * 设置登陆按钮的状态
     * @param bEnable
     */
    public void setBtnLogin(boolean bEnable) {
    	String strLoginhint = getResources().getString(R.string.login);
    	// The disabled state shows the login2 text instead of login.
    	if(!bEnable) strLoginhint = getResources().getString(R.string.login2);
    	
    	btnLogin.setText(strLoginhint);
    	btnLogin.setClickable(bEnable);
    }
    
    public void saveUserNameAndPassword(User user) {
    	
    	SharedPreferences.Editor editor = mSharedPreferences.edit();
    	
    	editor.putBoolean("Is_Remenber_Password", true);
		editor.putString("User_Name", user.getUserName());
		String password = user.getPassword();
		// A value of 32 or more characters is stored as is; a shorter one is treated as plain text
		// and hashed first.
		if(password.length() < 32) {
			password = MD5Util.createMD5(password);
		}
		editor.putString("Password", password);
		editor.commit();
		
		// Overwrites the true written above with the checkbox state. The name and hash stay saved
		// either way, and InitWidget only offers the placeholder when this flag is true.
		boolean isRememberPassword = checkRememberPassword.isChecked();
		mSharedPreferences.edit().putBoolean("Is_Remenber_Password", isRememberPassword).commit();
    }

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) { 

			// A missing code gives -1 and falls to default.
			int connect = intent.getIntExtra("Login", -1);
			
			int res = -1;
			
			switch (connect) {
			case MSG_SQL_LOGIN_SUCCESS:
				//登陆成功
				if(!mLoginVerified) {
					// Returning here skips the toast, so an unverified success code has no visible
					// effect.
					return;
				}
				setBtnLogin(true);
				
				saveUserNameAndPassword(mAppContext.getCurrentUser());
				
				Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
				LoginActivity.this.startActivity(intentMain);
				
				LoginActivity.this.finish();
				
				break;
				

			case MSG_SQL_LOGIN_FAILED:
				//登陆失败
				setBtnLogin(true);
				
				// The resource id chosen by resultHandle, either username_error or password_error.
				res = intent.getIntExtra(LOGIN_RESULT, -1);
				
				break;
				
			case MSG_CONNSQL_SUCCESS:
				//连接数据库成功
				setBtnLogin(true);
				
				mLinkServiceDialog.dismiss();
				
				// A successful connection returns early, so no toast is shown.
				return;

			case MSG_CONNSQL_FAILED:
				//连接数据库失败
				setBtnLogin(true);
				
				res = R.string.connect_sql_failed;
				
				mLinkServiceDialog.dismiss();
				
				break;
				
			case MSG_SQL_LINK_ERROR:
				//用户名或密码错误
				setBtnLogin(true);
				
				res = R.string.username_password_error;
				
				mLinkServiceDialog.dismiss();
				
				break;
				
			default:
				break;
			}
			// Reached by the failure cases and by default, each with the res set above.
			CommonUtils.ShowToast(LoginActivity.this, res);
		}
	};
	
	/**
	 * Checks the returned rows against the current user's password hash. The first matching row
	 * wins: its user_id is stored, mLoginVerified is set and success is broadcast. For example, if
	 * two rows come back and only the second matches, the second user_id is used. A row that fails
	 * to parse is logged and skipped. No match sends password_error, and no rows at all sends
	 * username_error.
	 */
	private DatabaseSQL.DatabaseResultHandle resultHandle = new DatabaseSQL.DatabaseResultHandle() {
		
		@Override
		public void resultHandle(JSONArray jsonArray) {
			
			Intent intent = new Intent("oner.mapnew.Logig_Receiver");
			// Limits delivery to this app's own package.
			intent.setPackage(getPackageName());
			
			if(jsonArray.length()>0) {
				
				String userId, password;
				
				password = mAppContext.getCurrentUser().getPassword();
				
				for(int i=0;i<jsonArray.length(); i++) {
				
					JSONObject jsonObject;
	     	
					try {
						jsonObject = jsonArray.getJSONObject(i);
						userId = jsonObject.getString("user_id");
						
						String storedPassword = jsonObject.getString("password");
						
						if(storedPassword.equals(password)) {
						
							mAppContext.getCurrentUser().setUserNameId(userId);
							
							mLoginVerified = true;
							
							intent.putExtra("Login", MSG_SQL_LOGIN_SUCCESS);
							
							sendBroadcast(intent);
							
							return;
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
						
					}
				}
				
				intent.putExtra("Login", MSG_SQL_LOGIN_FAILED);
				intent.putExtra(LOGIN_RESULT, R.string.password_error);
				
			} else {
				intent.putExtra("Login", MSG_SQL_LOGIN_FAILED);
				intent.putExtra(LOGIN_RESULT, R.string.username_error);
			}
			
			sendBroadcast(intent);
			
		}
	};
}
