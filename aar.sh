#!/bin/sh
# Build step run by maven-antrun-plugin: unpacks each resolved AAR's classes into target/classes,
# then makes R for the app and each AAR with Debian's aapt, packing the resources and assets into
# target/app.apk for Robolectric.
set -e
t=target; rm -rf $t/aar $t/gen; mkdir -p $t/aar $t/gen $t/classes
res=; pkgs=
for a in $(sed -n 's/.*=\(.*\.aar\)$/\1/p' $t/deps.properties | sort -u); do
  d=$t/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt1 does not know <id name=.../>
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt p -f -m --auto-add-overlay -J $t/gen -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/app.apk \
  --extra-packages "${pkgs#:}"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
