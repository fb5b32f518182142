#!/usr/bin/env bash
# Makes the Android parts that Maven can't: unpacks the support-library AARs (their classes onto the
# class path, their resources for aapt), runs aapt for R and the resource table, and writes the
# Robolectric test config that points at them. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/exploded" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
pkgs="it.drd.listinogestione:it.drd.genclienti"
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/exploded/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=it.drd.uuultimatemyplace
P
