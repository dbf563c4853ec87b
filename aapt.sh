#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes go into the output folder, so that javac, kotlinc and the tests
# see them), then compiles the app's resources with Debian's aapt: R.java for the app's package and for every
# library package the code imports R from (--extra-packages), and the resource package Robolectric reads (with the
# app's assets).
# Arguments: <AARs dir> <R sources dir> <classes dir> <resource package file>
set -euo pipefail
aars=$(cd "$1" && pwd); gen=$2; classes=$3; out=$4
cd "$(dirname "$0")"
mkdir -p "$gen" "$classes"
res=(-S src/main/res)
pkgs=(me.zhanghai.android.materialprogressbar io.presage com.ironsource.adapters.aps com.ironsource.adapters.facebook
  com.aspsine.multithreaddownload com.amazon.aps.ads sg.bigo.ads com.smaato.sdk com.rengwuxian.materialedittext
  acr.browser.lightning.view app.core idm.internet.download.manager.plus butterknife net.pubnative.lite.sdk com.BRA)
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
    # androidx.core >= 1.7 names android:lStar (API 31), which Debian's framework-res lacks: drop it here and let its
    # R field point at the library's own lStar attribute (see the end of this file)
    [ -f "$d/res/values/values.xml" ] && sed -i '/<attr name="android:lStar"\/>/d' "$d/res/values/values.xml"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out" --extra-packages "$extra"
find "$gen" -name R.java -exec sed -i 's/^\( *public static \(final \)\?int ColorStateListItem\)_lStar\( *= *[0-9]*;\)$/&\n\1_android_lStar\3/' {} +
