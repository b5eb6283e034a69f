#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and links their resources with the app's through Debian's aapt:
# every R class into target/generated-sources/r, the resource apk, and the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x test-aar
mkdir -p aar-x classes test-aar generated-sources/r test-classes/com/android/tools
res=() pkgs=()
for aar in aar/*/*.aar; do
  d=aar-x/$(basename "$aar" .aar) out=classes
  unzip -qo "$aar" -d "$d"
  [[ $aar == aar/test/* ]] && out=test-aar
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out"; done
  [ $out = test-aar ] && continue
  if [ -d "$d/res" ]; then
    # aapt1 reads no short <id name="x"/> of aapt2.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$(realpath ../src/main/AndroidManifest.xml)" \
  "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
