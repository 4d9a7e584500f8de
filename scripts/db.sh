#!/usr/bin/env bash
# Starts a local PostgreSQL cluster on 127.0.0.1:5439 and creates the q5 role and databases.
# Returns at once when the cluster already runs. The cluster runs as the postgres user, since
# PostgreSQL refuses root.
set -euo pipefail

PORT=5439
PGDATA=${Q5_PGDATA:-/var/lib/postgresql/q5-data}
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_postgres() { if [ "$(id -un)" = postgres ]; then "$@"; else runuser -u postgres -- "$@"; fi; }

if ! "$PGBIN/pg_isready" -q -h 127.0.0.1 -p "$PORT"; then
    if [ ! -s "$PGDATA/PG_VERSION" ]; then
        mkdir -p "$PGDATA"
        chown postgres:postgres "$PGDATA"
        as_postgres "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null
    fi
    as_postgres "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p $PORT -k /tmp" start >/dev/null
fi

psql_admin() { "$PGBIN/psql" -h 127.0.0.1 -p "$PORT" -U postgres -d postgres -tAq "$@"; }
if [ -z "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'q5'")" ]; then
    psql_admin -c "CREATE ROLE q5 LOGIN PASSWORD 'q5'"
fi
# q5 for the program, q5_test for the tests, which build their schema anew on each run.
for db in q5 q5_test; do
    if [ -z "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = '$db'")" ]; then
        psql_admin -c "CREATE DATABASE $db OWNER q5"
    fi
done
echo "PostgreSQL runs on 127.0.0.1:$PORT, databases q5 and q5_test"
