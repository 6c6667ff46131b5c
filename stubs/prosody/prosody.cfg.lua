-- Stands in for the service's XMPP server (shared/lists/hosts.md §1): Debian's prosody on
-- 127.0.0.1, virtual host cvcore/BuildConfig.XMPP_Domain, c2s on BuildConfig.XMPP_Port with
-- required STARTTLS (certificate from the local test CA in stubs/ca) and SASL PLAIN, in-band
-- registration through mod_auth_passxmpp (stubs/prosody), roster, offline storage, vCard, ping.
-- State is kept in memory, like the blockchain server's. Started by stubs/servers.sh, which sets
-- SECURITY_RUN (run folder), SECURITY_STUBS (this repository's stubs folder) and, from
-- BuildConfig, SECURITY_XMPP_DOMAIN and SECURITY_XMPP_PORT.
local run = ENV_SECURITY_RUN or "/tmp/security-servers"
local stubs = ENV_SECURITY_STUBS or "."

run_as_root = true
data_path = run .. "/prosody"
plugin_paths = { stubs .. "/prosody" }
log = { info = run .. "/prosody.log" }
storage = "memory"

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_SECURITY_XMPP_PORT) or 2931 }
c2s_direct_tls_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "carbons"; "ping"; "register"; "offline";
	"vcard_legacy"; "smacks"; "posix";
}
modules_disabled = { "s2s" }

certificates = stubs .. "/ca"
ssl = {
	certificate = stubs .. "/ca/server.pem";
	key = stubs .. "/ca/server.key";
}
c2s_require_encryption = true
-- The app blacklists SCRAM-SHA-1 and DIGEST-MD5 and expects PLAIN over TLS.
disable_sasl_mechanisms = { "DIGEST-MD5", "SCRAM-SHA-1", "SCRAM-SHA-1-PLUS", "SCRAM-SHA-256", "SCRAM-SHA-256-PLUS" }

allow_registration = true
-- No registration throttle: none is configured, and these addresses are exempt from any.
registration_allowlist = { "127.0.0.1", "::1" }

authentication = "passxmpp"
passxmpp_blockchain_rpc = ENV_SECURITY_BLOCKCHAIN_RPC or "http://127.0.0.1:31010/rpc"

VirtualHost(ENV_SECURITY_XMPP_DOMAIN or "xmpp.messenger.example")
