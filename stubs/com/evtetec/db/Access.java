package com.evtetec.db;

import com.evtetec.module.Pages;
import com.evtetec.util.StringUtil;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's Access, its JDBC layer, on the H2 database that db.properties names.
 * A non-blank identifier (tenant code) selects the tenant's database where db.properties names one
 * (db.url.CODE), else the default. Each database gets the schema scripts of db.schema when it is
 * first opened. Columns map to bean properties by name without underscores, in any case
 * (LOGDEF_ID -> logdefId). Failures are logged and reported as false, null or 0.
 */
public class Access {

	private static final Logger logger = Logger.getLogger(Access.class);

	private static final Properties settings = new Properties();

	private static final Set<String> opened = new HashSet<String>();

	static {
		try (InputStream in = Access.class.getResourceAsStream("/db.properties")) {
			settings.load(in);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean executeUpdate(String sql, List parameters) {
		return executeUpdate(sql, parameters, null);
	}

	public static boolean executeUpdate(String sql, List parameters, String identifier) {
		try (Connection conn = connect(identifier)) {
			update(conn, sql, parameters);
			return true;
		} catch (SQLException e) {
			logger.error("SQL failed: " + sql, e);
			return false;
		}
	}

	public static boolean executeMultiUpdate(Map mapSqlParameters) {
		return executeMultiUpdate(mapSqlParameters, null);
	}

	/**
	 * Runs every statement in map order in one transaction. A value that is a list of lists runs
	 * once per inner list, a flat list of values once with it, null once with no parameters; an
	 * empty list runs nothing.
	 */
	public static boolean executeMultiUpdate(Map mapSqlParameters, String identifier) {
		try (Connection conn = connect(identifier)) {
			conn.setAutoCommit(false);
			try {
				for (Iterator it = mapSqlParameters.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					String sql = (String) entry.getKey();
					List rows = (List) entry.getValue();
					if (rows == null || (!rows.isEmpty() && !(rows.get(0) instanceof List))) {
						update(conn, sql, rows);
					} else {
						for (Object row : rows) {
							update(conn, sql, (List) row);
						}
					}
				}
				conn.commit();
				return true;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			logger.error("SQL batch failed: " + mapSqlParameters.keySet(), e);
			return false;
		}
	}

	public static Object getSingleObject(String sql, List parameters, Class beanClass) {
		return getSingleObject(sql, parameters, beanClass, null);
	}

	public static Object getSingleObject(String sql, List parameters, Class beanClass, String identifier) {
		List rows = query(sql, parameters, beanClass, identifier, 0, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	public static List getMultiObject(String sql, List parameters, Class beanClass) {
		return getMultiObject(sql, parameters, beanClass, null);
	}

	public static List getMultiObject(String sql, List parameters, Class beanClass, String identifier) {
		return query(sql, parameters, beanClass, identifier, 0, Integer.MAX_VALUE);
	}

	public static List getPagingObject(String sql, List parameters, Pages pages, Class beanClass) {
		return getPagingObject(sql, parameters, pages, beanClass, null);
	}

	public static List getPagingObject(String sql, List parameters, Pages pages, Class beanClass, String identifier) {
		return query(sql, parameters, beanClass, identifier, pages.getPageOrderNo() - 1, pages.getPageSize());
	}

	public static int getRsCount(String sql, List parameters) {
		return getRsCount(sql, parameters, null);
	}

	public static int getRsCount(String sql, List parameters, String identifier) {
		List rows = query(sql, parameters, null, identifier, 0, Integer.MAX_VALUE);
		return rows == null ? 0 : rows.size();
	}

	public static List getSingleList(String sql, List parameters) {
		return getSingleList(sql, parameters, null);
	}

	/** The first row's values as Strings, or null when there is no row. */
	public static List getSingleList(String sql, List parameters, String identifier) {
		List rows = query(sql, parameters, null, identifier, 0, 1);
		return rows == null || rows.isEmpty() ? null : (List) rows.get(0);
	}

	public static List getMultiList(String sql, List parameters) {
		return query(sql, parameters, null, null, 0, Integer.MAX_VALUE);
	}

	public static boolean saveObjectData(LinkedHashMap mapTablenameObjs) {
		return saveObjectData(mapTablenameObjs, null);
	}

	/**
	 * Writes each bean into its table over the table's columns that the bean has: an update where
	 * a row with the bean's id exists, else an insert. All tables in one transaction.
	 */
	public static boolean saveObjectData(LinkedHashMap mapTablenameObjs, String identifier) {
		LinkedHashMap statements = new LinkedHashMap();
		try (Connection conn = connect(identifier)) {
			for (Iterator it = mapTablenameObjs.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String table = (String) entry.getKey();
				Object bean = entry.getValue();
				Map properties = properties(bean.getClass());
				List columns = new ArrayList();
				List values = new ArrayList();
				Object id = null;
				try (PreparedStatement ps = conn.prepareStatement("select * from " + table + " where 1=0")) {
					ResultSetMetaData meta = ps.executeQuery().getMetaData();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						PropertyDescriptor property = (PropertyDescriptor) properties.get(key(meta.getColumnName(i)));
						if (property == null || property.getReadMethod() == null)
							continue;
						Object value = property.getReadMethod().invoke(bean);
						if (key(meta.getColumnName(i)).equals("id")) {
							id = value;
						} else {
							columns.add(meta.getColumnName(i));
							values.add(value);
						}
					}
				}
				List idCondition = new ArrayList();
				idCondition.add(id);
				boolean exists = id != null && !query("select id from " + table + " where id=?", idCondition, null, identifier, 0, 1).isEmpty();
				values.add(id);
				statements.put(exists ? "update " + table + " set " + String.join("=?,", columns) + "=? where id=?"
						: "insert into " + table + "(" + String.join(",", columns) + ",id) values(" + "?,".repeat(columns.size()) + "?)", values);
			}
		} catch (Exception e) {
			logger.error("cannot save into " + mapTablenameObjs.keySet(), e);
			return false;
		}
		return executeMultiUpdate(statements, identifier);
	}

	private static List query(String sql, List parameters, Class beanClass, String identifier, int first, int count) {
		try (Connection conn = connect(identifier); PreparedStatement ps = prepare(conn, sql, parameters);
				ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			Map properties = beanClass == null ? null : properties(beanClass);
			List result = new ArrayList();
			for (int row = 0; result.size() < count && rs.next(); row++) {
				if (row < first)
					continue;
				Object bean = beanClass == null ? new ArrayList() : beanClass.getDeclaredConstructor().newInstance();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					if (beanClass == null) {
						((List) bean).add(rs.getString(i));
						continue;
					}
					PropertyDescriptor property = (PropertyDescriptor) properties.get(key(meta.getColumnLabel(i)));
					if (property != null && property.getWriteMethod() != null)
						property.getWriteMethod().invoke(bean, rs.getString(i));
				}
				result.add(bean);
			}
			return result;
		} catch (Exception e) {
			logger.error("query failed: " + sql, e);
			return null;
		}
	}

	private static void update(Connection conn, String sql, List parameters) throws SQLException {
		try (PreparedStatement ps = prepare(conn, sql, parameters)) {
			ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, List parameters) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; parameters != null && i < parameters.size(); i++) {
			ps.setObject(i + 1, parameters.get(i));
		}
		return ps;
	}

	private static Map properties(Class beanClass) throws Exception {
		Map properties = new HashMap();
		for (PropertyDescriptor property : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
			properties.put(key(property.getName()), property);
		}
		return properties;
	}

	private static String key(String name) {
		return name.replace("_", "").toLowerCase();
	}

	private static Connection connect(String identifier) throws SQLException {
		String url = StringUtil.hasValue(identifier) ? settings.getProperty("db.url." + identifier.trim()) : null;
		if (url == null)
			url = settings.getProperty("db.url");
		Connection conn = DriverManager.getConnection(url, settings.getProperty("db.user"), settings.getProperty("db.password"));
		synchronized (opened) {
			if (opened.add(url)) {
				for (String script : settings.getProperty("db.schema").split(",")) {
					try (PreparedStatement ps = conn.prepareStatement("runscript from 'classpath:/" + script.trim() + "' charset 'UTF-8'")) {
						ps.execute();
					}
				}
			}
		}
		return conn;
	}
}
