#!/usr/bin/env bash
# The start command: builds the app, then runs the host (AppHost) with the stand-in server and
# SplashActivity under Robolectric; it reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
graphics=()
# Robolectric's native graphics library exists for x86_64 only.
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
exec java -Drobolectric.usePreinstrumentedJars=false "${graphics[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" org.junit.runner.JUnitCore com.evrovel.fengzhan.host.AppHost
