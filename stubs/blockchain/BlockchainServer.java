/*
 * Stands in for the blockchain network the app uses: the nodes' JSON-RPC API over HTTP (read by
 * cvcore/blockchain/rpc/BlockchainRpc and called by the native blockchain-lib), the registrar
 * that creates an account at XMPP registration, and the "cv-dist" faucet that funds accounts.
 * One process, state in memory: accounts (name, id, admin public key, account key, plan, key
 * expiry, CVT balance, history), the subscription packs, the EUR rate and the chain time.
 *
 * Run: java -cp gson-2.8.6.jar stubs/blockchain/BlockchainServer.java <port>   (127.0.0.1:<port>/rpc)
 *
 * JSON-RPC 2.0, positional params. Node API (as BlockchainRpc reads it): get_account_by_name [name],
 * get_account_pk [accountId], get_global_properties [""], list_assets [lowerSymbol, limit],
 * get_dynamic_global_properties []. Client API (blockchain-lib): cv_is_account [name],
 * cv_get_public_key [name], cv_key_info [name], cv_get_balance [name], cv_history [name, skipOldest],
 * cv_get_key_expiration [name, "checked"|""], and, signed by the account's admin key (last param:
 * hex DER ECDSA-SHA256 over method + "\n" + the other params joined by "\n"): cv_valid_key [name, sig],
 * cv_transfer [from, to, amount, message, sig], cv_subscribe [name, key, planId, amount, asset, sig],
 * cv_set_public_key [name, key, amount, asset, sig]. Registrar and faucet (XMPP auth module, pay bot,
 * tests): cv_register_account [name, adminPublicKey], cv_fund [name, amount, message],
 * cv_advance_time [seconds]. Errors carry BCConstants.BlockchainError codes.
 */
