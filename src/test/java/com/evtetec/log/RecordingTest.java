package com.evtetec.log;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

/** J6-J8 and J19-J21: operation, security, permission and system logs being written. */
public class RecordingTest extends LogTestSupport {

	@Test
	public void saveOperatorLogRecordsTheRequestAndItsSql() throws Exception {
		rule("r1", "/order/save.do", "1", "1", "3", "6", "1");
		LinkedHashMap map = new LinkedHashMap();
		map.put("insert into t_order(id,name) values(?,?)", Arrays.asList("7", "a&b"));
		OperatorLogFactory.saveOperatorLog(request("/order/save.do"), map);

		assertEquals(1, await(1, "select id from TG_HORIZON_SQL"));
		List log = row("select user_name, dept_name, module_name, log_name, logdef_id, id from TG_HORIZON_Total");
		assertEquals(Arrays.asList("Li Lei", "Sales", "Orders", "rule r1（新增数据）", "r1"), log.subList(0, 5));
		List sqlRow = row("select log_id, oper_type, table_id, order_no, sql_parameter from TG_HORIZON_SQL");
		assertEquals(Arrays.asList(log.get(5), "1", "t_order", "1"), sqlRow.subList(0, 4));
		assertEquals("{1={1=7, 2=a&b}}", OperatorLogFactory.getOperatorSQLParameter((String) sqlRow.get(4)).toString());
	}
}
