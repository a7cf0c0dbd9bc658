/*
 * Tests login logs end to end: recording from a host session map, listing and filtering, deleting
 * and archiving by the rule each log belongs to, and the scheduled clean-up, which also handles
 * operation logs. Each test starts from the rules and five logs the @Before method inserts, so the
 * counts and id lists in the assertions depend on that setup. Actions run against a mock request
 * of user u1 bound to the thread's Context, while factory, API and service calls are checked
 * through direct SQL or the logs they return. Refused batches are checked to leave every row in
 * place.
 */
package com.evtetec.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.log.action.LoginLogAction;
import com.evtetec.log.action.LoginLogBackupAction;
import com.evtetec.log.api.IOperatorLog;
import com.evtetec.log.common.LoginLogCommon;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.log.entity.LoginLog;
import com.evtetec.log.service.LoginLogBackupService;
import com.evtetec.log.service.LoginLogService;
import com.evtetec.log.util.LogUtil;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Login logs: recording, listing, deleting, archiving and the scheduled clean-up. Rule "ldel"
 * (/login.do) deletes after a day, "larc" (/logout.do) archives after a day, "lany" (/sso.do, save
 * type 3) allows either; d1 and a1 are due, d2, a2 and e1 are today's.
 */
public class LoginLogTest extends LogTestSupport {

	@Before
	public void logs() {
		// lstop has an active flag of 0, so its path records nothing; d1 and a1 carry past times
		// that are due under their rules, while d2, a2 and e1 are written now.
		rule("ldel", "/login.do", "1", "1", "1", "1", "1");
		rule("larc", "/logout.do", "1", "2", "1", "1", "1");
		rule("lany", "/sso.do", "1", "3", "5", "1", "1");
		rule("lstop", "/stopped.do", "0", "1", "1", "1", "1");
		loginLog("d1", "ldel", "li", "Li Lei", OLD);
		loginLog("a1", "larc", "han", "Han Mei", "2020-03-02 10:00:00");
		loginLog("d2", "ldel", "li", "Li Lei", DateUtil.getNow());
		loginLog("a2", "larc", "han", "Han Mei", DateUtil.getNow());
		loginLog("e1", "lany", "wang", "Wang Wu", DateUtil.getNow());
	}

	private static void loginLog(String id, String ruleId, String loginName, String realName, String loginTime) {
		sql("insert into TG_HORIZON_Login(id, logdef_id, login_name, real_name, login_type, login_result, login_time, ip) values(?, ?, ?, ?, '1', '1', ?, '127.0.0.1')",
				id, ruleId, loginName, realName, loginTime);
	}

	/** The host's session map for a login through the path. */
	private static Map<String, Object> session(String path, String loginName) {
		// Keys the recording calls read: client IP and servlet path as plain strings, and login
		// name, real name and department wrapped in SessionValueItem; the servlet path selects the
		// rule.
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("KEY_CLIENT_IP_111", "127.0.0.1");
		session.put("KEY_SERVLET_PATH_111", path);
		session.put("HZ_SESSION_LOGIN_NAME", new SessionValueItem(loginName));
		session.put("HZ_SESSION_USER_NAME", new SessionValueItem("Zhao Liu"));
		session.put("HZ_SESSION_DEPT_NAME", new SessionValueItem("Sales"));
		return session;
	}

	/**
	 * Null counts as no logs, and ids are sorted so the assertions do not depend on the order a
	 * query returns.
	 */
	private static List ids(List logs) {
		List ids = new ArrayList();
		for (Object log : logs == null ? new ArrayList() : logs) {
			ids.add(((LoginLog) log).getId());
		}
		ids.sort(null);
		return ids;
	}

	private static IOperatorLog api() {
		return com.evtetec.log.api.OperatorLogFactory.getInstance();
	}

