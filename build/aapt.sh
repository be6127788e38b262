#!/usr/bin/env bash
# Makes R for the app, its two library packages and every AAR (Debian's aapt), compiles them into the classes,
# writes the resource APK and BuildConfig, and tells Robolectric where they are.
# Run by Maven: build/aapt.sh <build dir> <test mode>
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1; test_mode=${2:-false}
aars=$out/aars; gen=$out/generated-sources/r; cfg=$out/test-config/com/android/tools
mkdir -p "$aars" "$cfg" "$out/classes"
res=(-S src/main/res); libs=()
IFS=: read -ra jars < "$out/classpath.txt" || true
for j in "${jars[@]}"; do
  aar=${j%.jar}.aar; [ -f "$aar" ] || continue
  d=$aars/$(basename "${aar%.aar}")
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true; }
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && libs+=("$p=$d/R.txt")
done
stamp=$( (cat src/main/AndroidManifest.xml; find src/main/res -type f | sort | xargs cat; echo "${res[*]} $test_mode") | md5sum | cut -d' ' -f1)
[ "$(cat "$out/r.stamp" 2>/dev/null)" = "$stamp" ] && [ -f "$out/classes/com/obdaro/android/mln/R.class" ] && exit 0
rm -rf "$gen"; mkdir -p "$gen/com/obdaro/android/mln"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_"
python3 build/rlibs.py "$gen" "$out/R.txt" "com.ixrotor.android.mln.views=*" "com.ixrotor.android.mln.streams=*" "${libs[@]}"
cat > "$gen/com/obdaro/android/mln/BuildConfig.java" <<JAVA
package com.obdaro.android.mln;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.obdaro.android.mln";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean TEST_MODE = $test_mode;
}
JAVA
find "$gen" -name '*.java' > "$out/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$out/classes" @"$out/r-sources.txt"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.obdaro.android.mln
PROPS
echo "$stamp" > "$out/r.stamp"
