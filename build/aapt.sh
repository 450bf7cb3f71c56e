#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes),
# and compiles the app's and their resources with Debian's aapt: R.java and a resource apk,
# which Robolectric reads through com/android/tools/test_config.properties.
# Usage: aapt.sh BASEDIR TARGET FRAMEWORK_RES_APK
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars unpacked=$target/aar-unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects the <id name=.../> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name=("[^"]*")[^/]*/>#<item type="id" name=\1/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.jallabex.seamregram
EOF
