-- Leaflet cache read and written by LocalDbLetakCacheExtractor.
CREATE SCHEMA IF NOT EXISTS brevir;

CREATE TABLE IF NOT EXISTS brevir.letak (
    "letakId" varchar PRIMARY KEY,
    data bytea,
    letaksize integer
);
