# Stand-in for the download bridge (a yt-dlp server that cannot be had here): it serves the media files of a local library folder.
# Library: "<artist> - <title>.<ext>"; a video in two parts is "<name>.video.<ext>" + "<name>.audio.<ext>".
# Name markers: "[cookies]" needs a pushed cookie jar; "[lost]" answers 404 by job id (as after a restart), found by name.
import argparse
import difflib
import hmac
import json
import os
import re
import shutil
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlparse

BRIDGE_VERSION = "1.3.11"
YTDLP_VERSION = "2025.06.30"
YTDLP_MINIMUM = "2025.01.15"
THRESHOLD = 0.6
MEDIA = {".mp3", ".m4a", ".aac", ".opus", ".ogg", ".flac", ".wav", ".webm", ".mp4", ".m4v", ".mkv", ".mov"}
VIDEO = {".mp4", ".m4v", ".mkv", ".mov", ".webm"}

jobs = {}
lock = threading.Lock()


def vkey(v):
    return [int(p) if p.isdigit() else 0 for p in v.split(".")]


def norm(s):
    return " ".join(re.findall(r"\w+", re.sub(r"\[[^\]]*\]", " ", s.lower())))


def entries(lib):
    """{name: {"": [whole files], "video": [...], "audio": [...]}} of the library's media files."""
    found = {}
    for fn in sorted(os.listdir(lib)) if os.path.isdir(lib) else []:
        stem, ext = os.path.splitext(fn)
        if ext.lower() not in MEDIA or not os.path.isfile(os.path.join(lib, fn)):
            continue
        kind = next((k for k in ("video", "audio") if stem.lower().endswith("." + k)), "")
        name = stem[:-len(kind) - 1] if kind else stem
        found.setdefault(name, {}).setdefault(kind, []).append(os.path.join(lib, fn))
    return found


def best(lib, query):
    q, top = norm(query), (0.0, None, None)
    for name, kinds in entries(lib).items():
        score = difflib.SequenceMatcher(None, q, norm(name)).ratio()
        if score > top[0]:
            top = (score, name, kinds)
    return top if top[0] >= THRESHOLD else (top[0], None, None)


def pick(kinds, video):
    files = kinds.get("") or kinds.get("audio") or kinds.get("video")
    return sorted(files, key=lambda f: (os.path.splitext(f)[1].lower() in VIDEO) != video)[0]


