#!/usr/bin/env bash
# Stops the stand-in server that start.sh started.
PID=/tmp/lonestar-standin.pid
[ -f $PID ] || { echo "stand-in not running"; exit 0; }
p=$(cat $PID)
kill "$p" 2>/dev/null && while kill -0 "$p" 2>/dev/null; do sleep 0.2; done
rm -f $PID
echo "stand-in stopped"
