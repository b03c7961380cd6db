#!/bin/bash
# Unpacks the AAR dependencies' classes onto the class paths and runs aapt over the app's and the AARs' resources:
# R classes for the app and each library package, and the resource package that Robolectric loads.
set -e
base=$1; target=$2; frameworkres=$3
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
resargs=(); packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  into=$target/classes
  case $aar in */test-aars/*) [ -e "$target/aars/$name.aar" ] && continue; into=$target/test-classes;; esac
  unzip -q -o "$aar" -d "$work/$name"
  for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$into"
  done
  if [ "$into" = "$target/classes" ] && [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
    resargs+=(-S "$work/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" -A "$base/src/main/assets" \
  -I "$frameworkres" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
