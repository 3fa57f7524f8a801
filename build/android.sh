#!/usr/bin/env bash
# Android steps Maven has no plugin for: unpacks the AARs that maven-dependency-plugin copied
# (classes into target/classes or target/test-classes, resources for aapt), runs Debian's aapt to
# make R and target/resources.ap_, and makes the game server stand-in's key store.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res=()
packages=()

unpack() { # $1: aars/main or aars/test, $2: where the classes go
  for aar in "$target/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    out="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$out" ]; then
      mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      # aapt v1 rejects <id name="X"/> in values files.
      if [ -d "$out/res" ]; then
        find "$out/res" -path '*/values*' -name '*.xml' -print0 |
          xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      fi
    fi
    mkdir -p "$2"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ "$1" = main ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
      res+=(-S "$out/res")
      pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      # play core's R ships with the app's sources.
      if [ "$pkg" != com.google.android.play.core.client ] && [[ " ${packages[*]:-} " != *" $pkg "* ]]; then
        packages+=("$pkg")
      fi
    fi
  done
}

unpack main "$target/classes"
unpack test "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

if [ ! -f "$target/gameapi.jks" ]; then
  keytool -genkeypair -keyalg RSA -alias gameapi -dname CN=gameapi.example \
    -ext SAN=dns:gameapi.example -validity 3650 -keystore "$target/gameapi.jks" \
    -storepass changeit -keypass changeit
fi
