# A stand-in for the vendor's server that cannot be had here: a local server that answers the
# app's service API from its own data files (data/), standard library only, state in memory.
"""Local server for the Cloud Reader app.

Start from the repo root:  python3 stubs/server/server.py [--port 18080]
Prints "listening on http://127.0.0.1:PORT/" when ready. A restart gives a fresh state.

Service paths follow src/main/java/com/rentalio/services/constants/ServiceConstants.java:
every reply is HTTP 200 + JSON with "responseCode" (200 = success); a failure carries
"responseMsg" and "invalidFields" with exactly one {"field": code}. Codes used:
101 bad sign-in, 102 user exists, 103 token unknown/expired, 104 unknown e-mail,
105 wrong old password, 106 bad access code, 107 book not the user's, 108 token cannot be
refreshed, 109 not allowed for the role, 400 bad request, 404 unknown path,
800 (field deviceID) device limit, 911 licence already held.
Test control (not part of the app's API): POST /test/expireTokens[?userName=], POST /test/cutDownload?bookID=
(the book's next package download stops halfway),
GET /test/pageTracking?userName=&bookID=, GET /test/state?userName=[&bookID=], POST /test/reset,
POST /test/user?userName=[&books=101,102][&oldBookshelf=true|false] (the user's books; which shelf
their settings ask for).
Also served: /weblogin (sign-in form; its POST redirects to /weblogin/result?status=&token=&userid=
&bookshelfversion=), /files/books/<id>/{book.zip|book.tar|thumb.png|preview.zip}, /files/logo.png,
/files/profile/<userID>.png, /media/<key>/<name> (secure/Vimeo/asset URLs it handed out), /pages/*.html.
Book packages are built at start from data/books/<id>/ into a temporary folder removed at exit.
"""
import argparse
import atexit
import base64
import copy
import io
import json
import math
import mimetypes
import os
import re
import secrets
import shutil
import signal
import sqlite3
import struct
import sys
import tarfile
import tempfile
import threading
import time
import wave
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit, urlencode

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
FORMATS = {"ANDROID", "DEFAULT", "EPUB", "FIXED_EPUB_IMAGE", "VIDEO"}
EPOCH = "1970-01-01 00:00:00"


def load_json(*parts):
    with open(os.path.join(DATA, *parts), encoding="utf-8") as f:
        return json.load(f)


def now_ts():
    return time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime())


def norm_ts(raw):
    """A sync timestamp as 'YYYY-MM-DD HH:MM:SS'; it may arrive escaped once more than usual."""
    s = raw or ""
    for _ in range(3):
        d = unquote_plus(s)
        if d == s:
            break
        s = d
    s = s.strip().replace("T", " ")[:19]
    return s if re.match(r"^\d{4}-\d\d-\d\d \d\d:\d\d:\d\d$", s) else EPOCH


# ---------------------------------------------------------------- tiny media, made at build time

def png(w, h, color, band=None):
    """Solid PNG, optionally with a darker top band (page images)."""
    rows = b""
    for y in range(h):
        c = band if band and y < h // 5 else color
        rows += b"\x00" + bytes(c) * w
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def wav(seconds, hz, rate=8000):
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * hz * i / rate))
                            for i in range(int(seconds * rate))))
    return buf.getvalue()


def jpeg_gray16():
    """Baseline JPEG, 16x16 mid-grey: every 8x8 block has DC diff 0 and EOB only."""
    seg = lambda m, d: b"\xff" + m + struct.pack(">H", len(d) + 2) + d
    one_code = b"\x01" + b"\x00" * 15 + b"\x00"          # one Huffman code of length 1 -> symbol 0
    return (b"\xff\xd8" + seg(b"\xdb", b"\x00" + b"\x01" * 64)
            + seg(b"\xc0", struct.pack(">BHHB", 8, 16, 16, 1) + b"\x01\x11\x00")
            + seg(b"\xc4", b"\x00" + one_code + b"\x10" + one_code)
            + seg(b"\xda", b"\x01\x01\x00\x00\x3f\x00") + b"\x00" + b"\xff\xd9")


def mp4():
    """An ISO MP4 with one video track of one 16x16 JPEG frame (object type 0x6C), 1 second."""
    frame = jpeg_gray16()
    box = lambda t, d: struct.pack(">I", 8 + len(d)) + t + d
    full = lambda t, v, f, d: box(t, struct.pack(">I", (v << 24) | f) + d)
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    desc = lambda tag, d: bytes([tag, len(d)]) + d
    esds = full(b"esds", 0, 0, desc(3, struct.pack(">HB", 1, 0) + desc(
        4, struct.pack(">BB", 0x6C, 0x11) + b"\x00\x10\x00" + struct.pack(">II", 200000, 200000))
        + desc(6, b"\x02")))
    mp4v = box(b"mp4v", b"\x00" * 6 + struct.pack(">H", 1) + b"\x00" * 16 + struct.pack(">HH", 16, 16)
               + struct.pack(">IIIH", 0x480000, 0x480000, 0, 1) + b"\x00" * 32
               + struct.pack(">Hh", 0x18, -1) + esds)
    ftyp = box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isommp41")
    mdat_head = struct.pack(">I", 8 + len(frame)) + b"mdat"
    offset = len(ftyp) + len(mdat_head)
    stbl = box(b"stbl", full(b"stsd", 0, 0, struct.pack(">I", 1) + mp4v)
               + full(b"stts", 0, 0, struct.pack(">III", 1, 1, 1000))
               + full(b"stsc", 0, 0, struct.pack(">IIII", 1, 1, 1, 1))
               + full(b"stsz", 0, 0, struct.pack(">III", 0, 1, len(frame)))
               + full(b"stco", 0, 0, struct.pack(">II", 1, offset)))
    minf = box(b"minf", full(b"vmhd", 0, 1, b"\x00" * 8)
               + box(b"dinf", full(b"dref", 0, 0, struct.pack(">I", 1) + full(b"url ", 0, 1, b""))) + stbl)
    mdia = box(b"mdia", full(b"mdhd", 0, 0, struct.pack(">IIIIHH", 0, 0, 1000, 1000, 0x55C4, 0))
               + full(b"hdlr", 0, 0, b"\x00" * 4 + b"vide" + b"\x00" * 12 + b"Video\x00") + minf)
    tkhd = full(b"tkhd", 0, 3, struct.pack(">IIIII", 0, 0, 1, 0, 1000) + b"\x00" * 8
                + struct.pack(">hhhH", 0, 0, 0, 0) + matrix + struct.pack(">II", 16 << 16, 16 << 16))
    mvhd = full(b"mvhd", 0, 0, struct.pack(">IIII", 0, 0, 1000, 1000) + struct.pack(">IH", 0x10000, 0x100)
                + b"\x00" * 10 + matrix + b"\x00" * 24 + struct.pack(">I", 2))
    return ftyp + mdat_head + frame + box(b"moov", mvhd + box(b"trak", tkhd + mdia))


def pdf(pages):
    """A PDF with one page (600x800, Helvetica) per list of text lines."""
    esc = lambda s: s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    n = len(pages)
    objs = ["<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join("%d 0 R" % (4 + 2 * i) for i in range(n)), n),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    for i, lines in enumerate(pages):
        text = "BT /F1 16 Tf 50 740 Td 22 TL " + " ".join("(%s) '" % esc(l) for l in lines) + " ET"
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] /Resources << /Font << /F1 3 0 R >> >>"
                    " /Contents %d 0 R >>" % (5 + 2 * i))
        objs.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text))
    out, offsets = b"%PDF-1.4\n", []
    for i, o in enumerate(objs):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i + 1, o)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode()
    out += "".join("%010d 00000 n \n" % o for o in offsets).encode()
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()
    return out


