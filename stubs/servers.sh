#!/usr/bin/env bash
# Starts and stops the local servers that stand in for the service's hosts (shared/GUIDE.md §4),
# all on 127.0.0.1: the blockchain server (stubs/blockchain), prosody as the XMPP server
# (stubs/prosody), the HTTPS services (stubs/https) and, once the app is built, the bots
# (stubs/bots). Also provides /system/bin/ping (CheckForInternet) from the machine's ping.
#   stubs/servers.sh start    start what is not running yet, wait until each answers
#   stubs/servers.sh stop     stop what this script started (by the pids in the run folder)
#   stubs/servers.sh status   show what runs
#   stubs/servers.sh flags    print the JVM flags a test or the start passes to reach these servers
#     (host names from stubs/hosts, trust in the local CA, the blockchain URL, the ping target; and
#     Smack resolving host names through the JVM, i.e. smack-resolver-javax instead of MiniDNS)
# Run folder (pid files, logs, uploaded files): $SECURITY_RUN, default /tmp/security-servers.
# Needs root (ports 443; prosody runs as root with its data in memory), java 17, prosody, ping.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
export SECURITY_RUN=${SECURITY_RUN:-/tmp/security-servers}
export SECURITY_STUBS=$ROOT/stubs
BUILDCONFIG=src/main/java/com/mimero/crypviser/cvcore/BuildConfig.java
export SECURITY_XMPP_DOMAIN=$(sed -n 's/.*String XMPP_Domain = "\([^"]*\)".*/\1/p' $BUILDCONFIG)
export SECURITY_XMPP_PORT=$(sed -n 's/.*int XMPP_Port = \([0-9]*\).*/\1/p' $BUILDCONFIG)
BLOCKCHAIN_PORT=31010
export SECURITY_BLOCKCHAIN_RPC=http://127.0.0.1:$BLOCKCHAIN_PORT/rpc

flags() {
  echo "-Djdk.net.hosts.file=$ROOT/stubs/hosts -Djavax.net.ssl.trustStore=$ROOT/stubs/ca/truststore.jks" \
       "-Dsecurity.blockchain.rpc=$SECURITY_BLOCKCHAIN_RPC -Dsecurity.blockchain.ws=ws://127.0.0.1:$BLOCKCHAIN_PORT" \
       "-Dsecurity.blockchain.reg=ws://127.0.0.1:$BLOCKCHAIN_PORT -Dsecurity.ping.host=127.0.0.1" \
       "-Dsmack.disabledClasses=org.jivesoftware.smack.util.dns.minidns.MiniDnsResolver"
}

app_classpath() {
  [ -f app/target/classpath.txt ] && echo "$(cat app/target/classpath.txt):app/target/classes"
}

gson() {
  local jar
  jar=$( (app_classpath || true) | tr ':' '\n' | grep -m1 '/gson-[0-9.]*\.jar$' || true)
  echo "${jar:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.6/gson-2.8.6.jar}"
}

alive() { [ -f "$SECURITY_RUN/$1.pid" ] && kill -0 "$(cat "$SECURITY_RUN/$1.pid")" 2>/dev/null; }

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# launch NAME READY COMMAND...: READY is a list of ports, or "log:TEXT" to wait for in the log.
launch() {
  local name=$1 ready=$2; shift 2
  if alive "$name"; then echo "$name: already running (pid $(cat "$SECURITY_RUN/$name.pid"))"; return; fi
  setsid "$@" >"$SECURITY_RUN/$name.log" 2>&1 </dev/null &
  echo $! >"$SECURITY_RUN/$name.pid"
  local t
  for t in $(seq 1 240); do
    if ! alive "$name"; then
      echo "$name: exited, see $SECURITY_RUN/$name.log" >&2; tail -20 "$SECURITY_RUN/$name.log" >&2; return 1
    fi
    if [[ $ready == log:* ]]; then grep -q "${ready#log:}" "$SECURITY_RUN/$name.log" && break
    else local p ok=1; for p in $ready; do answers "$p" || ok=0; done; [ $ok = 1 ] && break; fi
    sleep 0.5
  done
  [ "$t" -lt 240 ] || { echo "$name: no answer after 120 s, see $SECURITY_RUN/$name.log" >&2; return 1; }
  echo "$name: started (pid $(cat "$SECURITY_RUN/$name.pid"))"
}

start() {
  mkdir -p "$SECURITY_RUN/prosody"
  if [ ! -e /system/bin/ping ]; then
    mkdir -p /system/bin && ln -s "$(command -v ping)" /system/bin/ping
  fi
  launch blockchain "$BLOCKCHAIN_PORT" java -cp "$(gson)" stubs/blockchain/BlockchainServer.java "$BLOCKCHAIN_PORT"
  launch prosody "$SECURITY_XMPP_PORT" prosody -F --config "$ROOT/stubs/prosody/prosody.cfg.lua"
  launch https "443 8444 1443" java -cp "$(gson)" -Dhttps.run="$SECURITY_RUN" -Dhttps.ca=stubs/ca \
    -Dhttps.xmpp=127.0.0.1:"$SECURITY_XMPP_PORT" -Dhttps.blockchain=127.0.0.1:"$BLOCKCHAIN_PORT" stubs/https/HttpsServer.java
  if [ -f stubs/bots/Bots.java ] && app_classpath >/dev/null; then
    # shellcheck disable=SC2046
    launch bots "log:bots ready" java -cp "$(app_classpath)" -Djava.library.path=app/target/native $(flags) stubs/bots/Bots.java
  else
    echo "bots: not started (app not built: app/target/classpath.txt missing)"
  fi
}

stop() {
  local name t
  for name in bots https prosody blockchain; do
    if alive "$name"; then
      kill "$(cat "$SECURITY_RUN/$name.pid")"
      for t in $(seq 1 20); do alive "$name" || break; sleep 0.5; done
      alive "$name" && kill -9 "$(cat "$SECURITY_RUN/$name.pid")"
      echo "$name: stopped"
    fi
    rm -f "$SECURITY_RUN/$name.pid"
  done
}

status() {
  local name rc=0
  for name in blockchain prosody https bots; do
    if alive "$name"; then echo "$name: running (pid $(cat "$SECURITY_RUN/$name.pid"))"; else echo "$name: stopped"; rc=3; fi
  done
  return $rc
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  status) status ;;
  flags) flags ;;
  *) echo "usage: $0 start|stop|status|flags" >&2; exit 2 ;;
esac
