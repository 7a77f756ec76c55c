#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, and runs
# Debian's aapt once: R (for the app and each library) and the resource apk that Robolectric loads.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar/unpacked"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/unpacked/$name
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$t/test-classes
    if [ -e "$t/aar/main/$name.aar" ]; then
        out=$t/classes
        if [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
            # androidx.cardview's R is given in src/main/java.
            [ "$package" = androidx.cardview ] || packages+=("$package")
        fi
    fi
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --custom-package com.pelvivik.androidinfo \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
