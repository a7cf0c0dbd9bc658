-- The log module's tables. Times are yyyy-MM-dd HH:mm:ss text.
create table if not exists TG_HORIZON_Def (
  id varchar(32) primary key, log_type varchar(2), module_id varchar(32), log_name varchar(50),
  oper_url varchar(50), active varchar(1), save_type varchar(2), save_cycle varchar(2),
  cycle_value varchar(10), comments varchar(200), operate_type varchar(2));

create table if not exists TG_HORIZON_Total (
  id varchar(32) primary key, logdef_id varchar(32), user_id varchar(50), user_name varchar(100),
  dept_name varchar(100), ip varchar(50), oper_time varchar(20), oper_result varchar(2),
  http_request varchar(4000), http_bytes varchar(20), http_referrer varchar(1000), user_agent varchar(1000),
  module_id varchar(32), module_name varchar(100), log_name varchar(200), log_name_type varchar(2),
  operate_type varchar(10));

create table if not exists TG_HORIZON_SQL (
  id varchar(32) primary key, log_id varchar(32), oper_type varchar(2), table_id varchar(100),
  sqllog_sql varchar(4000), sql_parameter clob, create_time varchar(20), order_no int);

create table if not exists TG_HORIZON_Total_Archive (
  id varchar(32) primary key, logdef_id varchar(32), user_id varchar(50), user_name varchar(100),
  dept_name varchar(100), ip varchar(50), oper_time varchar(20), oper_result varchar(2),
  http_request varchar(4000), http_bytes varchar(20), http_referrer varchar(1000), user_agent varchar(1000),
  back_userid varchar(50), back_username varchar(100), back_time varchar(20),
  module_id varchar(32), module_name varchar(100), log_name varchar(200), log_name_type varchar(2),
  operate_type varchar(10));

create table if not exists TG_HORIZON_SQL_Archive (
  id varchar(32) primary key, log_id varchar(32), oper_type varchar(2), table_id varchar(100),
  sqllog_sql varchar(4000), sql_parameter clob, create_time varchar(20), order_no int,
  back_userid varchar(50), back_username varchar(100), back_time varchar(20));

create table if not exists TG_HORIZON_Login (
  id varchar(32) primary key, login_name varchar(50), real_name varchar(100), login_type varchar(2),
  ip varchar(50), dept_name varchar(100), login_result varchar(2), login_time varchar(20),
  logdef_id varchar(32));

create table if not exists TG_HORIZON_Login_Archive (
  id varchar(32) primary key, login_name varchar(50), real_name varchar(100), login_type varchar(2),
  ip varchar(50), dept_name varchar(100), login_result varchar(2), login_time varchar(20),
  logdef_id varchar(32), back_userid varchar(50), back_username varchar(100), back_time varchar(20));

-- The rules that the security and permission logs name by id: archived after a year.
merge into TG_HORIZON_Def (id, log_type, module_id, log_name, oper_url, active, save_type, save_cycle, cycle_value, operate_type)
  key (id) values ('HZ_SYSTEM_SECURITY_LOG', '4', 'HZ_SYSTEM', '安全日志', null, '1', '2', '5', '1', '4');
merge into TG_HORIZON_Def (id, log_type, module_id, log_name, oper_url, active, save_type, save_cycle, cycle_value, operate_type)
  key (id) values ('HZ_SYSTEM_PERMISSION_LOG', '4', 'HZ_SYSTEM', '权限日志', null, '1', '2', '5', '1', '4');
