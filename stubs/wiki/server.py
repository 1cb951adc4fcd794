#!/usr/bin/env python3
"""Stand-in for the wiki servers, so the app runs and is tested on this machine (start.sh starts it).

It listens on 127.0.0.1 ports 80 (http) and 443 (https). Like the wiki, port 80 answers each request with a redirect to
the same address on https. Port 443 answers by Host header:
  <lang>.wikipedia.org    /w/api.php: full-text search, opensearch, an article's categories, category members (like the
                          wiki, 10 of them unless cllimit or cmlimit asks for more)
  <lang>.m.wikipedia.org  /wiki/<Title>: mobile article pages, Special:Random, file pages
  commons.wikimedia.org   /wiki/File:<name>: file pages
  upload.wikimedia.org    /wikipedia/commons/<name>: the picture's bytes
all computed from the articles in data/<lang>/*.wiki, the category tree in data/<lang>/categories and the pictures in
data/images/. An article file holds its title, a line "categories: A, B", then its text: "== Section ==",
"=== Subsection ===", [[Title]] or [[Title|label]] links, [url label] external links, <ref>note</ref>; a line that
starts with "<" is kept as HTML, any other line is a paragraph. A line "Child: Parent" of categories makes a subcategory.
"""
import html, json, os, random, re, ssl, string, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
LINK = re.compile(r"\[\[([^|\]]+)(?:\|([^\]]+))?\]\]")
EXTERNAL = re.compile(r"\[(https?://\S+) ([^\]]+)\]")
FILE_NAMESPACES = ("File", "Fichier", "Soubor")
PAGE = string.Template("""<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>$title</title><script>var mw = { page: "$title" };</script></head>
<body><div id="mw-mf-page-left"><ul><li><a href="/wiki/Special:Random">Random</a></li></ul></div>
<div id="content"><h1 id="section_0">$title</h1>
<div id="toc"><ul>$toc</ul></div>
$body
</div>
<ul class="footer-places"><li><a href="/wiki/Wikipedia:About">About</a></li></ul>
<button class="back_to_top">Top</button><script>mw.ready = true;</script></body></html>
""")


def wiki_path(title):
    return "/wiki/" + quote(title.replace(" ", "_"), safe="/:")


def inline(text, refs):
    text = LINK.sub(lambda m: '<a href="%s">%s</a>' % (wiki_path(m.group(1)), m.group(2) or m.group(1)), text)
    text = EXTERNAL.sub(r'<a class="external" href="\1">\2</a>', text)

    def reference(m):
        refs.append(m.group(1))
        return '<sup class="reference"><a href="#cite_note-%d">[%d]</a></sup>' % (len(refs), len(refs))
    return re.sub(r"<ref>(.*?)</ref>", reference, text)


class Article:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            lines = f.read().splitlines()
        self.title = lines[0]
        self.categories = [c.strip() for c in lines[1].split(":", 1)[1].split(",") if c.strip()]
        refs, out, self.sections = [], [], []
        for line in lines[2:]:
            heading = re.fullmatch(r"(={2,3}) (.+) \1", line)
            if heading:
                level, name = len(heading.group(1)), heading.group(2)
                self.sections.append((level, name))
                out.append('<h%d><span class="mw-headline" id="%s">%s</span><span class="mw-editsection">'
                           '<a href="#" title="edit"></a></span></h%d>' % (level, name.replace(" ", "_"), name, level))
            elif line.lstrip().startswith("<"):
                out.append(inline(line, refs))
            elif line.strip():
                out.append("<p>%s</p>" % inline(line, refs))
        out.append('<ol class="references">%s</ol>' % "".join("<li>%s</li>" % r for r in refs))
        self.body = "\n".join(out)
        self.text = " ".join(html.unescape(re.sub(r"<[^>]+>", " ", self.title + " " + self.body)).split())

    def page(self):
        toc = "".join('<li class="toclevel-%d"><a href="#%s">%s</a></li>' % (level - 1, name.replace(" ", "_"), name)
                      for level, name in self.sections)
        return PAGE.substitute(title=html.escape(self.title), toc=toc, body=self.body)


def load():
    wikis, trees = {}, {}
    for lang in os.listdir(DATA):
        folder = os.path.join(DATA, lang)
        if lang == "images" or not os.path.isdir(folder):
            continue
        articles = [Article(os.path.join(folder, name)) for name in sorted(os.listdir(folder)) if name.endswith(".wiki")]
        wikis[lang] = {a.title: a for a in articles}
        tree = os.path.join(folder, "categories")
        trees[lang] = []
        if os.path.exists(tree):
            with open(tree, encoding="utf-8") as f:
                trees[lang] = [tuple(p.strip() for p in line.split(":", 1)) for line in f if ":" in line]
    return wikis, trees


WIKIS, TREES = load()


def snippet(text, words):
    start = max(0, text.lower().find(words[0]) - 40)
    part = html.escape(text[start:start + 160], quote=False)
    found = "|".join(re.escape(html.escape(w, quote=False)) for w in words)
    return re.sub(found, lambda m: '<span class="searchmatch">%s</span>' % m.group(0), part, flags=re.I)


