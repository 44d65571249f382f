#!/usr/bin/env bash
# ./run.sh test  builds the app and runs all its tests; ./run.sh start  starts the app under
# Robolectric. Both install what is missing (Debian's aapt and framework-res, PostgreSQL) and
# bring up the ERP web service stand-in in stubs/erp first.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
bash stubs/erp/start.sh
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test-compile exec:exec ;;
    *) echo "usage: $0 [test|start]" >&2; exit 2 ;;
esac