	@Test
	public void loginsFailuresAndLogoutsAreRecordedWhereTheirPathHasAnActiveRule() {
		// Removes the setup logs, so the table holds only what this test records.
		sql("delete from TG_HORIZON_Login");
		request("/login.do");
		assertTrue(LoginLogCommon.saveLoginLogSuccess(session("/login.do", "zhao")));
		assertTrue(LoginLogCommon.saveLoginLogFailure(session("/login.do", "zhao")));
		assertTrue(LoginLogCommon.saveLogoutLog(session("/logout.do", "zhao")));
		assertTrue(api().saveLoginLog(session("/sso.do", "zhao"), LogUtil.LOGIN_TYPE_LOGOUT, LogUtil.LOGIN_RESULT_FAILURE));
		// A path with no rule, or with an inactive rule, records nothing and returns false.
		assertFalse(LoginLogCommon.saveLoginLogSuccess(session("/none.do", "zhao")));
		assertFalse(api().saveLoginLog(session("/stopped.do", "zhao"), LogUtil.LOGIN_TYPE_LOGIN, LogUtil.LOGIN_RESULT_SUCCESS));
		LoginLog log = new LoginLog();
		log.setLogdefId("ldel");
		log.setLoginName("api");
		log.setLoginType("1");
		log.setLoginResult("1");
		log.setLoginTime(DateUtil.getNow());
		assertTrue(OperatorLogFactory.saveLoginLogs(log));

		// Traced against the calls above, login type 1 is a login and 2 a logout, and result 1 a
		// success and 0 a failure: the login success, the failure and the factory save land under
		// ldel, the logout under larc and the API's logout failure under lany.
		assertEquals(Arrays.asList(Arrays.asList("ldel", "1", "0"), Arrays.asList("ldel", "1", "1"), Arrays.asList("ldel", "1", "1"),
				Arrays.asList("larc", "2", "1"), Arrays.asList("lany", "2", "0")),
				com.evtetec.db.Access.getMultiList("select logdef_id, login_type, login_result from TG_HORIZON_Login order by logdef_id desc, login_result", null));
		// Login name, real name, department and IP come from the session map, not from the
		// request's user u1.
		assertEquals(Arrays.asList("zhao", "Zhao Liu", "Sales", "127.0.0.1"), row("select login_name, real_name, dept_name, ip from TG_HORIZON_Login where logdef_id='larc'"));
	}

	@Test
	public void validateKeepsTheLast50CharactersOfALongLoginNameAndRefusesOtherOverlongValues() {
		request("/login.do");
		// 60 characters, 10 n's then 50 x's; both paths store only the last 50, so counting rows
		// by the 50 x's gives 2.
		String name = "n".repeat(10) + "x".repeat(50);
		assertTrue(LoginLogCommon.saveLoginLogSuccess(session("/login.do", name)));
		assertTrue(api().saveLoginLog(session("/sso.do", name), LogUtil.LOGIN_TYPE_LOGIN, LogUtil.LOGIN_RESULT_SUCCESS));
		assertEquals(2, count("select id from TG_HORIZON_Login where login_name=?", "x".repeat(50)));

		Map<String, Object> longRealName = session("/login.do", "zhao");
		longRealName.put("HZ_SESSION_USER_NAME", new SessionValueItem("r".repeat(101)));
		// A 101-character real name, a blank login name, and a log with no rule id whose time
		// carries a fraction are all refused; the count of 5 setup rows plus the 2 truncated ones
		// shows none were written.
		assertFalse(LoginLogCommon.saveLoginLogSuccess(longRealName));
		assertFalse(api().saveLoginLog(session("/login.do", " "), LogUtil.LOGIN_TYPE_LOGIN, LogUtil.LOGIN_RESULT_SUCCESS));
		LoginLog log = new LoginLog();
		log.setLoginName("zhao");
		log.setLoginTime(DateUtil.getNow() + ".000000");
		assertFalse(OperatorLogFactory.saveLoginLogs(log));
		assertEquals(7, count("select id from TG_HORIZON_Login"));
	}

	@Test
	public void loginLogsAreListedFilteredPagedAndShown() {
		// All filters together leave only d1, and an end date equal to the start date still
		// matches a log written at 10:00 that day.
		request("/log/login/list.do", "realName", "Lei", "loginName", "li", "loginType", "1", "saveType", "1", "loginStartT", "2020-03-01", "loginEndT", "2020-03-01");
		assertEquals("success", new LoginLogAction().getPagingObject());
		assertEquals(Arrays.asList("d1"), ids((List) attribute("pageList")));
		// With five logs, page 2 of size 3 holds the two older ones, a1 and d1, so the list runs
		// newest first.
		request("/log/login/list.do", "page", "2", "pageSize", "3");
		new LoginLogAction().getPagingObject();
		assertEquals(Arrays.asList("a1", "d1"), ids((List) attribute("pageList")));
		request("/log/login/overdue.do", "page", "1", "pageSize", "2");
		assertEquals("success", new LoginLogAction().getPagingOverdueObject());
		assertEquals(Arrays.asList("a1", "e1"), ids((List) attribute("pageList")));
		// When nothing matches, the page attribute is left null rather than set to an empty list.
		request("/log/login/overdue.do", "loginStartT", "2020-03-02", "saveType", "1");
		new LoginLogAction().getPagingOverdueObject();
		assertNull(attribute("pageList"));
		request("/log/login/detail.do", "id", "a1");
		assertEquals("success", new LoginLogAction().findDetailObject());
		assertEquals("rule larc", ((LoginLog) attribute("detailObject")).getLogName());
		request("/log/login/detail.do");
		assertEquals("error", new LoginLogAction().findDetailObject());

		assertEquals(5, OperatorLogFactory.getLoginLogs().size());
		assertEquals(Arrays.asList("d1", "d2"), ids(OperatorLogFactory.getLoginLogs("li", "Lei", null, null, "1", "1", false)));
		assertEquals(Arrays.asList("a1"), ids(OperatorLogFactory.getLoginLogs("han", null, null, "2020-03-02", null, null, true)));
		assertEquals("Han Mei", OperatorLogFactory.getLoginLogById("a2").getRealName());
	}

