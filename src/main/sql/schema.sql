-- Schema of garvazo_<lang>.db: tables and the views that CMDatabase reads.
DROP VIEW IF EXISTS getcategories;
DROP VIEW IF EXISTS getproducts;
DROP VIEW IF EXISTS getdefaults;
DROP VIEW IF EXISTS getmicroorgsforproducts;
DROP TABLE IF EXISTS product;
DROP TABLE IF EXISTS microorganism;
DROP TABLE IF EXISTS category;

CREATE TABLE category (
    category_id INTEGER PRIMARY KEY,
    category_name TEXT NOT NULL
);

-- DValue in minutes at refTemp, zValue and refTemp in degrees C, pH range where it can grow.
CREATE TABLE microorganism (
    microorg_id INTEGER PRIMARY KEY,
    microorg_name TEXT NOT NULL,
    DValue REAL NOT NULL,
    zValue REAL NOT NULL,
    refTemp REAL NOT NULL,
    pH_min REAL NOT NULL,
    pH_max REAL NOT NULL
);

-- default_time is the pre-processing time in whole minutes.
CREATE TABLE product (
    product_id INTEGER PRIMARY KEY,
    category_id INTEGER NOT NULL REFERENCES category(category_id),
    product_name TEXT NOT NULL,
    default_pH REAL NOT NULL,
    default_microorg_id INTEGER NOT NULL REFERENCES microorganism(microorg_id),
    default_time INTEGER NOT NULL
);

CREATE VIEW getcategories AS
    SELECT category_name FROM category ORDER BY category_id;

CREATE VIEW getproducts AS
    SELECT c.category_name, p.product_name
    FROM product p JOIN category c ON c.category_id = p.category_id
    ORDER BY p.product_id;

CREATE VIEW getdefaults AS
    SELECT p.product_name, p.default_pH, m.microorg_name AS default_MO, p.default_time
    FROM product p JOIN microorganism m ON m.microorg_id = p.default_microorg_id;

-- Every microorganism is offered for every product; CMDatabase filters by pH.
CREATE VIEW getmicroorgsforproducts AS
    SELECT p.product_name, m.microorg_name, m.pH_min, m.pH_max
    FROM product p CROSS JOIN microorganism m;
