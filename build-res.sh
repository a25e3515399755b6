#!/bin/bash
# Runs in generate-sources (after maven-dependency-plugin copied the AARs into target/aar/{main,test}/).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

S_ARGS=()
PKGS=()
unpack() { # $1=aar file -> prints unpack dir
  local x="$T/aar-unpacked/$(basename "$1" .aar)"
  rm -rf "$x"; mkdir -p "$x"; unzip -qo "$1" -d "$x"; echo "$x"
}
for aar in "$T"/aar/main/*.aar; do
  d=$(unpack "$aar")
  # AAR code -> main output dir, so javac (compile) and surefire (test) both see it
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# test-only AARs (androidx.test:monitor, espresso-idling-resource) -> test output dir
for aar in "$T"/aar/test/*.aar; do
  d=$(unpack "$aar")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${S_ARGS[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"
# the app keeps its own Manifest.java with the same permission constant
rm -f "$T/generated-sources/r/co/milenor/planapp/Manifest.java"

# Robolectric "build system API" config (read by RobolectricTestRunner from the test class path)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=co.milenor.planapp
PROPS
