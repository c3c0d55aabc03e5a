#!/bin/bash
# Starts the app's backend on 127.0.0.1 without systemd (run as root), from anywhere:
#   PostgreSQL 15 + PostGIS on port 5433 (data in server/run/pgdata),
#   Parse Server on port 1337 (/parse), the Places stand-in on port 1338.
# Installs what is missing (Debian postgresql-15, postgresql-15-postgis-3; npm ci) and does
# nothing for a part that is already running. Logs and pids: server/run/. Stop: server/stop.sh.
set -euo pipefail
SERVER=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
RUN=$SERVER/run
PGBIN=/usr/lib/postgresql/15/bin
PGPORT=5433
PLACES_PORT=${PLACES_PORT:-1338}
mkdir -p "$RUN"

# --- packages
missing=""
[ -x $PGBIN/pg_ctl ] || missing="$missing postgresql-15"
[ -f /usr/share/postgresql/15/extension/postgis.control ] || missing="$missing postgresql-15-postgis-3"
command -v curl >/dev/null || missing="$missing curl"
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends $missing
fi
[ -d "$SERVER/node_modules/parse-server" ] || (cd "$SERVER" && npm ci --no-audit --no-fund)

# --- PostgreSQL (the postgres user must reach its data dir; if it can't, e.g. under /root, use /var/lib)
PGDATA=$RUN/pgdata
mkdir -p "$PGDATA"; chown postgres:postgres "$PGDATA"; chmod 700 "$PGDATA"
if ! runuser -u postgres -- test -w "$PGDATA"; then
  PGDATA=/var/lib/postgresql/eldarex-pgdata
  mkdir -p "$PGDATA"; chown postgres:postgres "$PGDATA"; chmod 700 "$PGDATA"
fi
echo "$PGDATA" > "$RUN/pgdata.path"
[ -f "$PGDATA/PG_VERSION" ] || runuser -u postgres -- $PGBIN/initdb -D "$PGDATA" -U postgres --auth=trust -E UTF8 >/dev/null
if ! $PGBIN/pg_isready -q -h 127.0.0.1 -p $PGPORT; then
  runuser -u postgres -- $PGBIN/pg_ctl -D "$PGDATA" -l "$PGDATA/server.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k /tmp" start >/dev/null
fi
PSQL="env PGOPTIONS=-cclient_min_messages=warning psql -h 127.0.0.1 -p $PGPORT -U postgres -v ON_ERROR_STOP=1 -qtA"
$PSQL -d postgres -c "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 || $PSQL -d postgres -c "CREATE DATABASE parse"
$PSQL -d parse -c "CREATE EXTENSION IF NOT EXISTS postgis"

# --- Parse Server and the Places stand-in (own sessions, so they outlive this shell)
wait_for() {  # name url log pid
  for _ in $(seq 1 240); do
    curl -sf -o /dev/null "$2" && return 0
    kill -0 "$4" 2>/dev/null || break
    sleep 0.5
  done
  echo "$1 did not start; last lines of $3:"; tail -30 "$3"; exit 1
}
PLACES_URL=http://127.0.0.1:$PLACES_PORT/maps/api/place/details/json
cd "$SERVER"
if ! curl -sf -o /dev/null http://127.0.0.1:1337/parse/health; then
  DATABASE_URI=postgres://postgres@127.0.0.1:$PGPORT/parse setsid nohup node server.js > "$RUN/parse.log" 2>&1 < /dev/null &
  echo $! > "$RUN/parse.pid"
  wait_for "Parse Server" http://127.0.0.1:1337/parse/health "$RUN/parse.log" $!
fi
if ! curl -sf -o /dev/null "$PLACES_URL"; then
  PLACES_PORT=$PLACES_PORT setsid nohup node ../stubs/places-server.js > "$RUN/places.log" 2>&1 < /dev/null &
  echo $! > "$RUN/places.pid"
  wait_for "Places stand-in" "$PLACES_URL" "$RUN/places.log" $!
fi
echo "backend up: Parse http://127.0.0.1:1337/parse  Places http://127.0.0.1:$PLACES_PORT/maps/api/place  PostgreSQL 127.0.0.1:$PGPORT"
