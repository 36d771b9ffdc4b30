#!/usr/bin/env bash
# Puts the AARs' classes on the class path and builds R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=com.nornenix
unpack() { # aar, classes dir
    local d=$t/aar/$(basename "$1" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$1" -d "$d"; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$d"
}
for a in $(tr ':' ' ' < $t/aars.txt); do
    d=$(unpack "$a" $t/classes)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
for a in $(tr ':' ' ' < $t/test-aars.txt); do
    grep -q "$a" $t/aars.txt || unpack "$a" $t/test-classes > /dev/null
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J $t/generated-sources/r \
    --extra-packages "$pkgs" -F $t/resources.ap_
# aapt -A refuses asset names that differ only in case, which the screens' two logos do.
(cd src/main && aapt add -f ../../$t/resources.ap_ assets/images/* > /dev/null)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syravio
P
