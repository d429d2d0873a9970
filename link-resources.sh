#!/usr/bin/env bash
# Run by the build in generate-sources: puts each AAR's classes into target/classes and links the
# AARs' and the app's resources into target/app.apk, with their R classes in generated-sources/r.
set -e
cd target
rm -rf aar-unpacked flat && mkdir -p aar-unpacked flat classes generated-sources/r
libraries=() packages=()
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar) dir=aar-unpacked/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "flat/$name.zip"
    libraries+=(-R "flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml --warn-manifest-validation --auto-add-overlay --java generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libraries[@]}" -R flat/app.zip -o app.apk
