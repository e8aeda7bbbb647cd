#!/usr/bin/env bash
# Android resources and AARs for a plain Maven build (no Android SDK, no Gradle).
# Maven runs this (exec-maven-plugin, phase generate-sources) in the project directory,
# after maven-dependency-plugin:build-classpath wrote target/aars.txt: every resolved
# AAR, in Maven's class path order, separated by ':'.
#   1. unpacks each AAR into target/aar/NAME/ and its classes.jar (+ libs/*.jar) into
#      target/classes, which is on every later class path (kotlinc, javac, surefire, exec);
#   2. runs Debian's aapt (v1) against the API-29 framework-res.apk: R.java for the manifest
#      package, for $EXTRA_R_PACKAGES and for every AAR package that has resources, and
#      target/resources.ap_ (resources.arsc + compiled res/ + manifest + assets);
#   3. writes com/android/tools/test_config.properties, so that Robolectric (binary
#      resources mode) loads that APK.
set -euo pipefail
shopt -s nullglob
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}      # more packages to get the app's R, e.g. core.app:core.res
T=${BUILD_DIR:-$PWD/target}
MANIFEST=$PWD/src/main/AndroidManifest.xml  # aapt wants this exact file name
APK=$T/resources.ap_

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs Debian's aapt and $FRAMEWORK_RES:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
unzip_to() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

res=(-S "$PWD/src/main/res")   # the app's res/ first: with several -S, the first one wins
assets=()
if [ -d src/main/assets ]; then assets+=(-A "$PWD/src/main/assets"); fi
packages=$EXTRA_R_PACKAGES
mkdir -p "$T/aar" "$T/classes"
IFS=: read -r -a aars < "$T/aars.txt" || true   # one line without a newline
for aar in "${aars[@]}"; do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip_to "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip_to "$jar" "$T/classes"; done
    # aapt2 syntax that aapt v1 rejects: the <id name=".."/> shorthand; a format given again
    # for a framework attribute (<attr name="android:alpha" format="float"/>); "@id/x" used
    # before the "@+id/x" that defines it further down the same layout
    for xml in "$dir"/res/values*/*.xml; do
      sed -i -e 's/<id name=/<item type="id" name=/g' \
             -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
             -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' "$xml"
    done
    for xml in "$dir"/res/layout*/*.xml; do sed -i 's/"@id\//"@+id\//g' "$xml"; done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
  # the library's code reads its own R class, which AARs do not ship: generate it too
  if [ -s "$dir/R.txt" ]; then packages=$packages:$(manifest_package "$dir/AndroidManifest.xml"); fi
done

# Robolectric needs only the resource APK here: it reads the compiled manifest in it too.
mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$APK" > "$T/test-classes/com/android/tools/test_config.properties"

# nothing changed since the last run: keep R.java as it is
if [ -f "$APK" ] && [ -z "$(find src/main -path src/main/java -prune -o -newer "$APK" -print)" ] \
   && [ -z "$(find "$T/aars.txt" pom.xml "$0" -newer "$APK")" ]; then
  exit 0
fi
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res[@]}" ${assets[@]+"${assets[@]}"} \
  -J "$T/generated-sources/r" --extra-packages "${packages#:}" -F "$APK"
