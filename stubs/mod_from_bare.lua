-- Part of the replacement chat server (stubs/): Google Talk set `from` on every stanza it sent to
-- a client, and the client reads it on each iq. prosody leaves it out of what it sends on behalf
-- of the user's own account, so this sets it to the user's bare JID where it is missing.
local filters = require "util.filters";

module:hook("resource-bind", function(event)
	local session = event.session;
	local bare = session.username .. "@" .. session.host;
	filters.add_filter(session, "stanzas/out", function(stanza)
		local name = stanza.name;
		if (name == "iq" or name == "message" or name == "presence")
			and stanza.attr.xmlns == nil and stanza.attr.from == nil then
			stanza.attr.from = bare;
		end
		return stanza;
	end);
end);
