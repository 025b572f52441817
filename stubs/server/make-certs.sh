#!/usr/bin/env bash
# (Re)creates the stand-in's test CA and server certificate (keytool only) and copies the CA to
# src/main/res/raw/ca_certificate.pem, the certificate SslCaTrustManager embeds.
# Kept: ca.pem, server.p12, truststore.p12 (password changeit). The CA's key (ca.p12) is removed.
set -euo pipefail
cd "$(dirname "$0")"
P=changeit
SAN=$(grep -v '^#' hosts | tr -s ' ' '\n' | grep '\.example$' | sed 's/^/dns:/' | paste -sd,)
rm -f ca.p12 ca.pem server.p12 server.csr server.pem truststore.p12
keytool -genkeypair -alias testca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Lonestar Test CA" \
  -ext bc:c -ext KeyUsage:c=keyCertSign,cRLSign -keystore ca.p12 -storetype PKCS12 -storepass $P
keytool -exportcert -rfc -alias testca -keystore ca.p12 -storepass $P -file ca.pem
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=cdn.publisher.example" \
  -keystore server.p12 -storetype PKCS12 -storepass $P
keytool -certreq -alias server -keystore server.p12 -storepass $P -file server.csr
keytool -gencert -alias testca -keystore ca.p12 -storepass $P -rfc -validity 3650 -infile server.csr \
  -outfile server.pem -ext SAN=$SAN -ext KeyUsage:c=digitalSignature,keyEncipherment -ext ExtendedKeyUsage=serverAuth
keytool -importcert -alias testca -file ca.pem -keystore server.p12 -storepass $P -noprompt
keytool -importcert -alias server -file server.pem -keystore server.p12 -storepass $P
keytool -delete -alias testca -keystore server.p12 -storepass $P
keytool -importcert -alias testca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass $P -noprompt
rm -f ca.p12 server.csr server.pem
cp ca.pem ../../src/main/res/raw/ca_certificate.pem
