/*
 * Tests how logs get written: operation logs through the factory, the AOP interceptor, the
 * action-framework hooks and the two save implementations; security logs for refused requests;
 * permission logs and self-made logs; and the SystemLog lines. Rules written with rule(...) decide
 * which servlet paths are recorded and with which operation type. Each test then reads
 * TG_HORIZON_Total and TG_HORIZON_SQL. Where the write can land after the call returns, the test
 * waits with await for the expected row count before asserting. SAVES runs the same save checks
 * against both implementations.
 */
package com.evtetec.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.authority.grant.AuthResource;
import com.evtetec.config.action.ActionLogInfo;
import com.evtetec.context.ContextFactory;
import com.evtetec.log.api.IOperatorLog;
import com.evtetec.log.api.SystemLog;
import com.evtetec.log.diy.CommonLogImpl;
import com.evtetec.log.diy.PermissionLogCommon;
import com.evtetec.log.entity.OperatorSQLLog;
import com.evtetec.log.entity.OperatorTotalLog;
import com.evtetec.log.interceptor.LogInterceptor;
import com.evtetec.log.interceptor.LogProcessor;
import com.evtetec.log.service.LogSettingService;
import com.evtetec.log.service.OperatorLogService;
import com.evtetec.log.util.LogUtil;
import com.evtetec.module.AuthURI;
import com.evtetec.module.OperatorLogContext;
import com.evtetec.util.DateUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Operation, security, permission and system logs being written. */
public class RecordingTest extends LogTestSupport {

	/** The two saves of a request's log: the older OperatorLogImpl and the newer OperatorLogService. */
	private static final List<Predicate<OperatorLogContext>> SAVES = Arrays.asList(new OperatorLogImpl()::save, OperatorLogService::save);

	/**
	 * Builds the smallest context a save accepts: the servlet path, user u1 and the current time.
	 */
	private static OperatorLogContext context(String path) {
		OperatorLogContext context = new OperatorLogContext();
		context.setServletPath(path);
		context.setUserId("u1");
		context.setOperTime(DateUtil.getNow());
		return context;
	}

	/**
	 * The single API object. Tests cast it to IDBLog or ICoreLog to reach those methods.
	 */
	private static IOperatorLog api() {
		return com.evtetec.log.api.OperatorLogFactory.getInstance();
	}

	@Test
	public void saveOperatorLogRecordsARuledRequestAndItsSqlAndNothingElse() throws Exception {
		// r2's switch is "0", so its path is not a defined log. r3's switch is null and still
		// counts as on.
		rule("r1", "/order/save.do", "1", "1", "3", "6", "1");
		rule("r2", "/order/stop.do", "0", "1", "3", "6", "1");
		assertTrue(OperatorLogFactory.isDefineLog("/order/save.do", null));
		assertFalse(OperatorLogFactory.isDefineLog("/order/stop.do", null));
		rule("r3", "/order/blank.do", null, "1", "3", "6", "1");
		assertTrue("only 0 stops a rule", OperatorLogFactory.isDefineLog("/order/blank.do", null) && LogSettingService.isDefineLog("/order/blank.do", null));
		// The unruled path and the switched-off rule write nothing. The two saves on
		// /order/save.do write two totals, but only the one given a SQL map writes a SQL row.
		OperatorLogFactory.saveOperatorLog(request("/order/none.do"), new LinkedHashMap());
		OperatorLogFactory.saveOperatorLog(request("/order/stop.do"));
		LinkedHashMap map = new LinkedHashMap();
		map.put("insert into t_order(id,name) values(?,?)", Arrays.asList("7", "a&b"));
		OperatorLogFactory.saveOperatorLog(request("/order/save.do"), map);
		OperatorLogFactory.saveOperatorLog(request("/order/save.do"));

		assertEquals(2, await(2, "select id from TG_HORIZON_Total"));
		List log = row("select user_name, dept_name, module_name, log_name, logdef_id, id from TG_HORIZON_Total t where exists (select 1 from TG_HORIZON_SQL s where s.log_id=t.id)");
		// User, department and module names are filled in. The log name is the rule name plus the
		// label for operation type "1".
		assertEquals(Arrays.asList("Li Lei", "Sales", "Orders", "rule r1（新增数据）", "r1"), log.subList(0, 5));
		List sqlRow = row("select log_id, oper_type, table_id, order_no, sql_parameter from TG_HORIZON_SQL");
		// The insert gives operation type "1", the table name is taken from the statement, and
		// numbering starts at 1. The parameters, including "&", read back unchanged.
		assertEquals(Arrays.asList(log.get(5), "1", "t_order", "1"), sqlRow.subList(0, 4));
		assertEquals("{1={1=7, 2=a&b}}", OperatorLogFactory.getOperatorSQLParameter((String) sqlRow.get(4)).toString());
		assertEquals(1, count("select id from TG_HORIZON_SQL"));
	}

