#!/bin/bash
# Starts the API server's stand-in in the background: makes its TLS key pair (one certificate for
# the four host names) and a trust store for the app under target/stub-server, then waits for
# ports 80 and 443.
set -eu
cd "$(dirname "$0")/../.."
dir=target/stub-server
mkdir -p "$dir"
if [ ! -f "$dir/truststore.jks" ]; then
  rm -f "$dir/server.jks" "$dir/server.cer"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -keystore "$dir/server.jks" \
    -storetype JKS -storepass changeit -keypass changeit -dname "CN=api.freight-app.example" \
    -ext "SAN=dns:api.freight-app.example,dns:api.shipper.example,dns:api.shipping.example,dns:api.cargo.example" >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$dir/server.jks" -storepass changeit -file "$dir/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$dir/server.cer" -keystore "$dir/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
fi
bash stubs/server/stop.sh
nohup java stubs/server/StubServer.java "$dir/server.jks" changeit >"$dir/server.log" 2>&1 &
echo $! >"$dir/server.pid"
for i in $(seq 1 120); do
  if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    echo "stub server up (pid $(cat "$dir/server.pid"))"
    exit 0
  fi
  sleep 0.5
done
echo "stub server did not start:" >&2
cat "$dir/server.log" >&2
exit 1
