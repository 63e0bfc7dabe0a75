#!/usr/bin/env bash
# Chamado pelo Maven (generate-sources): desempacota os AARs e gera o pacote de recursos com o aapt do Debian.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/aapt $T/lstar
mkdir -p $T/aar $T/generated-sources/aapt $T/classes $T/test-classes/com/android/tools $T/lstar/res/values
S=(); P=()
for f in $T/aar-main/*.aar $T/aar-test/*.aar; do
  d=$T/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  out=$T/classes; [[ $f == $T/aar-test/* ]] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v3? "$d"/res/*-v4?
  S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# Recursos escritos para o aapt2: reescritas que o aapt v1 aceita.
macros=$(cat $T/aar/*/res/values/values.xml | perl -ne 'print "$1=$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g')
export macros
find $T/aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -i -pe '
  BEGIN { %m = map { split /=/, $_, 2 } split /\n/, $ENV{macros} }
  s/<macro name="[^"]*">[^<]*<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/(<attr name="android:\w+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g;
  s/<dimen( name="[^"]+")>([^<]*%)<\/dimen>/<item type="dimen"$1>$2<\/item>/g;
  s/"\@id\//"\@+id\//g'
# android:lStar (API 31) falta no framework-res.apk do Debian (API 29).
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x0101064b"/></resources>' > $T/lstar/res/values/attrs.xml
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J $T/generated-sources/aapt -F $T/taskvibe.apk
rm $T/generated-sources/aapt/com/example/taskvibe/R.java
printf '%s\n' android_resource_apk=$PWD/$T/taskvibe.apk android_merged_manifest=$PWD/src/main/AndroidManifest.xml \
  android_custom_package=com.example.taskvibe > $T/test-classes/com/android/tools/test_config.properties
