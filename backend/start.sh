#!/usr/bin/env bash
# Starts the app's Parse backend on 127.0.0.1:1337 (PostgreSQL 15 and parse-server), installing what
# is missing, and creates the VideoWallpapers class. The app id matches parse_app_id in strings.xml;
# the master key is for this machine only.
set -eu
cd "$(dirname "$0")"
APP_ID=wallpapers
MASTER_KEY=local-master-key
URL=http://127.0.0.1:1337/parse
[ -x /usr/lib/postgresql/15/bin/postgres ] || { apt-get update -q && apt-get install -y -q postgresql-15; }
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
psql() { su postgres -c "psql -tAc \"$1\""; }
[ "$(psql "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] || psql "CREATE USER parse PASSWORD 'parse'"
[ "$(psql "SELECT 1 FROM pg_database WHERE datname='wallpapers'")" = 1 ] || psql "CREATE DATABASE wallpapers OWNER parse"
if ! curl -sf $URL/health >/dev/null; then
  mkdir -p logs
  nohup node_modules/.bin/parse-server --appId $APP_ID --masterKey $MASTER_KEY \
    --databaseURI postgres://parse:parse@127.0.0.1:5432/wallpapers --serverURL $URL \
    --host 127.0.0.1 --port 1337 --logsFolder logs > logs/server.out 2>&1 &
  for i in $(seq 60); do curl -sf $URL/health >/dev/null && break; sleep 1; done
  curl -sf $URL/health >/dev/null || { cat logs/server.out; exit 1; }
fi
keys=(-H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY")
curl -sf "${keys[@]}" $URL/schemas/VideoWallpapers >/dev/null ||
  curl -sf "${keys[@]}" -H "Content-Type: application/json" -d @schema.json $URL/schemas/VideoWallpapers >/dev/null
echo "Parse backend ready at $URL"
