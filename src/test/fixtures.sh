#!/bin/sh
# Makes target/fixtures: key.p12 (the HTTPS key and the update's signer) and update.apk (versionCode 2).
set -e
out=target/fixtures
rm -rf "$out"
mkdir -p "$out"
keytool -genkeypair -keystore "$out/key.p12" -storetype PKCS12 -storepass fixture -alias fixture -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=updates.example -ext SAN=dns:updates.example,dns:downloads.example
aapt package -M src/main/AndroidManifest.xml -S src/main/res -I /usr/share/android-framework-res/framework-res.apk \
    --version-code 2 --replace-version -F "$out/unsigned.apk"
apksigner sign --ks "$out/key.p12" --ks-pass pass:fixture --v4-signing-enabled false --out "$out/update.apk" "$out/unsigned.apk"
