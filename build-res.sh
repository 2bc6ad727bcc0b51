#!/bin/bash
# Unpacks the AARs in target/aar: their classes go to target/classes, and aapt writes R for the app
# and each AAR's package, with the resource APK and test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/r
mkdir -p $T/aar-x $T/r $T/classes/com/android/tools
S=(-S src/main/res)
P=
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  # the androidx AARs' res clash with the support library's attrs; their R still comes from P
  case $(basename $a) in androidx.*) ;; *) [ -d $d/res ] && S+=(-S $d/res) ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/res.apk --extra-packages ${P#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  $PWD/$T/res.apk $PWD/src/main/AndroidManifest.xml com.talvoro.barcodescanner_barcodereader \
  > $T/classes/com/android/tools/test_config.properties
