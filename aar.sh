# Unpacks the support library's AARs onto the class path and makes R with Debian's aapt (see README).
set -e
T=${1:-target}; mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aarx; T=$(cd $T && pwd)
S=""; P=""
for f in $T/aar/*.aar; do n=$(basename $f .aar); d=$T/aarx/$n; mkdir -p $d; (cd $d && unzip -o -q $f)
  case $n in androidx.test*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  (cd $dest && unzip -o -q $d/classes.jar -x 'META-INF/*')
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi; done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