	@Test
	public void loginLogsAreDeletedOnlyWhereTheirRuleAllowsIt() {
		// A blank id list is refused with the message that no log id was obtained.
		request("/log/login/delete.do", "idsList", " ");
		assertEquals("error", new LoginLogAction().delete());
		assertEquals("未获得日志ID", message());
		// d2 is not yet due and a1 belongs to an archiving rule, so positions 2 and 3 are named
		// and none of the three is deleted.
		request("/log/login/delete.do", "idsList", "d1|d2|a1");
		assertEquals("error", new LoginLogAction().delete());
		assertEquals("您所选择的日志中，第 2、3 个不符合删除规则，目前不允许直接删除。", message());
		assertFalse(OperatorLogFactory.deleteLoginLog(new String[] {"d1", "a1"}));
		assertFalse("an unknown id refuses the list", OperatorLogFactory.deleteLoginLog(new String[] {"d1", "x9"}));
		// Refusal is per batch here too, so li's due d1 also stays.
		assertFalse("d2 is not due", OperatorLogFactory.deleteLoginLogByUserIds(new String[] {"li"}));
		assertFalse(OperatorLogFactory.deleteLoginLogByUserNames(new String[] {"Han Mei"}));
		assertEquals(5, count("select id from TG_HORIZON_Login"));

		// e1 is accepted though written today, as its lany rule has save type 3.
		request("/log/login/delete.do", "idsList", "d1|e1");
		assertEquals("success", new LoginLogAction().delete());
		loginLog("d3", "ldel", "li", "Li Lei", OLD);
		request("/log/login/deleteOverdue.do", "idsList", "d3");
		assertEquals("success", new LoginLogAction().deleteOverdue());
		// Once d3 is gone, the action for all overdue logs reports error.
		assertEquals("error", new LoginLogAction().deleteAllOverdue());
		loginLog("d4", "ldel", "li", "Li Lei", OLD);
		assertEquals("success", new LoginLogAction().deleteAll());
		loginLog("d5", "ldel", "zhou", "Zhou Qi", OLD);
		loginLog("d6", "ldel", "zhou", "Zhou Qi", OLD);
		assertTrue(OperatorLogFactory.deleteLoginLogByUserIds(new String[] {"zhou"}));
		loginLog("d7", "ldel", "sun", "Sun Ba", OLD);
		loginLog("e2", "lany", "qian", "Qian Jiu", DateUtil.getNow());
		assertTrue(OperatorLogFactory.deleteLoginLogByUserNames(new String[] {"Sun Ba", "Qian Jiu"}));
		loginLog("d8", "ldel", "sun", "Sun Ba", OLD);
		assertTrue(OperatorLogFactory.deleteLoginLog(new String[] {"d8"}));
		loginLog("d9", "ldel", "sun", "Sun Ba", OLD);
		assertTrue(OperatorLogFactory.deleteAllLoginLogs());
		// A second delete-all, with nothing deletable left, returns false.
		assertFalse(OperatorLogFactory.deleteAllLoginLogs());
		// The service call removes a2, which the rule checks above would refuse as a log of an
		// archiving rule that is not yet due.
		assertTrue(LoginLogService.delete(new String[] {"a2"}));
		assertEquals(Arrays.asList("a1", "d2"), ids(OperatorLogFactory.getLoginLogs()));
	}

