#!/usr/bin/env bash
# Starts brevir as its users run it, with the stand-ins from stubs/: PostgreSQL (scripts/postgres.sh),
# the LSM stand-in (stubs/lsm on 127.0.0.1:12380), the sample layout R = target/host with
# R/data/brevir built from stubs/data, then Jetty serving the exploded WAR R/a/b/c/war on port
# $BREVIR_PORT (default 18080). Ctrl-C stops Jetty (the servlet's destroy runs) and the LSM stand-in.
set -eu
cd "$(dirname "$0")/.."
PORT=${BREVIR_PORT:-18080}
HOST_DIR=target/host
DATA_DIR=$HOST_DIR/data/brevir

bash scripts/postgres.sh

rm -rf "$DATA_DIR" && mkdir -p "$DATA_DIR"
for db in brevir brevir.online; do
  python3 -c 'import sqlite3, sys; c = sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2]).read()); c.close()' \
    "$DATA_DIR/$db.db3" "stubs/data/$db.sql"
done

python3 -m http.server 12380 --bind 127.0.0.1 --directory stubs/lsm >"$HOST_DIR/lsm.log" 2>&1 &
LSM_PID=$!
trap 'kill $LSM_PID 2>/dev/null' EXIT

echo "brevir starts on http://127.0.0.1:$PORT/ (LSM stand-in log: $HOST_DIR/lsm.log)"
mvn -B -DskipTests -Djetty.http.port="$PORT" jetty:run-exploded
