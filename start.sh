#!/usr/bin/env bash
# The program's start: builds, then runs the app under Robolectric and reads the engine's calls from
# standard input (README, "Start").
set -e
cd "$(dirname "$0")"
B=${BUILD_DIR:-target}
mvn -q -B -Dbuild.dir="$PWD/$B" test-compile dependency:build-classpath -Dmdep.outputFile="$PWD/$B/cp.txt" </dev/null >&2
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "$B/test-classes:$B/classes:$(cat $B/cp.txt)" com.netease.xyq.RunHarness
