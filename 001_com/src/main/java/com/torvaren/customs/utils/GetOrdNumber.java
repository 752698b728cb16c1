/*
 * Hands out ordinal numbers per kind, stored as text in the SettingsValue row whose name is the
 * kind. Each call reads the stored value, writes back one more and returns the value it read. A
 * single shared instance is exposed, though the method itself is static.
 */
package com.torvaren.customs.utils;

import com.torvaren.ujs.engine.UJSException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;

public class GetOrdNumber {
	private static GetOrdNumber getOrdNumber = new GetOrdNumber();

	public static GetOrdNumber getInstance(){
		return getOrdNumber;
	}
	/**
	 * Being static synchronized serializes callers within one JVM only. The read and the update
	 * are separate statements, each followed by a commit.
	 */
	public static synchronized long getNextOrdNumber(Session session, String kindName) throws UJSException {
		Long id = new Long(0);

		Connection con = null;
		try {
		    con = session.connection();
			String sql = "select data_value from SettingsValue where name = ?";
			PreparedStatement p = con.prepareStatement(sql);
			p.setString(1, kindName);
			ResultSet set = p.executeQuery();
			if(set.next()){
				try{
					// A value that fails to parse is ignored, so id stays 0.
					id = Long.parseLong(set.getString(1));
				}catch(Exception e){}
			}
			p.close();
			con.commit();
			// Example: a stored "5" gives id 6, so "6" is written and 5 is returned. With no row,
			// id becomes 1, the update matches nothing and 0 is returned.
			if(id < Long.MAX_VALUE){
				id++;
			}

			con = session.connection();
			sql = "update SettingsValue set data_value=? where name = ?";
			p = con.prepareStatement(sql);
			p.setString(1, id.toString());
			p.setString(2, kindName);
			p.executeUpdate();

			p.close();
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new UJSException("Невозможно выполнить SQL операцию.", e);
		}finally{
			try {
				if(con != null && !con.isClosed()){
				    con.commit();
				}
            } catch (SQLException e) {
	            e.printStackTrace();
            }
		}
		return id - 1;
	}
}
