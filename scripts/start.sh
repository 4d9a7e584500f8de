#!/usr/bin/env bash
# Starts the program: PostgreSQL (scripts/db.sh), the stand-ins of stubs/, then the application
# from QmsApplication with the production profile, its SMS gateway URLs pointed at the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mkdir -p target
java stubs/SmsGateway.java 8091 > target/sms-gateway.log 2>&1 &
java stubs/OperatorPanel.java 8090 > target/operator-panel.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
mvn -B -q spring-boot:run -Dspring-boot.run.profiles=production \
    -Dspring-boot.run.arguments="--sms-traffic.url=http://127.0.0.1:8091/multi.php --sms-traffic.alternative-url=http://127.0.0.1:8091/multi.php $*"
