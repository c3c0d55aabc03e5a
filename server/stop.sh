#!/bin/bash
# Stops what server/start.sh started: Parse Server, the Places stand-in, PostgreSQL.
SERVER=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
RUN=$SERVER/run
for name in parse places; do
  pidfile=$RUN/$name.pid
  [ -f "$pidfile" ] || continue
  pid=$(cat "$pidfile")
  if kill "$pid" 2>/dev/null; then
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
  fi
  rm -f "$pidfile"
done
PGDATA=$(cat "$RUN/pgdata.path" 2>/dev/null || echo "$RUN/pgdata")
if [ -f "$PGDATA/postmaster.pid" ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop >/dev/null
fi
echo "backend stopped"
