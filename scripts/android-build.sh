#!/usr/bin/env bash
# Build step run by Maven (pom.xml): puts the androidx AARs' classes on the class path and compiles
# the Android resources with aapt.
#   main: unpacks each main AAR (target/aar/main) into target/classes, copies its res/ and runs aapt
#         over the app's and the libraries' resources: R.java into target/generated-sources/r, the
#         compiled resources into target/resources.ap_.
#   test: unpacks the test-only AARs into target/test-classes and tells Robolectric where the
#         manifest and the resources are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, class output folder
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
  for jar in "$tmp"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; done
  echo "$tmp"
}

if [ "$1" = main ]; then
  mkdir -p $T/classes $T/generated-sources/r $T/aar-res
  args=() packages=()
  for aar in $T/aar/main/*.aar; do
    tmp=$(unpack "$aar" $T/classes)
    name=$(basename "$aar" .aar)
    if [ -d "$tmp/res" ] && [ -s "$tmp/R.txt" ]; then
      rm -rf "$T/aar-res/$name"; cp -r "$tmp/res" "$T/aar-res/$name"
      # aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar.
      find "$T/aar-res/$name" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      args+=(-S "$T/aar-res/$name")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)")
    fi
    rm -rf "$tmp"
  done
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_
else
  mkdir -p $T/test-classes/com/android/tools $T/assets
  for aar in $T/aar/all/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] && continue
    rm -rf "$(unpack "$aar" $T/test-classes)"
  done
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.cyderel
PROPS
fi
