#!/usr/bin/env bash
# Stand-in databases for CI and local runs (not the real servers): installs MariaDB when it is missing,
# starts it when it is not running, then loads every stubs/db/*.sql (eclient.sql: nased for EclientSearcher,
# nces.sql: ecd for the SoftBox stand-in). Run as root or with sudo available.
set -euo pipefail
cd "$(dirname "$0")"
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO=sudo
if ! command -v mysqld >/dev/null && [ ! -x /usr/sbin/mysqld ]; then
	$SUDO env DEBIAN_FRONTEND=noninteractive apt-get update -q
	$SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	nohup $SUDO mysqld_safe >/dev/null 2>&1 &
	for _ in $(seq 60); do
		mysqladmin ping >/dev/null 2>&1 && break
		sleep 1
	done
	mysqladmin ping >/dev/null 2>&1 || { echo "MariaDB did not start" >&2; exit 1; }
fi
for f in *.sql; do
	echo "loading $f"
	$SUDO mysql < "$f"
done
