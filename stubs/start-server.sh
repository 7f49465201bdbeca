#!/usr/bin/env bash
# Starts the replacement chat server for the app and its tests: Debian's prosody (0.12) with
# stubs/prosody.cfg.lua, client TLS from the first byte on 127.0.0.1:5223, domain gmail.com, and
# the demo accounts alice, bob and carol (passwords alicepw, bobpw, carolpw), each in the others'
# roster by name and each with a vCard photo. Its data, certificate, pid and log are kept under
# $XMPP_RUN (default /tmp/chat-xmpp-server). Does nothing when the server is already running.
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
export XMPP_RUN=${XMPP_RUN:-/tmp/chat-xmpp-server}

if [ -f "$XMPP_RUN/prosody.pid" ] && kill -0 "$(cat "$XMPP_RUN/prosody.pid")" 2>/dev/null; then
	exit 0
fi

host="$XMPP_RUN/data/gmail%2ecom"
mkdir -p "$host/accounts" "$host/vcard"
[ -f "$XMPP_RUN/server.crt" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 \
	-subj /CN=gmail.com -keyout "$XMPP_RUN/server.key" -out "$XMPP_RUN/server.crt" 2>/dev/null

printf '[Friends]\nalice@gmail.com=Alice\nbob@gmail.com=Bob\ncarol@gmail.com=Carol\n' > "$XMPP_RUN/groups.txt"

# account name, then its 32x32 PNG photo in Base64
while read -r user photo; do
	printf 'return { ["password"] = "%spw"; };\n' "$user" > "$host/accounts/$user.dat"
	printf 'return { name = "vCard"; attr = { xmlns = "vcard-temp" };
	{ name = "FN"; attr = { }; "%s" };
	{ name = "PHOTO"; attr = { };
		{ name = "TYPE"; attr = { }; "image/png" };
		{ name = "BINVAL"; attr = { }; "%s" } } };\n' "$user" "$photo" > "$host/vcard/$user.dat"
done <<'USERS'
alice iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKklEQVR42mO4Y2NDU8QwasGoBaMWjFowasGoBaMWjFowasGoBaMWDBULAG93UEy39B41AAAAAElFTkSuQmCC
bob iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKUlEQVR42u3NMQ0AAAgDsAmbWKSigoOkSf+m01MRCAQCgUAgEAgEX4IFmglgPUdhgM0AAAAASUVORK5CYII=
carol iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAKUlEQVR42u3NsQkAAAgDsB7W//Esr3AQAtmTdk5FIBAIBAKBQCAQfAkWosEATCKwE+oAAAAASUVORK5CYII=
USERS

prosody --config "$stubs/prosody.cfg.lua" -D
for i in $(seq 50); do
	(exec 3<>/dev/tcp/127.0.0.1/5223) 2>/dev/null && exit 0
	sleep 0.2
done
echo "start-server.sh: prosody did not open 127.0.0.1:5223; see $XMPP_RUN/prosody.log" >&2
exit 1
