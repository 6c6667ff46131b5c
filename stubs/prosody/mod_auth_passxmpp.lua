-- Stands in for the service's registration server behind its XMPP server (shared/lists/hosts.md
-- §1.3): in-band registration (XmppConnectionManager.createXMPPAccount) sends
-- Base64(passXmpp) as the password, while login uses passXmpp.password. This auth provider,
-- prosody's internal_plain otherwise, stores that inner password and registers the account
-- (name and passXmpp.pubKey, the admin public key) with the blockchain server's
-- cv_register_account (stubs/blockchain/BlockchainServer.java) before creating it.
-- A password that is not such a blob (the bots' accounts) is stored as given.
-- Setting: passxmpp_blockchain_rpc, the blockchain server's JSON-RPC URL.

local usermanager = require "core.usermanager";
local new_sasl = require "util.sasl".new;
local saslprep = require "util.encodings".stringprep.saslprep;
local base64_decode = require "util.encodings".base64.decode;
local secure_equals = require "util.hashes".equals;
local json = require "util.json";
local http = require "net.http";
local async = require "util.async";

local log = module._log;
local host = module.host;
local rpc_url = module:get_option_string("passxmpp_blockchain_rpc", "http://127.0.0.1:31010/rpc");

local accounts = module:open_store("accounts");

-- Reads a protobuf varint at position i; returns the value and the next position.
local function varint(s, i)
	local value, shift = 0, 0;
	repeat
		local b = s:byte(i);
		if not b or shift > 56 then return nil; end
		value = value | ((b & 0x7f) << shift);
		shift, i = shift + 7, i + 1;
	until b < 0x80
	return value, i;
end

-- passXmpp (cvcore/protobuf/passXmpp.java): 1 password, 2 pubKey (strings); other fields skipped.
-- Returns nil unless the whole text is Base64 of a well-formed message holding both.
local function parse_pass_xmpp(text)
	if not text or #text % 4 ~= 0 or not text:match("^[A-Za-z0-9+/]+=?=?$") then return nil; end
	local s = base64_decode(text);
	if not s then return nil; end
	local fields, i = {}, 1;
	while i <= #s do
		local key; key, i = varint(s, i);
		if not key then return nil; end
		local tag, wire = key >> 3, key & 7;
		if wire == 0 then
			local _; _, i = varint(s, i);
			if not i then return nil; end
		elseif wire == 1 then i = i + 8;
		elseif wire == 5 then i = i + 4;
		elseif wire == 2 then
			local len; len, i = varint(s, i);
			if not len or i + len - 1 > #s then return nil; end
			fields[tag] = s:sub(i, i + len - 1);
			i = i + len;
		else
			return nil;
		end
		if i > #s + 1 then return nil; end
	end
	if fields[1] and fields[1] ~= "" and fields[2] and fields[2] ~= "" then
		return { password = fields[1], pubKey = fields[2] };
	end
end

-- What the registration server does: create the account on the chain.
local function register_on_chain(username, pub_key)
	if not async.ready() then return nil, "registration needs an async context"; end
	local body = json.encode({ jsonrpc = "2.0", id = "1", method = "cv_register_account", params = { username, pub_key } });
	local response, err = async.wait_for(http.request(rpc_url, {
		method = "POST", body = body, headers = { ["Content-Type"] = "application/json" };
	}));
	if not response then return nil, "blockchain server: " .. tostring(err); end
	local reply = json.decode(response.body or "");
	if response.code ~= 200 or type(reply) ~= "table" then
		return nil, "blockchain server answered " .. tostring(response.code);
	end
	if reply.error then
		return nil, "blockchain: " .. tostring(type(reply.error) == "table" and reply.error.message or reply.error);
	end
	log("info", "registered %s on the blockchain as %s", username, tostring(reply.result));
	return true;
end

local provider = {};

function provider.test_password(username, password)
	log("debug", "test password for user '%s'", username);
	local credentials = accounts:get(username) or {};
	password = saslprep(password);
	if not password then
		return nil, "Password fails SASLprep.";
	end
	if secure_equals(password, saslprep(credentials.password)) then
		return true;
	else
		return nil, "Auth failed. Invalid username or password.";
	end
end

function provider.get_password(username)
	log("debug", "get_password for username '%s'", username);
	return (accounts:get(username) or {}).password;
end

function provider.set_password(username, password)
	log("debug", "set_password for username '%s'", username);
	password = saslprep(password);
	if not password then
		return nil, "Password fails SASLprep.";
	end
	local account = accounts:get(username);
	if account then
		account.password = password;
		return accounts:set(username, account);
	end
	return nil, "Account not available.";
end

function provider.user_exists(username)
	local account = accounts:get(username);
	if not account then
		log("debug", "account not found for username '%s'", username);
		return nil, "Auth failed. Invalid username";
	end
	return true;
end

function provider.users()
	return accounts:users();
end

function provider.create_user(username, password)
	local blob = parse_pass_xmpp(password);
	if blob then
		local ok, err = register_on_chain(username, blob.pubKey);
		if not ok then
			log("warn", "registration of %s refused: %s", username, err);
			return nil, err;
		end
		password = blob.password;
	end
	password = saslprep(password);
	if not password then
		return nil, "Password fails SASLprep.";
	end
	return accounts:set(username, { password = password });
end

function provider.delete_user(username)
	return accounts:set(username, nil);
end

function provider.get_sasl_handler()
	local getpass_authentication_profile = {
		plain = function(_, username, realm)
			local password = usermanager.get_password(username, realm);
			if not password then
				return "", nil;
			end
			return password, true;
		end
	};
	return new_sasl(host, getpass_authentication_profile);
end

module:provides("auth", provider);
