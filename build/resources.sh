#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and target/resources.ap_ with Debian's aapt.
# Run by exec-maven-plugin in generate-sources (see pom.xml); the AARs were copied to target/aars/<scope>/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=()
for scope_dir in "$T"/aars/*/; do
  scope=$(basename "$scope_dir")
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$T/aar/$name"
    if [ ! -e "$out/.unpacked" ] || [ ! -e "$dest/.aar-$name" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -qo "$aar" -d "$out"
      [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest"
      for jar in "$out"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"; done
      touch "$out/.unpacked" "$dest/.aar-$name"
    fi
    if [ "$scope" != test ] && [ -s "$out/R.txt" ]; then
      [ -d "$out/res" ] && res_args+=(-S "$out/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done
# com.tortevio.aquarius has its own R (UpgradeActivity, FloatingLabelEditText)
packages+=(com.tortevio.aquarius)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
