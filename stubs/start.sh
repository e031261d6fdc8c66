#!/usr/bin/env bash
# Starts the program with its stand-ins: GreenMail (SMTP 127.0.0.1:3025, IMAP 3143, API 3080, no auth) and
# stubs/StandIn.java (HTTP 8082, HTTPS 443), then `mvn spring-boot:run` with the hosts file and trust
# store that lead the code's fixed HTTPS names to the stand-in. Stops the stand-ins when it exits.
set -euo pipefail
cd "$(dirname "$0")/.."
GM=target/stubs/greenmail-standalone-1.6.15.jar
[ -f "$GM" ] || mvn -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/stubs
mkdir -p /docker/var/lib
[ ! -f src/main/resources/templates/htmlEmail.ftl ] || cp src/main/resources/templates/htmlEmail.ftl /docker/var/lib/
[ -f /docker/var/lib/javademo.rar ] || : > /docker/var/lib/javademo.rar
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM
java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.auth.disabled -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.api.port=3080 -jar "$GM" & pids+=($!)
java stubs/StandIn.java & pids+=($!)
for _ in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/8082) 2>/dev/null && break; sleep 0.5; done
mvn spring-boot:run -Dmaven.test.skip=true -Dspring-boot.run.arguments=--spring.sql.init.data-locations=file:stubs/suppliers.sql -Dspring-boot.run.jvmArguments="-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
