/*
 * Tests log rules, the TG_HORIZON_Def rows, against the database LogTestSupport empties before
 * each test. Each case goes through both the web action, driven by a mock request bound to the
 * thread's Context, and OperatorLogFactory's static calls, then checks the rule table with direct
 * SQL. The cases cover adding, validating, editing, switching on and off, deleting and listing,
 * with weight on URL normalisation, duplicate URLs and refusals that must leave the table
 * unchanged.
 */
package com.evtetec.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtetec.log.action.LogSettingAction;
import com.evtetec.log.common.LogSettingCommon;
import com.evtetec.log.entity.LogSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Log rules through LogSettingAction and OperatorLogFactory. */
public class LogRuleTest extends LogTestSupport {

	/**
	 * Flat name/value pairs for a valid rule as request parameters: even positions hold names, odd
	 * positions their values.
	 */
	private static final String[] RULE = {"logType", "1", "moduleId", "m1", "logName", "Save order", "active", "1",
			"saveType", "1", "saveCycle", "3", "cycleValue", "6"};

	/** The rule's fields as request parameters, with the given ones in place of the defaults. */
	private static String[] with(String... parameters) {
		// Given pairs come first, and a default pair is appended only if its name is not already
		// in the list, e.g. with("operUrl", "x") yields operUrl, x, then all seven RULE pairs.
		List<String> all = new ArrayList<String>(Arrays.asList(parameters));
		for (int i = 0; i < RULE.length; i += 2) {
			if (!all.contains(RULE[i])) {
				all.add(RULE[i]);
				all.add(RULE[i + 1]);
			}
		}
		return all.toArray(new String[0]);
	}

	/**
	 * A valid rule built directly for the factory calls; its save values 2, 5, 1 differ from
	 * RULE's 1, 3, 6, and the row checked after a factory save must show them.
	 */
	private static LogSetting setting(String url) {
		LogSetting setting = new LogSetting();
		setting.setLogName("Save order");
		setting.setLogType("1");
		setting.setModuleId("m1");
		setting.setOperUrl(url);
		setting.setSaveType("2");
		setting.setSaveCycle("5");
		setting.setCycleValue("1");
		setting.setActive("1");
		return setting;
	}

	@Test
	public void addThroughTheActionStoresALeadingSlashAndRefusesDuplicateAndEmptyUrls() {
		// The URL is sent without its leading slash and stored with one, so the duplicate checks
		// below compare normalised URLs.
		request("/log/add.do", with("operUrl", "order/save.do"));
		assertEquals("success", new LogSettingAction().add());
		assertEquals(Arrays.asList("Save order", "1", "m1"), row("select log_name, active, module_id from TG_HORIZON_Def where oper_url=?", "/order/save.do"));

		// Both spellings of the stored URL count as a duplicate, and a blank URL is refused; the
		// final count over rows outside the system ids shows that none of the three refused adds
		// wrote a row.
		request("/log/add.do", with("operUrl", "/order/save.do"));
		assertEquals("error", new LogSettingAction().add());
		assertEquals("此项日志设置已经存在，禁止保存。", message());
		request("/log/add.do", with("operUrl", "order/save.do"));
		assertEquals("error", new LogSettingAction().add());
		request("/log/add.do", with("operUrl", " "));
		assertEquals("error", new LogSettingAction().add());
		assertEquals(1, count("select id from TG_HORIZON_Def where id not like 'HZ_%'"));
	}

	@Test
	public void factorySavesAValidatedRuleAndRefusesADuplicateOrEmptyUrl() {
		assertTrue("a yearly rule is valid", OperatorLogFactory.saveOperatorLogRule(setting("/order/save.do")));
		assertEquals(Arrays.asList("2", "5", "1"), row("select save_type, save_cycle, cycle_value from TG_HORIZON_Def where oper_url=?", "/order/save.do"));
		assertFalse(OperatorLogFactory.saveOperatorLogRule(setting("/order/save.do")));
		assertFalse(OperatorLogFactory.saveOperatorLogRule(setting("")));
		assertEquals(1, count("select id from TG_HORIZON_Def where id not like 'HZ_%'"));
	}

