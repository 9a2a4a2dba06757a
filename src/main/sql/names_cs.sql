-- Czech names for garvazo_cs.db; the numbers stay those of data.sql.
UPDATE category SET category_name = 'Zeleninové konzervy' WHERE category_id = 1;
UPDATE category SET category_name = 'Masové konzervy' WHERE category_id = 2;
UPDATE category SET category_name = 'Ovocné šťávy' WHERE category_id = 3;
UPDATE category SET category_name = 'Mléčné výrobky' WHERE category_id = 4;

UPDATE product SET product_name = 'Zelené fazolky' WHERE product_id = 1;
UPDATE product SET product_name = 'Hrášek' WHERE product_id = 2;
UPDATE product SET product_name = 'Kukuřice' WHERE product_id = 3;
UPDATE product SET product_name = 'Lančmít' WHERE product_id = 4;
UPDATE product SET product_name = 'Vepřové maso ve vlastní šťávě' WHERE product_id = 5;
UPDATE product SET product_name = 'Jablečná šťáva' WHERE product_id = 6;
UPDATE product SET product_name = 'Pomerančová šťáva' WHERE product_id = 7;
UPDATE product SET product_name = 'Mléko' WHERE product_id = 8;
UPDATE product SET product_name = 'Smetana' WHERE product_id = 9;
