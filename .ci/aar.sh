#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes) and makes R for the app and every library package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        # exit code 11: the jar holds nothing but META-INF (support-v4)
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]; }
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# AARs that only the tests use (Robolectric's androidx.test) go on the test class path
for aar in "$T"/aar-test/*.aar; do
    unzip -p "$aar" classes.jar > "$T/aar-test/classes.jar"
    unzip -q -o "$T/aar-test/classes.jar" -x 'META-INF/*' -d "$T/test-classes" || [ $? -eq 11 ]
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.qualalix.diamond
PROPS
