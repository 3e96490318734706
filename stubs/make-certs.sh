#!/usr/bin/env bash
# Makes the stand-in TLS key (a self-signed certificate naming every host in stubs/hosts) and a
# trust store holding that certificate, for -Djavax.net.ssl.trustStore. Usage: make-certs.sh DIR
set -euo pipefail
dir="$1"
here="$(cd "$(dirname "$0")" && pwd)"
[ -f "$dir/standin.p12" ] && [ "$dir/standin.p12" -nt "$here/hosts" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/standin.p12" "$dir/trust.p12" "$dir/standin.cer"
san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' "$here/hosts")
keytool -genkeypair -keystore "$dir/standin.p12" -storetype PKCS12 -storepass standin -keypass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore "$dir/standin.p12" -storepass standin -alias standin -file "$dir/standin.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$dir/trust.p12" -storetype PKCS12 -storepass standin \
    -alias standin -file "$dir/standin.cer" >/dev/null 2>&1
