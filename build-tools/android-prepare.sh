#!/usr/bin/env bash
# Turns the resolved AAR dependencies into something javac, aapt and Robolectric can use.
# Called from the pom (maven-antrun-plugin, generate-sources phase). Inputs via env:
#   AAPT, FRAMEWORK_RES   aapt binary and the framework-res.apk to link against (-I)
#   BASEDIR               project dir (src/main/AndroidManifest.xml, src/main/res, src/main/assets)
#   OUT                   work dir; contains aars-main.txt / aars-all.txt written by
#                         dependency:build-classpath (':'-separated .aar paths, class-path order)
#   LOCAL_REPO            Maven local repository (to derive groupId/artifactId from a path)
#   R_DIR                 where R.java files go (added as a source root)
#   TEST_RES_DIR          where com/android/tools/test_config.properties goes (test resource root)
# Outputs:
#   $OUT/jars/main/*.jar  classes.jar (+ libs/*.jar) of every compile/runtime AAR
#   $OUT/jars/test/*.jar  same for test-only AARs (e.g. androidx.test:monitor from Robolectric)
#   $OUT/resources.ap_    aapt output (resources.arsc + compiled XML + binary manifest)
#   $R_DIR/**/R.java      R for the app package and for every AAR package
set -euo pipefail

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"

rm -rf "$OUT/aar" "$OUT/jars" "$OUT/assets" "$R_DIR" "$TEST_RES_DIR"
mkdir -p "$OUT/aar" "$OUT/jars/main" "$OUT/jars/test" "$OUT/assets" "$R_DIR" \
         "$TEST_RES_DIR/com/android/tools"

read_list() { tr ':' '\n' < "$1" | sed '/^[[:space:]]*$/d'; }
mapfile -t MAIN_AARS < <(read_list "$OUT/aars-main.txt")
mapfile -t ALL_AARS < <(read_list "$OUT/aars-all.txt")

# groupId.artifactId-version, unique per artifact, from the local-repo path
aar_name() {
  local rel="${1#"$LOCAL_REPO"/}"          # g/r/o/u/p/artifactId/version/file.aar
  local version; version="$(basename "$(dirname "$rel")")"
  local ga; ga="$(dirname "$(dirname "$rel")")"
  echo "${ga//\//.}-$version"
}
is_main() { local a; for a in "${MAIN_AARS[@]}"; do [[ "$a" == "$1" ]] && return 0; done; return 1; }

# ---- 2. Unpack every AAR; collect jars, res dirs, packages, assets.
RES_ARGS=()
PACKAGES=()
for aar in "${ALL_AARS[@]}"; do
  name="$(aar_name "$aar")"
  dir="$OUT/aar/$name"
  unzip -qo "$aar" -d "$dir"
  if is_main "$aar"; then scope=main; else scope=test; fi
  [[ -f "$dir/classes.jar" ]] && cp "$dir/classes.jar" "$OUT/jars/$scope/$name.jar"
  if [[ -d "$dir/libs" ]]; then
    for j in "$dir"/libs/*.jar; do [[ -e "$j" ]] && cp "$j" "$OUT/jars/$scope/$name-libs-$(basename "$j")"; done
  fi
  [[ $scope == main ]] || continue
  pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  [[ -n "$pkg" ]] && PACKAGES+=("$pkg")
  if [[ -d "$dir/res" ]] && [[ -n "$(ls -A "$dir/res")" ]]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [[ -d "$dir/assets" ]]; then cp -rn "$dir/assets/." "$OUT/assets/"; fi
done
if [[ -d "$APP_ASSETS" ]]; then cp -r "$APP_ASSETS/." "$OUT/assets/"; fi

# ---- 3. Make library res digestible for AAPT1 linked against API-29 framework-res.
# (a) AGP 7+ writes the aapt2 shorthand <id name="x"/>; AAPT1 only knows <item type="id" name="x"/>.
# (b) aapt2 ignores a format on a reference to a framework attr inside a declare-styleable
#     (constraintlayout 2.0.x: <attr format="float" name="android:alpha"/>); AAPT1 takes it
#     as a re-definition ("Attribute android:alpha has already been defined"). Drop the format.
for d in "$OUT"/aar/*/res/values*; do
  [[ -d "$d" ]] || continue
  sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
    "$d"/*.xml
done
# (c) aapt2 resolves forward references to ids declared later with @+id (e.g. material's
#     app:checkedButton="@id/..."); AAPT1 does not. "@+id/x" yields the same id value.
find "$OUT"/aar/*/res -path '*/values*' -prune -o -name '*.xml' -print0 \
  | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
# (d) androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31) inside the
#     ColorStateListItem styleable; AAPT1 cannot resolve it against API-29 framework-res.
#     Replace it by a local float attr named android_lStar: the generated field
#     R.styleable.ColorStateListItem_android_lStar (read by ColorStateListInflaterCompat)
#     still exists, it just never has a value, so the inflater uses app:lStar instead.
for d in "$OUT"/aar/*/res/values*; do
  [[ -d "$d" ]] || continue
  { grep -lZ 'name="android:lStar"' "$d"/*.xml 2>/dev/null || true; } \
    | xargs -0 -r sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
done
# Guard: things AAPT1 + API 29 cannot express. Fail early with a clear message.
unsupported="$(grep -rlE '<macro[[:space:]]|android:lStar=|@android:color/system_' "$OUT"/aar/*/res 2>/dev/null || true)"
if [[ -n "$unsupported" ]]; then
  echo "android-prepare: library res uses aapt2-only syntax or API>29 framework symbols:" >&2
  echo "$unsupported" | head -20 >&2
  exit 1
fi

# ---- 4. Link app + library resources with AAPT1. The app's res comes first (highest
#         priority), then the AARs in class-path order (a library before its dependencies).
APP_PKG="$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)"
EXTRA_PACKAGES="$(printf '%s\n' "${PACKAGES[@]}" | grep -vxF "$APP_PKG" | sort -u | paste -sd:)"
ASSET_ARGS=()
[[ -n "$(ls -A "$OUT/assets")" ]] && ASSET_ARGS=(-A "$OUT/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$R_DIR" \
  --extra-packages "$EXTRA_PACKAGES" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# aapt1 writes ~2 MB of javadoc per R.java and one full R per package (~60 here);
# strip the comments so javac has ~0.4 MB per file to parse instead.
find "$R_DIR" -name R.java -print0 | xargs -0 -r perl -0pi -e 's{/\*.*?\*/}{}gs; s/\n[ \t]*(?=\n)//g'

# ---- 5. Robolectric binary-resources config (read from the test class path).
cat > "$TEST_RES_DIR/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF

echo "android-prepare: $(ls "$OUT/jars/main" | wc -l) main jars, $(ls "$OUT/jars/test" | wc -l) test jars," \
     "$((${#RES_ARGS[@]} / 2)) library res dirs, $(echo "$EXTRA_PACKAGES" | tr ':' '\n' | wc -l) extra R packages"
