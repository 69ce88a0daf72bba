#!/bin/bash
# Prepares what points the code at the stand-in server on this machine: a hosts file mapping the
# placeholder hosts the code names to 127.0.0.1, and a certificate for them (server key store and
# the trust store the tests use). Made at build time, never committed.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/stand-in
PW=stand-in
HOSTS="prod.example prod.corp.example dev.corp.example it.corp.example sit.corp.example uat.corp.example
 test.example edm-pro.example edm-uat.example token-service.example hdms.example gateway.example"
mkdir -p $D
echo "127.0.0.1 $(echo $HOSTS)" > $D/hosts
if [ ! -f $D/trust.jks ]; then
  san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
  rm -f $D/server.jks $D/server.cer
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=prod.example \
    -ext "SAN=$san" -keystore $D/server.jks -storepass $PW -keypass $PW -storetype JKS >/dev/null 2>&1
  keytool -exportcert -alias stand-in -keystore $D/server.jks -storepass $PW -file $D/server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stand-in -file $D/server.cer -keystore $D/trust.jks -storepass $PW \
    -storetype JKS >/dev/null 2>&1
fi
