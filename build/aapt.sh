#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, makes R with Debian's aapt for the app and for
# each library package, and writes the file through which Robolectric finds manifest, res and assets.
set -euo pipefail
base=$1
target=$base/target
framework=$2
cd "$target"
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=(-S "$base/src/main/res")
packages=org.apache.cordova:org.xwalk.core:net.sqlcipher
for aar in aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")"); }
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages=$packages:$pkg
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "$packages"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.cysaro.mondelez
PROPS
