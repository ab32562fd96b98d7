#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, and runs Debian's aapt over the app's and the AARs'
# resources. aapt writes the R classes and target/resources.ap_, the resource apk Robolectric loads.
set -euo pipefail
target="$PWD/target"
unpacked="$target/aar-unpacked"
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_dirs=()
packages=()
for aar in "$target"/aars/*/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads ids declared by aapt2 only in the <item type="id"> form.
        find "$dir/res" -path '*values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=kr.co.dreameut.monthfood
PROPS

# The event collector stand-in (stubs/standin/EventCollector.java): its key store, a trust store
# holding its certificate, and a hosts file that points the collector's fixed host at this machine.
# Surefire passes them as JVM options (pom.xml).
if [ ! -f "$target/collector-keystore.p12" ]; then
    keytool -genkeypair -alias collector -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=bc.ad.example -ext SAN=dns:bc.ad.example -storetype PKCS12 \
        -keystore "$target/collector-keystore.p12" -storepass collector -keypass collector -noprompt
    keytool -exportcert -alias collector -keystore "$target/collector-keystore.p12" -storepass collector \
        -file "$target/collector.crt"
    keytool -importcert -alias collector -file "$target/collector.crt" -storetype PKCS12 \
        -keystore "$target/collector-truststore.p12" -storepass collector -noprompt
fi
echo "127.0.0.1 bc.ad.example" > "$target/hosts"
