#!/usr/bin/env python3
"""Stub backend: a small working replacement, on this machine, for the web backend that the app
talks to (https://backend.example and https://server.example, both under /ic/pasebaya-android/).

It keeps officers, reports and their response rows in memory, loaded from stubs/seed.json or from
the seed file named on the command line, and computes every reply from that state. It listens on
127.0.0.1:443 with the certificate in stubs/tls/ (stubs/run makes it); stubs/hosts points the two
names at it for the JVM. Only the pages that the app calls are served.
"""
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = '/ic/pasebaya-android/'

with open(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'seed.json')) as f:
    seed = json.load(f)
officers = {o['email']: o for o in seed['officers']}
reports = {r['id_km']: r for r in (dict(zip(seed['report_fields'], row)) for row in seed['reports'])}
# Response rows: {id_km, email, isi, waktu} and, for the taker's one update, estimasi.
responses = seed['tanggapan']
lock = threading.Lock()


def number(text):
    try:
        return int(text)
    except (TypeError, ValueError):
        return None


def rows_of(id_km):
    return [t for t in responses if t['id_km'] == id_km]


def taker(id_km):
    return next((t['email'] for t in rows_of(id_km) if t['isi'] == 'Ambil'), None)


def update_by(id_km, email):
    return next((t for t in rows_of(id_km) if t['email'] == email and t.get('estimasi')), None)


def set_status(id_km, old, new):
    report = reports.get(id_km)
    if report is None or report['status'] != old:
        return 'failed'
    report['status'] = new
    return 'success'


def reply(page, form):
    """The reply to one page: a str is sent as text, anything else as JSON."""
    id_km = number(form.get('txtIdKomplainMasalahT'))
    email = form.get('txtUsersT')
    if page == 'login.php':
        officer = officers.get(form.get('txtEmail'))
        return 'success' if officer and officer['password'] == form.get('txtPassword') else 'failed'
    if page == 'listmerah_semua.php':
        return [r for r in reports.values() if r['status'] == 'baru']
    if page == 'listkuning_semua.php':
        return [r for r in reports.values() if r['status'] == 'proses']
    if page == 'listhijau_saya.php':
        return [r for r in reports.values() if r['status'] == 'selesai'
                and any(t['email'] == form.get('email') for t in rows_of(r['id_km']))]
    if page == 'update_masalah.php':
        return set_status(number(form.get('txtIdKm')), 'baru', 'proses')
    if page == 'update_masalah_selesai.php':
        return set_status(number(form.get('txtIdKm')), 'proses', 'selesai')
    if page in ('insert_ambil.php', 'insert_ikut.php', 'insert_selesai.php', 'insert_update.php'):
        if id_km not in reports or email not in officers:
            return 'failed'
        row = {'id_km': id_km, 'email': email, 'isi': form.get('txtIsi', ''), 'waktu': time.strftime('%Y-%m-%d %H:%M:%S')}
        if form.get('txtWaktuTanggapan'):
            row['estimasi'] = form['txtWaktuTanggapan']
        responses.append(row)
        return 'success'
    if page == 'cek_ikut.php':
        return 'success' if any(t['email'] == email and t['isi'] in ('Ambil', 'Ikut') for t in rows_of(id_km)) else 'failed'
    if page == 'cek_khusus_ambil.php':
        return 'success' if email and taker(id_km) == email else 'failed'
    if page == 'cek_khusus_update.php':
        return 'success' if update_by(id_km, email) else 'failed'
    if page == 'cek_selesai2.php':
        report = reports.get(id_km)
        return 'success' if report and report['status'] == 'proses' and email and taker(id_km) == email else 'failed'
    if page == 'listtanggapanproses.php':
        return [{'name': officers[t['email']]['name'], 'keterangan': t['isi'], 'waktu_tanggapan': t['waktu']}
                for t in rows_of(number(form.get('txtIdMasalah')))]
    if page == 'waktu_tanggapan.php':
        id_km = number(form.get('satu'))
        update = update_by(id_km, taker(id_km))
        return {'result': [{'waktu_tanggapan': update['estimasi'] if update else None,
                            'name': officers[update['email']]['name'] if update else None}]}
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        url = urlsplit(self.path)
        form = dict(parse_qsl(url.query))
        form.update(parse_qsl(body))
        page = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else None
        if page and page.startswith('foto/') and '/' not in page[5:]:
            path = os.path.join(HERE, page[5:])
            if os.path.isfile(path):
                with open(path, 'rb') as f:
                    return self.send(200, 'image/png', f.read())
        with lock:
            result = reply(page, form) if page else None
        if result is None:
            return self.send(404, 'text/plain', b'not found')
        if isinstance(result, str):
            return self.send(200, 'text/plain', result.encode())
        return self.send(200, 'application/json', json.dumps(result).encode())

    def send(self, code, kind, data):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer('')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())


class Server(ThreadingHTTPServer):
    """Does the TLS handshake per connection, so a bare port probe does not stall the server."""
    daemon_threads = True

    def finish_request(self, request, client_address):
        request.settimeout(30)
        try:
            request = context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError):
            return
        self.RequestHandlerClass(request, client_address, self)


context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(HERE, 'tls', 'cert.pem'), os.path.join(HERE, 'tls', 'key.pem'))
Server(('127.0.0.1', 443), Handler).serve_forever()
