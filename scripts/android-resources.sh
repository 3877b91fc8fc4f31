#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the aars, has Debian's aapt make R for the
# app and every aar's package, writes Robolectric's test_config.properties and the ad service
# stand-in's TLS key store.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars/exploded $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/stub-tls
res_args=() packages=()
for aar in $t/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aars/exploded/$name
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$t/aars/main/$name.aar" ]; then out=$t/classes; else out=$t/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    [ "$out" = $t/classes ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # aapt 10 wants <item type="id"> where newer values files write <id>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alrilio.allformatvideosuport
PROPS
# The ad service stand-in's self-signed certificate, for its server and as the JVM's trust store.
if [ ! -f $t/stub-tls/ads.p12 ]; then
    keytool -genkeypair -alias ads -keyalg RSA -keysize 2048 -validity 3650 -dname CN=ads-config.example \
        -ext SAN=dns:ads-config.example,dns:ads-impression.example -storetype PKCS12 \
        -keystore $t/stub-tls/ads.p12 -storepass standin -keypass standin >/dev/null 2>&1
fi