	@Test
	public void loginLogsAreArchivedOnlyWhereTheirRuleAllowsIt() {
		// a2 is not due and d1 belongs to a deleting rule, so positions 2 and 3 are named and
		// nothing is archived.
		request("/log/login/backup.do", "idsList", "a1|a2|d1");
		assertEquals("error", new LoginLogAction().backup());
		assertEquals("您所选择的日志中，第 2、3 个不符合归档规则，目前不允许归档。", message());
		assertFalse(OperatorLogFactory.backupLoginLogs(new String[] {"a1", "d1"}, backupInfo("admin")));
		assertEquals(0, count("select id from TG_HORIZON_Login_Archive"));

		request("/log/login/backup.do", "idsList", "a1");
		assertEquals("success", new LoginLogAction().backup());
		// The archived row keeps the login fields and rule id, and records as archiver the
		// request's session user, u1 named Li Lei.
		assertEquals(Arrays.asList("han", "Han Mei", "larc", "127.0.0.1", "u1", "Li Lei"),
				row("select login_name, real_name, logdef_id, ip, back_userid, back_username from TG_HORIZON_Login_Archive where id='a1'"));
		request("/log/login/backupOverdue.do", "idsList", "e1");
		assertEquals("success", new LoginLogAction().backupOverdue());
		assertEquals("error", new LoginLogAction().backupAllOverdue());
		loginLog("a3", "larc", "han", "Han Mei", OLD);
		assertEquals("success", new LoginLogAction().backupAll());
		loginLog("a4", "larc", "han", "Han Mei", OLD);
		assertFalse("no backup time", OperatorLogFactory.backupLoginLogs(new String[] {"a4"}, new BackupInfo()));
		assertTrue(OperatorLogFactory.backupLoginLogs(new String[] {"a4"}, backupInfo("admin")));
		loginLog("a5", "larc", "han", "Han Mei", OLD);
		assertTrue(OperatorLogFactory.backupAllLoginLogs(backupInfo("admin")));
		// A second archive-all, with nothing due left, returns false.
		assertFalse(OperatorLogFactory.backupAllLoginLogs(backupInfo("admin")));
		// The service archives d1 although its rule deletes rather than archives.
		assertTrue(LoginLogService.backup(new String[] {"d1"}, backupInfo("admin")));
		assertEquals(Arrays.asList("a2", "d2"), ids(OperatorLogFactory.getLoginLogs()));
		assertEquals(Arrays.asList("a1", "a3", "a4", "a5", "d1", "e1"), ids(OperatorLogFactory.getBackupLoginLogs()));
	}

	@Test
	public void archivedLoginLogsAreListedShownAndDeleted() {
		for (String[] log : new String[][] {{"b1", "zhou", "Zhou Qi"}, {"b2", "zhou", "Zhou Qi"}, {"b3", "sun", "Sun Ba"}}) {
			loginLog(log[0], "larc", log[1], log[2], OLD);
		}
		// The service archives logs of any rule and age, giving six archived rows: a1, d1, e1 and
		// the three b logs.
		assertTrue(LoginLogService.backup(new String[] {"a1", "d1", "e1", "b1", "b2", "b3"}, backupInfo("admin")));
		// Real name part Qi, type 1 and the end date match b1 and b2, and page 2 of size 1 holds
		// one of them.
		request("/log/login/archive/list.do", "realName", "Qi", "loginType", "1", "loginEndT", "2020-03-01", "page", "2", "pageSize", "1");
		assertEquals("success", new LoginLogBackupAction().getPagingObject());
		assertEquals(1, ((List) attribute("pageList")).size());
		request("/log/login/archive/detail.do", "id", "e1");
		assertEquals("success", new LoginLogBackupAction().findDetailObject());
		assertEquals("admin", ((LoginLog) attribute("detailObject")).getBackUserid());
		assertEquals(Arrays.asList("a1"), ids(OperatorLogFactory.getBackupLoginLogs("han", "Mei", "2020-03-02", null, "1")));
		assertEquals("rule ldel", OperatorLogFactory.getBackupLoginLogById("d1").getLogName());

		// An id list holding only the separator counts as no ids.
		request("/log/login/archive/delete.do", "idsList", "|");
		assertEquals("error", new LoginLogBackupAction().delete());
		request("/log/login/archive/delete.do", "idsList", "a1");
		assertEquals("success", new LoginLogBackupAction().delete());
		assertTrue(OperatorLogFactory.deleteBackupLoginLog(new String[] {"d1"}));
		// Deleting by login name zhou removes b1 and b2, deleting by real name Sun Ba removes b3,
		// and a null list returns false.
		assertTrue(OperatorLogFactory.deleteBackupLoginLogByUserLoginIds(new String[] {"zhou"}));
		assertTrue(OperatorLogFactory.deleteBackupLoginLogByUserNames(new String[] {"Sun Ba"}));
		assertFalse(OperatorLogFactory.deleteBackupLoginLogByUserNames(null));
		assertEquals(Arrays.asList("e1"), ids(OperatorLogFactory.getBackupLoginLogs()));
		loginLog("a3", "larc", "han", "Han Mei", OLD);
		assertTrue(LoginLogService.backup(new String[] {"a3"}, backupInfo("admin")));
		assertTrue(LoginLogBackupService.delete(new String[] {"a3"}));
		assertTrue(OperatorLogFactory.deleteBackupAllLoginLogs());
		assertEquals(0, count("select id from TG_HORIZON_Login_Archive"));
	}

