/*
 * Tests how operation logs are listed, filtered, paged, deleted, archived and cleaned up on a
 * schedule, and tests the checkLog and compare2Date helpers behind those steps. Before each test,
 * three rules, five logs and three SQL detail rows are written to the database. Most tests call
 * request with a path and parameter pairs, then call an action method. They read the outcome from
 * attribute(...) or message() and check the tables afterwards. Some tests call the factory and
 * service methods directly, to show where they agree with the actions and where they do not.
 */
package com.evtetec.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.log.action.OperatorLogAction;
import com.evtetec.log.action.OperatorLogBackupAction;
import com.evtetec.log.common.OperatorLogCommon;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.log.service.OperatorLogBackupService;
import com.evtetec.log.service.OperatorLogService;
import com.evtetec.log.util.LogUtil;
import com.evtetec.log.util.ParseSQLParamXMLUtil;
import com.evtetec.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Operation logs: listing, deleting, archiving and the scheduled clean-up. Rule "del" deletes after
 * a day, "arc" archives after a day, "any" (save type 3) allows either; d1 and a1 are due, d2, a2
 * and e1 are today's.
 */
public class OperatorLogManageTest extends LogTestSupport {

	@Before
	public void logs() {
		// The third argument is a switch that only "0" turns off, and the fourth is the save type.
		// So del can only be deleted, arc can only be archived, and any allows both.
		rule("del", "/del.do", "1", "1", "1", "1", "3");
		rule("arc", "/arc.do", "1", "2", "1", "1", "1");
		rule("any", "/any.do", "1", "3", "5", "1", "2");
		// OLD falls on 2020-03-01, because the date filter below finds d1 on that day. a1 is one
		// day later and is still due. The three logs stamped now are not due.
		operatorLog("d1", "del", OLD);
		operatorLog("a1", "arc", "2020-03-02 10:00:00");
		operatorLog("d2", "del", DateUtil.getNow());
		operatorLog("a2", "arc", DateUtil.getNow());
		operatorLog("e1", "any", DateUtil.getNow());
		// d1 owns two SQL rows in order_no order, and a1 owns one. The deletion and archive tests
		// follow these rows.
		sqlLog("s1", "d1", "t1", 1);
		sqlLog("s2", "d1", "t2", 2);
		sqlLog("s3", "a1", "t1", 1);
	}

	/**
	 * Each row gets operation type '1', a generated insert statement for its table, and its own id
	 * as the only parameter. That is why s1's parameter reads back as {1={1=s1}}.
	 */
	private static void sqlLog(String id, String logId, String table, int orderNo) {
		sql("insert into TG_HORIZON_SQL(id, log_id, oper_type, table_id, sqllog_sql, sql_parameter, order_no) values(?, ?, '1', ?, ?, ?, ?)", id, logId,
				table, "insert into " + table + "(a) values(?)", ParseSQLParamXMLUtil.WriteParamByXMLStyle(Arrays.asList(id)), orderNo);
	}

	/**
	 * Order is kept. Any element that is not an OperatorTotalLog is cast to OperatorSQLLog, so
	 * other types fail with ClassCastException.
	 */
	private static List ids(List logs) {
		List ids = new ArrayList();
		for (Object log : logs) {
			ids.add(log instanceof OperatorTotalLog ? ((OperatorTotalLog) log).getId() : ((OperatorSQLLog) log).getId());
		}
		return ids;
	}

	private static List live() {
		return ids(OperatorLogFactory.getOperatorLogs());
	}

