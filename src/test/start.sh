#!/usr/bin/env bash
# The start command: builds the app, then runs the host (AppHost) with the stand-in server and
# SplashActivity under Robolectric; it reads commands from standard input.
# FZ_BUILD names another build folder than target/.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=${FZ_BUILD:-$PWD/target}
mvn -q -B -Dbuild.folder="$T" test-compile dependency:build-classpath -Dmdep.outputFile="$T/test-cp.txt" -Dmdep.includeScope=test < /dev/null
graphics=()
# Robolectric's native graphics library exists for x86_64 only.
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
exec java -Drobolectric.usePreinstrumentedJars=false "${graphics[@]}" \
  -cp "$T/test-classes:$T/classes:$(cat "$T/test-cp.txt")" org.junit.runner.JUnitCore com.evrovel.fengzhan.host.AppHost
