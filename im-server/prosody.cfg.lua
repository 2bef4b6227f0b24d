-- Prosody (Debian's prosody 0.12) for the XMPP chat SDK's example and tests, on this machine only.
-- start.sh runs it with this file; the data folder is IM_SERVER_DIR (default /tmp/im-server).
-- No TLS: mod_tls is not loaded, and PLAIN passwords are allowed on the unencrypted loopback stream.

local dir = os.getenv("IM_SERVER_DIR") or "/tmp/im-server"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir .. "/certs"
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
modules_disabled = { "s2s" }

modules_enabled = {
    "roster"; "saslauth"; "disco"; "private"; "vcard"; "version"; "time"; "ping"; "lastactivity"; "offline"; "posix";
}

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