	@Test
	public void logsAreListedFilteredPagedAndShownWithTheirSql() {
		request("/log/list.do");
		assertEquals("success", new OperatorLogAction().getLogObject());
		// The unfiltered page holds all five logs with the two old ones last, a1 before d1, so the
		// listing runs newest first.
		assertEquals(Arrays.asList("a1", "d1"), ids((List) attribute("pageList")).subList(3, 5));
		// Both bounds are 2020-03-01, yet d1 is stamped later in that day and still matches. So
		// the end date covers the whole day.
		request("/log/list.do", "operTimeBegin", "2020-03-01", "operTimeEnd", "2020-03-01");
		new OperatorLogAction().getLogObject();
		assertEquals("start inclusive, end day included", Arrays.asList("d1"), ids((List) attribute("pageList")));
		// Only a1 and a2 use rule arc with save type 2, and both fall on or after 2020-03-02.
		request("/log/list.do", "operTimeBegin", "2020-03-02", "saveType", "2", "userName", "Li", "moduleId", "m1", "logType", "1", "logName", "arc");
		new OperatorLogAction().getLogObject();
		assertEquals(2, ((List) attribute("pageList")).size());
		// Page 3 of size 2 holds only the fifth entry, which is d1, matching the order above.
		request("/log/list.do", "page", "3", "pageSize", "2");
		new OperatorLogAction().getLogObject();
		assertEquals(Arrays.asList("d1"), ids((List) attribute("pageList")));

		request("/log/detail.do", "id", "d1");
		assertEquals("success", new OperatorLogAction().getLogDetail());
		assertEquals("del", ((OperatorTotalLog) attribute("detailObject")).getLogdefId());
		assertEquals(Arrays.asList("s1", "s2"), ids((List) attribute("sqlDetailObject")));
		request("/log/sql.do", "logId", "d1");
		assertEquals("success", new OperatorLogAction().getSQLLogObject());
		assertEquals(Arrays.asList("s1", "s2"), ids((List) attribute("sqlList")));
		request("/log/sqlDetail.do", "id", "s2");
		assertEquals("success", new OperatorLogAction().getSQLLogDetail());
		assertEquals("t2", ((OperatorSQLLog) attribute("detailObject")).getTableId());
		// With no id parameter, the SQL detail returns "error".
		request("/log/sqlDetail.do");
		assertEquals("error", new OperatorLogAction().getSQLLogDetail());

		assertEquals(5, live().size());
		assertEquals(Arrays.asList("a1"), ids(OperatorLogFactory.getOperatorLogs("arc", "u1", "Li", "m1", "1", null, "2020-03-02", "2", true)));
		assertEquals("any", OperatorLogFactory.getOperatorLogById("e1").getLogdefId());
		assertEquals(3, OperatorLogFactory.getOperatorSQLLogs().size());
		assertEquals(Arrays.asList("s2"), ids(OperatorLogFactory.getOperatorSQLLogs("d1", "t2")));
		OperatorSQLLog sql = OperatorLogFactory.getOperatorSQLLogById("s1");
		// The stored string parses to a map keyed by statement number, then by parameter position.
		// An empty string gives null.
		assertEquals("{1={1=s1}}", OperatorLogFactory.getOperatorSQLParameter(sql.getSqlParameter()).toString());
		assertNull(OperatorLogFactory.getOperatorSQLParameter(""));
	}

	@Test
	public void theOverdueListHoldsOnlyDueLogsAndPages() {
		request("/log/overdue.do");
		assertEquals("success", new OperatorLogAction().getPagingOverdueObject());
		// e1 was written today but is listed as due with the two old logs.
		assertEquals(Arrays.asList("e1", "a1", "d1"), ids((List) attribute("pageList")));
		request("/log/overdue.do", "page", "2", "pageSize", "2");
		new OperatorLogAction().getPagingOverdueObject();
		assertEquals(Arrays.asList("d1"), ids((List) attribute("pageList")));
		// d1 falls before the start date and d2 is not due, so no rows match. In that case the
		// action leaves no page list at all, rather than an empty one.
		request("/log/overdue.do", "saveType", "1", "operTimeBegin", "2020-03-02");
		new OperatorLogAction().getPagingOverdueObject();
		assertNull(attribute("pageList"));
	}

