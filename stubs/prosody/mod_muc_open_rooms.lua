-- Prosody module of the chat server's config (stubs/prosody/prosody.cfg.lua), loaded on the rooms'
-- component: rooms stay open to every user. The app joins each room with the user's own chat
-- password (ConnectionHelper, ChatManager: the room password argument of MultiUserChat.join),
-- and prosody would make that the password of a room the user is the first to join, which would
-- lock everyone else out of "main" and the train rooms. A room with no password lets anyone in,
-- whatever password they send.
module:hook("muc-room-pre-create", function (event)
	event.room:set_password(nil);
end, -10);
