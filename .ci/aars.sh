#!/usr/bin/env bash
# Unpacks the AAR libraries into target/ and makes R with aapt (see ../shared/ANDROID-BUILD.md).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/unpacked
res=() pkgs=()
for dir in aars test-aars; do
  for aar in $T/$dir/*.aar; do
    [ -e "$aar" ] || continue
    out=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$out"; unzip -qo "$aar" -d "$out"
    dest=$T/classes; [ $dir = test-aars ] && dest=$T/test-classes
    [ -f "$out/classes.jar" ] && unzip -qqo "$out/classes.jar" -d $dest -x 'META-INF/*' 2>/dev/null || true
    if [ $dir = aars ] && [ -d "$out/res" ]; then
      res+=(-S "$out/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
