#!/bin/bash
# Run by exec-maven-plugin (generate-sources). Turns the AARs that maven-dependency-plugin
# copied to target/aar/*.aar into: class path entries (classes.jar unzipped into
# target/classes), R.java for the app and each library package (target/gen), a resource
# APK (target/app.apk) and the config that points Robolectric at it.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p $T/classes $T/gen $T/test-classes/com/android/tools
S=() P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.apk \
  --extra-packages $(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)
printf '%s\n' "android_resource_apk=$T/app.apk" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
