# Run by Maven before compile: puts each AAR's classes in target/classes, and compiles the app's and
# the AARs' resources with aapt into target/res.apk (for Robolectric) and the R classes.
set -e
cd target
rm -rf aar gen
mkdir -p aar gen classes
res= pkgs=
for a in aars/*.aar; do
  d=aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    # aapt v1 does not take <id name=...> nor know android:lStar
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res="$res -S $d/res"
  fi
  [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages ${pkgs#:}
javac -nowarn -d classes $(find gen -name R.java)
