/*
 * Builds a select statement from a table name, optional column list, where clause and order, runs
 * it on the given connection, and returns each row as a JSONObject keyed by column name. No rows
 * give an empty array; any SQLException or JSONException gives null.
 */
package oner.mapnew.database;

import android.util.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query {
	private static final String TAG = "Query";
	private static String strSql = "select %1$s from %2$s";

	public static JSONArray TableQuery(Connection conn, String tablename,
			String[] columns, String[] tableitem, String where,
			String orderBy) {
		JSONArray jsonarray = new JSONArray();
		String sql = combineQueryString(tablename, columns, where, orderBy);
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			// These names both label the getString reads and become the JSON keys, so each must
			// exist in the result set.
			String[] strtableitem = columns;
			if (columns == null)
				strtableitem = tableitem;
			while (rs.next()) {
				// A SQL NULL becomes JSON null.
				JSONObject jsonobject = new JSONObject();
				for (int i = 0; i < strtableitem.length; i++) {
					jsonobject.put(strtableitem[i], JSONObject.wrap(rs.getString(strtableitem[i])));
				}
				jsonarray.put(jsonobject);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Query failed.", e);
			jsonarray = null;
		} catch (JSONException e) {
			Log.e(TAG, "JSON failed.", e);
			jsonarray = null;
		}
		return jsonarray;
	}

	/**
	 * Example: columns {"id","device_id"} on oner_device with order data_time asc gives select
	 * id,device_id from oner_device order by data_time asc; null columns select *.
	 */
	private static String combineQueryString(String tablename,
			String[] columns, String where, String orderBy) {
		if (tablename == null)
			return null;
		String sql = strSql;
		if (columns != null) {
			String strtemp = "";
			int i = 0;
			for (i = 0; i < columns.length - 1; i++) {
				strtemp = strtemp + columns[i];
				strtemp = strtemp + ",";
			}
			strtemp = strtemp + columns[i];
			sql = String.format(sql, strtemp, tablename);
		} else {
			sql = String.format(sql, "*", tablename);
		}
		if (where != null) {
			sql = sql + " where " + where;
		}
		if (orderBy != null) {
			sql = sql + " order by " + orderBy;
		}
		return sql;
	}
}