def xml(inner):
    return '<?xml version="1.0"?><api><query>%s</query></api>' % inner


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if not isinstance(self.connection, ssl.SSLSocket):
            return self.redirect("https://%s%s" % (self.headers.get("Host", ""), self.path), 301)
        host = self.headers.get("Host", "").split(":")[0]
        url = urlsplit(self.path)
        path = unquote(url.path)
        site = re.fullmatch(r"([a-z\-]+)(\.m)?\.wikipedia\.org", host)
        if site and site.group(1) in WIKIS:
            lang, wiki = site.group(1), WIKIS[site.group(1)]
            if site.group(2) and path.startswith("/wiki/"):
                return self.mobile(lang, wiki, path[len("/wiki/"):])
            if not site.group(2) and path == "/w/api.php":
                return self.api(lang, wiki, {k: v[0] for k, v in parse_qs(url.query).items()})
        elif host == "commons.wikimedia.org" and path.startswith("/wiki/"):
            return self.file_page(path[len("/wiki/"):])
        elif host == "upload.wikimedia.org" and path.startswith("/wikipedia/commons/"):
            picture = os.path.join(DATA, "images", os.path.basename(path))
            if os.path.isfile(picture):
                with open(picture, "rb") as f:
                    return self.send(200, "image/png", f.read())
        self.send(404, "text/plain", "Not found")

    def mobile(self, lang, wiki, title):
        if title == "Special:Random":
            return self.redirect(wiki_path(random.choice(sorted(wiki))))
        if title.split(":")[0] in FILE_NAMESPACES:
            return self.file_page(title)
        if " " in title:
            return self.redirect(wiki_path(title))
        article = wiki.get(title.replace("_", " "))
        if article is None:
            return self.send(404, "text/html", "<html><body>No such article</body></html>")
        self.send(200, "text/html", article.page())

    def file_page(self, title):
        name = title.split(":", 1)[-1].replace(" ", "_")
        picture = os.path.join(DATA, "images", os.path.basename(name))
        if title.split(":")[0] not in FILE_NAMESPACES or not os.path.isfile(picture):
            return self.send(404, "text/html", "<html><body>No such file</body></html>")
        self.send(200, "text/html", '<html><body><div id="file"><img src="//upload.wikimedia.org/wikipedia/commons/%s"'
                  ' alt="File:%s"></div></body></html>' % (quote(name), html.escape(name)))

    def api(self, lang, wiki, q):
        def limit(name):  # like the wiki: 10 unless asked for, "max" is 500
            return 500 if q.get(name) == "max" else int(q.get(name, "10"))
        if q.get("action") == "opensearch":
            text = q.get("search", "")
            titles = [t for t in sorted(wiki) if t.lower().startswith(text.lower())][:limit("limit")]
            urls = ["https://%s.wikipedia.org%s" % (lang, wiki_path(t)) for t in titles]
            return self.send(200, "application/json", json.dumps([text, titles, [""] * len(titles), urls]))
        if q.get("list") == "search":
            words = q.get("srsearch", "").lower().split()
            hits = [a for a in wiki.values() if words and all(w in a.text.lower() for w in words)]
            results = [{"ns": 0, "title": a.title, "snippet": snippet(a.text, words)} for a in hits]
            return self.send(200, "application/json", json.dumps({"query": {"search": results}}))
        if q.get("prop") == "categories":
            article = wiki.get(q.get("titles", ""))
            if article is None:
                return self.send(200, "text/xml", xml('<pages><page ns="0" title="%s" missing=""/></pages>'
                                                      % html.escape(q.get("titles", ""))))
            cls = "".join('<cl ns="14" title="%s"/>' % html.escape("Category:" + c) for c in article.categories[:limit("cllimit")])
            return self.send(200, "text/xml", xml('<pages><page ns="0" title="%s"><categories>%s</categories>'
                                                  '</page></pages>' % (html.escape(article.title), cls)))
        if q.get("list") == "categorymembers":
            category = q.get("cmtitle", "").split(":", 1)[-1]
            members = [(0, a.title) for a in wiki.values() if category in a.categories]
            members += [(14, "Category:" + child) for child, parent in TREES[lang] if parent == category]
            cms = "".join('<cm ns="%d" title="%s"/>' % (ns, html.escape(t)) for ns, t in members[:limit("cmlimit")])
            return self.send(200, "text/xml", xml("<categorymembers>%s</categorymembers>" % cms))
        self.send(400, "application/json", json.dumps({"error": {"code": "badvalue"}}))

    def redirect(self, location, status=302):
        self.send_response(status)
        self.send_header("Location", location)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def send(self, status, kind, body):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind if isinstance(body, bytes) else kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def serve(port, context=None):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == "__main__":
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, "run", "server.crt"), os.path.join(HERE, "run", "server.key"))
    serve(80)
    serve(443, tls)
    threading.Event().wait()
