/*
 * Serializable holder for the login name, its ID, the password, and the database account and
 * server address.
 */
package oner.mapnew.bean;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * Fixed at 1, so serialized forms still load after fields change; fields absent from the
	 * stored form come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String UserName;
	private String UserNameId;
	private String Password;
	private String DatabaseUserName;
	private String DatabasePassword;
	private String DatabaseIp;
	
	public User() {
	}

	/**
	 * Leaves the ID and all database fields null.
	 */
	public User(String userName,String password) {
		UserName = userName;
		Password = password;
	}
	
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	
	public String getUserName() {
		return UserName;
	}
	
	public void setUserNameId(String UserNameId) {
		this.UserNameId = UserNameId;
	}
	
	public String getUserNameId() {
		return UserNameId;
	}
	
	public void setPassword(String Password){
		this.Password = Password;
	}
	
	public String getPassword(){
		return Password;
	}
	
	public void setDatabaseIp(String DatabaseIp) {
		this.DatabaseIp = DatabaseIp;
	}
	
	public String getDatabaseIp() {
		return DatabaseIp;
	}
	
	public void setDatabaseUserName(String UserName){
		// The parameter hides the UserName field, so the argument is stored, not the login name.
		this.DatabaseUserName = UserName;
	}
	
	public String getDatabaseUserName(){
		return DatabaseUserName;
	}
	
	public void setDatabasePassword(String Password){
		this.DatabasePassword = Password;
	}
	
	public String getDatabasePassword(){
		return DatabasePassword;
	}

}