	@Test
	public void logsAreDeletedOnlyWhereTheirRuleAllowsIt() {
		// idsList is split on "|". An empty value and a value made only of separators fail with
		// different messages.
		request("/log/delete.do", "idsList", "");
		assertEquals("error", new OperatorLogAction().delete());
		assertEquals("未获得日志ID", message());
		request("/log/delete.do", "idsList", "||");
		assertEquals("error", new OperatorLogAction().delete());
		assertEquals("id数组为空", message());
		// Only d1 may go: d2 is not due and a1 can only be archived. The refusal names 1-based
		// positions, and none of the three is deleted.
		request("/log/delete.do", "idsList", "d1|d2|a1");
		assertEquals("error", new OperatorLogAction().delete());
		assertEquals("您所选择的日志中，第 2、3 个不符合删除规则，目前不允许直接删除。", message());
		assertFalse(OperatorLogFactory.deleteOperatorLog(new String[] {"d1", "a1"}));
		assertFalse("an unknown id refuses the list", OperatorLogFactory.deleteOperatorLog(new String[] {"d1", "x9"}));
		assertEquals(5, live().size());

		// Deleting a log also removes its rows in TG_HORIZON_SQL.
		request("/log/delete.do", "idsList", "d1|e1");
		assertEquals("success", new OperatorLogAction().delete());
		assertEquals(0, count("select id from TG_HORIZON_SQL where log_id='d1'"));
		operatorLog("d3", "del", OLD);
		request("/log/deleteOverdue.do", "idsList", "d3");
		assertEquals("success", new OperatorLogAction().deleteOverdue());
		assertEquals("error", new OperatorLogAction().deleteAllOverDue());
		assertEquals(Arrays.asList("a1", "a2", "d2"), sorted(live()));

		operatorLog("d4", "del", OLD);
		assertEquals("success", new OperatorLogAction().deleteAll());
		// d5 and e2 are the only logs left that may be deleted. A second pass finds none and
		// returns false.
		operatorLog("d5", "del", OLD);
		operatorLog("e2", "any", OLD);
		assertTrue(OperatorLogFactory.deleteAllOperatorLogs());
		assertFalse("nothing left that may go", OperatorLogFactory.deleteAllOperatorLogs());
		operatorLog("d6", "del", OLD);
		assertTrue(OperatorLogFactory.deleteOperatorLog(new String[] {"d6"}));
		// The service delete removes a2, a today's archive-only log. So, unlike the action, it
		// applies no rule check.
		assertTrue(OperatorLogService.delete(new String[] {"a2"}));
		assertEquals(Arrays.asList("a1", "d2"), sorted(live()));
	}

	/**
	 * Sorts the given list in place by natural order and returns that same list.
	 */
	private static List sorted(List ids) {
		ids.sort(null);
		return ids;
	}

	@Test
	public void logsAreArchivedWithTheirSqlOnlyWhereTheirRuleAllowsIt() {
		// a2 is not due and d1 can only be deleted. As with deletion, one refusal blocks the whole
		// list.
		request("/log/backup.do", "idsList", "a1|a2|d1");
		assertEquals("error", new OperatorLogAction().backup());
		assertEquals("您所选择的日志中，第 2、3 个不符合归档规则，目前不允许归档。", message());
		assertFalse(OperatorLogFactory.backupOperatorLogs(new String[] {"a1", "d1"}, backupInfo("admin")));
		assertEquals(0, count("select id from TG_HORIZON_Total_Archive"));

		request("/log/backup.do", "idsList", "a1");
		// The archive row keeps the rule and the original operation time: a1's seeded day is OLD's
		// day plus one. It adds the id and name of the user who archived it. The SQL rows move
		// into TG_HORIZON_SQL_Archive and leave the live table.
		assertEquals("success", new OperatorLogAction().backup());
		assertEquals(Arrays.asList("arc", "u1", "Li Lei", OLD.replace("01 ", "02 ")),
				row("select logdef_id, back_userid, back_username, oper_time from TG_HORIZON_Total_Archive where id='a1'"));
		assertEquals(Arrays.asList("t1", "1", "u1"), row("select table_id, order_no, back_userid from TG_HORIZON_SQL_Archive where log_id='a1'"));
		assertEquals(0, count("select id from TG_HORIZON_SQL where log_id='a1'"));
		request("/log/backupOverdue.do", "idsList", "e1");
		assertEquals("success", new OperatorLogAction().backupOverdue());
		assertEquals("error", new OperatorLogAction().backupAllOverDue());
		operatorLog("a3", "arc", OLD);
		assertEquals("success", new OperatorLogAction().backupAll());
		assertEquals(Arrays.asList("a1", "a3", "e1"), sorted(ids(OperatorLogFactory.getBackupOperatorLogs())));

		operatorLog("a4", "arc", OLD);
		// A backup user id of a single space is refused.
		assertFalse("no backup user", OperatorLogFactory.backupOperatorLogs(new String[] {"a4"}, backupInfo(" ")));
		assertTrue(OperatorLogFactory.backupOperatorLogs(new String[] {"a4"}, backupInfo("admin")));
		operatorLog("a5", "arc", OLD);
		// Without an id list, every log that may be archived is archived, here a5.
		assertTrue(OperatorLogFactory.backupOperatorLogs(backupInfo("admin")));
		// The service archives d1 even though its rule only allows deletion. Its SQL rows go
		// along, marked with the backup user.
		assertTrue(OperatorLogService.backup(new String[] {"d1"}, backupInfo("admin")));
		assertEquals(Arrays.asList("a2", "d2"), sorted(live()));
		assertEquals(Arrays.asList("d1", "admin"), row("select log_id, back_userid from TG_HORIZON_SQL_Archive where id='s2'"));
	}

