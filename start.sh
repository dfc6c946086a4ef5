#!/bin/bash
# Starts the app under Robolectric as the launcher does; with a game slug, as a notification tap does.
# Usage: ./start.sh [game-slug]
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false -Dgame="${1:-}"
