#!/usr/bin/env bash
# Starts the stand-in for the wiki servers (server.py) in the background and waits until it answers.
# Once, it makes a self-signed certificate for the wiki's names, the truststore the app's JVM trusts
# (password lobowiki) and the hosts file that points those names at this machine, all under run/.
# With a command (start.sh mvn -B test), it runs the command, then stops the stand-in, and exits
# with the command's status.
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
mkdir -p "$run"
if [ ! -f "$run/truststore.p12" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=*.wikipedia.org" \
		-addext "subjectAltName=DNS:*.wikipedia.org,DNS:*.m.wikipedia.org,DNS:*.wikimedia.org" \
		-keyout "$run/server.key" -out "$run/server.crt" 2>/dev/null
	keytool -importcert -noprompt -alias wiki -file "$run/server.crt" -keystore "$run/truststore.p12" \
		-storetype PKCS12 -storepass lobowiki >/dev/null 2>&1
fi
names="upload.wikimedia.org commons.wikimedia.org"
for folder in "$here"/data/*/; do
	lang=$(basename "$folder")
	[ "$lang" = images ] || names="$names $lang.wikipedia.org $lang.m.wikipedia.org"
done
echo "127.0.0.1 $names" > "$run/hosts"
python3 "$here/server.py" > "$run/server.log" 2>&1 &
echo $! > "$run/pid"
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do
	kill -0 "$(cat "$run/pid")" 2>/dev/null || { cat "$run/server.log"; exit 1; }
	sleep 0.1
done
if [ $# -gt 0 ]; then
	set +e
	"$@"
	status=$?
	"$here/stop.sh"
	exit $status
fi