	@Test
	public void theScheduledTaskDeletesOrArchivesEveryDueLogByItsRule() {
		// Operation-log rules for the same run: o1 is a due log of a deleting rule, o2 a due log
		// of an archiving rule, and o3 is written now.
		rule("del", "/del.do", "1", "1", "1", "1", "1");
		rule("arc", "/arc.do", "1", "2", "1", "1", "1");
		operatorLog("o1", "del", OLD);
		operatorLog("o2", "arc", OLD);
		operatorLog("o3", "del", DateUtil.getNow());
		// One run deletes d1 and o1, archives a1 and o2 under the system user, and leaves in place
		// every log that is not due, as well as e1 of the lany rule.
		assertTrue(new LogAutoRunTask().execute(null));
		assertEquals(Arrays.asList("a2", "d2", "e1"), ids(OperatorLogFactory.getLoginLogs()));
		assertEquals(Arrays.asList("a1"), ids(OperatorLogFactory.getBackupLoginLogs()));
		assertEquals(Arrays.asList("system", "系统后台管理员"), row("select back_userid, back_username from TG_HORIZON_Login_Archive"));
		assertEquals(Arrays.asList("o3"), row("select id from TG_HORIZON_Total"));
		assertEquals(Arrays.asList("o2"), row("select id from TG_HORIZON_Total_Archive"));

		loginLog("d3", "ldel", "li", "Li Lei", OLD);
		assertTrue("only the login half had work, and of it only deletes", new LogAutoRunTask().execute(null));
		assertEquals(0, count("select id from TG_HORIZON_Login where id='d3'"));

		loginLog("d4", "ldel", "li", "Li Lei", OLD);
		loginLog("a4", "larc", "han", "Han Mei", OLD);
		// The API's login-only clean-up deletes d4 and archives a4 in one call.
		assertTrue(api().autoBackDeleteLoginLog(backupInfo("system")));
		assertEquals(Arrays.asList("a1", "a4"), ids(OperatorLogFactory.getBackupLoginLogs()));
		assertTrue("nothing due is no failure", api().autoBackDeleteLoginLog(backupInfo("system")));
		assertEquals(Arrays.asList("a2", "d2", "e1"), ids(OperatorLogFactory.getLoginLogs()));
	}

	/**
	 * A log carrying its rule's save values directly, as checkLog reads them; the cycle value is
	 * always 1.
	 */
	private static LoginLog log(String id, String saveType, String saveCycle, String loginTime) {
		LoginLog log = new LoginLog();
		log.setId(id);
		log.setSaveType(saveType);
		log.setSaveCycle(saveCycle);
		log.setCycleValue("1");
		log.setLoginTime(loginTime);
		return log;
	}

	@Test
	public void checkLogSortsLoginLogsIntoUndoDeleteArchiveAndOverdueForEachOperation() {
		String now = DateUtil.getNow();
		List<LoginLog> logs = Arrays.asList(log("dDue", "1", "3", OLD), log("dNow", "1", "3", now), log("aDue", "2", "4", OLD),
				log("aNow", "2", "4", now), log("eNow", "3", "5", now), log("eDue", "3", "5", OLD));
		// For each operation, both the common helper and the service must give the four lists in
		// CHECKED, which sort the six logs, a due one and a today's one for each save type.
		for (int i = 0; i < OPERATIONS.length; i++) {
			assertEquals(OPERATIONS[i], Arrays.asList(CHECKED[i]), LoginLogCommon.checkLog(logs, true, OPERATIONS[i]));
			assertEquals(OPERATIONS[i], Arrays.asList(CHECKED[i]), LoginLogService.checkLog(logs, true, OPERATIONS[i]));
		}
	}
}
