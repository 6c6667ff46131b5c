#!/bin/bash
# Generates R.java (app + every AAR package that has resources) and a binary resource apk for Robolectric.
set -euo pipefail
BASE="$1"; TARGET="$2"; AARS="$3"   # AARS: unpacked AARs, useRepositoryLayout (group/path/artifact/version/)
GEN="$TARGET/generated-sources/r"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "framework-res.apk missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$GEN"
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=(com.mimero.crypviser.cvcore com.mimero.crypviser.cvuicommon)
# dependents before their dependencies: the first -S wins on duplicate names
PRIO="com/android/support/cardview-v7 com/android/support/recyclerview-v7 com/android/support/appcompat-v7 com/android/support/design"  # moved to front in turn: design ends first
ALL=$(cd "$AARS" && find . -name AndroidManifest.xml -printf '%h\n' | sed 's|^\./||' | sort)
for p in $PRIO; do ALL="$(echo "$ALL" | grep "^$p/")
$(echo "$ALL" | grep -v "^$p/")"; done
for d in $ALL; do
  dir="$AARS/$d"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  RES_ARGS+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" -J "$GEN" -F "$TARGET/resources.ap_"
# the first commit holds its own Manifest.java
rm -f "$GEN/com/mimero/crypviser/Manifest.java"
echo "aapt: R.java for $(find "$GEN" -name R.java | wc -l) packages; apk $(stat -c %s "$TARGET/resources.ap_") bytes"
