-- Data of both databases, with English names; names_cs.sql renames them for garvazo_cs.db.
INSERT INTO category VALUES (1, 'Canned vegetables');
INSERT INTO category VALUES (2, 'Canned meat');
INSERT INTO category VALUES (3, 'Fruit juices');
INSERT INTO category VALUES (4, 'Dairy products');

INSERT INTO microorganism VALUES (1, 'Clostridium botulinum', 0.21, 10, 121.1, 4.6, 9.0);
INSERT INTO microorganism VALUES (2, 'Clostridium sporogenes (PA 3679)', 1.0, 10, 121.1, 4.6, 9.0);
INSERT INTO microorganism VALUES (3, 'Geobacillus stearothermophilus', 4.0, 10, 121.1, 5.2, 9.0);
INSERT INTO microorganism VALUES (4, 'Alicyclobacillus acidoterrestris', 2.4, 7.7, 95, 2.5, 4.6);
INSERT INTO microorganism VALUES (5, 'Listeria monocytogenes', 0.3, 7.5, 70, 4.4, 9.4);

INSERT INTO product VALUES (1, 1, 'Green beans', 5.4, 1, 10);
INSERT INTO product VALUES (2, 1, 'Peas', 6.2, 2, 10);
INSERT INTO product VALUES (3, 1, 'Sweet corn', 6.3, 3, 15);
INSERT INTO product VALUES (4, 2, 'Luncheon meat', 6.2, 1, 20);
INSERT INTO product VALUES (5, 2, 'Pork in own juice', 6.0, 2, 30);
INSERT INTO product VALUES (6, 3, 'Apple juice', 3.5, 4, 5);
INSERT INTO product VALUES (7, 3, 'Orange juice', 3.8, 4, 5);
INSERT INTO product VALUES (8, 4, 'Milk', 6.7, 5, 2);
INSERT INTO product VALUES (9, 4, 'Cream', 6.6, 5, 2);
