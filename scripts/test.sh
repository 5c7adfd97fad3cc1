#!/usr/bin/env bash
# Starts the local PostgreSQL with the test database (scripts/pg.sh), then builds and runs the tests.
set -eu
cd "$(dirname "$0")/.."
bash scripts/pg.sh
mvn -B test "$@"
