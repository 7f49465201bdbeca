-- Replacement for the Google Talk service: Debian's prosody, started by stubs/start-server.sh,
-- which sets XMPP_RUN to the folder that holds its data, certificate, pid and log.
local run = ENV_XMPP_RUN

run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
log = { info = run .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { }
c2s_direct_tls_ports = { 5223 }
s2s_ports = { }

authentication = "internal_plain"
c2s_require_encryption = false
modules_enabled = { "roster", "saslauth", "tls", "disco", "posix", "vcard", "groups" }
modules_disabled = { "s2s" }
groups_file = run .. "/groups.txt"

certificates = run
ssl = { key = run .. "/server.key", certificate = run .. "/server.crt" }

VirtualHost "gmail.com"
