#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR that target/aar holds, puts its classes on the
# class path, and lets Debian's aapt make R (for the app and each AAR package with resources) and
# target/resources.ap_, which Robolectric loads.
set -e
gen=target/generated-sources/r
rm -rf target/aar-x $gen
mkdir -p $gen target/aar-x target/classes target/test-classes
pkgs=''; sep=''; res=''
for a in target/aar/*.aar; do
  n=$(basename $a .aar); d=target/aar-x/$n
  unzip -q -o $a -d $d
  case $n in androidx.*) out=target/test-classes;; *) out=target/classes;; esac
  if [ -f $d/classes.jar ]; then unzip -q -o $d/classes.jar -d $out; fi
  if [ -s $d/R.txt ]; then
    pkgs=$pkgs$sep$(sed -n 's/.*package=.\([A-Za-z0-9_.]*\).*/\1/p' $d/AndroidManifest.xml | head -1); sep=:
  fi
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then res="$res -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F target/resources.ap_ --extra-packages $pkgs
# The project holds its own Manifest.java; aapt's copy stays out of the sources.
rm -f $gen/com/PeldaBex/programmer/hellochatrandomchatapp/Manifest.java
