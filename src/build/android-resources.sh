#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks the support library AARs that maven-dependency-plugin
# copied into target/aar/<scope>, puts their classes on the class path of their scope, and runs
# Debian's aapt once over the app's and every AAR's resources, making R for each package and the
# resources file that Robolectric reads.
# Usage: android-resources.sh AAR_DIR CLASSES TEST_CLASSES SRC_MAIN FRAMEWORK_RES GEN_DIR RESOURCES_AP
set -eu
aars=$1 classes=$2 test_classes=$3 main=$4 framework=$5 gen=$6 apk=$7
cd "$aars"
rm -rf unpacked
for scope in compile test; do
  [ -d "$scope" ] || continue
  if [ "$scope" = compile ]; then out=$classes; else out=$test_classes; fi
  for aar in "$scope"/*.aar; do
    d=unpacked/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
    done
  done
done

res=() packages=()
for d in unpacked/*; do
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
  -I "$framework" -J "$gen" -F "$apk" --extra-packages "$(IFS=:; echo "${packages[*]}")"
