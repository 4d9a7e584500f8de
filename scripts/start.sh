#!/usr/bin/env bash
# Starts the program: PostgreSQL (scripts/db.sh), then the application from QmsApplication.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
exec mvn -B -q spring-boot:run "$@"
