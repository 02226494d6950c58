#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res/ for aapt)
# and makes R.java and target/resources.ap_ with Debian's aapt, for the app's R packages and each
# AAR's package.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
# The R packages that the app's files import, beside the manifest's own package.
app_packages="com.baidu.yunapp.wk:com.baidu.gamebox:com.brivitor.sdk:com.cloudgame.boosterui:com.baidu.swan.apps:com.baidu.swan.videoplayer:com.baidu.gamebooster.boosterengine"

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
res_args=()
packages="$app_packages"
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not know the <id name="x"/> tag of newer values files, nor a layout's reference
    # to an id that the layout declares further down (@id/x before @+id/x).
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  pkg="$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$pkg"
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  tmp="$target/aar/test-$(basename "$aar" .aar)"
  mkdir -p "$tmp"
  unzip -q -o "$aar" classes.jar -d "$tmp"
  unzip -qq -o "$tmp/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors "${assets[@]}" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"
# aapt also writes a Manifest class per package for the declared permissions; the app has its own
# com.baidu.yunapp.wk.Manifest.
find "$target/generated-sources/r" -name Manifest.java -delete
