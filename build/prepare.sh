#!/usr/bin/env bash
# Runs before compiling (Maven's generate-sources): puts the AARs' classes on the class paths,
# links the resources with Debian's aapt (the libraries' R classes and target/resources.ap_),
# and copies src/main/java less build/left-out.txt to target/src-main, which Maven compiles.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk

# 1. The AARs: classes into the class paths, resources (made readable to aapt 1) aside.
res_args=() packages=()
for scope in main test; do
  classes=target/classes; [ "$scope" = test ] && classes=target/test-classes
  mkdir -p "$classes"
  for aar in target/aar/"$scope"/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      for values in "$dir"/res/values*/values*.xml; do
        [ -f "$values" ] || continue
        sed -i -e 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' -e '/android:lStar/d' "$values"
      done
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# 2. The tests' manifest: the app's, with the activity that Compose UI tests start.
sed 's|</application>|<activity android:name="androidx.activity.ComponentActivity" android:exported="false"/></application>|' \
  src/main/AndroidManifest.xml > target/AndroidManifest-test.xml
mkdir -p target/manifest-test && cp target/AndroidManifest-test.xml target/manifest-test/AndroidManifest.xml

# 3. Resources: R classes for each library package, and the package Robolectric loads.
#    It links the tests' manifest (aapt wants that file name): Robolectric reads the package's.
#    The app's own R.java is committed; aapt's copy of it is dropped.
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M target/manifest-test/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
rm -f target/generated-sources/r/com/brirotor/iptv/R.java

# 4. The sources that the build compiles.
rm -rf target/src-main && mkdir -p target/src-main
(cd src/main/java && find . -type f | sed 's|^\./|src/main/java/|' | sort) \
  | comm -23 - <(sort build/left-out.txt) | sed 's|^src/main/java/||' \
  | (cd src/main/java && xargs cp --parents -t ../../../target/src-main)
