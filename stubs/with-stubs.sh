#!/usr/bin/env bash
# Starts the stand-ins on 127.0.0.1 (stubs/EmailApiServer.java for the verification service, and
# Debian's python3-pyftpdlib for the vendor's FTP server), runs the command given, then stops them.
# Run it from the project's root, as root (ports 80 and 21).
set -u
ftpdir=$(mktemp -d)
java stubs/EmailApiServer.java & api=$!
/usr/bin/python3 -m pyftpdlib -i 127.0.0.1 -p 21 -w -u FTP_USER -P FTP_PASSWORD -d "$ftpdir" & ftp=$!
trap 'kill $api $ftp 2>/dev/null; rm -rf "$ftpdir"' EXIT
for port in 5002 5007 80 21; do
	for i in $(seq 60); do
		(exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
		sleep 0.5
	done
done
"$@"
