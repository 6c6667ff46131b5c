/*
 * Stands in for the service's two bots on its XMPP server (shared/lists/hosts.md §1.6):
 * - the pay bot, paybot0000004: answers PayBotProtocol's command. For lottery (the free trial) it
 *   moves the 30 CVT trial from the blockchain server's faucet to the account, once per account
 *   (history message "trial"), and replies response{id, codeError SUCCESS, paySum 30}. A repeat
 *   before the account key is on the chain gets paySum 30 again without new funds, so the app can
 *   finish the activation; after it, CLIENT_ERR and 0. pay/addpay come with no payment, so they
 *   are refused (CLIENT_ERR, paySum 0).
 * - the setup bot: bot0000001 receives, sysbot0000001 answers (XMPPChatManager takes the bot's
 *   replies only from that name). It is the bot side of ABCProtocol.abcRequestPk_bot and
 *   abcConfirmPk_bot: a fresh P-384 key per request goes back as the abcResponcePK nonces, and the
 *   abcConfirmEnc container is keyed with CryptoCore.abcCreateServerKey(that key, the user's X, Y),
 *   as crypto.decContainer reads it. GetSIPInfo, for an account whose key is on the chain and
 *   unexpired, gets setupMessage{globalId, serverIPPort, sipIPPort, sipPass}; RechargeBalance, for a
 *   purchase token the subscription server holds for the user, gets the plan's CVT from the faucet.
 * Accounts are registered in-band when missing. Run after the servers (see stubs/servers.sh):
 *   java -cp "$(cat app/target/classpath.txt):app/target/classes" -Djava.library.path=app/target/native \
 *     -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=<store> -Dsecurity.blockchain.rpc=<url> \
 *     stubs/bots/Bots.java
 * Settings: bots.password (all three accounts), bots.sip, bots.server (host:port handed out),
 * bots.subscriptions (getSubscriptionDetails URL); the blockchain URL is the app's own setting.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.protobuf.Abonent;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.abcDHProto;
import com.mimero.crypviser.cvcore.protobuf.abcEncProto;
import com.mimero.crypviser.cvcore.protobuf.abcPubKeyProto;
import com.mimero.crypviser.cvcore.protobuf.setupMessage;
import com.mimero.crypviser.cvcore.protobuf.paybot.CodeErrorMsg;
import com.mimero.crypviser.cvcore.protobuf.paybot.botCommand;
import com.mimero.crypviser.cvcore.protobuf.paybot.command;
import com.mimero.crypviser.cvcore.protobuf.paybot.response;
import com.mimero.crypviser.model.PublicPrivateKeyPair;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;

public class Bots {
    static final String PAY = "paybot0000004", SETUP = "bot0000001", SYS = "sysbot0000001";
    static final String PASSWORD = System.getProperty("bots.password", "local-bots-0000");
    static final String SIP = System.getProperty("bots.sip",
            "127.0.0.1:" + BuildConfig.SIP_SERVER.substring(BuildConfig.SIP_SERVER.lastIndexOf(':') + 1));
    static final String SERVER = System.getProperty("bots.server", "127.0.0.1:" + BuildConfig.XMPP_Port);
    static final String SUBSCRIPTIONS = System.getProperty("bots.subscriptions",
            "https://config.subscriptions.example:8444/rest/v1/getSubscriptionDetails");
    static final String TRIAL = "30", TRIAL_MESSAGE = "trial";
    static final int VERSION = GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt();
    static final int KEY_NOT_REGISTERED = 6;
    static final int[] PLAN_MONTHS = {0, 1, 3, 6, 12};   // by plansID as sent (plan index 1..4)

    static final HttpClient HTTP = HttpClient.newHttpClient();
    static final SecureRandom RANDOM = new SecureRandom();
    /** Open setup exchanges, by the hex of the bot nonce X handed out in abcResponcePK. */
    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    static XMPPTCPConnection sys;

    record Session(String user, long id, byte[] priv, byte[] userX, byte[] userY, long time) {}

    static class RpcError extends Exception {
        final int code;
        RpcError(int code, String msg) { super(msg); this.code = code; }
    }

    public static void main(String[] args) throws Exception {
        // as the app: PLAIN over TLS
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
        sys = connect(SYS, null);
        connect(PAY, Bots::payBot);
        connect(SETUP, (c, m) -> setupBot(m));
        System.out.println("bots ready: " + PAY + ", " + SETUP + " (answers as " + SYS + ") @" + BuildConfig.XMPP_Domain);
        Thread.currentThread().join();
    }

    interface Handler {
        void handle(XMPPConnection c, Message m) throws Exception;
    }

    static XMPPTCPConnection connect(String name, Handler handler) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(BuildConfig.XMPP_Domain)
                .setHostAddress(InetAddress.getByName(BuildConfig.XMPP_Host))
                .setPort(BuildConfig.XMPP_Port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(name, PASSWORD)
                .setResource("bot")
                .build());
        if (handler != null)
            c.addAsyncStanzaListener(s -> {
                try {
                    handler.handle(c, (Message) s);
                } catch (Exception e) {
                    System.err.println(name + ": " + e);
                }
            }, MessageWithBodiesFilter.INSTANCE);
        c.connect();
        try {
            AccountManager.getInstance(c).createAccount(Localpart.from(name), PASSWORD);
            System.out.println("registered " + name);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) throw e;
        }
        c.login();
        ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
        return c;
    }

    // ---------- pay bot ----------

    static void payBot(XMPPConnection pay, Message m) throws Exception {
        command cmd;
        try {
            cmd = command.ADAPTER.decode(decode(m.getBody()));
        } catch (Exception e) {
            return;   // not a command
        }
        String user = m.getFrom().getLocalpartOrThrow().toString();
        int code = CodeErrorMsg.CLIENT_ERR.getValue();
        float paySum = 0f;
        if (cmd.cmd == botCommand.lottery) {
            try {
                if (!funded(user, TRIAL_MESSAGE)) {
                    rpc("cv_fund", user, TRIAL, TRIAL_MESSAGE);
                    code = CodeErrorMsg.SUCCESS.getValue();
                    paySum = Float.parseFloat(TRIAL);
                } else if (!hasKey(user)) {
                    paySum = Float.parseFloat(TRIAL);   // given, never activated: the app may finish it
                }
            } catch (RpcError e) {
                code = e.code < 0 ? CodeErrorMsg.SERVER_ERR.getValue() : CodeErrorMsg.CLIENT_ERR.getValue();
            }
        }
        System.out.println("paybot: " + user + " " + cmd.cmd + " -> codeError " + code + ", paySum " + paySum);
        response r = new response.Builder().id(cmd.id).codeError(code).paySum(paySum).build();
        send(pay, m.getFrom(), response.ADAPTER.encode(r));
    }

    /** Whether the faucet already paid the account with this message (the trial, a purchase's order). */
    static boolean funded(String user, String message) throws Exception {
        for (JsonElement t : rpc("cv_history", user, "0").getAsJsonArray()) {
            JsonObject o = t.getAsJsonObject();
            if ("cv-dist".equals(o.get("account").getAsString()) && message.equals(o.get("message").getAsString()))
                return true;
        }
        return false;
    }

    static boolean hasKey(String user) throws Exception {
        try {
            rpc("cv_get_public_key", user);
            return true;
        } catch (RpcError e) {
            if (e.code == KEY_NOT_REGISTERED) return false;
            throw e;
        }
    }

    // ---------- setup bot ----------

    static void setupBot(Message m) throws Exception {
        GenericMessage g;
        try {
            g = GenericMessage.ADAPTER.decode(decode(m.getBody()));
        } catch (Exception e) {
            return;
        }
        if (g.versionProto == null || g.versionProto != VERSION || g.id == null) return;
        String user = m.getFrom().getLocalpartOrThrow().toString();
        if (g.abcRequestPK != null) requestPk(m.getFrom(), user, g);
        else if (g.abcConfirmPK != null) confirmPk(m.getFrom(), user, g);
    }

    /** abcRequestPk_bot: sender = the user's owner key, signed over login|X|Y|bot|halfX|halfY. */
    static void requestPk(Jid from, String user, GenericMessage g) throws Exception {
        abcPubKeyProto r = g.abcRequestPK;
        Abonent s = r.sender;
        if (s == null || r.receiver == null || !user.equals(s.login) || !SETUP.equals(r.receiver.login)
                || s.nonceX == null || s.nonceY == null || r.halfPubKeyXSender == null || r.halfPubKeyYSender == null) return;
        byte[] x = s.nonceX.toByteArray(), y = s.nonceY.toByteArray();
        byte[] data = concat(s.login.getBytes(StandardCharsets.UTF_8), x, y, r.receiver.login.getBytes(StandardCharsets.UTF_8),
                r.halfPubKeyXSender.toByteArray(), r.halfPubKeyYSender.toByteArray());
        if (!verify(data, r.signR, r.signS, x, y)) {
            System.out.println("setup bot: bad request signature from " + user);
            return;
        }
        PublicPrivateKeyPair kp = CryptoCore.generationPubPrivKeyNoSeen(2);
        byte[] pub = kp.getPublicKey();
        byte[] nx = Arrays.copyOfRange(pub, 1, 1 + pub[0]), ny = Arrays.copyOfRange(pub, 50, 50 + pub[49]);
        long now = System.currentTimeMillis();
        SESSIONS.values().removeIf(o -> now - o.time() > 10 * 60_000);
        SESSIONS.put(ByteString.of(nx).hex(), new Session(user, g.id, kp.getPrivateKey(), x, y, now));
        abcPubKeyProto answer = new abcPubKeyProto.Builder()
                .sender(new Abonent.Builder().login(SETUP).nonceX(ByteString.of(nx)).nonceY(ByteString.of(ny)).build())
                .receiver(new Abonent.Builder().login(user).nonceX(s.nonceX).nonceY(s.nonceY).build())
                .build();
        send(sys, from, GenericMessage.ADAPTER.encode(new GenericMessage.Builder()
                .versionProto(VERSION).id(g.id).abcResponcePK(answer).build()));
        System.out.println("setup bot: " + user + " abcRequestPK -> abcResponcePK");
    }

    /** abcConfirmPk_bot: echoes the bot nonces, signed over login|bot|nonceX|nonceY, with the command. */
    static void confirmPk(Jid from, String user, GenericMessage g) throws Exception {
        abcDHProto c = g.abcConfirmPK;
        if (c.sender == null || c.receiver == null || c.receiver.nonceX == null || c.receiver.nonceY == null
                || c.sender.login == null || c.receiver.login == null) return;
        Session ss = SESSIONS.get(c.receiver.nonceX.hex());
        if (ss == null || !ss.user().equals(user) || ss.id() != g.id
                || c.sender.nonceX == null || !Arrays.equals(ss.userX(), c.sender.nonceX.toByteArray())
                || c.sender.nonceY == null || !Arrays.equals(ss.userY(), c.sender.nonceY.toByteArray())) {
            System.out.println("setup bot: abcConfirmPK from " + user + " matches no open request");
            return;
        }
        byte[] data = concat(c.sender.login.getBytes(StandardCharsets.UTF_8), c.receiver.login.getBytes(StandardCharsets.UTF_8),
                c.receiver.nonceX.toByteArray(), c.receiver.nonceY.toByteArray());
        if (!verify(data, c.signR, c.signS, ss.userX(), ss.userY())) {
            System.out.println("setup bot: bad confirm signature from " + user);
            return;
        }
        SESSIONS.remove(c.receiver.nonceX.hex());
        int command = c.botCommand == null ? 0 : c.botCommand;
        setupMessage reply;
        if (command == GenericMessage.botCommand.GetSIPInfo.toInt()) reply = sipInfo(user, ss);
        else if (command == GenericMessage.botCommand.RechargeBalance.toInt()) reply = recharge(user, c.plansID, c.appleBase64);
        else {
            System.out.println("setup bot: " + user + " command " + command + " not served");
            return;
        }
        byte[] serverKey = CryptoCore.abcCreateServerKey(ss.priv(), ss.userX(), ss.userY());
        abcEncProto enc = new abcEncProto.Builder()
                .sender(new Abonent.Builder().login(SETUP).build())
                .receiver(new Abonent.Builder().login(user).build())
                .encryptedData(ByteString.of(container(setupMessage.ADAPTER.encode(reply), serverKey)))
                .build();
        send(sys, from, GenericMessage.ADAPTER.encode(new GenericMessage.Builder()
                .versionProto(VERSION).id(g.id).abcConfirmEnc(enc).build()));
        System.out.println("setup bot: " + user + " command " + command + " -> " + reply);
    }

    /** SIP settings for an account whose owner key is the one on the chain and has not expired. */
    static setupMessage sipInfo(String user, Session ss) throws Exception {
        try {
            rpc("cv_get_key_expiration", user, "checked");
            String chainKey = rpc("cv_get_public_key", user).getAsString();
            String ownKey = Base64.getEncoder().encodeToString(concat(last24(ss.userX()), last24(ss.userY())));
            if (!ownKey.equals(chainKey)) throw new RpcError(KEY_NOT_REGISTERED, "not the account's key");
        } catch (RpcError e) {
            System.out.println("setup bot: no SIP info for " + user + ": " + e.getMessage());
            return new setupMessage.Builder().codeError(GenericMessage.CodeErrorMsg.TRIAL_EXPIRED.toInt()).build();
        }
        byte[] pass = new byte[12];
        RANDOM.nextBytes(pass);
        return new setupMessage.Builder().globalId(ByteString.of(globalId(user))).serverIPPort(SERVER)
                .sipIPPort(SIP).sipPass(ByteString.of(pass).hex()).build();
    }

    /**
     * The plan's CVT (SubsUpdateBCKeysProcessor's price) for a purchase the subscription server
     * knows, once per order (a renewal is a new order).
     */
    static setupMessage recharge(String user, Integer plansId, String token) {
        try {
            String order = plansId == null || plansId < 1 || plansId >= PLAN_MONTHS.length ? null : purchaseOrder(user, token);
            if (order == null) throw new RpcError(0, "no such purchase");
            JsonObject pack = rpc("get_global_properties", "").getAsJsonObject().getAsJsonObject("parameters")
                    .getAsJsonObject("additional_parameters").getAsJsonArray("subscription_packs").get(plansId).getAsJsonObject();
            JsonObject rate = rpc("list_assets", "EUR", "1").getAsJsonArray().get(0).getAsJsonObject()
                    .getAsJsonObject("options").getAsJsonObject("core_exchange_rate");
            float perMonth = pack.get("price_per_month").getAsInt() / 100000.0f
                    / (rate.getAsJsonObject("base").get("amount").getAsFloat() / rate.getAsJsonObject("quote").get("amount").getAsFloat());
            int months = PLAN_MONTHS[plansId];
            float amount = Math.min(perMonth * months, 10f * months);
            if (!funded(user, "recharge " + order))
                rpc("cv_fund", user, String.format(java.util.Locale.US, "%.5f", amount), "recharge " + order);
            return new setupMessage.Builder().globalId(ByteString.of(globalId(user))).build();
        } catch (Exception e) {
            System.out.println("setup bot: no recharge for " + user + ": " + e);
            return new setupMessage.Builder().codeError(GenericMessage.CodeErrorMsg.RECHARGE_ERR.toInt()).build();
        }
    }

    /** SubscriptionAPI's getSubscriptionDetails: the current order of the user's purchase with this token, or null. */
    static String purchaseOrder(String user, String token) throws Exception {
        if (token == null || token.isEmpty()) return null;
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(SUBSCRIPTIONS + "?cvuser="
                + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&package=com%2Escimp%2Ecrypviser")).build(),
                HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) return null;
        JsonObject o = JsonParser.parseString(r.body()).getAsJsonObject();
        if (!o.has("result") || !"success".equals(o.get("result").getAsString())
                || !o.has("purchase_token") || !token.equals(o.get("purchase_token").getAsString())) return null;
        return o.getAsJsonObject("token_status").getAsJsonObject("payload").get("orderId").getAsString();
    }

    static byte[] globalId(String user) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("global id " + user).getBytes(StandardCharsets.UTF_8)), 16);
    }

    // ---------- crypto ----------

    static boolean verify(byte[] data, ByteString r, ByteString s, byte[] x, byte[] y) {
        return r != null && s != null && CryptoCore.csmpSignVerify(data, data.length, r.toByteArray(), s.toByteArray(), x, y) > 0;
    }

    /** The container crypto.decContainer opens: [pad length][IV][AES-256-CBC][HMAC-SHA256(IV|cipher)]. */
    static byte[] container(byte[] plain, byte[] serverKey) throws Exception {
        int pad = (16 - plain.length % 16) % 16;
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(serverKey, 0, 32, "AES"), new IvParameterSpec(iv));
        byte[] body = concat(iv, aes.doFinal(Arrays.copyOf(plain, plain.length + pad)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Arrays.copyOfRange(serverKey, 32, serverKey.length), "HmacSHA256"));
        return concat(new byte[]{(byte) pad}, body, mac.doFinal(body));
    }

    static byte[] last24(byte[] b) {
        return Arrays.copyOfRange(b, b.length - 24, b.length);
    }

    // ---------- transport ----------

    static void send(XMPPConnection c, Jid to, byte[] payload) throws Exception {
        c.sendStanza(new Message(to, Base64.getEncoder().encodeToString(payload)));
    }

    static byte[] decode(String body) {
        return Base64.getMimeDecoder().decode(body);
    }

    static JsonElement rpc(String method, String... params) throws Exception {
        JsonObject req = new JsonObject();
        JsonArray p = new JsonArray();
        for (String s : params) p.add(s);
        req.addProperty("jsonrpc", "2.0");
        req.addProperty("id", 1);
        req.addProperty("method", method);
        req.add("params", p);
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(BuildConfig.BLOCK_CHAIN_SERVER_RPC[0]))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(req.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
        JsonObject o = JsonParser.parseString(r.body()).getAsJsonObject();
        if (o.has("error") && !o.get("error").isJsonNull()) {
            JsonObject e = o.getAsJsonObject("error");
            throw new RpcError(e.get("code").getAsInt(), method + ": " + e.get("message").getAsString());
        }
        return o.get("result");
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : parts) out.writeBytes(b);
        return out.toByteArray();
    }
}
