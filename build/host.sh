#!/bin/bash
# Starts the app in the host (Robolectric): the manifest's application, its launcher activity, then
# the steps of SCRIPT (a file, or standard input when none or "-" is given).
# usage: build/host.sh [SCRIPT|-] [DATA_FOLDER]
cd "$(dirname "$0")/.."
script="$1"
if [ -z "$script" ] || [ "$script" = "-" ]; then
  script=$(mktemp); cat > "$script"
fi
data="${2:-$PWD/src/test/resources/hostdata}"
exec mvn -q test -Dbuild.dir="${BUILD_DIR:-$PWD/target}" -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dhost.script="$(realpath "$script")" -Dhost.data="$(realpath -m "$data")" -Dsurefire.useFile=false
