#!/bin/bash
# Starts the XMPP server the tests talk to (XmppSessionTest): Debian's prosody, VirtualHost "localhost", c2s on
# 127.0.0.1:5222 without TLS and with PLAIN allowed, users alice/pw and bob/pw, each in the other's roster.
# Safe to run again.
set -euo pipefail
if ! command -v prosody >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y prosody
fi
DIR=/var/lib/prosody-test
CFG=$DIR/prosody.cfg.lua
mkdir -p $DIR/data
cat > $CFG <<EOF
-- written by .ci/prosody.sh
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
plugin_paths = { }
certificates = "/etc/prosody/certs"
modules_enabled = { "roster", "saslauth", "disco", "vcard_legacy", "ping", "version", "posix" }
modules_disabled = { "tls", "s2s" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "$DIR/prosody.log" }
VirtualHost "localhost"
EOF
chown -R prosody:prosody $DIR
listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
ours() { [ -f $DIR/prosody.pid ] && kill -0 "$(cat $DIR/prosody.pid)" 2>/dev/null; }
if ! ours; then
  # the package's own service (apt starts it on some machines) would hold 5222 with TLS required: stop it
  if listening; then
    (systemctl stop prosody || service prosody stop) >/dev/null 2>&1 || true
  fi
  # as the prosody user (it refuses root); -F keeps it in the foreground of this background job
  setsid runuser -u prosody -- prosody --config $CFG -F >>$DIR/stdout.log 2>&1 < /dev/null &
fi
for u in alice bob; do
  prosodyctl --config $CFG register $u localhost pw
done
# alice and bob have each other in their rosters (group Friends), so an account of either shows the other
roster() {
  echo "return { [\"$2@localhost\"] = { subscription = \"both\"; name = \"$3\"; groups = { Friends = true } } };" \
    > $DIR/data/localhost/roster/$1.dat
}
mkdir -p $DIR/data/localhost/roster
roster alice bob Bob
roster bob alice Alice
chown -R prosody:prosody $DIR/data
for i in $(seq 100); do
  listening && exit 0
  sleep 0.1
done
echo "prosody does not listen on 127.0.0.1:5222; see $DIR/prosody.log" >&2
exit 1
