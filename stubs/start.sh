#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (one JVM, see stubs/server/Stubs.java) unless they already run,
# and waits until they answer. Used by the tests, the start command and by hand.
# Needs the build (mvn compile or stubs/build.sh) to have compiled them into target/stubs/server.
cd "$(dirname "$0")/.."
ready() { (exec 3<>/dev/tcp/127.0.0.1/50443) 2>/dev/null; }
ready && exit 0
mkdir -p target/stubs
: > target/stubs/stubs.log
nohup java -cp target/stubs/server -Djavax.net.ssl.keyStore=target/stubs/keystore.jks \
  -Djavax.net.ssl.keyStorePassword=changeit Stubs < /dev/null > target/stubs/stubs.out 2>&1 &
echo $! > target/stubs/stubs.pid
for i in $(seq 1 100); do
  grep -q " stubs ready" target/stubs/stubs.log 2>/dev/null && exit 0
  kill -0 "$(cat target/stubs/stubs.pid)" 2>/dev/null || { cat target/stubs/stubs.out; exit 1; }
  sleep 0.2
done
echo "stubs did not start" >&2; exit 1