	@Test
	public void validateHoldsEachFieldToItsLimits() {
		assertTrue(LogSettingCommon.validate(setting("/a.do")));
		// Each entry breaks exactly one field, one step past its limit: names of 51, module ids of
		// 33, URLs of 51 and comments of 201 characters, log type 5, save type 3, save cycle 6, a
		// non-numeric cycle value and active 2.
		List<Consumer<LogSetting>> refused = Arrays.asList(s -> s.setLogName("x".repeat(51)), s -> s.setLogType("5"),
				s -> s.setModuleId("m".repeat(33)), s -> s.setOperUrl("/" + "u".repeat(50)), s -> s.setSaveType("3"),
				s -> s.setSaveCycle("6"), s -> s.setCycleValue("1a"), s -> s.setActive("2"), s -> s.setComments("c".repeat(201)));
		for (int i = 0; i < refused.size(); i++) {
			// A fresh rule for each case, so one broken field cannot hide another; the case index
			// in the message names the failing entry.
			LogSetting setting = setting("/a.do");
			refused.get(i).accept(setting);
			assertFalse("case " + i, LogSettingCommon.validate(setting));
		}
	}

	@Test
	public void editKeepsOrChangesTheUrlButNotToAnotherRulesUrl() {
		rule("r1", "/order/save.do", "1", "1", "3", "6", "1");
		rule("r2", "/order/drop.do", "1", "1", "3", "6", "3");
		// Sending r1's own URL without the slash is no duplicate of itself, and the rename and new
		// operate type are stored.
		request("/log/update.do", with("id", "r1", "operUrl", "order/save.do", "logName", "Renamed", "operateType", "2"));
		assertEquals("success", new LogSettingAction().update());
		assertEquals(Arrays.asList("/order/save.do", "Renamed", "2"), row("select oper_url, log_name, operate_type from TG_HORIZON_Def where id='r1'"));
		// Moving r1 onto r2's URL is refused with or without the leading slash.
		request("/log/update.do", with("id", "r1", "operUrl", "/order/drop.do"));
		assertEquals("error", new LogSettingAction().update());
		request("/log/update.do", with("id", "r1", "operUrl", "order/drop.do"));
		assertEquals("error", new LogSettingAction().update());

		LogSetting setting = setting("/order/save.do");
		setting.setId("r1");
		setting.setLogName("Again");
		assertTrue("keeping its own URL is no duplicate", OperatorLogFactory.updateOperatorLogRules(setting));
		assertEquals(Arrays.asList("Again", "5"), row("select log_name, save_cycle from TG_HORIZON_Def where id='r1'"));
		setting.setOperUrl("/order/drop.do");
		assertFalse(OperatorLogFactory.updateOperatorLogRules(setting));
	}

	@Test
	public void activeSwitchesARuleOnlyToOneOrZero() {
		rule("r1", "/order/save.do", "1", "1", "3", "6", "1");
		request("/log/active.do", "id", "r1", "status", "0");
		assertEquals("success", new LogSettingAction().active());
		assertEquals("0", row("select active from TG_HORIZON_Def where id='r1'").get(0));
		// Only 0 and 1 are accepted: 2 fails through the action, and " 1" with a space fails
		// through the factory without being trimmed, leaving the row at 0.
		request("/log/active.do", "id", "r1", "status", "2");
		assertEquals("error", new LogSettingAction().active());
		assertFalse(OperatorLogFactory.shiftLogSettingActiveStatus("r1", " 1"));
		assertEquals("0", row("select active from TG_HORIZON_Def where id='r1'").get(0));
		assertTrue(OperatorLogFactory.shiftLogSettingActiveStatus("r1", "1"));
		assertEquals("1", row("select active from TG_HORIZON_Def where id='r1'").get(0));
	}

