#!/usr/bin/env bash
# Stops the wiki stand-in that start.sh started, by its pid.
run=$(cd "$(dirname "$0")" && pwd)/run
if [ -f "$run/pid" ]; then
	kill "$(cat "$run/pid")" 2>/dev/null
	rm -f "$run/pid"
fi
exit 0
