#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars into target/classes, makes R and target/resources.ap_
# with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g; /<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
  [ -f "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $t/resources.ap_
# androidx.core reads this API 31 attribute, which that framework-res (API 29) lacks.
sed -i -E 's/(public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' \
  $t/generated-sources/r/androidx/core/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.selvorix.bingoringo\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