	@Test
	public void archivedLogsAreListedShownAndDeleted() {
		operatorLog("a3", "arc", OLD);
		operatorLog("a4", "arc", OLD);
		assertTrue(OperatorLogService.backup(new String[] {"a1", "d1", "a3", "a4", "e1"}, backupInfo("admin")));
		// The archive listing takes the same filters as the live one. a1 falls after the end date,
		// d1 is under rule del and e1 is today's, so a3 and a4 remain.
		request("/log/archive/list.do", "userName", "Li", "logName", "arc", "operTimeEnd", "2020-03-01");
		assertEquals("success", new OperatorLogBackupAction().getLogObject());
		assertEquals(Arrays.asList("a3", "a4"), sorted(ids((List) attribute("pageList"))));
		request("/log/archive/detail.do", "id", "d1");
		assertEquals("success", new OperatorLogBackupAction().getLogDetail());
		assertEquals("admin", ((OperatorTotalLog) attribute("detailObject")).getBackUserid());
		assertEquals(Arrays.asList("s1", "s2"), ids((List) attribute("sqlDetailObject")));
		// The archived SQL rows page like the live ones: page 2 of size 1 holds d1's second row.
		request("/log/archive/sql.do", "logId", "d1", "pageSize", "1", "page", "2");
		assertEquals("success", new OperatorLogBackupAction().getSQLLogObject());
		assertEquals(Arrays.asList("s2"), ids((List) attribute("sqlList")));
		request("/log/archive/sqlDetail.do", "id", "s3");
		assertEquals("success", new OperatorLogBackupAction().getSQLLogDetail());
		assertEquals("a1", ((OperatorSQLLog) attribute("detailObject")).getLogId());

		assertEquals(Arrays.asList("e1"), ids(OperatorLogFactory.getBackupOperatorLogs("any", null, null, "m1", "1", null, null)));
		assertEquals("rule del", OperatorLogFactory.getBackupOperatorLogById("d1").getLogName());
		assertEquals(3, OperatorLogFactory.getBackupOperatorSQLLogs().size());
		assertEquals(Arrays.asList("s2"), ids(OperatorLogFactory.getBackupOperatorSQLLogs("d1", "t2")));
		assertEquals("t1", OperatorLogFactory.getBackupOperatorSQLLogById("s1").getTableId());

		// Deleting an archived log also removes its archived SQL rows. An empty id array returns
		// false.
		request("/log/archive/delete.do", "idsList", "d1");
		assertEquals("success", new OperatorLogBackupAction().delete());
		assertEquals(0, count("select id from TG_HORIZON_SQL_Archive where log_id='d1'"));
		assertTrue(OperatorLogFactory.deleteBackupOperatorLogs(new String[] {"a1"}));
		assertTrue(OperatorLogBackupService.delete(new String[] {"a3"}));
		assertFalse(OperatorLogBackupService.delete(new String[0]));
		assertEquals(Arrays.asList("a4", "e1"), sorted(ids(OperatorLogFactory.getBackupOperatorLogs())));
		assertTrue(OperatorLogFactory.deleteAllBackupOperatorLogs());
		assertEquals(0, count("select id from TG_HORIZON_SQL_Archive") + count("select id from TG_HORIZON_Total_Archive"));
	}

