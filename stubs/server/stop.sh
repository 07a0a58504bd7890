#!/bin/bash
# Stops the API server's stand-in that start.sh started, by its pid, and waits for it to end.
cd "$(dirname "$0")/../.."
pid_file=target/stub-server/server.pid
if [ -f "$pid_file" ]; then
  pid=$(cat "$pid_file")
  kill "$pid" 2>/dev/null
  for i in $(seq 1 50); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.1
  done
  rm -f "$pid_file"
fi
