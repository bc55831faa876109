#!/usr/bin/env bash
# Build step called by the pom (generate-sources): unpacks the AAR dependencies so that javac and
# surefire see their classes, then lets Debian's aapt make R and the resources file Robolectric reads.
# Usage: build-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # <aar> <classes dir>
    local dir="$target/aars/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
for aar in "$target"/aar-main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do
    [ -f "$target/aar-main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

res=(-S "$base/src/main/res" -S "$base/stubs/res")
for aar in "$target"/aar-main/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)/res"
    [ -d "$dir" ] && res+=(-S "$dir")
done
packages=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat
packages+=:android.support.coordinatorlayout:android.support.transition:android.support.v7.cardview
packages+=:android.support.mediacompat:com.google.android.gms:net.ixvino.artisdk:android.support.v7.mediarouter
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" "${res[@]}" \
    --extra-packages "$packages" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.calletro.il.ten
PROPS
