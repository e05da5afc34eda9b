#!/usr/bin/env python3
"""Stand-in for the maker's servers (content, ad config, feedback), for runs on this machine.

Serves the files under data/ (the recommend and topic lists, topic images as /o/models%2F<name>,
the ad config and its images), and keeps what the app posts (feedback, stats) in posted/.
Usage: server.py [port]   (the app's R.string.server_host points at 127.0.0.1:8765)
"""
import http.server, json, os, sys, time, urllib.parse

ROOT = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(ROOT, 'data')
POSTED = os.path.join(ROOT, 'posted')


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=DATA, **kwargs)

    def translate_path(self, path):
        # /o/models%2F<name>?alt=media is a stored object; the rest are plain files
        path = urllib.parse.unquote(urllib.parse.urlsplit(path).path)
        return os.path.join(DATA, *[p for p in path.split('/') if p and p != '..'])

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        path = urllib.parse.urlsplit(self.path).path.strip('/').replace('/', '_') or 'root'
        os.makedirs(POSTED, exist_ok=True)
        with open(os.path.join(POSTED, '%s-%d' % (path, time.time_ns())), 'wb') as f:
            f.write(body)
        if path == 'jwt_token':
            reply = {'data': {'access_token': 'token-%d' % time.time_ns(), 'token_type': 'Bearer'}}
        else:
            reply = {'success': True}
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
