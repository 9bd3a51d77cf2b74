-- The card inventory database in PostgreSQL's dialect: the tables, columns, sequences and the
-- getsequence function that the upload reads and writes.
create table namedvalues (id varchar, charvalue varchar);
create table join_db_querylog (idquerylog integer, idquery integer, typemsg varchar, txtmsg varchar);
create table networks (plmn integer, name varchar);
create table equipmentdataloads (dataloadid serial, plmn integer, dataloaddate date);
create table opticgatetable (idrec integer, sheetname varchar, muxname varchar, portid varchar,
  cardtype varchar, bustype varchar, pover_id varchar, serialnumber varchar, apptype varchar,
  state integer, createdate timestamp, dataloadid integer);
create table resources (resource integer, manucode varchar, model varchar);
create table storageplaces (storageplace integer, name varchar);
create table comequipment (equipment integer, type varchar);
create table missedoptic (idrec integer, type integer, sheetname varchar, name varchar,
  createdate timestamp, dataloadid integer);
create table opticcards (cardid integer, equipment integer, resource integer, portid varchar,
  bustype varchar, pover_id varchar, serialnumber varchar, apptype varchar, lasteditdate timestamp,
  cardname varchar);
create table opticcards_changelog (idrec integer, cardid integer, equipment integer, resource integer,
  portid varchar, bustype varchar, pover_id varchar, serialnumber varchar, apptype varchar,
  lasteditdate timestamp, createdate timestamp, cardname varchar);
create table dummy (id integer);
insert into dummy values (1);

create schema tables;
create sequence tables.join_db_querylog;
create sequence tables.opticgatetable;
create sequence tables.missedoptic;
create sequence tables.opticcards;
create sequence tables.opticcards_changelog;

create function getsequence(varchar) returns integer
  as 'select nextval($1::regclass)::integer' language sql;
