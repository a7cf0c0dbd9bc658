package com.evtetec.organization.orginterface;

import com.evtetec.db.Access;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's OrganizationCommonFactory: reads users from the stand-in's user
 * table TS_HORIZON_User.
 */
public class OrganizationCommonFactory {

	public static OrgSelect getOrgSelectInstance() {
		return new OrgSelect();
	}

	public static class OrgSelect {

		/** The user's name and deptName; an empty map when there is no such user. */
		public Map getUserByID(String userId, String dbIdentifier) {
			List conditions = new ArrayList(1);
			conditions.add(userId);
			List row = Access.getSingleList("select name, dept_name from TS_HORIZON_User where id=?", conditions, dbIdentifier);
			Map user = new HashMap(2);
			if (row != null) {
				user.put("name", row.get(0));
				user.put("deptName", row.get(1));
			}
			return user;
		}
	}
}
