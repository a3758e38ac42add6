#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes in <target>/aar-classes,
# and runs Debian's aapt over the app's resources and the AARs' res/ folders: R classes for the app,
# com.eltetec.txtreaderlib and every AAR package, and the .ap_ that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
jetifier=$3
cd "$(dirname "$0")/.."
rm -rf "$target/aar-x" "$target/aar-classes" "$target/generated-sources/r" "$target/android-test-config"
mkdir -p "$target/aar-x" "$target/aar-classes" "$target/generated-sources/r" "$target/android-test-config/com/android/tools"
res_args=(-S src/main/res)
packages=com.eltetec.txtreaderlib
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    # an AAR still built against the old support library is rewritten to androidx first
    if ! grep -q 'package="androidx' "$dir/AndroidManifest.xml" && [ "$(unzip -p "$dir/classes.jar" | grep -ac 'android/support/')" != 0 ]; then
        java -cp "$jetifier" build/Jetify.java "$aar" "$dir.jetified.aar" 2>/dev/null
        rm -rf "$dir" && unzip -q -o "$dir.jetified.aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/aar-classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/aar-classes"; done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # this aapt knows ids only in the older <item type="id"> form
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
        res_args+=(-S "$dir/res")
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
# this aapt refuses non-ASCII asset names (the fonts'), so the assets go into the .ap_ with jar
jar uf "$target/app.ap_" -C src/main assets
cat > "$target/android-test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.yeastjun
PROPS