def run_job(job, args):
    def update(**kw):
        with lock:
            job.update(kw)
    time.sleep(0.1)
    score, name, kinds = best(args.library, job["query"])
    if not name:
        return update(status="error", error="nothing in the library matches \"%s\"" % job["query"])
    artist, _, title = name.rpartition(" - ")
    update(title=job["title"] or title, artist=job["artist"] or artist, note="matched %s (%.2f)" % (name, score))
    if "[cookies]" in name.lower() and not os.path.isfile(os.path.join(args.workdir, "cookies.txt")):
        return update(status="error", needs_cookies=True,
                      error="Sign in to confirm you're not a bot. Use --cookies for the authentication.")
    if job["format"].startswith("video") and kinds.get("video") and kinds.get("audio"):
        files = {"video": kinds["video"][0], "audio": kinds["audio"][0]}
    else:
        files = {"file": pick(kinds, job["format"].startswith("video"))}
    for percent in (0, 25, 50, 75):
        update(status="downloading", percent=percent)
        time.sleep(0.05)
    update(status="done", percent=100, has_file=True, parts="video" in files, files=files, lost="[lost]" in name.lower(),
           audio_ext=os.path.splitext(files.get("audio") or files.get("file"))[1].lower(),
           saved_at=next(iter(files.values())) if job["keep"] == "bridge" else "")


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def serve(self, path):
        if not path or not os.path.isfile(path):
            return self.reply(404, {"error": "the file is gone"})
        name = os.path.basename(path)
        plain = name.encode("ascii", "replace").decode().replace('"', "_")
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(os.path.getsize(path)))
        self.send_header("Content-Disposition", "attachment; filename=\"%s\"; filename*=UTF-8''%s" % (plain, quote(name)))
        self.send_header("X-File-Name", quote(name))
        self.end_headers()
        with open(path, "rb") as f:
            shutil.copyfileobj(f, self.wfile)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        args, url = self.server.args, urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if args.token and not hmac.compare_digest(self.headers.get("X-Bridge-Token", ""), args.token):
            return self.reply(401, {"error": "wrong or missing token"})
        for pattern, verb, handle in ROUTES:
            m = re.search(pattern, url.path)
            if m and verb == method:
                return handle(self, args, query, *[unquote(g) for g in m.groups()])
        self.reply(404, {"error": "no such endpoint: %s %s" % (method, url.path)})

    def version(self, args, query):
        self.reply(200, {"version": BRIDGE_VERSION})

    def health(self, args, query):
        minimum = query.get("min") or YTDLP_MINIMUM
        self.reply(200, {"ok": True, "bridge_version": BRIDGE_VERSION, "yt_dlp_version": args.ytdlp_version,
                         "yt_dlp_minimum": minimum, "yt_dlp_outdated": vkey(args.ytdlp_version) < vkey(minimum),
                         "cookies": os.path.isfile(os.path.join(args.workdir, "cookies.txt"))})

    def start(self, args, query):
        req = json.loads(self.body() or "{}")
        if not str(req.get("query", "")).strip():
            return self.reply(400, {"error": "query is missing"})
        job = {"id": uuid.uuid4().hex[:12], "status": "searching", "percent": 0, "error": "", "has_file": False,
               "parts": False, "saved_at": "", "audio_ext": "", "thumbnail": "", "note": "", "needs_cookies": False,
               "query": req["query"], "title": req.get("title", ""), "artist": req.get("artist", ""),
               "format": req.get("format", "audio_original"), "keep": req.get("keep", "local")}
        with lock:
            jobs[job["id"]] = job
        self.log_message("job %s: %s", job["id"], json.dumps(req))
        threading.Thread(target=run_job, args=(job, args), daemon=True).start()
        self.reply(200, {"id": job["id"]})

    def status(self, args, query, job_id):
        with lock:
            job = dict(jobs[job_id]) if job_id in jobs else None
        if job is None:
            return self.reply(404, {"error": "no such job"})
        for k in ("files", "lost", "query", "format", "keep"):
            job.pop(k, None)
        self.reply(200, job)

    def file(self, args, query, job_id, part="file"):
        job = jobs.get(job_id, {})
        self.serve(None if job.get("lost") else job.get("files", {}).get(part))

    def by_name(self, args, query):
        name, kinds = best(args.library, query.get("name", ""))[1:]
        self.serve(pick(kinds, False) if name else None)

    def update(self, args, query):
        script = self.body()
        found = re.search(r'^BRIDGE_VERSION = "([^"]+)"', script, re.MULTILINE)
        if not found:
            return self.reply(400, {"error": "that is not a bridge script"})
        with open(os.path.join(args.workdir, "ytbridge.py"), "w", encoding="utf-8") as f:
            f.write(script)
        self.reply(200, {"message": "The bridge was updated to %s." % found.group(1)})

    def push_cookies(self, args, query):
        with open(os.path.join(args.workdir, "cookies.txt"), "w", encoding="utf-8") as f:
            f.write(self.body())
        self.reply(200, {"ok": True})

    def clear_cookies(self, args, query):
        if os.path.isfile(os.path.join(args.workdir, "cookies.txt")):
            os.remove(os.path.join(args.workdir, "cookies.txt"))
        self.reply(200, {"ok": True})


ROUTES = [
    (r"/version$", "GET", Handler.version),
    (r"/health$", "GET", Handler.health),
    (r"/jobs$", "POST", Handler.start),
    (r"/jobs/([^/]+)$", "GET", Handler.status),
    (r"/jobs/([^/]+)/file$", "GET", Handler.file),
    (r"/jobs/([^/]+)/part/(video|audio)$", "GET", Handler.file),
    (r"/file$", "GET", Handler.by_name),
    (r"/update$", "POST", Handler.update),
    (r"/cookies$", "POST", Handler.push_cookies),
    (r"/cookies$", "DELETE", Handler.clear_cookies),
]


def main():
    p = argparse.ArgumentParser(description="stand-in download bridge")
    p.add_argument("--port", type=int, default=8765)
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--workdir", default=".")
    p.add_argument("--library", help="media folder (default WORKDIR/library)")
    p.add_argument("--token", default="", help="required X-Bridge-Token (default: none)")
    p.add_argument("--ytdlp-version", default=YTDLP_VERSION, help="the yt-dlp version that health reports")
    args = p.parse_args()
    args.library = args.library or os.path.join(args.workdir, "library")
    os.makedirs(args.library, exist_ok=True)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.args = args
    print("ytbridge stand-in %s on http://%s:%d, library %s" % (BRIDGE_VERSION, args.host, args.port, args.library),
          flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
