#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml), from the project's root.
#  1. unpacks each AAR of target/aar: its classes into target/classes, its res/ kept for aapt;
#  2. links src/main/res and the AARs' resources with Debian's aapt into target/resources.ap_ and
#     writes the R classes of the library packages and of com.teltalor.sdk;
#  3. tells Robolectric where that resource package is.
set -euo pipefail
target="$PWD/target"

mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/r" "$target/test-classes"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$target/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    --custom-package com.teltalor.sdk --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com.dranoto.hytc\n' "$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