	@Test
	public void theScheduledCleanUpDeletesOrArchivesEveryDueLogByItsRule() {
		// d1 is due under a delete rule, so it goes together with s1 and s2. a1 is due under an
		// archive rule, so it moves together with s3. Logs that are not due are left alone, and a
		// second run with nothing due still returns true.
		assertTrue(com.evtetec.log.api.OperatorLogFactory.getInstance().autoBackDeleteOperatorLog(backupInfo("system")));
		assertEquals(Arrays.asList("a2", "d2", "e1"), sorted(live()));
		assertEquals(Arrays.asList("a1"), ids(OperatorLogFactory.getBackupOperatorLogs()));
		assertEquals(Arrays.asList("s3"), ids(OperatorLogFactory.getBackupOperatorSQLLogs()));
		assertEquals(0, count("select id from TG_HORIZON_SQL"));
		assertTrue("nothing due is no failure", com.evtetec.log.api.OperatorLogFactory.getInstance().autoBackDeleteOperatorLog(backupInfo("system")));
	}

	/**
	 * Builds an in-memory log with the cycle value fixed at "1". Nothing is written to the
	 * database.
	 */
	private static OperatorTotalLog log(String id, String saveType, String saveCycle, String operTime) {
		OperatorTotalLog log = new OperatorTotalLog();
		log.setId(id);
		log.setSaveType(saveType);
		log.setSaveCycle(saveCycle);
		log.setCycleValue("1");
		log.setOperTime(operTime);
		return log;
	}

	@Test
	public void checkLogSortsLogsIntoUndoDeleteArchiveAndOverdueForEachOperation() {
		String now = DateUtil.getNow();
		// Covers each of the three save types both due and not due. Both checkLog implementations
		// must give the same expected buckets for every operation.
		List<OperatorTotalLog> logs = Arrays.asList(log("dDue", "1", "1", OLD), log("dNow", "1", "1", now), log("aDue", "2", "2", OLD),
				log("aNow", "2", "2", now), log("eNow", "3", "5", now), log("eDue", "3", "5", OLD));
		for (int i = 0; i < OPERATIONS.length; i++) {
			assertEquals(OPERATIONS[i], Arrays.asList(CHECKED[i]), OperatorLogCommon.checkLog(logs, true, OPERATIONS[i]));
			assertEquals(OPERATIONS[i], Arrays.asList(CHECKED[i]), OperatorLogService.checkLog(logs, true, OPERATIONS[i]));
		}
		// With the flag false, the third bucket for operation "2" holds the entity aDue as its
		// first entry.
		assertEquals(logs.get(2), ((List) OperatorLogCommon.checkLog(logs, false, "2").get(2)).get(0));
	}

	@Test
	public void compare2DateFindsALogDueFromTheEndOfItsCycle() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Each pair is a calendar field and an amount, and the cycle value is 2. So codes 1 to 5
		// mean 2 days, 2 weeks, 2 months, 2 quarters and 2 years.
		int[][] cycles = {{Calendar.DATE, 2}, {Calendar.DATE, 14}, {Calendar.MONTH, 2}, {Calendar.MONTH, 6}, {Calendar.YEAR, 2}};
		for (int i = 0; i < cycles.length; i++) {
			for (int minutes : new int[] {-1, 1}) {
				Calendar created = Calendar.getInstance();
				created.add(cycles[i][0], -cycles[i][1]);
				created.add(Calendar.MINUTE, minutes);
				// Example for code 2: a log created 14 days and one minute ago is due, and one
				// created 14 days minus one minute ago is not.
				assertEquals("cycle " + (i + 1) + " " + minutes, minutes < 0, LogUtil.compare2Date(format.format(created.getTime()), 2, String.valueOf(i + 1)));
			}
		}
		// Cycle code "6" is not due even for the oldest log.
		assertFalse("an unknown cycle is never due", LogUtil.compare2Date(OLD, 1, "6"));
	}
}
