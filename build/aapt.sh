#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes, res for aapt)
# and runs aapt once to make R for the app and every library package.
# Usage: sh build/aapt.sh <framework-res.apk>
set -e
FRAMEWORK=$1
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt reads neither <id name=".."/> nor format= on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g;
        s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
    RES="$RES -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  PKGS="$PKGS${PKGS:+:}$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res $RES -A src/main/assets -J $T/generated-sources/r \
  --extra-packages "$PKGS" -F $T/resources.ap_