	/**
	 * The marked method hands the statement it stands for to the log API before it returns. The
	 * interceptor then records that statement with the request's log.
	 */
	public static class OrderService {
		@LogProcessor
		public String save(String name) {
			Map<String, List<String>> sql = new HashMap<String, List<String>>();
			sql.put("update t_order set name=? where id=?", Arrays.asList(name, "7"));
			((IDBLog) api()).putLoggedSqlMap(sql);
			return "saved " + name;
		}
	}

	/**
	 * Aspect proxies must be on, and the service must be taken from this context. Otherwise a call
	 * on it would not pass through LogInterceptor.
	 */
	@Configuration
	@EnableAspectJAutoProxy
	static class AspectConfig {
		@Bean
		LogInterceptor logInterceptor() {
			return new LogInterceptor();
		}
		@Bean
		OrderService orderService() {
			return new OrderService();
		}
	}

	@Test
	public void theInterceptorRecordsAroundAMarkedBeanMethod() throws Exception {
		// Operation type "2" labels these logs as updates. Of the three calls, the middle path has
		// no rule, so two logs are expected.
		rule("r1", "/order/save.do", "1", "1", "3", "6", "2");
		try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(AspectConfig.class)) {
			OrderService service = spring.getBean(OrderService.class);
			for (String path : new String[] {"/order/save.do", "/order/none.do", "/order/save.do"}) {
				MockHttpServletRequest request = request(path);
				// The interceptor reads the current request from RequestContextHolder, so each
				// call binds its own. The finally block clears the binding so later tests do not
				// see a stale request.
				RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
				assertEquals("saved pen", service.save("pen"));
			}
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}
		assertEquals(2, await(2, "select id from TG_HORIZON_SQL"));
		assertEquals(2, count("select id from TG_HORIZON_Total where log_name='rule r1（更新数据）' and user_name='Li Lei'"));
		assertEquals(2, count("select id from TG_HORIZON_SQL where oper_type='2' and table_id='t_order'"));
	}

	@Test
	public void theActionFrameworkHooksSaveTheRequestWithTheSqlHandedIn() throws Exception {
		// Operation type "3" labels these logs as deletions. Pass 0 saves through the inner
		// factory and pass 1 through the API, and each pass must add exactly one SQL row.
		rule("r1", "/order/save.do", "1", "1", "3", "6", "3");
		for (int part = 0; part < 2; part++) {
			MockHttpServletRequest request = request("/order/save.do");
			InitOperatorLogContext.init(request, LogUtil.getContextSetter());
			Map<String, java.util.Collection<List<String>>> sql = new LinkedHashMap<String, java.util.Collection<List<String>>>();
			// One statement carrying two parameter sets is stored as a single row, with the sets
			// numbered 1 and 2.
			sql.put("delete from t_item where id=?", new LinkedHashSet<List<String>>(Arrays.asList(Arrays.asList("1"), Arrays.asList("2"))));
			((IDBLog) api()).putLoggedSqlMap(sql);
			List<ActionLogInfo> infos = Arrays.asList(new ActionLogInfo(true), new ActionLogInfo(false));
			if (part == 0) {
				assertTrue(OperatorLogInnerFactory.isDefineLog());
				OperatorLogInnerFactory.autoSaveOperatorLog(infos);
			} else {
				((ICoreLog) api()).autoSaveOperatorLog(infos);
			}
			assertEquals(part + 1, await(part + 1, "select id from TG_HORIZON_SQL"));
		}
		assertEquals(2, count("select id from TG_HORIZON_Total where log_name='rule r1（删除数据）'"));
		for (Object row : com.evtetec.db.Access.getMultiList("select sql_parameter from TG_HORIZON_SQL", null)) {
			assertEquals("{1={1=1}, 2={1=2}}", OperatorLogFactory.getOperatorSQLParameter((String) ((List) row).get(0)).toString());
		}
		// Once the current request is for an unruled path, isDefineLog reports false.
		request("/order/none.do");
		assertFalse(OperatorLogInnerFactory.isDefineLog());
	}

	@Test
	public void formAndViewLogsTakeModuleAndNameFromTheDesignTables() {
		rule("r1", "/form/save.do", "1", "1", "3", "6", "1");
		sql("insert into TSR_HORIZON_Module_Design(appid, typeid) values('m1', 't1'), ('m1', 'v1')");
		sql("insert into TF_HORIZON_TABLE(id) values('t1')");
		sql("insert into TF_HORIZON_FORM(id, tableid, form_name) values('f1', 't1', 'Order form')");
		sql("insert into TF_HORIZON_VIEW(id, view_name) values('v1', 'Order view')");
		for (Predicate<OperatorLogContext> save : SAVES) {
			for (String[] formView : new String[][] {{"form", "f1", "Order form", "2"}, {"view", "v1", "Order view", "3"}}) {
				MockHttpServletRequest request = request("/form/save.do");
				request.setAttribute("LOG_IS_FORM_VIEW", Boolean.TRUE);
				request.setAttribute("LOG_FORM_VIEW_ID", formView[1]);
				request.setAttribute("LOG_FORM_VIEW_TYPE", formView[0]);
				// These request attributes make a form or view log. The log name becomes the form
				// or view name plus the update label. The name type is "2" for a form and "3" for
				// a view, and the result is copied from LOG_FORM_VIEW_RESULT.
				request.setAttribute("LOG_OPERATE_TYPE", "2");
				request.setAttribute("LOG_FORM_VIEW_RESULT", "0");
				InitOperatorLogContext.init(request, LogUtil.getContextSetter());
				OperatorLogInnerFactory.autoSaveOperatorLog(Collections.emptyList());
				assertTrue(save.test(ContextFactory.getContext().getOperatorLogContext()));
				assertEquals(Arrays.asList("m1", "Orders", formView[2] + "（更新数据）", formView[3], "0"),
						row("select module_id, module_name, log_name, log_name_type, oper_result from TG_HORIZON_Total where log_name_type=?", formView[3]));
			}
			sql("delete from TG_HORIZON_Total");
			// A form or view type other than form or view, or a form id with no row, makes both
			// saves return false and write nothing. The final count of zero confirms this.
			OperatorLogContext unknown = context("/form/save.do");
			unknown.setFormViewLog(true);
			unknown.setFormViewType("report");
			assertFalse(save.test(unknown));
			unknown.setFormViewType("form");
			unknown.setFormViewId("nope");
			assertFalse(save.test(unknown));
		}
		assertEquals(0, count("select id from TG_HORIZON_Total"));
	}

	@Test
	public void savesLabelTheOperationBreakLongTextAndSkipUnreadableStatements() {
		String[] types = {"1", "2", "3", "9"};
		// An operation type with no label gets a label that quotes the type itself.
		String[] labels = {"（新增数据）", "（更新数据）", "（删除数据）", "（未知操作类型：9）"};
		for (int i = 0; i < types.length; i++) {
			rule("r" + i, "/op" + i + ".do", "1", "1", "3", "6", types[i]);
		}
		// 120 characters of resource text are wrapped as lines of 50, 48 and 22 characters after
		// the path line. The 50-character user agent gets a trailing CRLF.
		String a = "a".repeat(120);
		for (Predicate<OperatorLogContext> save : SAVES) {
			for (int i = 0; i < types.length; i++) {
				assertTrue(save.test(context("/op" + i + ".do")));
				assertEquals("rule r" + i + labels[i], row("select log_name from TG_HORIZON_Total where logdef_id=?", "r" + i).get(0));
			}
			assertTrue("a path with no rule is skipped", save.test(context("/none.do")));
			sql("delete from TG_HORIZON_Total");

			OperatorLogContext context = context("/op0.do");
			context.setHttpRequestResource(a);
			context.setHttpRequestType("GET");
			context.setUserAgent("b".repeat(50));
			// The select and the statement with null parameters are skipped. The insert with an
			// empty list is kept. Order numbers count only the rows that are written, so t1 to t4
			// get 1 to 4.
			LinkedHashMap sql = new LinkedHashMap();
			sql.put("select * from t0 where id=?", Arrays.asList("0"));
			sql.put("insert into t1(a) values(?)", Arrays.asList("1"));
			sql.put("delete t9", null);
			sql.put("update t2 set a=?", Arrays.asList("2"));
			sql.put("delete from t3 where a=?", Arrays.asList("3"));
			sql.put("insert into t4 select a from t0", Arrays.asList());
			context.putOperateSqlAndParameters(sql);
			assertTrue(save.test(context));
			assertEquals(Arrays.asList("路径：/op0.do\r\n 资源：" + a.substring(0, 50) + "\r\n" + a.substring(0, 48) + "\r\n" + a.substring(0, 22)
					+ "\r\n 类型：GET\r\n", "b".repeat(50) + "\r\n", "1"), row("select http_request, user_agent, oper_result from TG_HORIZON_Total"));
			assertEquals(Arrays.asList(Arrays.asList("t1", "1"), Arrays.asList("t2", "2"), Arrays.asList("t3", "3"), Arrays.asList("t4", "4")),
					com.evtetec.db.Access.getMultiList("select table_id, order_no from TG_HORIZON_SQL order by order_no", null));
			sql("delete from TG_HORIZON_Total");
			sql("delete from TG_HORIZON_SQL");
		}
	}

	@Test
	public void aSaveThatKeepsFailingIsTriedSixTimesThenDropped() throws Exception {
		rule("r1", "/form/save.do", "1", "1", "3", "6", "1");
		List<String> impl = capture(OperatorLogImpl.class);
		List<String> service = capture(OperatorLogService.class);
		List<String> thread1 = capture(OperatorLogThread.class);
		List<String> thread2 = capture(com.evtetec.log.thread.OperatorLogThread.class);
		OperatorLogContext failing = context("/form/save.do");
		failing.setFormViewLog(true);
		failing.setFormViewType("form");
		failing.setFormViewId("nope");
		OperatorLogThread.getInstance().put(failing);
		OperatorLogThread.getInstance().put(context("/form/save.do"));
		com.evtetec.log.thread.OperatorLogThread.getInstance().put(failing);
		com.evtetec.log.thread.OperatorLogThread.getInstance().put(context("/form/save.do"));

		assertEquals(2, await(2, "select id from TG_HORIZON_Total"));
		// Each save implementation logs six lines for the failing context, one for each try. The
		// older thread logs one line when it drops it, and the newer thread's line starts with the
		// dropped log's user.
		assertEquals(6, impl.size());
		assertEquals(6, service.size());
		assertEquals(1, thread1.size());
		assertTrue(thread2.get(0).startsWith("未记录的操作日志: [UserId: u1]"));
	}

	@Test
	public void refusedRequestsLeaveASecurityLogThatTheDetailShows() {
		// Both calls write a security log named as an illegal permission request, with result "3".
		// The API refuses a null URI.
		AuthFilterLog.save(new AuthURI("res1", "/secret.do", "u1", "Li Lei", "Sales", "127.0.0.1"));
		assertTrue(api().saveAuthURILog(new AuthURI("res2", "/hidden.do", "u2", "Han Mei", "HR", "127.0.0.1")));
		assertFalse(api().saveAuthURILog(null));
		assertEquals(2, count("select id from TG_HORIZON_Total where logdef_id='HZ_SYSTEM_SECURITY_LOG' and log_name='权限非法请求' and oper_result='3'"));
		String id = (String) row("select id from TG_HORIZON_Total where module_id='res1'").get(0);
		OperatorTotalLog detail = OperatorLogFactory.getOperatorLogById(id);
		// The detail shows the path with a "路径: " prefix, the user name, and save type "2".
		assertEquals(Arrays.asList("路径: /secret.do", "Li Lei", "2"), Arrays.asList(detail.getHttpRequest(), detail.getUserName(), detail.getSaveType()));
	}

	@Test
	public void permissionAndSelfMadeLogsWriteATotalRowAndTheirDetailRows() {
		sql("insert into TS_HORIZON_User(id, name, dept_name) values('u9', 'Wang Wu', 'IT')");
		MockHttpServletRequest request = request("/auth/grant.do");
		request.addHeader("User-Agent", "test");
		// Looking a user up by id takes the name and department from TS_HORIZON_User. Passing
		// false gives oper_result "2" and passing true gives "1".
		PermissionLogCommon.authLog("u9", "B1", "R2", false, null);
		PermissionLogCommon.authLog(request, "B1", "R3", true, null);
		// The three authLog calls are security logs. The grant, the role-member change and the two
		// check logs are permission logs under the current user.
		PermissionLogCommon.authLog(ContextFactory.getContext(), "B1", "R4", false, null);
		PermissionLogCommon.grantLog(Arrays.asList(new AuthResource("b1", "x1")), Arrays.asList(new AuthResource("b2", "x2"), new AuthResource("b3", "x3")),
				ContextFactory.getContext(), "role1");
		// A check result of "1" gives the passed label and "0" the failed one. The role-member
		// check log is built the same way.
		PermissionLogCommon.authCheckLog("id1,id2", "1", ContextFactory.getContext(), "role1");
		Map member = new HashMap();
		member.put("object_type", "U");
		member.put("object_id", "42");
		// Old members are written as type_id pairs from the maps and new members as the given
		// strings, each ended with ";". They go into two detail rows.
		PermissionLogCommon.roleMemberChangeLog(Arrays.asList(member), new String[] {"a", "b"}, ContextFactory.getContext());
		PermissionLogCommon.authRoleMemberCheckLog("id3", "0", ContextFactory.getContext(), "role1");

		assertEquals(Arrays.asList("Wang Wu", "IT", "2"), row("select user_name, dept_name, oper_result from TG_HORIZON_Total where user_id='u9'"));
		assertEquals(Arrays.asList("B1,R3", "/auth/grant.do:POST"), row("select s.sql_parameter, t.http_request from TG_HORIZON_SQL s, TG_HORIZON_Total t where s.log_id=t.id and t.oper_result='1' and t.module_id='HZ_AUTH_RES_VALIDATE'"));
		assertEquals(3, count("select id from TG_HORIZON_Total where logdef_id='HZ_SYSTEM_SECURITY_LOG'"));
		assertEquals(4, count("select id from TG_HORIZON_Total where logdef_id='HZ_SYSTEM_PERMISSION_LOG' and user_name='Li Lei'"));
		String grant = (String) row("select id from TG_HORIZON_Total where module_id='HZ_AUTH_RES_GRANT'").get(0);
		List details = OperatorLogFactory.getOperatorSQLLogs(grant, null);
		// The old grant comes first and the new one second. Each resource is written as b~x with a
		// trailing ";".
		assertEquals("roleId=role1,grantInfo=b1~x1;", ((OperatorSQLLog) details.get(0)).getSqlParameter());
		assertEquals("roleId=role1,grantInfo=b2~x2;b3~x3;", ((OperatorSQLLog) details.get(1)).getSqlParameter());
		assertEquals(Arrays.asList("memberInfo=U_42;", "memberInfo=a;b;"), Arrays.asList(
				row("select sql_parameter from TG_HORIZON_SQL where sqllog_sql='原成员信息'").get(0), row("select sql_parameter from TG_HORIZON_SQL where sqllog_sql='新成员信息'").get(0)));
		assertEquals(Arrays.asList("权限审核日志通过", "角色成员变更日志不通过"), Arrays.asList(
				row("select log_name from TG_HORIZON_Total where module_id='HZ_AUTH_RES_CHECK'").get(0), row("select log_name from TG_HORIZON_Total where module_id='HZ_AUTH_ROLE_CHANGE_CHECK'").get(0)));
		assertNotNull(OperatorLogFactory.getOperatorLogById(grant));

		// Pass 0 writes through CommonLogImpl and pass 1 through the API. Each writes the total
		// row and its detail row.
		for (int i = 0; i < 2; i++) {
			OperatorTotalLog log = new OperatorTotalLog();
			log.setId("diy" + i);
			log.setLogdefId("HZ_SYSTEM_PERMISSION_LOG");
			log.setLogName("Own log");
			OperatorSQLLog detail = new OperatorSQLLog();
			detail.setLogId(log.getId());
			detail.setSqllogSql("what happened");
			detail.setOrderNo("1");
			assertTrue(i == 0 ? new CommonLogImpl().saveDiyLog(log, new OperatorSQLLog[] {detail}) : api().saveLog(log, new OperatorSQLLog[] {detail}));
		}
		assertEquals(2, count("select s.id from TG_HORIZON_SQL s, TG_HORIZON_Total t where s.log_id=t.id and t.log_name='Own log' and s.sqllog_sql='what happened'"));
	}

	@Test
	public void systemLogLinesNameTheCallingClassAndLine() {
		List<String> lines = capture(SystemLog.class);
		SystemLog.error("e");
		SystemLog.warn("w");
		SystemLog.info("i");
		SystemLog.debug("d");
		// The line is read directly after the four calls, so they must stay on the four lines just
		// above it for the expected offsets to hold.
		int line = Thread.currentThread().getStackTrace()[1].getLineNumber();
		String caller = "[" + RecordingTest.class.getName() + ":";
		assertEquals(Arrays.asList(caller + (line - 4) + "]e", caller + (line - 3) + "]w", caller + (line - 2) + "]i", caller + (line - 1) + "]d"), lines);
	}
}
