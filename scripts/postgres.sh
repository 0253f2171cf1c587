#!/usr/bin/env bash
# Starts PostgreSQL on 127.0.0.1:12379 (as RuntimeUtils expects) with role and database brevir
# and the schema from src/main/sql/brevir.sql loaded. Reuses a server already up on that port.
# The cluster lives in $BREVIR_PGDATA (default /tmp/brevir-pgdata); local connections are trusted.
set -eu
cd "$(dirname "$0")/.."
PORT=12379
PGDATA_DIR=${BREVIR_PGDATA:-/tmp/brevir-pgdata}

# initdb and pg_ctl run as user postgres when this script runs as root
as_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if ! pg_isready -q -h 127.0.0.1 -p $PORT 2>/dev/null; then
  if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  fi
  PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
  if [ ! -f "$PGDATA_DIR/PG_VERSION" ]; then
    mkdir -p "$PGDATA_DIR"
    [ "$(id -u)" = 0 ] && chown postgres: "$PGDATA_DIR"
    as_postgres "$PGBIN/initdb" -D "$PGDATA_DIR" -U postgres --auth=trust -E UTF8 >/dev/null
  fi
  as_postgres "$PGBIN/pg_ctl" -D "$PGDATA_DIR" -l "$PGDATA_DIR/server.log" -w \
    -o "-p $PORT -c listen_addresses=127.0.0.1 -k $PGDATA_DIR" start
fi

PSQL="psql -h 127.0.0.1 -p $PORT -v ON_ERROR_STOP=1 -q"
if [ -z "$($PSQL -U postgres -d postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname='brevir'")" ]; then
  $PSQL -U postgres -d postgres -c "CREATE ROLE brevir LOGIN"
fi
if [ -z "$($PSQL -U postgres -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname='brevir'")" ]; then
  $PSQL -U postgres -d postgres -c "CREATE DATABASE brevir OWNER brevir"
fi
PGOPTIONS="-c client_min_messages=warning" $PSQL -U brevir -d brevir -f src/main/sql/brevir.sql
echo "PostgreSQL ready on 127.0.0.1:$PORT (database brevir)"
