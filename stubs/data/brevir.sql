-- Stand-in sample data for R/data/brevir/brevir.db3 (the offline database), built by scripts/start.sh.
CREATE TABLE manifest(property TEXT PRIMARY KEY, value TEXT);
INSERT INTO manifest VALUES('createDate', '2025-06-01'), ('online', '0');
CREATE TABLE drug(id INTEGER PRIMARY KEY, name TEXT, price FLOAT);
INSERT INTO drug VALUES(1, 'Paralen', 3.5), (2, 'Ibalgin', 11.5);
