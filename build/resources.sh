#!/bin/bash
# Unzips the AARs that Maven copied to target/aars, puts their classes in target/classes, and runs
# Debian's aapt over the app's and the AARs' resources: R classes into target/generated-sources/r,
# the packaged resources into target/app.ap_, which Robolectric reads (test_config.properties).
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res=() packages=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  [ -d "$dir" ] || { unzip -qo "$aar" -d "$dir"; unzip -qo "$dir/classes.jar" -d target/classes; }
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/app.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prideria.ingalemaharaj
PROPS
