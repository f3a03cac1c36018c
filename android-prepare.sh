#!/usr/bin/env bash
# Android glue for the Maven build; run by exec-maven-plugin in generate-sources, right after
# maven-dependency-plugin copied every AAR of the (pinned) dependency graph to target/aar/<scope>/.
#  1. installs Debian's aapt + framework-res.apk (+ unzip) when missing (needs root, as on CI),
#  2. class path: classes.jar (+ libs/*.jar) of main AARs -> target/classes,
#     of test-only AARs -> target/test-classes (both dirs are on kotlinc's and surefire's class path),
#  3. one aapt run over the app's and all AARs' res/: R.java for the app package and for every
#     library package that has resources (--extra-packages, non-final ids), compiled into
#     target/classes, and target/resources.ap_ for Robolectric's binary resources mode,
#  4. com/android/tools/test_config.properties (the keys Robolectric 4.18.1 reads).
set -euo pipefail
BASE=$1 TARGET=$2 JAVAC=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
SRC_MANIFEST=$BASE/src/main/AndroidManifest.xml
[ -f "$SRC_MANIFEST" ] || { echo "android-prepare.sh: $SRC_MANIFEST is missing" >&2; exit 1; }
# the merged manifest: ${applicationId} placeholders filled with the app's package, as Gradle does
mkdir -p "$TARGET"; MANIFEST=$TARGET/AndroidManifest.xml
APP_ID=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$SRC_MANIFEST" | head -1)
sed "s/\${applicationId}/$APP_ID/g" "$SRC_MANIFEST" > "$MANIFEST.tmp"
cmp -s "$MANIFEST.tmp" "$MANIFEST" && rm "$MANIFEST.tmp" || mv "$MANIFEST.tmp" "$MANIFEST"

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q aapt android-framework-res unzip >/dev/null 2>&1 ||
    { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res unzip >/dev/null; }
fi

# --- 2. classes of the AARs ------------------------------------------------------------------
# target/aar/<scope>/<groupId>.<artifactId>-<version>.aar; scope test -> test-classes, others -> classes
X=$TARGET/aar-x   # one unpacked folder per AAR
unz() { local out rc=0; out=$(unzip -qqo "$@" 2>&1) || rc=$?; [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "$out" >&2; return $rc; }; }  # 11: a listed name matched nothing
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$X"
for aar in "$TARGET"/aar/*/*.aar; do
  [ -e "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")"); name=$(basename "$aar" .aar)
  out=$TARGET/classes; [ "$scope" = test ] && out=$TARGET/test-classes
  [ "$X/$name.stamp" -nt "$aar" ] && continue
  rm -rf "${X:?}/$name"
  unz "$aar" classes.jar 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$X/$name"
  for jar in "$X/$name"/classes.jar "$X/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unz "$jar" -d "$out" -x module-info.class 'META-INF/versions/*'; fi
  done
  touch "$X/$name.stamp"
done

# --- 3. resources --------------------------------------------------------------------------------
NEWER_ATTRS='lStar'   # android: attributes (API > 29) found in the AARs' res; extend as needed
GEN=$TARGET/generated-sources/r
RES_ARGS=(); PKGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for dir in $(find "$X" -name AndroidManifest.xml -printf '%h\n' | sort); do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then
    RES_ARGS+=(-S "$dir/res")
    # aapt 1 predates two things these AARs use (see NEWER_ATTRS): the <id name="x"/> shorthand
    # (aapt2 only) -> <item name="x" type="id"/>; and framework attributes newer than the API-29
    # framework-res: in a declare-styleable they become a local attr of the same R field name
    # (androidx.core reads R.styleable.ColorStateListItem_android_lStar), elsewhere they are dropped.
    { grep -rlE "<id name=|android:($NEWER_ATTRS)\b" "$dir/res" || true; } | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e "s#<attr name=\"android:($NEWER_ATTRS)\"[[:space:]]*/>#<attr name=\"android_\\1\"/>#g" \
      -e "s# android:($NEWER_ATTRS)=\"[^\"]*\"##g"
  fi
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
mkdir -p "$TARGET/aapt-compat/res/values"   # defines the android_<attr> stand-ins once
{ echo '<resources>'
  for a in ${NEWER_ATTRS//|/ }; do echo "  <attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"; done
  echo '</resources>'; } > "$TARGET/aapt-compat/res/values/attrs.xml"
RES_ARGS+=(-S "$TARGET/aapt-compat/res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=$TARGET/merged-assets; rm -rf "$ASSETS"; mkdir -p "$ASSETS"   # AAR assets, then the app's
for d in "$X"/*/assets "$BASE/src/main/assets"; do if [ -d "$d" ]; then cp -r "$d"/. "$ASSETS"/; fi; done

STAMP=$TARGET/resources.stamp
if [ ! -f "$STAMP" ] || [ -n "$(find "$BASE/src/main/res" "$SRC_MANIFEST" "$X" "$BASE/src/main/assets" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$ASSETS" \
    --extra-packages "$EXTRA" -J "$GEN" -F "$TARGET/resources.ap_"
  "$JAVAC" -nowarn -encoding UTF-8 --release 17 -d "$TARGET/classes" $(find "$GEN" -name R.java)
  touch "$STAMP"
fi

# --- 4. Robolectric build-system API -------------------------------------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
EOF