def make_media(spec):
    k = spec["kind"]
    if k == "png":
        return png(spec["w"], spec["h"], spec["color"])
    if k == "wav":
        return wav(spec["seconds"], spec["hz"])
    if k == "mp4":
        return mp4()
    if k == "pdf":
        return pdf([spec["lines"]])
    raise ValueError("unknown media kind " + k)


def ebook_xml(kind):
    return '<?xml version="1.0" encoding="UTF-8"?>\n<ebook>\n  <type>%s</type>\n</ebook>\n' % kind


# ---------------------------------------------------------------- book packages

def word_boxes(text, page_id):
    """Lay the page text out on a 600x800 page: (para, line, lineY, lineH, word, x, w, text, page)."""
    out, x, line, y = [], 50.0, 1, 120.0
    for i, word in enumerate(text.split()):
        w = 9.0 * len(word)
        if x + w > 550:
            x, line, y = 50.0, line + 1, y + 24
        out.append((1, line, y, 18.0, i + 1, x, w, word, page_id))
        x += w + 8
    return out


def content_db(book, path, base):
    db = sqlite3.connect(path)
    db.executescript("""
      CREATE TABLE android_metadata (locale TEXT);
      INSERT INTO android_metadata VALUES ('en_US');
      CREATE TABLE Book (bookID INTEGER PRIMARY KEY, ISBN TEXT, title TEXT, publisher TEXT, language TEXT,
                         version TEXT, pageCount INTEGER, description TEXT, author TEXT, type TEXT);
      CREATE TABLE Chapter (chapterID INTEGER PRIMARY KEY, title TEXT, access_id TEXT);
      CREATE TABLE Page (pageID INTEGER PRIMARY KEY, displayNum TEXT, chapterID INTEGER,
                         pageImage TEXT, thumbImage TEXT, width INTEGER, height INTEGER);
      CREATE TABLE ToC (tocID INTEGER PRIMARY KEY, title TEXT, type TEXT, pageID INTEGER, parentId INTEGER);
      CREATE TABLE Link (linkID INTEGER PRIMARY KEY, pageID INTEGER, folioNumber TEXT, type TEXT, x TEXT, y TEXT,
                         box TEXT, alpha TEXT, url TEXT, groupName TEXT, properties TEXT, layer TEXT,
                         iconURL TEXT, tooltip TEXT, sequence INTEGER, audioLength TEXT, width TEXT, height TEXT);
      CREATE TABLE Glossary (glossaryID TEXT, keyword TEXT, description TEXT, alphabet TEXT, audioPath TEXT,
                             videoPath TEXT, imagePath TEXT, URL TEXT);
      CREATE TABLE Search (searchID INTEGER PRIMARY KEY, pageNum INTEGER, pageText TEXT);
      CREATE TABLE PdfExtract (paraID INTEGER, lineID INTEGER, lineY REAL, lineH REAL, wordID INTEGER,
                               wordX REAL, wordW REAL, wordText TEXT, pageID INTEGER);
      CREATE TABLE AudioSync (linkID INTEGER, cueStartPoint REAL, cueEndPoint REAL, imgX REAL, imgY REAL,
                              imgW REAL, imgH REAL, groupStatus TEXT);
    """)
    pages = book["pages"]
    db.execute("INSERT INTO Book VALUES (?,?,?,?,?,?,?,?,?,?)",
               (book["id"], book["isbn"], book["title"], book.get("publisher", ""), book.get("language", "en"),
                book["version"], len(pages), book.get("description", ""), book["author"], book["format"]))
    db.executemany("INSERT INTO Chapter VALUES (?,?,?)", [(c["id"], c["title"], c["access"]) for c in book["chapters"]])
    words = {}
    for p in pages:
        db.execute("INSERT INTO Page VALUES (?,?,?,?,?,?,?)", (p["id"], p["folio"], p["chapter"],
                   "assets/pages/%s.png" % p["folio"], "assets/thumbs/%s.png" % p["folio"], 600, 800))
        db.execute("INSERT INTO Search (pageNum, pageText) VALUES (?,?)", (p["id"], p["text"]))
        words[p["id"]] = word_boxes(p["text"], p["id"])
        db.executemany("INSERT INTO PdfExtract VALUES (?,?,?,?,?,?,?,?,?)", words[p["id"]])

    def toc(entries, parent):
        for e in entries:
            cur = db.execute("INSERT INTO ToC (title, type, pageID, parentId) VALUES (?,?,?,?)",
                             (e["title"], e["type"], e.get("page"), parent))
            toc(e.get("children", []), cur.lastrowid)
    toc(book.get("toc", []), 0)
    db.executemany("INSERT INTO Glossary VALUES (?,?,?,?,?,?,?,?)",
                   [(g["id"], g["keyword"], g["description"], g["alphabet"], g.get("audioPath", ""),
                     g.get("videoPath", ""), g.get("imagePath", ""), g.get("URL", "")) for g in book.get("glossary", [])])
    folio = {p["id"]: p["folio"] for p in pages}
    for n, l in enumerate(book.get("links", []), 1):
        box = "group-%s" % l["group"] if l.get("group") else "box-%d" % n   # a group shares one box
        db.execute("INSERT INTO Link VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                   (n, l["page"], folio[l["page"]], l["type"], l["x"], l["y"], box, l.get("alpha", "100"),
                    l["url"].replace("{server}", base), l.get("group", ""), l.get("properties", ""),
                    l.get("layer", ""), l.get("iconURL", ""), l["tooltip"], n, l.get("audioLength", ""),
                    l.get("width", "0"), l.get("height", "0")))
        if l["type"] == "audiosync":                 # one cue per word of the page, spread over the audio
            ws = words[l["page"]]
            step = float(l.get("audioLength") or 1) / max(len(ws), 1)
            db.executemany("INSERT INTO AudioSync VALUES (?,?,?,?,?,?,?,?)",
                           [(n, round(i * step, 3), round((i + 1) * step, 3), w[5], w[2] - w[3], w[6], w[3], "word")
                            for i, w in enumerate(ws)])
    db.commit()
    db.close()


