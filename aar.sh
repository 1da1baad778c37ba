#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/, puts their classes on the
# class path (target/classes or target/test-classes), compiles resources with Debian's aapt into
# target/app.ap_, compiles the generated R classes, writes Robolectric's test_config.properties and
# builds the stand-in getKey library into target/native.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/r"; mkdir -p "$T/aar/x" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); x=$T/aar/x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$x"
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  [ "$scope" = test ] && continue
  [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  # an R class only for libraries whose code reads their own R (uk.co.senab.photoview's R is checked in)
  [ "$pkg" != uk.co.senab.photoview ] && unzip -p "$x/classes.jar" | grep -aq "${pkg//.//}/R\\$" && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/r" --extra-packages "$extra" -F "$T/app.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/app.ap_
P
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native" && gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libgetKey.so" stubs/c/getKey.c
