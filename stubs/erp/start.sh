#!/usr/bin/env bash
# Brings up the stand-in for the ERP web service: installs Debian's PostgreSQL when missing,
# starts its cluster, makes the role and the database named by the DSN, loads schema and seed,
# then (re)starts the service in the background on 127.0.0.1:$ERP_STUB_PORT and waits for it.
# Settings: ERP_STUB_PORT (8787), ERP_STUB_DSN (merlin), PGPORT (the cluster's port, 5432).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${ERP_STUB_PORT:-8787}
dsn=${ERP_STUB_DSN:-merlin}
pgjdbc=org.postgresql:postgresql:42.7.4

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
read -r version cluster _ < <(pg_lsclusters -h | head -n 1) || true
if [ -z "${version:-}" ]; then
    version=$(ls /usr/lib/postgresql | sort -n | tail -n 1) cluster=main
    pg_createcluster "$version" "$cluster" >/dev/null
fi
read -r _ _ PGPORT status _ < <(pg_lsclusters -h "$version" "$cluster")
# A machine restored from a snapshot keeps the socket lock of a postmaster that no longer runs;
# postgres will not start while the PID in it belongs to some other live process.
[[ $status == online* ]] || rm -f "/var/run/postgresql/.s.PGSQL.$PGPORT.lock"
pg_ctlcluster "$version" "$cluster" start 2>/dev/null || pg_ctlcluster "$version" "$cluster" status >/dev/null
export PGPORT

psql_admin() { su postgres -c "psql -q -v ON_ERROR_STOP=1 -p $PGPORT $*"; }
psql_admin "-tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'merlin'\"" | grep -q 1 \
    || psql_admin "-c \"CREATE ROLE merlin LOGIN PASSWORD 'merlin'\""
psql_admin "-tAc \"SELECT 1 FROM pg_database WHERE datname = '$dsn'\"" | grep -q 1 \
    || psql_admin "-c \"CREATE DATABASE \\\"$dsn\\\" OWNER merlin\""
PGPASSWORD=merlin psql -q -h localhost -U merlin -d "$dsn" -v ON_ERROR_STOP=1 \
    -c 'SET client_min_messages = warning' -f "$here/schema.sql" -f "$here/seed.sql"

mvn -B -q dependency:get -Dartifact=$pgjdbc >/dev/null
jar=$HOME/.m2/repository/org/postgresql/postgresql/42.7.4/postgresql-42.7.4.jar
pidfile=/tmp/erp-stub-$port.pid
# Only a stand-in that still runs is stopped: after a restore the PID may be another process's.
if grep -qs ErpService "/proc/$(cat "$pidfile" 2>/dev/null)/cmdline"; then kill "$(cat "$pidfile")"; sleep 1; fi
ERP_STUB_PORT=$port nohup java -cp "$jar" "$here/ErpService.java" >/tmp/erp-stub-$port.log 2>&1 &
echo $! >"$pidfile"
for _ in $(seq 60); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
        echo "ERP stand-in on http://127.0.0.1:$port/ (DSN $dsn)"
        exit 0
    fi
    sleep 1
done
cat /tmp/erp-stub-$port.log >&2
exit 1