def build_fixed(book, folder, out, base):
    """DEFAULT book: zip with assets/xml-bin/{xml.sqlite,eBook.xml}, page images, a PDF, media."""
    dbpath = os.path.join(out, "xml.sqlite")
    content_db(book, dbpath, base)
    color = tuple(book["color"])
    dark = tuple(c // 2 for c in color)
    path = os.path.join(out, "book.zip")
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(dbpath, "assets/xml-bin/xml.sqlite")
        z.writestr("assets/xml-bin/eBook.xml", ebook_xml("DEFAULT"))
        for p in book["pages"]:
            z.writestr("assets/pages/%s.png" % p["folio"], png(60, 80, (250, 250, 245), dark))
            z.writestr("assets/thumbs/%s.png" % p["folio"], png(15, 20, (250, 250, 245), dark))
        z.writestr("assets/pdf/book.pdf", pdf([[p["text"]] for p in book["pages"]]))
        for name, spec in sorted(book.get("media", {}).items()):
            z.writestr(name, make_media(spec))
        files = os.path.join(folder, "files")
        for root, _, names in os.walk(files):
            for n in sorted(names):
                full = os.path.join(root, n)
                z.write(full, os.path.relpath(full, files).replace(os.sep, "/"))
    os.remove(dbpath)
    # preview package: pages.xml naming a thumbnail and a larger image per page
    with zipfile.ZipFile(os.path.join(out, "preview.zip"), "w", zipfile.ZIP_DEFLATED) as z:
        entries = ""
        for p in book["pages"][:3]:
            f = p["folio"]
            z.writestr("t%s.png" % f, png(15, 20, (250, 250, 245), dark))
            z.writestr("p%s.png" % f, png(60, 80, (250, 250, 245), dark))
            entries += "  <page><thumbnail>t%s.png</thumbnail><url>p%s.png</url></page>\n" % (f, f)
        z.writestr("pages.xml", '<?xml version="1.0" encoding="UTF-8"?>\n<pages>\n%s</pages>\n' % entries)
    return path


def build_epub(book, out):
    """EPUB 3 (with NCX for older readers); also carries assets/xml-bin/eBook.xml like every package."""
    lang, uid, title = book.get("language", "en"), "urn:isbn:" + book["isbn"], book["title"]
    x = lambda s: s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    chs = book["chapters"]
    path = os.path.join(out, "book.zip")
    with zipfile.ZipFile(path, "w") as z:
        z.writestr(zipfile.ZipInfo("mimetype"), "application/epub+zip", zipfile.ZIP_STORED)
        put = lambda n, s: z.writestr(n, s, zipfile.ZIP_DEFLATED)
        put("META-INF/container.xml", '<?xml version="1.0" encoding="UTF-8"?>\n'
            '<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">\n'
            '  <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>\n'
            '</container>\n')
        manifest = "".join('    <item id="%s" href="%s.xhtml" media-type="application/xhtml+xml"/>\n' % (c["id"], c["id"]) for c in chs)
        spine = "".join('    <itemref idref="%s"/>\n' % c["id"] for c in chs)
        put("OEBPS/content.opf", '<?xml version="1.0" encoding="UTF-8"?>\n'
            '<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="bookid" xml:lang="%s">\n'
            '  <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">\n'
            '    <dc:identifier id="bookid">%s</dc:identifier>\n    <dc:title>%s</dc:title>\n'
            '    <dc:creator>%s</dc:creator>\n    <dc:language>%s</dc:language>\n'
            '    <meta property="dcterms:modified">2024-01-01T00:00:00Z</meta>\n  </metadata>\n'
            '  <manifest>\n    <item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>\n'
            '    <item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>\n'
            '    <item id="ebook-type" href="../assets/xml-bin/eBook.xml" media-type="application/xml"/>\n%s  </manifest>\n'
            '  <spine toc="ncx">\n%s  </spine>\n</package>\n' % (lang, uid, x(title), x(book["author"]), lang, manifest, spine))
        points = "".join('    <navPoint id="np%d" playOrder="%d"><navLabel><text>%s</text></navLabel>'
                         '<content src="%s.xhtml"/></navPoint>\n' % (i, i, x(c["title"]), c["id"]) for i, c in enumerate(chs, 1))
        put("OEBPS/toc.ncx", '<?xml version="1.0" encoding="UTF-8"?>\n'
            '<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1">\n'
            '  <head><meta name="dtb:uid" content="%s"/></head>\n  <docTitle><text>%s</text></docTitle>\n'
            '  <navMap>\n%s  </navMap>\n</ncx>\n' % (uid, x(title), points))
        xhtml = lambda t, body: ('<?xml version="1.0" encoding="UTF-8"?>\n<!DOCTYPE html>\n'
                                 '<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" '
                                 'xml:lang="%s" lang="%s">\n<head><title>%s</title></head>\n<body>\n%s</body>\n</html>\n'
                                 % (lang, lang, x(t), body))
        items = "".join('      <li><a href="%s.xhtml">%s</a></li>\n' % (c["id"], x(c["title"])) for c in chs)
        put("OEBPS/nav.xhtml", xhtml(title, '<nav epub:type="toc" id="toc">\n    <h1>Contents</h1>\n    <ol>\n%s    </ol>\n</nav>\n' % items))
        for c in chs:
            put("OEBPS/%s.xhtml" % c["id"], xhtml(c["title"], "<h1>%s</h1>\n%s" % (
                x(c["title"]), "".join("<p>%s</p>\n" % x(p) for p in c["paragraphs"]))))
        put("assets/xml-bin/eBook.xml", ebook_xml("EPUB"))
    return path


def build_video(book, out):
    path = os.path.join(out, "book.tar")
    with tarfile.open(path, "w", format=tarfile.USTAR_FORMAT) as t:
        for name, data in ((book["video"], mp4()), ("assets/xml-bin/eBook.xml", ebook_xml("VIDEO").encode())):
            info = tarfile.TarInfo(name)
            info.size, info.mtime = len(data), 1704067200
            t.addfile(info, io.BytesIO(data))
    return path


def build_books(books, outdir, base):
    for b in books.values():
        out = os.path.join(outdir, str(b["id"]))
        os.makedirs(out)
        with open(os.path.join(out, "thumb.png"), "wb") as f:
            f.write(png(30, 40, tuple(b["color"]), tuple(c // 2 for c in b["color"])))
        if b["format"] == "EPUB":
            b["_file"] = build_epub(b, out)
        elif b["format"] == "VIDEO":
            b["_file"] = build_video(b, out)
        else:
            b["_file"] = build_fixed(b, b["_folder"], out, base)
        b["_dir"] = out


# ---------------------------------------------------------------- state and API

class ApiError(Exception):
    def __init__(self, code, field, msg):
        super().__init__(msg)
        self.code, self.field, self.msg = code, field, msg


def fail(code, field, msg):
    raise ApiError(code, field, msg)


class Ctx:
    """One API call: path parts, query (first values), JSON body, token and the signed-in user."""
    def __init__(self, dev, book, coll, query, body, token):
        self.dev, self.book, self.coll, self.query, self.body, self.token = dev, book, coll, query, body, token
        self.user = None


class State:
    def __init__(self, base, books):
        self.base, self.books = base, books
        self.users = {u["id"]: u for u in copy.deepcopy(load_json("users.json")["users"])}
        self.codes = copy.deepcopy(load_json("accesscodes.json")["codes"])
        self.profiles = load_json("settings.json")["profiles"]
        self.tokens = {}         # token -> {"uid", "issued", "expired"}
        self.devices = {}        # uid -> set of device ids
        self.licences = set()    # (uid, bookID)
        self.ugc = {}            # server ugc id (str) -> item (owner, book, fields, status, timestamp, submitted)
        self.next_id = 5001
        self.shares = {}         # ugc id -> {"receivers": set, "removed": set, "timestamp"}
        self.actions = {}        # (ugc id, receiver uid) -> actionTaken
        self.teacher = {}        # annotation id -> item (learner, book, createdBy, ...)
        self.tracking = {}       # (uid, bookID) -> list of tracking items as received
        self.last_page = {}      # (uid, bookID, classID) -> (lastPageFolio, suspendData)
        self.scorm = {}          # (uid, bookID) -> {(scoId, classID): record}
        self.hl_settings = {}    # (uid, bookID) -> classList
        self.pictures = {}       # uid -> PNG bytes
        self.media = {}          # key -> (kind, name, details)
        self.resets = []         # password reset requests
        self.cut = set()         # book IDs whose next package download stops halfway
        self.lock = threading.RLock()

    # -- users and tokens
    def find_user(self, name):
        name = (name or "").strip().lower()
        return next((u for u in self.users.values()
                     if name and name in (u["userName"].lower(), u["email"].lower())), None)

    def issue(self, uid):
        t = secrets.token_hex(16)
        self.tokens[t] = {"uid": uid, "issued": time.time(), "expired": False}
        return t

    def token_ok(self, t, ttl):
        rec = self.tokens.get(t)
        return rec if rec and not rec["expired"] and time.time() - rec["issued"] < ttl else None

    def sign_in(self, u, dev, token=None):
        devs = self.devices.setdefault(u["id"], set())
        if dev not in devs:
            if len(devs) >= u.get("deviceLimit", 3):
                fail(800, "deviceID", "maximum number of authorised devices reached")
            devs.add(dev)
        return token or self.issue(u["id"])

    def login_json(self, u, token):
        return {"userToken": token, "clientID": u["clientID"],
                "privacyPolicyUrl": self.base + "pages/privacy.html",
                "termsAndConditionsUrl": self.base + "pages/terms.html",
                "user": {"id": u["id"], "userName": u["userName"], "firstName": u["firstName"],
                         "lastName": u["lastName"], "email": u["email"], "roles": [dict(u["role"])]}}

    def new_user(self, **fields):
        uid = max(self.users) + 1
        u = {"id": uid, "role": {"id": "2", "name": "LEARNER", "desc": "Student"}, "clientID": "client-1",
             "deviceLimit": 3, "bookshelfVersion": "2", "settings": "student", "classes": [], "books": []}
        u.update(fields)
        self.users[uid] = u
        return u

    def use_code(self, code, u):
        rec = self.codes.get((code or "").strip().upper())
        if not rec or rec["uses"] <= 0:
            fail(106, "accessCode", "access code is not valid")
        rec["uses"] -= 1
        u["books"] = sorted(set(u["books"]) | set(rec["books"]))

    # -- books
    def own_book(self, c, bid=None):
        bid = c.book if bid is None else bid
        if bid not in self.books or bid not in c.user["books"]:
            fail(107, "bookID", "book %s is not available to this user" % bid)
        return self.books[bid]

    def classes(self, u, bid):
        cl = u["classes"] or [{"classID": "0", "roleID": u["role"]["id"], "roleName": u["role"]["name"]}]
        out = []
        for c in cl:
            c = dict(c)
            last = self.last_page.get((u["id"], bid, c["classID"]))
            if last:
                c["lastPageFolio"], c["suspendData"] = last
            out.append(c)
        return out

    def book_item(self, u, b):
        meta = {"max-highlight": "10", "max-selectable-words": "50", "showFolio": True, "locale": b.get("language", "en"),
                "direction": "ltr", "Publisher": b.get("publisher", ""), "Copyright-Year": "2024",
                "Pages": str(len(b.get("pages", []))),
                "Series-Title": b.get("series", ""), "AR-Level": "", "Lexile-Measure": "", "Interest-Level": ""}
        if b["format"] == "VIDEO":
            meta.update({"MODE": b.get("mode", "Offline"), "FILE_PATH": b.get("url", b["video"])})
            if "source" in b:
                meta["SOURCE"] = b["source"]
        book = {"id": b["id"], "isbn": b["isbn"], "title": b["title"], "author": b["author"],
                "thumbURL": "%sfiles/books/%d/thumb.png" % (self.base, b["id"]), "description": b["description"],
                "assetType": b["assetType"], "pages": len(b.get("pages", b.get("chapters", []))),
                "version": b["version"], "category": b["category"], "collectionID": b.get("collectionID", b["id"]),
                "collectionTitle": b.get("collectionTitle", ""),
                "type": 1, "formats": [{"name": b["format"]}], "classList": self.classes(u, b["id"]),
                "clientBookMetaData": meta}
        item = {"book": book, "classAssociation": any(c["classID"] != "0" for c in u["classes"]), "encryption": False}
        if b["format"] == "DEFAULT":
            item["previewURL"] = "%sfiles/books/%d/preview.zip" % (self.base, b["id"])
        return item

    def media_url(self, kind, name, **details):
        key = secrets.token_hex(8)
        self.media[key] = (kind, name, details)
        return "%smedia/%s/%s" % (self.base, key, name)

    # -- UGC
    def ugc_out(self, r):
        return {k: r.get(k, d) for k, d in (("id", ""), ("localId", ""), ("pageId", 0), ("folioID", ""), ("type", ""),
                ("ugcData", ""), ("metadata", ""), ("status", "NEW"), ("timestamp", EPOCH), ("important", "N"),
                ("createdOn", ""), ("submitted", False))}

    def store_items(self, items, owner, bid, ts, table, extra):
        """Save UGC-like items: new ids for NEW (or unknown ids), updates, DELETE keeps a tombstone."""
        out = []
        for it in items if isinstance(items, list) else []:
            sid = str(it.get("id") or "").strip()
            rec = table.get(sid) if sid not in ("", "0", "null", "None") else None
            if rec and (rec["owner"] != owner or rec["book"] != bid):
                rec = None
            status = str(it.get("status") or "NEW").upper()
            if status == "DELETE":
                if rec:
                    rec.update(status="DELETE", timestamp=ts)
            else:
                isnew = rec is None
                if isnew:
                    sid, self.next_id = str(self.next_id), self.next_id + 1
                    rec = table[sid] = dict(extra, id=sid, owner=owner, book=bid, submitted=False)
                for k in ("localId", "pageId", "folioID", "type", "ugcData", "metadata", "important", "createdOn"):
                    if k in it:
                        rec[k] = it[k] if k != "type" else str(it[k])
                rec.update(status="NEW" if isnew else "UPDATE", timestamp=ts)
            out.append({"localId": it.get("localId", ""), "id": sid, "type": str(it.get("type", "")), "timestamp": ts})
        return out


def since(c):
    return norm_ts(c.query.get("timeStamp"))


def need(d, key, code=400):
    v = d.get(key)
    if v is None or str(v).strip() == "":
        fail(code, key, "%s is required" % key)
    return v


# ---- user account

def h_login(st, c):
    u = st.find_user(c.body.get("userName"))
    if not u:
        fail(101, "userName", "invalid user name or password")
    if c.body.get("password") != u["password"]:
        fail(101, "password", "invalid user name or password")
    return st.login_json(u, st.sign_in(u, c.dev))


def h_register(st, c):
    b = c.body
    for k in ("userName", "password", "firstName"):
        need(b, k)
    email = str(b.get("email") or b["userName"]).strip()
    if st.find_user(b["userName"]) or st.find_user(email):
        fail(102, "userName", "a user with this name or e-mail already exists")
    code = str(b.get("accessCode") or "").strip()
    if code and ((st.codes.get(code.upper()) or {}).get("uses", 0) <= 0):
        fail(106, "accessCode", "access code is not valid")
    u = st.new_user(userName=str(b["userName"]).strip(), email=email, password=b["password"],
                    firstName=b["firstName"], lastName=b.get("lastName") or "")
    if code:
        st.use_code(code, u)
    return st.login_json(u, st.sign_in(u, c.dev))


def h_login_with_token(st, c):
    rec = st.token_ok(c.token, ARGS.token_ttl)
    if not rec or (c.query.get("status") or "").lower() != "success" or \
            str(c.query.get("userID") or rec["uid"]) != str(rec["uid"]):
        fail(101, "usertoken", "web sign-in was not completed")
    u = st.users[rec["uid"]]
    return st.login_json(u, st.sign_in(u, c.dev, c.token))


def h_validate_token(st, c):
    rec = st.token_ok(c.token, ARGS.token_ttl)
    if not rec:
        fail(103, "usertoken", "session expired")
    u = st.users[rec["uid"]]
    return st.login_json(u, st.sign_in(u, c.dev, c.token))


def h_refresh_token(st, c):
    rec = st.tokens.get(c.token)
    if not rec:
        fail(108, "usertoken", "this token cannot be refreshed")
    new = rec.get("replacedBy")           # refreshed before: answer the same successor while it is valid
    if not (new and st.token_ok(new, ARGS.token_ttl)):
        if new:
            fail(108, "usertoken", "this token cannot be refreshed")
        new = rec["replacedBy"] = st.issue(rec["uid"])
    rec["expired"] = True
    return dict(st.login_json(st.users[rec["uid"]], new), requestType=c.query.get("requestType", ""))


def h_settings(st, c):
    prof = json.dumps(st.profiles.get(c.user.get("settings"), st.profiles["student"]))
    prof = json.loads(prof.replace("{server}", st.base))
    if "oldBookshelf" in c.user:
        for item in prof["instituteSetting"]["readerSetting"]["miscList"]:
            if item["name"] in ("OLD BOOKSHELF", "NEW BOOKSHELF"):
                item["enable"] = c.user["oldBookshelf"] == (item["name"] == "OLD BOOKSHELF")
    return prof


def h_change_password(st, c):
    if c.body.get("oldPassword") != c.user["password"]:
        fail(105, "oldPassword", "old password is wrong")
    c.user["password"] = str(need(c.body, "newPassword"))
    return {"responseMsg": "password changed"}


def h_reset_password(st, c):
    u = st.find_user(c.body.get("userName") or c.body.get("email"))
    if not u:
        fail(104, "userName", "no user with this e-mail")
    st.resets.append({"userID": u["id"], "time": now_ts()})
    return {"responseMsg": "a reset link was sent to " + u["email"]}


def h_forgot_url(st, c):
    return {"url": st.base + "pages/forgot.html"}


def h_update_profile(st, c):
    out = {}
    for k in ("firstName", "lastName"):
        if str(c.body.get(k) or "").strip():
            c.user[k] = c.body[k].strip()
    pic = c.body.get("profilePic") or c.body.get("picture")
    if pic:
        try:
            st.pictures[c.user["id"]] = base64.b64decode(re.sub(r"\s", "", pic), validate=True)
        except ValueError:
            fail(400, "profilePic", "picture is not Base64")
        out["profilePicURL"] = "%sfiles/profile/%d.png" % (st.base, c.user["id"])
    return out


def h_secure_url(st, c):
    q = c.query
    kind = {"1": "video", "3": "survey"}.get(q.get("type"))
    if not kind:
        fail(400, "type", "type must be 1 (video) or 3 (survey)")
    entry = need(q, "entryID")
    if kind == "video":
        return {"url": st.media_url("video", "video.mp4", entryID=entry)}
    return {"url": st.media_url("survey", "survey.html", entryID=entry, bookID=q.get("bookID", ""),
                                classID=q.get("classID", ""), user=c.user["userName"])}


def h_vimeo_url(st, c):
    vid = str(need(c.query, "vimeoID")).strip("/")
    return {"url": st.media_url("video", "video.mp4", vimeoID=vid, duration=c.query.get("duration", "0"))}


def h_client_secure_url(st, c):
    name = re.sub(r"[^\w.-]", "_", str(need(c.query, "assetName")))
    return {"url": st.media_url("asset", name, clientID=c.query.get("clientID", ""))}


def h_asset_url(st, c):
    b = st.own_book(c)
    asset = str(need(c.query, "asset")).lstrip("/")
    if package_member(b, asset) is None:
        fail(400, "asset", "no such asset in the book package")
    return {"url": st.media_url("file", os.path.basename(asset), bookID=b["id"], asset=asset)}


def package_member(b, name):
    """Bytes of one file of a book's package (zip only), or None."""
    if not b["_file"].endswith(".zip"):
        return None
    with zipfile.ZipFile(b["_file"]) as z:
        return z.read(name) if name in z.namelist() else None


def h_classes(st, c):
    st.own_book(c)
    return {"classList": st.classes(c.user, c.book)}


# ---- books and licences

def h_book_list(st, c):
    return {"bookList": [st.book_item(c.user, st.books[b]) for b in c.user["books"] if b in st.books]}


def h_download(st, c):
    b = st.own_book(c)
    if (c.query.get("format") or "").upper() not in FORMATS:
        fail(400, "format", "unknown format")
    name = os.path.basename(b["_file"])
    return {"bookURL": "%sfiles/books/%d/%s" % (st.base, b["id"], name),
            "fileSize": "%.4f" % (os.path.getsize(b["_file"]) / 1048576.0)}


def h_consume(st, c):
    st.own_book(c)
    if (c.user["id"], c.book) in st.licences:
        fail(911, "bookID", "licence already held for this book")
    st.licences.add((c.user["id"], c.book))
    return {}


def h_release(st, c):
    st.own_book(c)
    st.licences.discard((c.user["id"], c.book))
    return {}


def h_release_collection(st, c):
    ids = [b for b in c.user["books"] if b in st.books and st.books[b].get("collectionID", b) == c.coll]
    if not ids:
        fail(107, "collectionID", "collection %s is not available to this user" % c.coll)
    for b in ids:
        st.licences.discard((c.user["id"], b))
    return {"released": ids}


def h_access_code(st, c):
    code = need(c.body, "accessCode")
    if c.token:
        rec = st.token_ok(c.token, ARGS.token_ttl)
        if not rec:
            fail(103, "usertoken", "session expired")
        u = st.users[rec["uid"]]
        st.use_code(code, u)
        token = c.token
    else:                                           # no session: the code signs up a new user
        if (st.codes.get(str(code).strip().upper()) or {}).get("uses", 0) <= 0:
            fail(106, "accessCode", "access code is not valid")
        uid = max(st.users) + 1
        u = st.new_user(userName="guest%d" % uid, email="guest%d@school.example" % uid,
                        password=secrets.token_hex(6), firstName="Guest", lastName=str(uid))
        st.use_code(code, u)
        token = st.sign_in(u, c.dev)
    return st.login_json(u, token)


# ---- sync: UGC, annotations, collaboration, SCORM, tracking

def h_fetch_ugc(st, c):
    st.own_book(c)
    ts = since(c)
    return {"ugcList": [st.ugc_out(r) for r in st.ugc.values()
                        if r["owner"] == c.user["id"] and r["book"] == c.book and r["timestamp"] >= ts]}


def h_save_ugc(st, c):
    st.own_book(c)
    return {"ugcList": st.store_items(c.body.get("ugcList"), c.user["id"], c.book, now_ts(), st.ugc, {})}


def h_submit(st, c):
    st.own_book(c)
    n = 0
    for r in st.ugc.values():
        if r["owner"] == c.user["id"] and r["book"] == c.book and r["status"] != "DELETE":
            r["submitted"], n = True, n + 1
    return {"submitted": n}


def h_save_teacher(st, c):
    st.own_book(c)
    if c.user["role"]["name"] != "INSTRUCTOR":
        fail(109, "role", "only an instructor can annotate a learner's book")
    learner = st.users.get(int(need(c.body, "learnerID")))
    if not learner or c.book not in learner["books"]:
        fail(400, "learnerID", "unknown learner for this book")
    table = {k: v for k, v in st.teacher.items() if v["learner"] == learner["id"]}
    out = st.store_items(c.body.get("ugcList"), c.user["id"], c.book, now_ts(), table, {"learner": learner["id"]})
    st.teacher.update(table)
    return {"ugcList": out}


def h_fetch_teacher(st, c):
    st.own_book(c)
    ts = since(c)
    return {"annotationList": [dict(st.ugc_out(r), createdBy=r["owner"]) for r in st.teacher.values()
                               if r["learner"] == c.user["id"] and r["book"] == c.book and r["timestamp"] >= ts]}


def h_fetch_student(st, c):
    st.own_book(c)
    if c.user["role"]["name"] != "INSTRUCTOR":
        fail(109, "role", "only an instructor can read a learner's annotations")
    lid, ts = int(need(c.query, "learnerID")), since(c)
    return {"ugcList": [st.ugc_out(r) for r in st.ugc.values() if r["owner"] == lid and r["book"] == c.book
                        and r["submitted"] and r["timestamp"] >= ts]}


def receiver_ids(st, lst):
    out = set()
    for r in lst if isinstance(lst, list) else []:
        rid = r.get("id") if isinstance(r, dict) else r
        try:
            if int(rid) in st.users:
                out.add(int(rid))
        except (TypeError, ValueError):
            pass
    return out


def h_save_collab(st, c):
    st.own_book(c)
    ts, saved = now_ts(), []
    for it in c.body.get("collabList") or []:
        sid = str(it.get("ugcID", ""))
        rec = st.ugc.get(sid)
        if not rec or rec["owner"] != c.user["id"] or rec["book"] != c.book:
            continue
        new = receiver_ids(st, it.get("receivers")) - {c.user["id"]}
        sh = st.shares.setdefault(sid, {"receivers": set(), "removed": set(), "timestamp": ts})
        sh["removed"] = (sh["removed"] | (sh["receivers"] - new)) - new
        sh["receivers"], sh["timestamp"] = new, ts
        saved.append(int(sid))
    return {"ugcIDs": saved}


def h_fetch_collab(st, c):
    st.own_book(c)
    uid, ts, out = c.user["id"], since(c), []
    for sid, sh in st.shares.items():
        rec = st.ugc[sid]
        if rec["book"] != c.book or uid not in sh["receivers"] | sh["removed"] or max(sh["timestamp"], rec["timestamp"]) < ts:
            continue
        o = st.users[rec["owner"]]
        item = st.ugc_out(rec)
        item.update(status="DELETE" if uid in sh["removed"] else rec["status"], actionTaken=st.actions.get((sid, uid), ""),
                    timestamp=max(sh["timestamp"], rec["timestamp"]),
                    createdBy=json.dumps({"id": o["id"], "firstName": o["firstName"], "lastName": o["lastName"],
                                          "userName": o["userName"]}))
        out.append(item)
    return {"collabList": out}


def h_fetch_share(st, c):
    st.own_book(c)
    ts = since(c)
    return {"ugcSharelist": [{"ugcID": sid, "shareList": sorted(sh["receivers"])} for sid, sh in st.shares.items()
                             if st.ugc[sid]["owner"] == c.user["id"] and st.ugc[sid]["book"] == c.book
                             and sh["timestamp"] >= ts]}


def h_delete_collab(st, c):
    st.own_book(c)
    ts, uid = now_ts(), c.user["id"]
    for it in c.body.get("ugcList") or []:
        sid = str(it.get("id", "") if isinstance(it, dict) else it)
        ann = st.teacher.get(sid)                   # an annotation the teacher made on a learner's book
        if ann and ann["owner"] == uid and ann["book"] == c.book:
            ann.update(status="DELETE", timestamp=ts)
        sh = st.shares.get(sid)
        if not sh:
            continue
        gone = sh["receivers"] if st.ugc[sid]["owner"] == uid else sh["receivers"] & {uid}
        sh["receivers"], sh["removed"], sh["timestamp"] = sh["receivers"] - gone, sh["removed"] | gone, ts
    return {}


def h_accept_shared(st, c):
    sid = str(need(c.body, "sharedID"))
    sh = st.shares.get(sid)
    if not sh or c.user["id"] not in sh["receivers"]:
        fail(400, "sharedID", "nothing was shared with this user under that id")
    st.actions[(sid, c.user["id"])] = str(need(c.body, "status"))
    sh["timestamp"] = now_ts()
    return {}


def h_highlight_setting(st, c):
    st.own_book(c)
    st.hl_settings[(c.user["id"], c.book)] = c.body.get("classList") or []
    return {}


def h_save_scorm(st, c):
    st.own_book(c)
    lst = c.body.get("scormDataList")
    if not isinstance(lst, list):
        fail(400, "scormDataList", "scormDataList is required")
    store, ts = st.scorm.setdefault((c.user["id"], c.book), {}), now_ts()
    for it in lst:
        key = (str(it.get("scoId", "")), str(it.get("classID", "")))
        store[key] = {"scormID": int(key[0]) if key[0].isdigit() else key[0], "classID": key[1], "bookID": c.book,
                      "deviceID": c.dev, "deviceType": "Android", "isSynced": True,
                      "cmiCore": it.get("cmi.core") or it.get("cmiCore") or {}, "pageID": it.get("pageID", ""),
                      "activityName": it.get("activityName", ""), "updated": ts}
    return {}


def h_fetch_scorm(st, c):
    st.own_book(c)
    cid = str(c.query.get("classID") or "")
    return {"bookscormList": [r for r in st.scorm.get((c.user["id"], c.book), {}).values()
                              if cid in ("", "0") or r["classID"] == cid]}


def h_tracking(st, c):
    items = c.body.get("trackings") if isinstance(c.body, dict) else None
    if not items:
        return {"responseMsg": "nothing to store"}     # videoPageTracking may post an empty body
    auth(st, c)
    for it in items:
        try:
            bid = int(it.get("bookID"))
        except (TypeError, ValueError):
            fail(400, "bookID", "tracking without a book id")
        st.own_book(c, bid)
        st.tracking.setdefault((c.user["id"], bid), []).append(dict(it, deviceID=c.dev, receivedOn=now_ts()))
        st.last_page[(c.user["id"], bid, str(it.get("classID", "0")))] = (str(it.get("lastPageFolio", "")),
                                                                         str(it.get("SuspendData", "")))
    return {}


def h_analytics(st, c):
    """Reading data of a book, summed from the page tracking the user's devices sent."""
    st.own_book(c)
    items = st.tracking.get((c.user["id"], c.book), [])
    if not items:
        return {"analytics": {}}
    pages, notes, highlights, resources = {}, 0, 0, 0
    for it in items:
        for p in it.get("pageTracking") or []:
            pid = str(p.get("pageID", ""))
            pages[pid] = pages.get(pid, 0) + int(float(p.get("timeSpent") or 0))
            notes += int(p.get("totalNotesCreated") or 0)
            highlights += int(p.get("totalImpHightlightCreated") or 0) + int(p.get("totalNormalHightlightCreated") or 0)
            resources += len(p.get("resources") or [])
    return {"analytics": {"timeSpent": sum(pages.values()), "pagesVisited": len(pages),
                          "lastAccessed": items[-1]["receivedOn"], "notesCreated": notes,
                          "highlightsCreated": highlights, "resourcesOpened": resources,
                          "pages": [{"pageID": k, "timeSpent": v} for k, v in pages.items()]}}


def h_ok(st, c):
    return {}


# (area, shape, action) -> (method, needs a session, handler); shape: "" | "b" (book id) | "c" (collection id)
ROUTES = {
    ("user", "", "login"): ("POST", False, h_login),
    ("user", "", "register"): ("POST", False, h_register),
    ("user", "", "loginWithToken"): ("GET", False, h_login_with_token),
    ("user", "", "validateUserToken"): ("GET", False, h_validate_token),
    ("user", "", "refreshUserToken"): ("GET", False, h_refresh_token),
    ("user", "", "fetchUserSettings"): ("GET", True, h_settings),
    ("user", "", "changePassword"): ("POST", True, h_change_password),
    ("user", "", "resetPassword"): ("POST", False, h_reset_password),
    ("user", "", "forgotPasswordUrl"): ("GET", False, h_forgot_url),
    ("user", "", "updateProfile"): ("POST", True, h_update_profile),
    ("user", "", "savePicture"): ("POST", True, h_update_profile),
    ("user", "", "fetchSecureUrl"): ("GET", True, h_secure_url),
    ("user", "", "fetchVimeoUrl"): ("GET", True, h_vimeo_url),
    ("user", "", "fetchClientSecureUrl"): ("GET", True, h_client_secure_url),
    ("user", "b", "generateAssetUrl"): ("GET", True, h_asset_url),
    ("user", "", "glossary"): ("GET", True, h_ok),
    ("user", "b", "fetchClasses"): ("GET", True, h_classes),
    ("user", "b", "fetchUGCData"): ("GET", True, h_fetch_ugc),
    ("user", "b", "saveUGCData"): ("POST", True, h_save_ugc),
    ("user", "b", "submitAnnotations"): ("POST", True, h_submit),
    ("user", "b", "fetchTeacherAnnotations"): ("GET", True, h_fetch_teacher),
    ("user", "b", "saveTeacherAnnotations"): ("POST", True, h_save_teacher),
    ("user", "b", "fetchStudentAnnotations"): ("GET", True, h_fetch_student),
    ("user", "b", "fetchCollabData"): ("GET", True, h_fetch_collab),
    ("user", "b", "saveCollabData"): ("POST", True, h_save_collab),
    ("user", "b", "fetchCollabShareData"): ("GET", True, h_fetch_share),
    ("user", "b", "deleteCollabData"): ("POST", True, h_delete_collab),
    ("user", "", "acceptSharedData"): ("POST", True, h_accept_shared),
    ("user", "b", "saveHighlightSetting"): ("POST", True, h_highlight_setting),
    ("user", "b", "saveScormDataForBook"): ("POST", True, h_save_scorm),
    ("user", "b", "fetchScormDataForBook"): ("GET", True, h_fetch_scorm),
    ("distribution", "", "fetchBookList"): ("GET", True, h_book_list),
    ("distribution", "", "refreshBookList"): ("GET", True, h_book_list),
    ("distribution", "b", "downloadBook"): ("GET", True, h_download),
    ("license", "", "validateAccessCode"): ("POST", False, h_access_code),
    ("license", "b", "consumeLicence"): ("POST", True, h_consume),
    ("license", "b", "releaseLicence"): ("POST", True, h_release),
    ("license", "c", "releaseLicence"): ("POST", True, h_release_collection),
    ("analytics", "", "saveTrackingData"): ("POST", False, h_tracking),   # checks the session itself
    ("analytics", "b", "fetchAnalytics"): ("GET", True, h_analytics),
}
API_PATH = re.compile(r"^/services/api/reader/(\w+)/([^/]+)/ANDROID/(?:collection/(\d+)/|(\d+)/)?(\w+)$")


def auth(st, c):
    rec = st.token_ok(c.token, ARGS.token_ttl)
    if not rec:
        fail(103, "usertoken", "session expired")
    c.user = st.users[rec["uid"]]


# ---------------------------------------------------------------- HTTP

LOGIN_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Sign in</title></head>
<body><h1>Sign in</h1>%s
<form method="post" action="/weblogin">
<p><label>User name or e-mail <input name="userName" autocomplete="username"></label></p>
<p><label>Password <input name="password" type="password" autocomplete="current-password"></label></p>
<p><button type="submit">Sign in</button></p></form></body></html>
"""


class Handler(BaseHTTPRequestHandler):
    server_version = "LocalReaderServer/1.0"

    def log_message(self, fmt, *args):
        if not ARGS.quiet:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def send(self, status, body, ctype, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj).encode(), "application/json")

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("iso-8859-1") if n else ""   # the app writes one byte per char
        p = url.path
        try:
            if p.startswith("/services/api/reader/"):
                return self.api(method, p, query, raw)
            with STATE.lock:
                if p.startswith("/test/"):
                    return self.test_control(method, p, query, raw)
                if p.startswith("/weblogin"):
                    return self.weblogin(method, p, query, raw)
                return self.static(p)
        except BrokenPipeError:
            pass

    def api(self, method, path, query, raw):
        m = API_PATH.match(path)
        try:
            if not m:
                fail(404, "path", "unknown service path")
            area, dev, coll, book, action = m.groups()
            shape = "c" if coll else "b" if book else ""
            route = ROUTES.get((area, shape, action))
            if not route:
                fail(404, "path", "unknown service path")
            want, needs_session, fn = route
            if method != want:
                fail(400, "method", "use " + want)
            try:
                body = json.loads(raw) if raw.strip() else {}
            except ValueError:
                fail(400, "body", "body is not JSON")
            c = Ctx(dev, int(book) if book else None, int(coll) if coll else None, query,
                    body if isinstance(body, dict) else {"list": body}, (self.headers.get("usertoken") or "").strip())
            with STATE.lock:
                if needs_session:
                    auth(STATE, c)
                out = fn(STATE, c) or {}
            out.setdefault("responseCode", 200)
            self.send_json(out)
        except ApiError as e:
            self.send_json({"responseCode": e.code, "responseMsg": e.msg, "invalidFields": {e.field: e.code}})
        except Exception as e:                       # a malformed request must still get a readable answer
            self.log_error("error in %s: %r", path, e)
            self.send_json({"responseCode": 400, "responseMsg": "bad request: %s" % e, "invalidFields": {"request": 400}})

    def test_control(self, method, path, query, raw):
        """Test control only: nothing in the app calls these."""
        global STATE
        uid = query.get("userID") or ""
        u = STATE.find_user(query.get("userName")) or STATE.users.get(int(uid) if uid.isdigit() else 0)
        bid = int(query["bookID"]) if (query.get("bookID") or "").isdigit() else None
        if path == "/test/expireTokens" and method == "POST":
            hit = [r for r in STATE.tokens.values() if not r["expired"] and (u is None or r["uid"] == u["id"])]
            for r in hit:
                r["expired"] = True
            return self.send_json({"expired": len(hit)})
        if path == "/test/cutDownload" and method == "POST" and bid:
            STATE.cut.add(bid)
            return self.send_json({"cut": bid})
        if path == "/test/reset" and method == "POST":
            STATE = State(STATE.base, STATE.books)
            return self.send_json({"reset": True})
        if not u:
            return self.send_json({"error": "give userName or userID"}, 400)
        uid = u["id"]
        if path == "/test/user" and method == "POST":
            if "books" in query:
                u["books"] = [int(b) for b in query["books"].split(",") if b.strip().isdigit()]
            if "oldBookshelf" in query:
                u["oldBookshelf"] = query["oldBookshelf"] == "true"
            return self.send_json({"books": u["books"], "oldBookshelf": u.get("oldBookshelf", False)})
        if path == "/test/pageTracking":
            return self.send_json({"trackings": [t for (i, b), l in STATE.tracking.items() for t in l
                                                 if i == uid and bid in (None, b)]})
        if path == "/test/state":
            mine = lambda b: bid in (None, b)
            return self.send_json({
                "user": {k: v for k, v in u.items()}, "devices": sorted(STATE.devices.get(uid, ())),
                "hasProfilePicture": uid in STATE.pictures,
                "licences": sorted(b for i, b in STATE.licences if i == uid and mine(b)),
                "ugc": [r for r in STATE.ugc.values() if r["owner"] == uid and mine(r["book"])],
                "shares": {s: {"receivers": sorted(h["receivers"]), "removed": sorted(h["removed"]), "timestamp": h["timestamp"]}
                           for s, h in STATE.shares.items() if STATE.ugc[s]["owner"] == uid and mine(STATE.ugc[s]["book"])},
                "teacherAnnotations": [r for r in STATE.teacher.values() if uid in (r["learner"], r["owner"]) and mine(r["book"])],
                "scorm": [r for (i, b), d in STATE.scorm.items() if i == uid and mine(b) for r in d.values()],
                "trackings": [t for (i, b), l in STATE.tracking.items() if i == uid and mine(b) for t in l],
                "highlightSettings": {str(b): v for (i, b), v in STATE.hl_settings.items() if i == uid and mine(b)},
                "passwordResets": [r for r in STATE.resets if r["userID"] == uid]})
        return self.send_json({"error": "unknown test control"}, 404)

    def weblogin(self, method, path, query, raw):
        if path == "/weblogin" and method == "POST":
            form = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
            u = STATE.find_user(form.get("userName"))
            if u and form.get("password") == u["password"]:
                q = {"status": "success", "token": STATE.issue(u["id"]), "userid": u["id"],
                     "bookshelfversion": u.get("bookshelfVersion", "1")}
            else:
                q = {"status": "error", "code": 101}
            loc = "%sweblogin/result?%s" % (STATE.base, urlencode(q))
            return self.send(302, b"", "text/html", [("Location", loc)])
        if path == "/weblogin/result" and query.get("status") == "success":
            return self.send(200, b"<!DOCTYPE html><html><body><p>Signed in.</p></body></html>", "text/html; charset=utf-8")
        if path in ("/weblogin", "/weblogin/result"):
            msg = "<p>Wrong user name or password (101).</p>" if query.get("status") == "error" else ""
            return self.send(200, (LOGIN_PAGE % msg).encode(), "text/html; charset=utf-8")
        return self.send(404, b"not found", "text/plain")

    def static(self, path):
        m = re.match(r"^/files/books/(\d+)/([\w.]+)$", path)
        if m and int(m.group(1)) in STATE.books:
            f = os.path.join(STATE.books[int(m.group(1))]["_dir"], m.group(2))
            if os.path.isfile(f):
                return self.send_file(f, int(m.group(1)) in STATE.cut and m.group(2).startswith("book."))
        m = re.match(r"^/files/profile/(\d+)\.png$", path)
        if m and int(m.group(1)) in STATE.pictures:
            return self.send(200, STATE.pictures[int(m.group(1))], "image/png")
        if path == "/files/logo.png":
            return self.send(200, png(24, 24, (30, 136, 229)), "image/png")
        m = re.match(r"^/media/(\w+)/", path)
        if m and m.group(1) in STATE.media:
            kind, name, d = STATE.media[m.group(1)]
            if kind == "video":
                return self.send(200, mp4(), "video/mp4")
            if kind == "file":
                return self.send(200, package_member(STATE.books[d["bookID"]], d["asset"]),
                                 mimetypes.guess_type(name)[0] or "application/octet-stream")
            rows = "".join("<li>%s: %s</li>" % (k, str(v).replace("<", "&lt;")) for k, v in sorted(d.items()))
            return self.send(200, ("<!DOCTYPE html><html><body><h1>%s</h1><ul>%s</ul></body></html>"
                                   % (d.get("entryID") or name, rows)).encode(), "text/html; charset=utf-8")
        m = re.match(r"^/pages/([\w-]+\.html)$", path)
        if m and os.path.isfile(os.path.join(DATA, "pages", m.group(1))):
            return self.send_file(os.path.join(DATA, "pages", m.group(1)))
        return self.send(404, b"not found", "text/plain")

    def send_file(self, f, cut=False):
        ctype = {".zip": "application/zip", ".tar": "application/x-tar", ".png": "image/png",
                 ".html": "text/html; charset=utf-8"}.get(os.path.splitext(f)[1], "application/octet-stream")
        with open(f, "rb") as fh:
            data = fh.read()
        m = re.match(r"^bytes=(\d+)-(\d*)$", self.headers.get("Range") or "")
        if m and int(m.group(1)) < len(data):            # resume of a paused download
            start = int(m.group(1))
            end = min(int(m.group(2)), len(data) - 1) if m.group(2) else len(data) - 1
            return self.send(206, data[start:end + 1], ctype,
                             [("Content-Range", "bytes %d-%d/%d" % (start, end, len(data))), ("Accept-Ranges", "bytes")])
        if cut:                                          # /test/cutDownload: the connection drops halfway
            STATE.cut.discard(int(re.search(r"/(\d+)/", self.path).group(1)))
            self.send_response(200)
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data[:len(data) // 2])
            self.close_connection = True
            return
        return self.send(200, data, ctype, [("Accept-Ranges", "bytes")])


def load_books():
    books = {}
    root = os.path.join(DATA, "books")
    for d in sorted(os.listdir(root)):
        if os.path.isfile(os.path.join(root, d, "book.json")):
            b = load_json("books", d, "book.json")
            b["_folder"] = os.path.join(root, d)
            books[b["id"]] = b
    return books


def main():
    global ARGS, STATE
    ap = argparse.ArgumentParser(description="Local stand-in for the reader's server.")
    ap.add_argument("--port", type=int, default=18080, help="0 picks a free port")
    ap.add_argument("--token-ttl", type=float, default=86400, help="seconds a session token stays valid")
    ap.add_argument("--quiet", action="store_true", help="no request log on stderr")
    ARGS = ap.parse_args()
    httpd = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    httpd.daemon_threads = True
    base = "http://127.0.0.1:%d/" % httpd.server_address[1]
    build = tempfile.mkdtemp(prefix="reader-server-")      # built packages: temporary, never committed
    atexit.register(shutil.rmtree, build, True)
    for sig in (signal.SIGTERM, signal.SIGINT):                # also when started in the background
        signal.signal(sig, lambda *a: sys.exit(0))
    books = load_books()
    build_books(books, build, base)
    STATE = State(base, books)
    print("listening on " + base, flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


ARGS = STATE = None
if __name__ == "__main__":
    main()
