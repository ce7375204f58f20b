#!/usr/bin/env bash
# The program's start: builds, then runs the app under Robolectric and reads the engine's calls from
# standard input (README, "Start").
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null >&2
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.netease.xyq.RunHarness
