#!/usr/bin/env bash
# FantasyNFL's commands (README):
#   bash run.sh test   starts the servers, then builds the app and runs its tests
#   bash run.sh start  starts the servers, then launches HomeActivity under Robolectric, prints the texts
#                      on screen and writes target/screen.png
#   bash run.sh servers  only starts the servers: PostgreSQL and parse-server (league chat, push
#                      installation) and the fantasy API stand-in (stubs/fantasy-api/server.js)
# Installing what they need is .ci/run's job (apt: aapt android-framework-res postgresql; npm: parse-server).
set -euo pipefail
cd "$(dirname "$0")"

PS_DIR=${PARSE_SERVER_DIR:-$HOME/.cache/fantasynfl-parse}
RUN_DIR=${RUN_DIR:-/tmp/fantasynfl}
DB=fantasynfl DB_USER=fantasynfl DB_PASS=fantasynfl
APP_ID=fantasyNFL CLIENT_KEY=fantasyNFL-client MASTER_KEY=fantasyNFL-master
PARSE_PORT=1337 API_PORT=${FANTASY_API_PORT:-8085}

wait_for() { # url
    for _ in $(seq 1 60); do curl -sf -o /dev/null "$1" && return 0; sleep 1; done
    echo "no answer from $1" >&2; return 1
}

servers() {
    mkdir -p "$RUN_DIR"
    pg_ctlcluster 15 main start >/dev/null 2>&1 || true
    for _ in $(seq 1 30); do runuser -u postgres -- pg_isready -q && break; sleep 1; done
    psql_pg() { (cd / && runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"); }
    [ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" = 1 ] || psql_pg -c "CREATE ROLE \"$DB_USER\" LOGIN PASSWORD '$DB_PASS'"
    [ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname='$DB'")" = 1 ] || psql_pg -c "CREATE DATABASE \"$DB\" OWNER \"$DB_USER\""
    if ! curl -sf -o /dev/null "http://127.0.0.1:$PARSE_PORT/parse/health"; then
        (cd "$RUN_DIR" && nohup node "$PS_DIR/node_modules/parse-server/bin/parse-server" --appId "$APP_ID" --clientKey "$CLIENT_KEY" \
            --masterKey "$MASTER_KEY" --allowClientClassCreation true \
            --databaseURI "postgres://$DB_USER:$DB_PASS@127.0.0.1:5432/$DB" --port "$PARSE_PORT" --mountPath /parse \
            --serverURL "http://127.0.0.1:$PARSE_PORT/parse" > "$RUN_DIR/parse-server.log" 2>&1 < /dev/null &)
    fi
    if ! curl -s -o /dev/null "http://127.0.0.1:$API_PORT/"; then
        FANTASY_API_PORT=$API_PORT nohup node stubs/fantasy-api/server.js > "$RUN_DIR/fantasy-api.log" 2>&1 < /dev/null &
    fi
    wait_for "http://127.0.0.1:$PARSE_PORT/parse/health"
    for _ in $(seq 1 30); do curl -s -o /dev/null "http://127.0.0.1:$API_PORT/" && return 0; sleep 1; done
    echo "no answer from the fantasy API stand-in" >&2; return 1
}

case "${1:-}" in
    servers) servers ;;
    test) servers; mvn -B -ntp test ;;
    start) servers
           mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false > "$RUN_DIR/start.log" 2>&1 \
               || { tail -40 "$RUN_DIR/start.log"; exit 1; }
           sed -n '/^== /,/^== end/p' target/surefire-reports/com.evrabex.fantasyNFL.AppStart-output.txt ;;
    *) echo "usage: bash run.sh test|start|servers" >&2; exit 2 ;;
esac
