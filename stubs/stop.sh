#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started.
cd "$(dirname "$0")/.."
[ -f target/stubs/stubs.pid ] && kill "$(cat target/stubs/stubs.pid)" 2>/dev/null; rm -f target/stubs/stubs.pid
