#!/bin/bash
# Stops the API server's stand-in that start.sh started, by its pid.
cd "$(dirname "$0")/../.."
pid_file=target/stub-server/server.pid
if [ -f "$pid_file" ]; then
  kill "$(cat "$pid_file")" 2>/dev/null || true
  rm -f "$pid_file"
fi
