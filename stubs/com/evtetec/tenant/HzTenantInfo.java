package com.evtetec.tenant;

import com.evtetec.context.Context;
import com.evtetec.module.SessionValueItem;

import javax.servlet.http.HttpSession;

/**
 * Stand-in for the platform's HzTenantInfo: the tenant code the platform keeps in the session
 * (HZ_SESSION_TENANT_CODE), which selects the tenant's database.
 */
public class HzTenantInfo {

	public static HzTenantInfo newInstance() {
		return new HzTenantInfo();
	}

	public String getTenantCode(Context context) {
		return context.getTenantCode();
	}

	public String getTenantCode(HttpSession session) {
		SessionValueItem item = (SessionValueItem) session.getAttribute("HZ_SESSION_TENANT_CODE");
		return item == null ? null : (String) item.getValue();
	}
}
