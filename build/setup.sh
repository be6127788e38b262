#!/usr/bin/env bash
# Prepares a fresh machine for the Maven build: Debian's aapt and framework resources, the aar type handler,
# and each Android library (AAR) installed into the local repository as a jar of its classes.
set -euo pipefail
cd "$(dirname "$0")/.."
repo=${MAVEN_REPO:-$HOME/.m2/repository}
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip zip >/dev/null
fi
handler="$repo/local/build/aar-handler/1.0/aar-handler-1.0.jar"
if [ ! -f "$handler" ]; then
  tmp=$(mktemp -d); (cd build/aar-handler && zip -qr "$tmp/h.jar" META-INF)
  (cd "$tmp" && mvn -q -B install:install-file -Dfile=h.jar -DgroupId=local.build -DartifactId=aar-handler \
    -Dversion=1.0 -Dpackaging=jar)
fi
# Installs g:a:v's AAR classes (and its libs/*.jar) as g:a:v's jar.
install_aar() {
  local g=$1 a=$2 v=$3 tmp; tmp=$(mktemp -d)
  (cd "$tmp" && mvn -q -B dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false) || return 0
  local aar="$repo/${g//.//}/$a/$v/$a-$v.aar"
  mkdir -p "$tmp/x" "$tmp/c"; unzip -qo "$aar" -d "$tmp/x"
  for j in "$tmp/x/classes.jar" "$tmp/x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$tmp/c"; done
  touch "$tmp/c/.from-aar"; (cd "$tmp/c" && zip -qr "$tmp/classes.jar" .)
  (cd "$tmp" && mvn -q -B install:install-file -Dfile=classes.jar -DgroupId="$g" -DartifactId="$a" -Dversion="$v" \
    -Dpackaging=jar -DgeneratePom=false)
  rm -rf "$tmp"
}
for round in 1 2 3 4 5 6; do
  if mvn -B -q dependency:resolve -DincludeScope=test > target-resolve.log 2>&1; then rm -f target-resolve.log; exit 0; fi
  missing=$(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:(jar|aar):[A-Za-z0-9_.-]+' target-resolve.log | sort -u)
  [ -n "$missing" ] || { cat target-resolve.log; exit 1; }
  for m in $missing; do IFS=: read -r g a t v <<< "$m"; [ "$g:$a" = com.obdaro.android:mln ] && continue; echo "AAR $g:$a:$v"; install_aar "$g" "$a" "$v"; done
done
cat target-resolve.log; exit 1
