#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and android-framework-res) and starts the app's
# Parse backend (backend/start.sh), which the tests query.
set -eu
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
bash backend/start.sh
