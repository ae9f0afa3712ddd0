#!/usr/bin/env bash
# The start command: builds, then runs the app's launcher activity in Robolectric against the
# stand-in backend (src/test/java/com/melmetor/wanchang/StartApp.java) and prints what it shows.
cd "$(dirname "$0")/.." || exit 1
mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 \
  | grep -E '^\[start\]|SMS code|ERROR|FAIL|Tests run'
