#!/usr/bin/env bash
# Starts the local PostgreSQL (installing Debian's package where it is missing) and creates the
# role and database pooltest (password pooltest) if they are absent.
set -eu
if [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_lsclusters -h | grep -q "^$version main .* online" || pg_ctlcluster --skip-systemctl-redirect "$version" main start
cd /
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v name=pooltest" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'name', :'name')
	WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'name') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'name', :'name')
	WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'name') \gexec
SQL
