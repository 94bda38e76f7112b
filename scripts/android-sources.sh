#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the support-library AARs, makes R with Debian's aapt,
# Java from the AIDL files with Debian's aidl, and the native stand-in library with gcc.
# Usage: android-sources.sh TARGET_DIR FRAMEWORK_RES_APK JAVA_HOME
set -euo pipefail
target=$1; framework=$2; jdk=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/native" "$target/generated-sources/r" \
  "$target/generated-sources/aidl" "$target/generated-test-resources/com/android/tools"

# AAR classes go where javac, kotlinc and surefire see them; their resources are linked with the app's.
res_args=(); packages=dns.hosts.localvpn
unpack() { # aar, classes dir
  local dir="$target/aars/x/$(basename "$1" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"; done
  return 0
}
for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$target/aars/x/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

find "$root/src/main/aidl" -name '*.aidl' -exec aidl -I"$root/src/main/aidl" -o"$target/generated-sources/aidl" {} \;

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libtrendvpn.so" "$root"/stubs/jni/*.c

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=dns.hosts.server.change
PROPS
