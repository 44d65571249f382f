-- Seed for the stand-in ERP database: two companies and depots, customers (one with an
-- apostrophe), over 2000 stock rows in company 1 depot 01, prices, barcodes with pack quantities,
-- one account's own part numbers, delivery methods and addresses, a wine item and small pictures.
INSERT INTO customer (customerid, company, account, name, add1, add2, city, county, country, postcode,
    invoice_ac, category_ac, telephone, email, credit_limit, os_order, balance, www, delivery_code) VALUES
 (1, 1, 'ACME01', 'Acme Hardware Ltd', '1 High Street', 'Northgate', 'Leeds', 'West Yorkshire', 'UK', 'LS1 1AA',
  'ACME01', 'TRADE', '0113 000 0001', 'orders@acme.test', 5000, 120.50, 830.25, 'acme.test', 2),
 (2, 1, 'OBRIEN', 'O''Brien & Sons', '7 Quay Road', '', 'Cork', 'Cork', 'IE', 'T12 AB34',
  'OBRIEN', 'TRADE', '021 000 0002', 'info@obrien.test', 2000, 0, 0, '', 1),
 (3, 2, 'ACME01', 'Acme Scotland', '9 Loch Lane', '', 'Perth', 'Perthshire', 'UK', 'PH1 1ZZ',
  'ACME01', 'RETAIL', '01738 000 003', 'perth@acme.test', 1000, 0, 0, '', 1);

-- 2500 plain items in company 1 depot 01, so a load needs two pages of 2000.
INSERT INTO stock (stockid, company, depot, part, desc1, desc2, qty_hand)
SELECT i, 1, '01', 'P' || lpad(i::text, 5, '0'), 'Widget ' || i, 'Grade ' || (i % 5), i % 90
FROM generate_series(1, 2500) AS i;

INSERT INTO stock (stockid, company, depot, part, desc1, desc2, desc3, desc4, desc5, qty_hand, wines_flag, uoi, duoi) VALUES
 (3001, 1, '01', 'BOLT10', 'Hex bolt M10', 'Zinc plated', 'Box of 10', 'Steel', 'DIN 933', 125.5, 0, 10, 'BOX'),
 (3002, 1, '01', 'WINE01', 'House red wine', 'Rioja', '75cl', '', '', 36, 1, 12, 'CASE'),
 (3003, 1, '01', 'NUT10', 'Hex nut M10', 'Zinc plated', '', '', '', 400, 0, 1, 'EACH'),
 (3004, 1, '02', 'BOLT10', 'Hex bolt M10 (depot 02)', '', '', '', '', 5, 0, 10, 'BOX'),
 (3005, 2, '01', 'BOLT10', 'Hex bolt M10 (company 2)', '', '', '', '', 9, 0, 10, 'BOX');

INSERT INTO stprice (stockid, price) SELECT stockid, round(1 + stockid % 100 * 0.25, 2) FROM stock;

INSERT INTO barcode (company, depot, part, barcode, quantity) VALUES
 (1, '01', 'BOLT10', '5012345678900', 10),
 (1, '01', 'WINE01', '5000000000017', 6),
 (1, '02', 'BOLT10', '5012345678917', 10),
 (2, '01', 'BOLT10', '5012345678924', 10);

INSERT INTO psuedo (psuedoid, company, account, part, stock_part, desc1, desc2, bin, reorder) VALUES
 (1, 1, 'ACME01', 'AC-BOLT', 'BOLT10', 'Acme bolt M10', 'Our own code', 'A1', 50),
 (2, 1, 'ACME01', 'AC-NUT', 'NUT10', 'Acme nut M10', '', 'A2', 200),
 (3, 1, 'OBRIEN', 'OB-WINE', 'WINE01', 'Table red', '', '', 0);

INSERT INTO delivery (deliveryid, company, code, name) VALUES
 (1, 1, 1, 'Collection'), (2, 1, 2, 'Next day'), (3, 1, 3, 'Pallet'), (4, 2, 1, 'Courier');

INSERT INTO sldelivery (sldeliveryid, company, account, name, add1, add2, city, county, country, postcode) VALUES
 (1, 1, 'ACME01', 'Acme Warehouse', 'Unit 4', 'Ring Road', 'Wakefield', 'West Yorkshire', 'UK', 'WF1 2BB'),
 (2, 1, 'ACME01', 'Acme Shop', '22 Market Place', '', 'Harrogate', 'North Yorkshire', 'UK', 'HG1 3CC'),
 (3, 1, 'OBRIEN', 'O''Brien Yard', 'Dock 2', '', 'Cork', 'Cork', 'IE', 'T12 XY99'),
 (4, 2, 'ACME01', 'Acme Perth Store', '3 North St', '', 'Perth', 'Perthshire', 'UK', 'PH1 2YY');

INSERT INTO picture (company, depot, part, keyfield, picture, picture_size) VALUES
 (1, '01', 'BOLT10', 1, decode('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4ISdHEmIY1TCqYfhqAADkYgQQ6ZuA8QAAAABJRU5ErkJggg==', 'base64'), 0),
 (1, '01', 'BOLT10', 2, decode('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQqzhBEmIY1TCqYfhqAABoaV4QiY2AzgAAAABJRU5ErkJggg==', 'base64'), 0),
 (1, '01', 'WINE01', 1, decode('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOokIsiCTGMahjVMHw1AAC2kfABk1cXLwAAAABJRU5ErkJggg==', 'base64'), 0);
UPDATE picture SET picture_size = length(picture);

INSERT INTO syscontrol (genview, company, section, type, key, value) VALUES
 (0, 1, 'ORDERPAD', 'PRICELIST', 0, 'RETAIL'),
 (0, 1, 'O''BRIEN', 'IT''S', 1, 'quoted');
