-- Configuration of the XMPP server the app's chat uses (activities.chat.base.XmmpService,
-- activities.chat.api.ConnectionHelper, chat.ChatManager): Debian's prosody, the real server, not a
-- stand-in. The stand-in backend (stubs/server/java/standin/Prosody.java) starts it with this file
-- and registers each signed-in user in it.
--
-- The names are the app's: the virtual host is R.string.chat_domain, the rooms live on
-- R.string.chat_rooms_domain (room "main" and one per event or train). Smack 3.2.1 with the app's
-- ConnectionConfiguration signs in with SASL PLAIN; here over a plain, unencrypted connection.
--
-- Settings (environment, set by whoever starts prosody):
--   PROSODY_BIND  the address it listens on (default 127.0.0.1; the hosts file points chat.example there)
--   PROSODY_DATA  directory for accounts, rooms, the pid file and the log (default /tmp/brirelia-prosody)

local data = ENV_PROSODY_DATA or "/tmp/brirelia-prosody"

-- runs as the user who starts it (a CI machine's root too), so the data directory stays its own
run_as_root = true
data_path = data
pidfile = data .. "/prosody.pid"
log = { { levels = { min = "info" }, to = "file", filename = data .. "/prosody.log" } }

-- client connections only, on 5222 of the one address
interfaces = { ENV_PROSODY_BIND or "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "tls", "offline" }
admin_socket = data .. "/prosody.sock"
plugin_paths = { CFG_CONFIGDIR } -- this file's directory
certificates = data -- holds none: no TLS

-- accounts: user id and password (the first 8 characters of the user's token) in plain text,
-- sent with SASL PLAIN over the unencrypted connection
authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "chat.example"

-- rooms: the first to join makes a room, open at once to the others and without a password
-- (mod_muc_open_rooms, beside this file); the app asks for the last 100 messages when it joins
Component "conference.chat.example" "muc"
    modules_enabled = { "muc_open_rooms" }
    muc_room_locking = false
    max_history_messages = 100
    muc_room_default_history_length = 100
