#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (Maven alone, no Android SDK).
#   android-prep.sh main <basedir> <builddir>
#     unpacks every AAR copied to <builddir>/aar-files, expands its classes into <builddir>/classes,
#     and runs Debian's aapt over src/main/res and the AARs' res against framework-res.apk:
#     R.java for the app and every AAR package into <builddir>/generated-sources/r, and the
#     resource apk that Robolectric reads, <builddir>/resources.ap_
#   android-prep.sh test <basedir> <builddir>
#     expands the test-scope AARs' classes into <builddir>/test-classes
set -euo pipefail
MODE="$1"; BASE="$2"; OUT="$3"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

expand_classes() { # <aar-dir> <dest>
  local d="$1" dest="$2"
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || unzip -q -o "$j" -d "$dest"
  done
}

if [ "$MODE" = test ]; then
  for aar in "$OUT"/test-aar-files/*.aar; do
    [ -f "$aar" ] || continue
    d="$OUT/test-aar/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'libs/*' -d "$d" 2>/dev/null || true
    expand_classes "$d" "$OUT/test-classes"
  done
  exit 0
fi

GEN="$OUT/generated-sources/r"
rm -rf "$OUT/aar" "$GEN"; mkdir -p "$OUT/aar" "$GEN"
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
PKGS=()
for aar in "$OUT"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  d="$OUT/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  # jni/ holds native libraries for Android ABIs, of no use on the JVM
  unzip -q -o "$aar" -d "$d" -x 'jni/*' 2>/dev/null || unzip -q -o "$aar" -d "$d"
  expand_classes "$d" "$OUT/classes"
  # aapt2's shorthand <id name="x"/> (lifecycle 2.3, savedstate 1.1) in aapt v1's form
  if [ -d "$d/res" ]; then
    { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && ASSET_ARGS+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
