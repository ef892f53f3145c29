#!/bin/sh
# Called by exec-maven-plugin in generate-sources, after dependency:copy put the AARs in target/aar/{main,test}:
# explodes every AAR and unzips its classes.jar into target/classes (main) or target/test-classes (test), then
# makes R and the resource apk with aapt (below).
# Needs: unzip, aapt, android-framework-res.
set -eu
cd "$(dirname "$0")"
T=target

mkdir -p "$T/classes" "$T/test-classes"
for kind in main test; do
  [ "$kind" = main ] && dest=$T/classes || dest=$T/test-classes
  for aar in "$T/aar/$kind"/*.aar; do
    if [ ! -f "$aar" ]; then continue; fi
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
done

# aapt (v1) cannot read two aapt2-only constructs found in these AARs' merged values.xml:
#  <id name="x"/> (savedstate, lifecycle-*)          -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/> in a styleable -> <attr name="android:x"/> (constraintlayout 2.x)
for f in "$T"/aar/main/*/res/values*/*.xml; do
  if [ ! -f "$f" ]; then continue; fi
  sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
         -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$f"
done

# aapt: the app's res/ (first, it wins) and every AAR's res -> R classes in target/generated-sources/r for the
# app, for com.zoho.livechat.android (the chat code's R) and for each AAR package whose R an AAR class uses;
# target/app-resources.ap_ for Robolectric (src/test/resources/com/android/tools/test_config.properties).
# Needs: aapt and android-framework-res (Debian).
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/generated-sources/r"
res_args=""
pkgs="com.zoho.livechat.android"
for d in "$T"/aar/main/*/; do
  d=${d%/}
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args="$res_args -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if grep -rqsF "$(echo "$pkg" | tr . /)/R\$" "$T/classes"; then pkgs="$pkgs:$pkg"; fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res $res_args --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/app-resources.ap_"
