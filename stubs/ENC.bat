#!/bin/bash
# Stand-in for the ENC server's ENC.bat (a host program, not rebuilt here).
# "startApp" starts in the background a plain HTTP server on localhost port 80 that answers 200 at
# /midas; "stop" ends it by the pid recorded at start.
cd "$(dirname "$0")"
case "$1" in
startApp)
	setsid python3 -c '
import http.server
class Handler(http.server.BaseHTTPRequestHandler):
	protocol_version="HTTP/1.1"
	def do_GET(self):
		self.send_response(200 if self.path.startswith("/midas") else 404)
		self.send_header("Content-Length","0")
		self.end_headers()
http.server.ThreadingHTTPServer(("127.0.0.1",80),Handler).serve_forever()' >/dev/null 2>&1 </dev/null &
	echo $! >ENC.pid;;
stop)
	[ -f ENC.pid ] && kill "$(cat ENC.pid)" && rm ENC.pid;;
esac
