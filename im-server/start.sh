#!/bin/bash
# Starts prosody for the IM SDK (localhost, c2s on port 15222) in the background with fresh data,
# creates the accounts of the example and the tests, and waits for the port.
set -e
cd "$(dirname "$0")"
export IM_SERVER_DIR="${IM_SERVER_DIR:-/tmp/im-server}"
CFG="$PWD/prosody.cfg.lua"
if [ -f "$IM_SERVER_DIR/prosody.pid" ] && kill -0 "$(cat "$IM_SERVER_DIR/prosody.pid")" 2>/dev/null; then
    kill "$(cat "$IM_SERVER_DIR/prosody.pid")"
    sleep 1
fi
rm -rf "$IM_SERVER_DIR/data"
mkdir -p "$IM_SERVER_DIR/data" "$IM_SERVER_DIR/certs"
for account in alice:alice-pw bob:bob-pw; do
    prosodyctl --config "$CFG" register "${account%%:*}" localhost "${account#*:}"
done
nohup prosody --config "$CFG" -F > "$IM_SERVER_DIR/prosody.out" 2>&1 &
for i in $(seq 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/15222) 2>/dev/null; then
        echo "prosody is up on 127.0.0.1:15222"
        exit 0
    fi
    sleep 0.2
done
echo "prosody did not start; see $IM_SERVER_DIR/prosody.log" >&2
exit 1
