/*
 * Runs the log module end to end on mocked requests: it inserts a module row, adds a logging rule
 * for /demo/save.do through LogSettingAction, then hands a save request and its one insert to
 * OperatorLogFactory. It then polls OperatorLogFactory.getOperatorLogs, lists the logs through
 * OperatorLogAction, and prints each one with its SQL rows and parameters. Each step binds a fresh
 * request to the thread's Context, so every action reads the request made just before it.
 */
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.log.OperatorLogFactory;
import com.evtetec.log.action.LogSettingAction;
import com.evtetec.log.action.OperatorLogAction;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.module.SessionValueItem;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The host's part, once: a rule for /demo/save.do, a request to it that ran one insert, and the
 * log that the module recorded, read back through its action and API.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The id "demo" is the moduleId that the rule below names.
		Access.executeUpdate("insert into TS_HORIZON_Module(id, app_name) values(?, ?)", Arrays.asList("demo", "Demo shop"));

		MockHttpServletRequest rule = request("/log/logSetting/add.do");
		rule.addParameter("operUrl", "/demo/save.do");
		rule.addParameter("logType", "1");
		rule.addParameter("moduleId", "demo");
		rule.addParameter("logName", "Save order");
		rule.addParameter("active", "1");
		rule.addParameter("saveType", "1");
		rule.addParameter("saveCycle", "3");
		rule.addParameter("cycleValue", "6");
		System.out.println("LogSettingAction.add -> " + new LogSettingAction().add() + " " + message());

		MockHttpServletRequest save = request("/demo/save.do");
		LinkedHashMap sql = new LinkedHashMap();
		// Each key is the SQL text and each value is its parameter list; LinkedHashMap keeps the
		// statements in insertion order.
		sql.put("insert into demo_order(id,name,amount) values(?,?,?)", Arrays.asList("42", "Widget <blue>", "9.50"));
		OperatorLogFactory.saveOperatorLog(save, sql);

		// Polls at most 100 times, 50 ms apart, so about five seconds, and then goes on whether or
		// not a log exists.
		for (int i = 0; i < 100 && OperatorLogFactory.getOperatorLogs().isEmpty(); i++) {
			Thread.sleep(50);
		}

		// This request carries no filter parameters, so getLogObject passes them on as null.
		request("/log/operatorLog/list.do");
		System.out.println("OperatorLogAction.getLogObject -> " + new OperatorLogAction().getLogObject());
		// getLogObject stores its list as the pageList attribute of the same Context.
		List pageList = (List) ContextFactory.getContext().getRequestAttribute("pageList");
		for (Object row : pageList) {
			OperatorTotalLog log = (OperatorTotalLog) row;
			System.out.println("log: user=" + log.getUserName() + " (" + log.getDeptName() + ") url=" + log.getHttpReferrer()
					+ " module=" + log.getModuleName() + " name=" + OperatorLogFactory.getOperatorLogById(log.getId()).getLogName()
					+ " time=" + log.getOperTime());
			for (Object sqlRow : OperatorLogFactory.getOperatorSQLLogs(log.getId(), null)) {
				OperatorSQLLog sqlLog = (OperatorSQLLog) sqlRow;
				System.out.println("  sql " + sqlLog.getOrderNo() + ": " + sqlLog.getSqllogSql()
						+ " parameters=" + OperatorLogFactory.getOperatorSQLParameter(sqlLog.getSqlParameter()));
			}
		}
		// Exits with 1 when the list is empty.
		System.exit(pageList.isEmpty() ? 1 : 0);
	}

	/** A request from a signed-in user, bound to this thread's Context as the host does. */
	private static MockHttpServletRequest request(String path) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", path);
		request.setServletPath(path);
		request.getSession().setAttribute("HZ_SESSION_USER_ID", new SessionValueItem("u001"));
		request.getSession().setAttribute("HZ_SESSION_USER_NAME", new SessionValueItem("Li Lei"));
		request.getSession().setAttribute("HZ_SESSION_DEPT_NAME", new SessionValueItem("Sales"));
		// This replaces any Context bound earlier on this thread.
		ContextFactory.setContext(new Context(request));
		return request;
	}

	private static String message() {
		String message = ContextFactory.getContext().getMessage();
		return message == null ? "" : message;
	}
}
