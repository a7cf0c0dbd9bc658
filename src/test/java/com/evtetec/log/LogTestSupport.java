package com.evtetec.log;

import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.entity.BackupInfo;
import com.evtetec.module.SessionValueItem;
import com.evtetec.util.DateUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The host's part for the tests: an empty database, requests of a signed-in user bound to the
 * thread's Context, and rows the host or the passing of time would leave.
 */
public abstract class LogTestSupport {

	/** A time long past: a log written then is due under every rule of the tests. */
	protected static final String OLD = "2020-03-01 10:00:00";

	/**
	 * What checkLog gives for the operations 1, 2, 3 and 6 (undo positions, delete, archive,
	 * overdue ids) for logs dDue, dNow (save type 1), aDue, aNow (2), eNow, eDue (3, yearly).
	 */
	protected static final String[] OPERATIONS = {"1", "2", "3", "6"};
	protected static final List[][] CHECKED = {
			{Arrays.asList("2", "3", "4"), Arrays.asList("dDue", "eNow", "eDue"), Arrays.asList(), Arrays.asList()},
			{Arrays.asList("1", "2", "4"), Arrays.asList(), Arrays.asList("aDue", "eNow", "eDue"), Arrays.asList()},
			{Arrays.asList("2", "4"), Arrays.asList(), Arrays.asList(), Arrays.asList("dDue", "aDue", "eNow", "eDue")},
			{Arrays.asList("2", "4", "5"), Arrays.asList("dDue"), Arrays.asList("aDue"), Arrays.asList()}};

	protected static final String[] TABLES = {"TG_HORIZON_Total", "TG_HORIZON_SQL", "TG_HORIZON_Total_Archive",
			"TG_HORIZON_SQL_Archive", "TG_HORIZON_Login", "TG_HORIZON_Login_Archive", "TS_HORIZON_Module",
			"TSR_HORIZON_Module_Design", "TF_HORIZON_TABLE", "TF_HORIZON_FORM", "TF_HORIZON_VIEW", "TS_HORIZON_User"};

	@Before
	public void cleanDatabase() {
		for (String table : TABLES) {
			Access.executeUpdate("delete from " + table, null);
		}
		Access.executeUpdate("delete from TG_HORIZON_Def where id not like 'HZ_SYSTEM_%'", null);
		sql("insert into TS_HORIZON_Module(id, app_name) values(?, ?)", "m1", "Orders");
	}

	/** A request of user u1 (Li Lei, Sales) to the path, bound to this thread's Context. */
	protected static MockHttpServletRequest request(String path, String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", path);
		request.setServletPath(path);
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		request.getSession().setAttribute("HZ_SESSION_USER_ID", new SessionValueItem("u1"));
		request.getSession().setAttribute("HZ_SESSION_USER_NAME", new SessionValueItem("Li Lei"));
		request.getSession().setAttribute("HZ_SESSION_DEPT_NAME", new SessionValueItem("Sales"));
		ContextFactory.setContext(new Context(request));
		return request;
	}

	protected static String message() {
		return ContextFactory.getContext().getMessage();
	}

	protected static Object attribute(String name) {
		return ContextFactory.getContext().getRequestAttribute(name);
	}

	/** A rule of module m1, stored as the host's data would hold it. */
	protected static void rule(String id, String url, String active, String saveType, String saveCycle, String cycleValue, String operateType) {
		sql("insert into TG_HORIZON_Def(id, log_type, module_id, log_name, oper_url, active, save_type, save_cycle, cycle_value, operate_type)"
				+ " values(?, '1', 'm1', ?, ?, ?, ?, ?, ?, ?)", id, "rule " + id, url, active, saveType, saveCycle, cycleValue, operateType);
	}

	/** An operation log of the rule, written at the given time. */
	protected static void operatorLog(String id, String ruleId, String operTime) {
		sql("insert into TG_HORIZON_Total(id, logdef_id, user_id, user_name, oper_time, module_id, log_name) values(?, ?, 'u1', 'Li Lei', ?, 'm1', 'x')",
				id, ruleId, operTime);
	}

	protected static void sql(String sql, Object... values) {
		if (!Access.executeUpdate(sql, Arrays.asList(values)))
			throw new IllegalStateException(sql);
	}

	protected static int count(String sql, Object... values) {
		return Access.getRsCount(sql, Arrays.asList(values));
	}

	protected static List row(String sql, Object... values) {
		return Access.getSingleList(sql, Arrays.asList(values));
	}

	protected static BackupInfo backupInfo(String userId) {
		BackupInfo info = new BackupInfo();
		info.setBackUserid(userId);
		info.setBackUsername("Admin");
		info.setBackTime(DateUtil.getNow());
		return info;
	}

	/** The messages logged from now on under the class's logger. */
	protected static List<String> capture(Class loggerOf) {
		final List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<String>();
		Logger logger = Logger.getLogger(loggerOf);
		logger.setLevel(Level.DEBUG);
		logger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		return messages;
	}

	/** Waits for the log thread until the query has the number of rows. */
	protected static int await(int rows, String sql, Object... values) throws InterruptedException {
		for (int i = 0; i < 200 && count(sql, values) != rows; i++) {
			Thread.sleep(25);
		}
		return count(sql, values);
	}
}
