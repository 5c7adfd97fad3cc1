#!/usr/bin/env bash
# Runs example/PoolExample.java against the local test database (scripts/pg.sh), or against the
# JDBC URL given as the first argument.
set -eu
cd "$(dirname "$0")/.."
bash scripts/pg.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
java -cp "target/classes:$(cat target/classpath.txt)" example/PoolExample.java \
	"${1:-jdbc:postgresql://localhost:5432/pooltest?user=pooltest&password=pooltest&maxActive=2}"
