#!/usr/bin/env bash
# Starts NavFunPro in MicroEmulator's window, with the stand-ins of stubs/
# (web server as HTTP proxy, Bluetooth GPS receiver) running on this machine.
set -eu
cd "$(dirname "$0")"
[ -f target/NavFunPro.jad ] || mvn -q -B -DskipTests package
CP="$(cat target/runtime.classpath):target/NavFunPro-stubs.jar"
PORT="${NAVFUNPRO_PROXY_PORT:-8765}"
java -cp "$CP" stubs.WebServer "$PORT" &
WEB=$!
java -cp "$CP" -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true stubs.GpsReceiver &
GPS=$!
trap 'kill $WEB $GPS 2>/dev/null || true' EXIT
sleep 2
java -cp "$CP" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -Dmicroedition.location.version=1.0 \
  -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
  --appclasspath target/NavFunPro.jar com.valtetor.eMSNLite.Main.MSN --propertiesjad target/NavFunPro.jad "$@"
