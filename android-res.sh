#!/bin/bash
# Builds the Android resources and R for the app (run by maven-antrun-plugin in generate-sources).
# maven-dependency-plugin has copied the AARs to target/aars (compile scope) and
# target/test-aars (test scope). Each AAR is unpacked to target/aar/<name>/ and its
# classes.jar + libs/*.jar are unzipped into target/classes (test AARs: target/test-classes).
# Then aapt runs once over src/main/res + every AAR's res/ (first -S wins, so the app
# overrides libraries), writing R.java for the app and for every AAR package that has an
# R.txt into target/generated-sources/r, and the resource APK target/resources.ap_.
set -euo pipefail
shopt -s nullglob
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r
res=() assets=() pkgs=()
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
unpack() { # <aar> <dir for its classes>
  d=target/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done
}
for f in target/aars/*.aar; do
  unpack "$f" target/classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for f in target/test-aars/*.aar; do unpack "$f" target/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
