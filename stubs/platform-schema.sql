-- Stand-in for the platform's own tables that the log joins: modules, form/view design, users.
create table if not exists TS_HORIZON_Module (id varchar(32) primary key, app_name varchar(100));
create table if not exists TSR_HORIZON_Module_Design (appid varchar(32), typeid varchar(32));
create table if not exists TF_HORIZON_TABLE (id varchar(32) primary key);
create table if not exists TF_HORIZON_FORM (id varchar(32) primary key, tableid varchar(32), form_name varchar(100));
create table if not exists TF_HORIZON_VIEW (id varchar(32) primary key, view_name varchar(100));
create table if not exists TS_HORIZON_User (id varchar(50) primary key, name varchar(100), dept_name varchar(100));
