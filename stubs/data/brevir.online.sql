-- Stand-in sample data for R/data/brevir/brevir.online.db3 (the online database), built by
-- scripts/start.sh. Its createDate is the newer one, so it answers brevir requests.
CREATE TABLE manifest(property TEXT PRIMARY KEY, value TEXT);
INSERT INTO manifest VALUES('createDate', '2026-12-01'), ('online', '0');
CREATE TABLE drug(id INTEGER PRIMARY KEY, name TEXT, price FLOAT);
INSERT INTO drug VALUES(1, 'Paralen', 3.9), (2, 'Ibalgin', 12.9), (3, 'Nurofen', 8.25);
