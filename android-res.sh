#!/bin/sh
# Called by exec-maven-plugin in generate-sources, after dependency:copy put the AARs in target/aar/{main,test}:
# explodes every AAR and unzips its classes.jar into target/classes (main) or target/test-classes (test).
# Needs: unzip.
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
