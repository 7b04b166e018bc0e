#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and links the app's
# res with theirs through Debian's aapt: R.java for every package, and the resource apk that
# Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")" && pwd)
X=$B/aar/x
mkdir -p "$X" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
resdirs=() pkgs=unnamed
for aar in "$B"/aar/test/*.aar "$B"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  out=$B/classes
  if [ "$(dirname "$aar")" = "$B/aar/test" ]; then
    [ -e "$B/aar/main/$name.aar" ] && continue
    out=$B/test-classes
  fi
  d=$X/$name
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"
    done
    # aapt 1 takes no <id name="x"/>, and no comment or blank line inside an attr's enum list
    [ -d "$d/res" ] && python3 - "$d/res" <<'PY'
import glob, re, sys
for f in glob.glob(sys.argv[1] + '/values*/*.xml'):
    t = open(f, encoding='utf-8').read()
    n = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
    n = re.sub(r'\n\s*\n', '\n', re.sub(r'<!--.*?-->', '', n, flags=re.S))
    if n != t:
        open(f, 'w', encoding='utf-8').write(n)
PY
    touch "$d/.done"
  fi
  [ "$out" = "$B/classes" ] || continue
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
  -F "$B/resources.ap_" --extra-packages "$pkgs" "${assets[@]}" -S "$ROOT/src/main/res" "${resdirs[@]}"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.talnodex.photowithmusic
P
