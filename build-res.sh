#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that the dependency plugin copied under
# target/aar, puts their classes on the class path (target/classes, or target/test-classes for
# test-only ones), makes R and the resources apk with Debian's aapt, and writes the config that
# Robolectric reads to find the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res=()
packages=()
for scope in main classes-only test; do
    for aar in "$t/aar/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$t/aar/x/$(basename "$aar" .aar)
        # An AAR of the main scope is also listed among the test scope's: the first one wins.
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        dest=$t/classes
        [ "$scope" = test ] && dest=$t/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
        done
        # The support library's resources clash with AndroidX's: its classes only.
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.valtelor.eraser.blur.photo.sticker
EOF
