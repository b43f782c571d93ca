#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies has put the AARs in target/aar:
# unpacks each AAR, adds its jars to target/classes, and runs aapt over the app's and the AARs' res/
# to make target/resources.ap_ (loaded by Robolectric) and R.java for the app and each library
# whose code uses its own R.
set -e
T=target
res= pkgs=
for f in $T/aar/*.aar; do
  d=${f%.aar}
  rm -rf $d && unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f $j ] && unzip -qo $j -d $T/classes
  done
  [ -d $d/res ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  unzip -p $d/classes.jar | grep -qa "$(echo $p | tr . /)/R\\$" && pkgs="$pkgs:$p"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J $T/generated-sources/r --extra-packages ${pkgs#:} -F $T/resources.ap_
# the first commit's Manifest.java stays; drop the one aapt writes
rm -f $T/generated-sources/r/com/peltevan/mpz/Manifest.java
