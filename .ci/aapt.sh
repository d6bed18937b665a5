#!/bin/bash
# Makes R (this library's and each AAR's) and the resource apk that Robolectric loads;
# puts each AAR's classes on the class path.
# $1: the manifest to compile (the example profile passes its own, so that its meta-data reach PackageManager).
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes
res=(); [ -d src/main/res ] && res=(-S src/main/res); pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && { find $d/res -name "*.xml" -exec sed -i -E "s#<id name=(\"[^\"]*\")( ?/>)#<item type=\"id\" name=\1/>#g" {} +; res+=(-S $d/res); }
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -J $T/generated-sources/r -M "${1:-src/main/AndroidManifest.xml}" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
