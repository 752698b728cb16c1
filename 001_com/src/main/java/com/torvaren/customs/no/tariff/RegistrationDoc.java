/*
 * Registration document classifier with the "rd" prefix that can also load a group value,
 * depending on a flag set at construction.
 */
package com.torvaren.customs.no.tariff;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RegistrationDoc
        extends AbstractClassifier
{
	private boolean isAddGroup = false;

	private String  group      = null;


	// конструктор
	public RegistrationDoc(boolean isAddGroup) {
		setPrefix("rd");
		this.isAddGroup = isAddGroup;

	}

	public boolean isAddGroup() {
		return isAddGroup;
	}

	public void setAddGroup(boolean addGroup) {
		isAddGroup = addGroup;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	
	@Override
	public void load(ResultSet set)
		throws SQLException
	{
		// The group comes from the unprefixed "dnt_groups" column, so the result set needs that
		// column only when the flag is true.
		if(isAddGroup) setGroup(set.getString("dnt_groups"));
		super.load(set);
	}

}
