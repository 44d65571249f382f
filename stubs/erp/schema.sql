-- Stand-in for the ERP's database: the server tables the app's SQL names, with the columns it
-- reads, and the sales order tables that SetOrder writes. Dropped and made again on each load.
DROP TABLE IF EXISTS customer, stock, stprice, barcode, psuedo, delivery, sldelivery, picture,
    syscontrol, sorderline, sorder CASCADE;
DROP SEQUENCE IF EXISTS sorder_seq;
DROP FUNCTION IF EXISTS syscontrolgetvalue(integer, integer, text, text, integer);

CREATE TABLE customer (
    customerid integer PRIMARY KEY, company integer NOT NULL, account text NOT NULL, name text NOT NULL,
    add1 text NOT NULL DEFAULT '', add2 text NOT NULL DEFAULT '', city text NOT NULL DEFAULT '',
    county text NOT NULL DEFAULT '', country text NOT NULL DEFAULT '', postcode text NOT NULL DEFAULT '',
    invoice_ac text NOT NULL DEFAULT '', category_ac text NOT NULL DEFAULT '', telephone text NOT NULL DEFAULT '',
    email text NOT NULL DEFAULT '', credit_limit numeric NOT NULL DEFAULT 0, os_order numeric NOT NULL DEFAULT 0,
    balance numeric NOT NULL DEFAULT 0, userc1 text NOT NULL DEFAULT '', userc3 text NOT NULL DEFAULT '',
    userc6 text NOT NULL DEFAULT '', www text NOT NULL DEFAULT '', delivery_code integer NOT NULL DEFAULT 0,
    UNIQUE (company, account));

CREATE TABLE stock (
    stockid integer PRIMARY KEY, company integer NOT NULL, depot text NOT NULL, part text NOT NULL,
    desc1 text NOT NULL DEFAULT '', desc2 text NOT NULL DEFAULT '', desc3 text NOT NULL DEFAULT '',
    desc4 text NOT NULL DEFAULT '', desc5 text NOT NULL DEFAULT '', qty_hand numeric NOT NULL DEFAULT 0,
    wines_flag integer NOT NULL DEFAULT 0, dp integer NOT NULL DEFAULT 2, uoi integer NOT NULL DEFAULT 1,
    duoi text NOT NULL DEFAULT 'EACH', UNIQUE (company, depot, part));

CREATE TABLE stprice (stockid integer PRIMARY KEY REFERENCES stock, price numeric NOT NULL);

CREATE TABLE barcode (
    company integer NOT NULL, depot text NOT NULL, part text NOT NULL, barcode text NOT NULL,
    quantity numeric NOT NULL DEFAULT 1);

CREATE TABLE psuedo (
    psuedoid integer PRIMARY KEY, company integer NOT NULL, account text NOT NULL, part text NOT NULL,
    stock_part text NOT NULL, desc1 text NOT NULL DEFAULT '', desc2 text NOT NULL DEFAULT '',
    desc3 text NOT NULL DEFAULT '', desc4 text NOT NULL DEFAULT '', desc5 text NOT NULL DEFAULT '',
    bin text NOT NULL DEFAULT '', reorder numeric NOT NULL DEFAULT 0);

CREATE TABLE delivery (deliveryid integer PRIMARY KEY, company integer NOT NULL, code integer NOT NULL, name text NOT NULL);

CREATE TABLE sldelivery (
    sldeliveryid integer PRIMARY KEY, company integer NOT NULL, account text NOT NULL, name text NOT NULL,
    add1 text NOT NULL DEFAULT '', add2 text NOT NULL DEFAULT '', city text NOT NULL DEFAULT '',
    county text NOT NULL DEFAULT '', country text NOT NULL DEFAULT '', postcode text NOT NULL DEFAULT '');

CREATE TABLE picture (
    company integer NOT NULL, depot text NOT NULL, part text NOT NULL, keyfield integer NOT NULL,
    picture bytea NOT NULL, picture_size integer NOT NULL, date_amended timestamp NOT NULL DEFAULT now());

CREATE TABLE syscontrol (
    genview integer NOT NULL, company integer NOT NULL, section text NOT NULL, type text NOT NULL,
    key integer NOT NULL, value text NOT NULL);

CREATE FUNCTION syscontrolgetvalue(integer, integer, text, text, integer) RETURNS text AS
    'SELECT value FROM syscontrol WHERE genview = $1 AND company = $2 AND section = $3 AND type = $4 AND key = $5'
    LANGUAGE sql STABLE;

CREATE SEQUENCE sorder_seq START 100001;

CREATE TABLE sorder (
    sales_order text PRIMARY KEY DEFAULT 'SO' || nextval('sorder_seq'), company integer NOT NULL,
    depot text NOT NULL, inv_account text NOT NULL, del_account text NOT NULL, del_name text, del_add1 text,
    del_add2 text, del_city text, del_county text, del_country text, del_postcode text, due_date date,
    ref text, carriage numeric, delivery text, webref1 text, deliverycode integer, usernum integer,
    date_created timestamp NOT NULL DEFAULT now());

CREATE TABLE sorderline (
    sales_order text NOT NULL REFERENCES sorder, line integer NOT NULL, part text NOT NULL,
    quantity numeric NOT NULL, pseudo text NOT NULL DEFAULT '', PRIMARY KEY (sales_order, line));
