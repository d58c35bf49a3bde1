#!/usr/bin/env python3
"""Stand-in server for the services that can't be reached here: the weather feed and its location
search, the Google weather fallback and the skin server. It answers from places.json and the
images in skins/. The app keeps its own addresses: start its JVM with
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT and each request reaches this server.

    python3 stubs/standin.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
SKINS = os.path.join(HERE, "skins")
with open(os.path.join(HERE, "places.json")) as f:
    PLACES = json.load(f)


def tag(name, inner="", **values):
    attrs = "".join(f" {k}={quoteattr(str(v))}" for k, v in values.items())
    return f"<{name}{attrs}>{inner}</{name}>"


def degrees(celsius, unit):
    return round(celsius * 9 / 5 + 32) if unit == "F" else celsius


def feed(place, unit):
    now = place["current"]
    days = "".join(tag("forecast", low=degrees(d["low"], unit), high=degrees(d["high"], unit),
                       skycodeday=d["skycode"], skytextday=d["skytext"], date=d["date"],
                       precip=d["precip"], day=d["day"]) for d in place["forecast"])
    current = tag("current", temperature=degrees(now["temperature"], unit), skycode=now["skycode"],
                  skytext=now["skytext"], humidity=now["humidity"], winddisplay=now["winddisplay"],
                  feelslike=degrees(now["feelslike"], unit))
    return tag("weatherdata", tag("weather", current + days, weatherlocationcode="wc:" + place["code"],
                                  weatherlocationname=place["name"], lat=place["lat"], long=place["long"],
                                  timezone=place["timezone"], degreetype=unit))


class StandIn(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        body, kind = None, "text/xml; charset=utf-8"
        if url.path == "/data.aspx":
            code = q.get("wealocations", "").replace("wc:", "", 1)
            body = next((feed(p, q.get("weadegreetype", "C")) for p in PLACES if p["code"] == code), None)
        elif url.path == "/find.aspx":
            text = q.get("weasearchstr", "").lower()
            found = [p for p in PLACES if text and text in p["name"].lower()]
            body = tag("weatherdata", "".join(tag("weather", weatherlocationcode="wc:" + p["code"],
                                                  weatherlocationname=p["name"]) for p in found))
        elif url.path == "/ig/api":
            place = next((p for p in PLACES if p["name"] == q.get("weather")), None)
            if place:
                now = place["current"]
                body = tag("xml_api_reply", tag("weather", tag("current_conditions",
                           tag("condition", data=place.get("google", now["skytext"]))
                           + tag("temp_c", data=now["temperature"])
                           + tag("temp_f", data=degrees(now["temperature"], "F")))))
        elif url.path == "/large/skins.txt":
            body, kind = "".join(n + "\n" for n in sorted(os.listdir(SKINS))), "text/plain"
        elif url.path.startswith("/large/") and os.path.basename(url.path) in os.listdir(SKINS):
            with open(os.path.join(SKINS, os.path.basename(url.path)), "rb") as f:
                body, kind = f.read(), "image/png"
        elif url.path in ("", "/"):
            body = "ok"
        if body is None:
            self.send_error(404)
            return
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), StandIn).serve_forever()
