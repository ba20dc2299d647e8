#!/usr/bin/env bash
# Makes the classes and resources of the support-library AARs usable and runs Debian's aapt:
# R.java for the app's packages and each AAR's package, the resource package that Robolectric reads,
# and Robolectric's test_config.properties.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r" \
  "$target/generated-test-resources/com/android/tools"
res_args=()
packages=(com.zalmevik.hiphone.base com.zalmevik.cde.store com.ju.sdk.cmpm com.media.jhkplayer)
explode() { # aar, classes dir
  local aar=$1 classes=$2 dir
  dir=$target/aar/exploded/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$target"/aar/main/*.aar; do explode "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do # the test class path's own AARs (androidx.test)
  if [ ! -f "$target/aar/main/$(basename "$aar")" ]; then explode "$aar" "$target/aar/test-classes"; fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
manifest_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$top/src/main/AndroidManifest.xml" | head -1)
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=$manifest_package
EOT