import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.spec.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class BlockchainServer {
    static final int INVALID_PARAM = 3, NOT_REGISTERED = 5, KEY_NOT_REGISTERED = 6, VERIFICATION_FAILURE = 7,
            TRANSFER_ERROR = 10, KEY_EXPIRED = 11, PRIVATE_KEY_NOT_VALID = 12;
    static final long UNIT = 100000;                     // 5 decimals, for CVT and prices
    static final long[] PACK_PRICE = {0, 500000, 450000, 400000, 350000};   // EUR per month, by plan index
    static final int[] PACK_MONTHS = {0, 1, 3, 6, 12};  // plan index 0 premium, 1..4 = planId 2..5
    static final String EUR_BASE = "1", CVT_QUOTE = "2";  // 1 EUR for 2 CVT
    static final String NO_KEY = "1970-01-01T00:00:00";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class Acc {
        String name, id, adminPub, key = "";
        int plan = -1, keyBlock = -1;
        long balance, expires, keyTime;
        final List<JsonObject> history = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code; final String data;
        Fail(int code, String msg, String data) { super(msg); this.code = code; this.data = data; }
        Fail(int code, String msg) { this(code, msg, null); }
    }

    static final Map<String, Acc> accounts = new LinkedHashMap<>();
    static long clockOffset;
    static int block = 1;

    public static void main(String[] args) throws Exception {
        Acc dist = open("cv-dist", null);
        dist.balance = 1_000_000 * UNIT;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            byte[] out = handle(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.out.println("blockchain server on 127.0.0.1:" + server.getAddress().getPort() + "/rpc");
    }

    static String handle(String body) {
        JsonObject resp = new JsonObject();
        resp.addProperty("jsonrpc", "2.0");
        try {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            resp.add("id", req.get("id"));
            JsonArray p = req.has("params") && req.get("params").isJsonArray() ? req.getAsJsonArray("params") : new JsonArray();
            resp.add("result", call(req.get("method").getAsString(), p));
        } catch (Fail f) {
            resp.add("error", error(f.code, f.getMessage(), f.data));
        } catch (RuntimeException e) {
            resp.add("error", error(-32600, "bad request: " + e, null));
        }
        return resp.toString();
    }

    static JsonObject error(int code, String msg, String data) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", msg);
        if (data != null) e.addProperty("data", data);
        return e;
    }

    static JsonElement call(String m, JsonArray p) {
        switch (m) {
            case "get_account_by_name": {
                Acc a = accounts.get(str(p, 0));
                if (a == null) return JsonNull.INSTANCE;
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id);
                o.addProperty("name", a.name);
                o.addProperty("memo_key", a.adminPub);
                return o;
            }
            case "get_account_pk": {
                Acc a = accounts.values().stream().filter(x -> x.id.equals(str(p, 0))).findFirst().orElse(null);
                if (a == null) return JsonNull.INSTANCE;
                JsonObject o = new JsonObject();
                o.addProperty("account", a.id);
                o.addProperty("public_key", a.key);
                o.addProperty("expiration", time(a.expires));
                if (a.plan > 0) o.addProperty("subscription_pack_id", a.plan);
                return o;
            }
            case "get_global_properties": {
                JsonArray packs = new JsonArray();
                for (int i = 0; i < PACK_PRICE.length; i++) {
                    JsonObject pack = new JsonObject();
                    pack.addProperty("id", i);
                    pack.addProperty("months", PACK_MONTHS[i]);
                    pack.addProperty("price_per_month", PACK_PRICE[i]);
                    packs.add(pack);
                }
                JsonObject add = new JsonObject(), params = new JsonObject(), o = new JsonObject();
                add.add("subscription_packs", packs);
                params.add("additional_parameters", add);
                o.add("parameters", params);
                return o;
            }
            case "list_assets": {
                JsonArray r = new JsonArray();
                String lower = str(p, 0);
                int limit = p.size() > 1 ? p.get(1).getAsInt() : 100;
                for (String sym : new String[]{"CVT", "EUR"})
                    if (sym.compareTo(lower) >= 0 && r.size() < limit) r.add(asset(sym));
                return r;
            }
            case "get_dynamic_global_properties": {
                JsonObject o = new JsonObject();
                o.addProperty("head_block_number", block);
                o.addProperty("time", time(now()));
                return o;
            }
            case "cv_register_account": {
                String name = str(p, 0), pub = str(p, 1);
                if (!name.matches("[a-z][a-z0-9.-]{1,62}") || accounts.containsKey(name)) throw new Fail(INVALID_PARAM, "name invalid or taken");
                publicKey(pub);
                Acc a = open(name, pub);
                history(a, 0, "cv-registrar", "account created");
                return new JsonPrimitive(a.id);
            }
            case "cv_fund": {
                move(accounts.get("cv-dist"), acc(p, 0), units(str(p, 1)), str(p, 2));
                return new JsonPrimitive(block);
            }
            case "cv_advance_time":
                clockOffset += p.get(0).getAsLong();
                return new JsonPrimitive(time(now()));
            case "cv_is_account":
                acc(p, 0);
                return new JsonPrimitive(true);
            case "cv_get_public_key": {
                Acc a = acc(p, 0);
                if (a.key.isEmpty()) throw new Fail(KEY_NOT_REGISTERED, "no account key");
                return new JsonPrimitive(a.key.substring(0, Math.min(64, a.key.length())));
            }
            case "cv_key_info": {
                Acc a = acc(p, 0);
                if (a.key.isEmpty()) throw new Fail(KEY_NOT_REGISTERED, "no account key");
                JsonObject o = new JsonObject();
                o.addProperty("block", a.keyBlock);
                o.addProperty("trx", 0);
                o.addProperty("witness", "cv-witness");
                o.addProperty("timestamp", time(a.keyTime));
                return o;
            }
            case "cv_get_balance":
                return new JsonPrimitive(amount(acc(p, 0).balance));
            case "cv_history": {
                Acc a = acc(p, 0);
                JsonArray r = new JsonArray();
                for (int i = a.history.size() - 1; i >= Math.max(0, p.get(1).getAsInt()); i--) r.add(a.history.get(i));
                return r;
            }
            case "cv_get_key_expiration": {
                Acc a = acc(p, 0);
                if (a.key.isEmpty()) throw new Fail(KEY_NOT_REGISTERED, "no account key", NO_KEY);
                if ("checked".equals(str(p, 1)) && a.expires <= now()) throw new Fail(KEY_EXPIRED, "key expired", time(a.expires));
                return new JsonPrimitive(time(a.expires));
            }
            case "cv_valid_key":
                verify(acc(p, 0), m, p);
                return new JsonPrimitive(true);
            case "cv_transfer": {
                Acc from = acc(p, 0), to = acc(p, 1);
                verify(from, m, p);
                move(from, to, units(str(p, 2)), str(p, 3));
                return new JsonPrimitive(block);
            }
            case "cv_subscribe": {
                Acc a = acc(p, 0);
                verify(a, m, p);
                int plan = Integer.parseInt(str(p, 2));
                pay(a, str(p, 1), units(str(p, 3)), "monthly subscription");
                if (plan > 0) a.plan = plan;
                int months = plan >= 2 && plan <= 5 ? PACK_MONTHS[plan - 1] : 1;
                a.expires = Math.max(now(), a.expires) + months * 30L * 86400;
                return new JsonPrimitive(time(a.expires));
            }
            case "cv_set_public_key": {
                Acc a = acc(p, 0);
                verify(a, m, p);
                pay(a, str(p, 1), units(str(p, 2)), "account key update");
                return new JsonPrimitive(block);
            }
            default:
                throw new Fail(-32601, "no method " + m);
        }
    }

    static Acc open(String name, String pub) {
        Acc a = new Acc();
        a.name = name;
        a.adminPub = pub;
        a.id = "1.2." + (100 + accounts.size());
        accounts.put(name, a);
        return a;
    }

    static Acc acc(JsonArray p, int i) {
        Acc a = accounts.get(str(p, i));
        if (a == null) throw new Fail(NOT_REGISTERED, "unknown account " + str(p, i));
        return a;
    }

    static String str(JsonArray p, int i) {
        if (i >= p.size() || p.get(i).isJsonNull()) throw new Fail(INVALID_PARAM, "missing param " + i);
        return p.get(i).getAsString();
    }

    static void move(Acc from, Acc to, long units, String message) {
        if (from.balance < units) throw new Fail(TRANSFER_ERROR, "balance too low");
        from.balance -= units;
        to.balance += units;
        block++;
        history(from, -units, to.name, message);
        history(to, units, from.name, message);
    }

    static void pay(Acc a, String key, long units, String label) {
        if (key.length() < 64) throw new Fail(INVALID_PARAM, "bad account key");
        if (a.balance < units) throw new Fail(TRANSFER_ERROR, "balance too low");
        a.balance -= units;
        a.key = key;
        a.keyBlock = ++block;
        a.keyTime = now();
        history(a, -units, label, "");
    }

    static void history(Acc a, long units, String account, String message) {
        JsonObject t = new JsonObject();
        t.addProperty("block", block);
        t.addProperty("amount", amount(units));
        t.addProperty("account", account);
        t.addProperty("asset_id", "1.3.0");
        t.addProperty("timestamp", time(now()));
        t.addProperty("message", message);
        a.history.add(t);
    }

    static JsonObject asset(String sym) {
        JsonObject o = new JsonObject(), opt = new JsonObject(), rate = new JsonObject(), base = new JsonObject(), quote = new JsonObject();
        boolean eur = sym.equals("EUR");
        base.addProperty("amount", eur ? EUR_BASE : "1");
        base.addProperty("asset_id", eur ? "1.3.1" : "1.3.0");
        quote.addProperty("amount", eur ? CVT_QUOTE : "1");
        quote.addProperty("asset_id", "1.3.0");
        rate.add("base", base);
        rate.add("quote", quote);
        opt.add("core_exchange_rate", rate);
        o.addProperty("id", eur ? "1.3.1" : "1.3.0");
        o.addProperty("symbol", sym);
        o.addProperty("precision", 5);
        o.add("options", opt);
        return o;
    }

    static long units(String s) {
        try {
            long u = new BigDecimal(s.trim()).movePointRight(5).setScale(0, RoundingMode.DOWN).longValueExact();
            if (u > 0) return u;
        } catch (ArithmeticException | NumberFormatException e) { /* falls through */ }
        throw new Fail(INVALID_PARAM, "bad amount " + s);
    }

    static String amount(long u) {
        return (u < 0 ? "-" : "") + Math.abs(u) / UNIT + "." + String.format("%05d", Math.abs(u) % UNIT);
    }

    static long now() { return System.currentTimeMillis() / 1000 + clockOffset; }

    static String time(long sec) { return TIME.format(LocalDateTime.ofEpochSecond(sec, 0, ZoneOffset.UTC)); }

    /** The last param is the signature of the method and the other params by the account's admin key. */
    static void verify(Acc a, String method, JsonArray p) {
        StringBuilder text = new StringBuilder(method);
        for (int i = 0; i < p.size() - 1; i++) text.append('\n').append(str(p, i));
        byte[] sig;
        try {
            sig = new BigInteger("1" + str(p, p.size() - 1), 16).toByteArray();
            sig = Arrays.copyOfRange(sig, 1, sig.length);
        } catch (NumberFormatException e) {
            throw new Fail(PRIVATE_KEY_NOT_VALID, "bad signature");
        }
        try {
            Signature v = Signature.getInstance("SHA256withECDSA");
            v.initVerify(publicKey(a.adminPub));
            v.update(text.toString().getBytes(StandardCharsets.UTF_8));
            if (v.verify(sig)) return;
        } catch (GeneralSecurityException | Fail e) { /* not this account's key */ }
        throw new Fail(VERIFICATION_FAILURE, "not signed by the account's key");
    }

    /** "CVT" + Base58(compressed prime256v1 point | first 4 bytes of its SHA-256). */
    static PublicKey publicKey(String pub) {
        try {
            byte[] raw = base58(pub.substring(3), 37), pt = Arrays.copyOf(raw, 33);
            byte[] h = MessageDigest.getInstance("SHA-256").digest(pt);
            if (!pub.startsWith("CVT") || !Arrays.equals(Arrays.copyOf(h, 4), Arrays.copyOfRange(raw, 33, 37)) || (pt[0] & ~1) != 2)
                throw new Fail(INVALID_PARAM, "bad public key");
            AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
            ap.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec spec = ap.getParameterSpec(ECParameterSpec.class);
            BigInteger q = ((ECFieldFp) spec.getCurve().getField()).getP(), x = new BigInteger(1, Arrays.copyOfRange(pt, 1, 33));
            BigInteger y = x.pow(3).add(spec.getCurve().getA().multiply(x)).add(spec.getCurve().getB()).mod(q)
                    .modPow(q.add(BigInteger.ONE).shiftRight(2), q);
            if (y.testBit(0) != (pt[0] == 3)) y = q.subtract(y);
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), spec));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw e instanceof Fail ? (Fail) e : new Fail(INVALID_PARAM, "bad public key");
        }
    }

    static byte[] base58(String s, int len) {
        BigInteger v = BigInteger.ZERO;
        for (char c : s.toCharArray()) {
            int d = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".indexOf(c);
            if (d < 0) throw new Fail(INVALID_PARAM, "bad base58");
            v = v.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(d));
        }
        byte[] b = v.toByteArray(), out = new byte[len];
        int n = Math.min(b.length, len);
        if (b.length > len + 1 || (b.length == len + 1 && b[0] != 0)) throw new Fail(INVALID_PARAM, "bad length");
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }
}
