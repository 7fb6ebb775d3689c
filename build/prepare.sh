#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, runs aapt once to make R for the app and each library package and the resource APK
# that Robolectric loads, writes Robolectric's test_config.properties, and makes the shop backend
# stand-in's TLS key and trust stores when they are missing. $1 is the stores' password.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

# Puts a jar's classes into a class folder, without what would clash there.
unpack_jar() {
  (cd "$2" && jar xf "$1" && rm -rf module-info.class META-INF/versions META-INF/MANIFEST.MF)
}

res=()
pkgs=()
for scope in main test; do
  [ "$scope" = main ] && out=$t/classes || out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    dir=$t/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && unpack_jar "$j" "$out"
    done
    [ "$scope" = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [ -d "$dir/res" ] || continue
    # aapt v1 reads aapt2-style values only in their older form.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    # Every @+id that a library layout uses is declared up front, unless the library declares it.
    declared=$(grep -rhoE '<item type="id" name="[^"]*"' "$dir/res"/values* 2>/dev/null | sed 's/.*name="//; s/"$//' || true)
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" 2>/dev/null | sed 's/@+id\///' | sort -u || true)
    {
      echo '<resources>'
      for id in $ids; do
        grep -qx "$id" <<<"$declared" || echo "<item type=\"id\" name=\"$id\"/>"
      done
      echo '</resources>'
    } > "$dir/ids.xml"
    mkdir -p "$dir/res/values" && mv "$dir/ids.xml" "$dir/res/values/zz_layout_ids.xml"
    res+=(-S "$dir/res")
  done
done

aapt package -f --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.cyronor.mtm
EOF

stubs=$top/stubs/backend
if [ ! -f "$stubs/keystore.p12" ] || [ ! -f "$stubs/truststore.p12" ]; then
  rm -f "$stubs/keystore.p12" "$stubs/truststore.p12" "$t/stub.pem"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.shop.example" \
    -ext "SAN=dns:www.shop-backend.example,dns:www.shop.example,dns:shop.example" -storetype PKCS12 \
    -keystore "$stubs/keystore.p12" -storepass "$1"
  keytool -exportcert -rfc -alias stub -keystore "$stubs/keystore.p12" -storepass "$1" -file "$t/stub.pem"
  keytool -importcert -noprompt -alias stub -file "$t/stub.pem" -storetype PKCS12 \
    -keystore "$stubs/truststore.p12" -storepass "$1"
fi
