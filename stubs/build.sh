#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AAR classes on the class paths,
# packages the Android resources with aapt, and builds the stand-ins of stubs/
# (native JNI libraries, the server process, its TLS key and trust store).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/r $T/stubs/native $T/stubs/server

# AAR classes: androidx.test (Robolectric's) for the tests, the rest for the app
for a in $T/aar/*.aar; do
  [ -e "$a" ] || continue
  case "$(basename "$a")" in support-*) dest=$T/classes ;; *) dest=$T/test-classes ;; esac
  tmp=$(mktemp -d)
  unzip -qo "$a" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$dest"; done
  rm -rf "$tmp"
done

# Resources: R ids are pinned by src/main/res/values/public.xml, written from R.java
python3 .ci/public_ids.py
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/r

# Native stand-ins (JNI, C)
JINC="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")/include"
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JINC" -I"$JINC/linux" -o $T/stubs/native/lib$n.so "$c" -lspeex -lspeexdsp -lm
done

# Server stand-ins: compiled to target/stubs/server, run by stubs/start.sh
if ls stubs/server/*.java >/dev/null 2>&1; then
  javac -nowarn -d $T/stubs/server stubs/server/*.java
fi
if [ ! -f $T/stubs/keystore.jks ]; then
  keytool -genkeypair -keystore $T/stubs/keystore.jks -storepass changeit -keypass changeit \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext SAN=dns:pairing.provider.example,dns:api.rcu-service.example,dns:rpvr.tvprovider.example,dns:pairing.example,dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
  keytool -exportcert -rfc -keystore $T/stubs/keystore.jks -storepass changeit -alias stub -file $T/stubs/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/stubs/truststore.jks -storepass changeit -alias stub -file $T/stubs/stub.cer >/dev/null 2>&1
fi
