#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (AARs) that Maven copied,
# compiles the resources with aapt into R sources and the resource APK that Robolectric reads,
# and builds native-lib for this host.
# Arguments: the build directory, the server's base URL, the key of the server's encoded values.
set -euo pipefail
target="$1"; base_url="$2"; key="$3"
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"; unpacked="$target/aars-unpacked"; classes="$target/classes"
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r" "$target/native"

unpack_classes() { # the classes of one unpacked AAR, onto the class path
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
}
res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$unpacked/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  if [ ! -f "$classes/.aar-$name" ]; then unpack_classes "$dir"; touch "$classes/.aar-$name"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
if [ -f src/main/cpp/native-lib.cpp ]; then
  g++ -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -DSERVER_BASE_URL="\"$base_url\"" -DSERVER_KEY="\"$key\"" \
    src/main/cpp/native-lib.cpp -o "$target/native/libnative-lib.so"
fi