	@Test
	public void deleteIsRefusedAsAWholeWhileAnyRuleHasLogs() {
		for (String id : new String[] {"r1", "r2", "r3", "r4"}) {
			rule(id, "/" + id + ".do", "1", "1", "3", "6", "1");
		}
		// r2 is referenced by an operation log and r4 by an archived login log, so both count as
		// in use.
		operatorLog("l1", "r2", "2026-01-01 00:00:00");
		sql("insert into TG_HORIZON_Login_Archive(id, logdef_id) values('a1', 'r4')");
		MockHttpServletRequest request = request("/log/delete.do");
		request.addParameter("ids", "r1", "r2", "r3", "r4");
		// The whole batch is refused and nothing is deleted; the message names the in-use rules by
		// their 1-based positions among the submitted ids, here 2 and 4.
		assertEquals("error", new LogSettingAction().delete());
		assertEquals("您所选择的日志记录规则中，第 2、4 个在其他业务内使用，因此禁止删除。", message());
		assertFalse(OperatorLogFactory.deleteOperatorLogRule(new String[] {"r1", "r2"}));
		assertEquals(4, count("select id from TG_HORIZON_Def where id like 'r%'"));

		assertTrue(OperatorLogFactory.deleteOperatorLogRule(new String[] {"r1"}));
		request("/log/delete.do", "ids", "r3");
		assertEquals("success", new LogSettingAction().delete());
		assertEquals(Arrays.asList("r2", "r4"), ids("select id from TG_HORIZON_Def where id like 'r%' order by id"));
	}

	@Test
	public void rulesAreListedSearchedPagedAndShown() {
		sql("insert into TS_HORIZON_Module(id, app_name) values('m2', 'Stock')");
		for (int i = 1; i <= 5; i++) {
			// r3 is the only inactive rule; r5 is then moved to module m2 and renamed, so the
			// module and name filters below exclude it.
			rule("r" + i, "/order/" + i + ".do", i == 3 ? "0" : "1", "1", "3", "6", "1");
		}
		sql("update TG_HORIZON_Def set module_id='m2', log_name='Count stock' where id='r5'");

		request("/log/list.do", "page", "2", "pageSize", "2");
		assertEquals("success", new LogSettingAction().getPagingObject());
		List page = (List) attribute("pageList");
		assertEquals(2, page.size());
		// Filters on module, name part, URL part and log type match r1 to r4, and the inactive r3
		// comes last, so the list puts active rules first.
		request("/log/list.do", "moduleIdQuery", "m1", "logNameQuery", "rule", "operUrlQuery", "order", "logTypelQuery", "1");
		new LogSettingAction().getPagingObject();
		List found = (List) attribute("pageList");
		assertEquals(4, found.size());
		assertEquals("active rules first", "0", ((LogSetting) found.get(3)).getActive());

		// The operType parameter picks the result: detail gives detailSuccess with the module's
		// name joined in, and edit gives updateSuccess.
		request("/log/find.do", "id", "r5", "operType", "detail");
		assertEquals("detailSuccess", new LogSettingAction().findObject());
		assertEquals("Stock", ((LogSetting) attribute("detailObject")).getModuleName());
		request("/log/find.do", "id", "r5", "operType", "edit");
		assertEquals("updateSuccess", new LogSettingAction().findObject());

		assertEquals(5, OperatorLogFactory.getOperatorLogRules().size());
		assertEquals(1, OperatorLogFactory.getOperatorLogRules(null, "m2", null, null).size());
		assertEquals("/order/2.do", OperatorLogFactory.getOperatorLogRuleById("r2").getOperUrl());
		assertNull(OperatorLogFactory.getOperatorLogRuleById(" "));
		// Only m2 and its name are returned here, though module m1 also exists.
		assertEquals(Arrays.asList(Arrays.asList("m2", "Stock")), LogSettingCommon.getModuleObject(null, "toc"));
	}

	private static List ids(String sql) {
		List ids = new ArrayList();
		for (Object row : com.evtetec.db.Access.getMultiList(sql, null)) {
			ids.add(((List) row).get(0));
		}
		return ids;
	}
}
