#!/usr/bin/env bash
# The app's start on this machine: the stand-in server, then Robolectric (the Android host) creates App
# and MainActivity from the manifest. Leaves target/start.png and prints the texts on the screen.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/server.py 8765 & server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
cat target/start-texts.txt
