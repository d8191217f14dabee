#!/usr/bin/env bash
# Makes the self-signed certificate of the stand-in servers (stubs/server) and a trust store holding it.
# Its SAN lists every https host name that stubs/hosts points at this machine.
set -euo pipefail
dir="$1"
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/stubs.p12" "$dir/stubs.crt"
keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext SAN=dns:api.themoviedb.org,dns:www.themoviedb.org,dns:image.tmdb.org,dns:www.gravatar.com,dns:img.youtube.com,dns:apibeta.multikino.pl,dns:localhost,ip:127.0.0.1 \
    -keystore "$dir/stubs.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stubs -keystore "$dir/stubs.p12" -storepass changeit -file "$dir/stubs.crt"
keytool -importcert -noprompt -alias stubs -file "$dir/stubs.crt" \
    -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
