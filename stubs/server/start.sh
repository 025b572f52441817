#!/usr/bin/env bash
# Starts the stand-in server (StandIn.java) in the background on 127.0.0.1:443 (needs root) and waits until
# it answers. Pid: /tmp/lonestar-standin.pid, log: /tmp/lonestar-standin.log. Stop it with stop.sh.
set -eu
cd "$(dirname "$0")/../.."
PID=/tmp/lonestar-standin.pid LOG=/tmp/lonestar-standin.log
if [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; then echo "stand-in already running (pid $(cat $PID))"; exit 0; fi
nohup java stubs/server/StandIn.java > $LOG 2>&1 &
echo $! > $PID
for i in $(seq 1 120); do
  if grep -q "StandIn listening" $LOG && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then echo "stand-in running (pid $(cat $PID), log $LOG)"; exit 0; fi
  kill -0 "$(cat $PID)" 2>/dev/null || break
  sleep 0.5
done
echo "stand-in did not start:" >&2; cat $LOG >&2; rm -f $PID; exit 1
